// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/** A place in a world; equal by world and coordinates. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public boolean breakNaturally() {
        return breakNaturally(null);
    }

    /** Sets AIR and drops the block; leaves, wart blocks and shroomlight drop only to Silk Touch. */
    public boolean breakNaturally(ItemStack tool) {
        Material type = getType();
        if (type == Material.AIR) return false;
        setType(Material.AIR);
        boolean silkTouch = tool != null && tool.containsEnchantment(Enchantment.SILK_TOUCH);
        boolean leafLike = Tag.LEAVES.isTagged(type) || type.name().endsWith("WART_BLOCK") || type == Material.SHROOMLIGHT;
        // Drops the block's own material here, with no tool checks; Bukkit drops the block's loot,
        // which can differ, as stone giving cobblestone.
        if (silkTouch || !leafLike) world.dropItemNaturally(getLocation(), new ItemStack(type));
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }
}
