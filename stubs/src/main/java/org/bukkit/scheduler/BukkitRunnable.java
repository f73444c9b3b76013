// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public void cancel() {
        Bukkit.getServer().getScheduler().cancel(this);
    }

    /** Runs at tick now + delay, never earlier than the next tick. */
    public void runTaskLater(Plugin plugin, long delay) {
        Bukkit.getServer().getScheduler().schedule(this, plugin, delay, 0);
    }

    /** Runs after delay, then every period ticks until cancelled. */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        Bukkit.getServer().getScheduler().schedule(this, plugin, delay, Math.max(1, period));
    }

    /** Runs on the next tick. */
    public void runTaskAsynchronously(Plugin plugin) {
        Bukkit.getServer().getScheduler().schedule(this, plugin, 1, 0);
    }
}
