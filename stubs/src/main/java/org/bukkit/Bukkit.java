// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server running) {
        server = running;
    }

    public static String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }

    /**
     * Colour and style are dropped here; Bukkit's boss bar keeps both.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
