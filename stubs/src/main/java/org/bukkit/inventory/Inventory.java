// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** Slots of item stacks; stacks hold up to 64, items with durability one. */
public class Inventory {
    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int amount = add[i].getAmount();
            // Stack limits are 64, or 1 for items with durability, here; Bukkit uses each
            // material's own maximum, such as 16.
            int max = add[i].getType().getMaxDurability() > 0 ? 1 : 64;
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && amount > 0; slot++) {
                    ItemStack here = getItem(slot);
                    if (pass == 0 && here != null && here.isSimilar(add[i])) {
                        int put = Math.max(0, Math.min(amount, max - here.getAmount()));
                        here.setAmount(here.getAmount() + put);
                        amount -= put;
                    } else if (pass == 1 && here == null) {
                        items[slot] = add[i].copy(Math.min(amount, max));
                        amount -= items[slot].getAmount();
                    }
                }
            }
            if (amount > 0) leftovers.put(i, add[i].copy(amount));
        }
        return leftovers;
    }

    /** Takes the amounts from similar stacks; returns what was not there, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            int amount = remove[i].getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here == null || !here.isSimilar(remove[i])) continue;
                int take = Math.min(amount, here.getAmount());
                here.setAmount(here.getAmount() - take);
                amount -= take;
            }
            if (amount > 0) leftovers.put(i, remove[i].copy(amount));
        }
        return leftovers;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (int slot = 0; slot < items.length; slot++) {
            ItemStack here = getItem(slot);
            if (here != null && here.isSimilar(item)) found += here.getAmount();
        }
        return found >= amount;
    }
}
