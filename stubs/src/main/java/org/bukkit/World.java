// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/** A world of blocks kept in a map (AIR where unset); what happens in it is printed. */
public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private int nextEntityId = 1;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Any chunk counts as loaded here; Bukkit reports whether it is in memory.
     */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    public long count(Material type) {
        return blocks.values().stream().filter(type::equals).count();
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        show("particle", particle + " x" + count + " at " + location);
    }

    /**
     * Offsets and extra are ignored here, unlike Bukkit.
     */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        spawnParticle(particle, location, count);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound", sound + " at " + location);
    }

    /**
     * Any type yields a chicken here; Bukkit spawns the type asked for.
     */
    public Chicken spawnEntity(Location location, EntityType type) {
        Chicken chicken = new Chicken(this, nextEntityId++, location.clone());
        show("entity", type + " #" + chicken.getId() + " spawned at " + location);
        return chicken;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        show("drop", item + " at " + location);
    }

    public void show(String kind, String text) {
        Bukkit.getServer().print("[" + name + " " + kind + "] " + text);
    }
}
