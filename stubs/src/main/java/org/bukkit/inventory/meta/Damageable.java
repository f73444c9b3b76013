// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
