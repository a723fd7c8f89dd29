// Stand-in for Bukkit's BukkitScheduler (a class here): tasks run as the stand-in server ticks (test/host double, not the real API).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final List<Task> tasks = new ArrayList<>();
    private int nextId = 1;

    private final class Task implements BukkitTask {
        final int id = nextId++; final Plugin owner; final Runnable runnable; final long period; long due; boolean cancelled, done;
        Task(Plugin owner, Runnable r, long delay, long period) { this.owner = owner; runnable = r; this.period = period; due = server.getCurrentTick() + Math.max(1, delay); }
        public int getTaskId() { return id; }
        public Plugin getOwner() { return owner; }
        public boolean isCancelled() { return cancelled; }
        public void cancel() { cancelled = true; }
    }

    public BukkitScheduler(Server server) { this.server = server; }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(new Task(plugin, task, delay, -1)); }
    /**
     * Any period below 1 repeats every tick here; CraftBukkit repeats a period of 0 every tick but
     * runs a negative period once.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(new Task(plugin, task, delay, Math.max(1, period))); }
    private BukkitTask add(Task t) { tasks.add(t); return t; }
    public void cancelTask(int id) { for (Task t : tasks) if (t.id == id) t.cancel(); }
    public void cancelTasks(Plugin plugin) { for (Task t : tasks) if (t.owner == plugin) t.cancel(); }

    public void runDue(long tick) {
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) if (!t.cancelled && t.due <= tick) due.add(t);
        for (Task t : due) {
            if (t.cancelled) continue;
            try { t.runnable.run(); } catch (Throwable e) { server.reportError("Task #" + t.id + " of " + (t.owner == null ? null : t.owner.getName()) + " threw", e); }
            if (t.period > 0) t.due = tick + t.period; else t.done = true;
        }
        tasks.removeIf(t -> t.cancelled || t.done);
    }
}
