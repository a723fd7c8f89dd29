// Stand-in for Bukkit's BukkitRunnable (test/host double, not the real API).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Only delayed and repeating synchronous scheduling exist here; Bukkit also offers runTask and
 * asynchronous variants.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { check(); return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay); }
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { check(); return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period); }
    public synchronized void cancel() { if (task == null) throw new IllegalStateException("Not scheduled yet"); task.cancel(); }
    public synchronized boolean isCancelled() { if (task == null) throw new IllegalStateException("Not scheduled yet"); return task.isCancelled(); }
    public synchronized int getTaskId() { if (task == null) throw new IllegalStateException("Not scheduled yet"); return task.getTaskId(); }
    private void check() { if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId()); }
}
