// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(InventoryView view) {
        super(view);
    }
}
