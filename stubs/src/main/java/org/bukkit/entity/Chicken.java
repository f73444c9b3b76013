// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** A chicken: no physics, it stays where it spawned until remove(). */
public class Chicken {
    private final World world;
    private final int id;
    private final Location location;
    private String customName = "";
    private boolean valid = true;

    public Chicken(World world, int id, Location location) {
        this.world = world;
        this.id = id;
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    /**
     * This setter and the next three do nothing here; Bukkit applies each to the entity.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public void setInvulnerable(boolean invulnerable) {
    }

    public void setGlowing(boolean glowing) {
    }

    public void setVelocity(Vector velocity) {
    }

    public boolean isValid() {
        return valid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void remove() {
        valid = false;
        world.show("entity", "CHICKEN #" + id + " \"" + customName + "\" removed");
    }
}
