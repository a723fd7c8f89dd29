// Stand-in for Bukkit's ConsoleCommandSender (test/host double, not the real API).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
