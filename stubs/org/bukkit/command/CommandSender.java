// Stand-in for Bukkit's CommandSender (test/host double, not the real API).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
}
