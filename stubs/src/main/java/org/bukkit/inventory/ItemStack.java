// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items; one whose amount is 0 reads as AIR. */
public class ItemStack {
    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return amount > 0 ? type : Material.AIR;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy of the stack's meta; it implements Damageable. */
    public ItemMeta getItemMeta() {
        // Even an AIR or empty stack gets a meta here; Bukkit gives null for AIR.
        return meta == null ? new Meta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // A null meta throws here; Bukkit takes null as clearing the meta.
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return getEnchantmentLevel(enchantment) > 0;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return meta == null ? 0 : meta.enchants.getOrDefault(enchantment, 0);
    }

    /** Same type, and neither has meta. */
    public boolean isSimilar(ItemStack other) {
        // Two stacks with equal meta are still dissimilar here; Bukkit compares the metas
        // themselves.
        return other != null && other.getType() == getType() && meta == null && other.meta == null;
    }

    public ItemStack copy(int copyAmount) {
        ItemStack copy = new ItemStack(type, copyAmount);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getType() + " x" + amount);
        if (meta != null) {
            if (meta.damage > 0) text.append(" damage ").append(meta.damage);
            meta.enchants.forEach((enchantment, level) -> text.append(' ').append(enchantment).append(' ').append(level));
            if (meta.name != null) text.append(" \"").append(meta.name).append('"');
            if (!meta.lore.isEmpty()) text.append(" | ").append(String.join(" | ", meta.lore));
        }
        return text.toString();
    }

    private static final class Meta implements Damageable {
        private String name;
        private List<String> lore = List.of();
        private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
        private int damage;

        private Meta copy() {
            Meta copy = new Meta();
            copy.name = name;
            copy.lore = lore;
            copy.flags.addAll(flags);
            copy.enchants.putAll(enchants);
            copy.damage = damage;
            return copy;
        }

        @Override
        public void setDisplayName(String displayName) {
            name = displayName;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public boolean hasDisplayName() {
            return name != null;
        }

        @Override
        public void setLore(List<String> lines) {
            lore = new ArrayList<>(lines);
        }

        @Override
        public void addItemFlags(ItemFlag... itemFlags) {
            flags.addAll(List.of(itemFlags));
        }

        @Override
        public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            // The level is never range-checked here; Bukkit checks it unless the flag is true.
            return enchants.put(enchantment, level) == null;
        }

        @Override
        public int getDamage() {
            return damage;
        }

        @Override
        public void setDamage(int newDamage) {
            damage = newDamage;
        }
    }
}
