// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.entity;

public interface HumanEntity {
    boolean hasPermission(String permission);

    void sendMessage(String message);

    void closeInventory();
}
