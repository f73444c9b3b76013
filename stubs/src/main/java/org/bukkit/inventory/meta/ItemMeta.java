// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Only a few of Bukkit's ItemMeta methods.
 */
public interface ItemMeta {
    void setDisplayName(String name);

    String getDisplayName();

    boolean hasDisplayName();

    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... flags);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
