// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Runs tasks on server ticks; tick() advances one tick and runs what falls due, in the order they were scheduled. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        private final BukkitRunnable runnable;
        private final Plugin plugin;
        private final long period;
        private long due;

        private Task(BukkitRunnable runnable, Plugin plugin, long due, long period) {
            this.runnable = runnable;
            this.plugin = plugin;
            this.due = due;
            this.period = period;
        }
    }

    void schedule(BukkitRunnable runnable, Plugin plugin, long delay, long period) {
        tasks.add(new Task(runnable, plugin, currentTick + Math.max(1, delay), period));
    }

    void cancel(BukkitRunnable runnable) {
        tasks.removeIf(task -> task.runnable == runnable);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /**
     * Time passes only when tick() is called; on a server, ticks advance by themselves.
     */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due > currentTick || !tasks.contains(task)) continue;
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
            // Only RuntimeException is caught here; Bukkit logs any Throwable a task throws.
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().print("[server] A task failed: " + e);
            }
        }
    }
}
