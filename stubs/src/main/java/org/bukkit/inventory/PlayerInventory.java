// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 slots; the main hand is slot 0. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, "Inventory");
    }

    /** The held stack itself, so wear shows on it; AIR when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held != null ? held : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
