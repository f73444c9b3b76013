// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.enchantments;

public enum Enchantment {
    UNBREAKING, SILK_TOUCH
}
