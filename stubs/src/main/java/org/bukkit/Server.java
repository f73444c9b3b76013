// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: its plugins, tasks, worlds and online players, and every line it prints. */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    protected final Map<String, World> worlds = new HashMap<>();
    protected final Map<String, Player> players = new LinkedHashMap<>();
    /** plugin.yml's permission defaults (true, false, op, not op); an undeclared permission is for ops. */
    protected final Map<String, String> permissionDefaults = new HashMap<>();
    /** Every line printed, colour codes stripped: what players see and hear, the world and the logs. */
    public final List<String> output = new ArrayList<>();
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public boolean isPermitted(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void print(String line) {
        line = ChatColor.stripColor(line);
        output.add(line);
        if (out != null) out.println(line);
    }
}
