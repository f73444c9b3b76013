// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ENCHANTS
}
