// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.inventory;

/** An open menu. */
public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getTitle();
    }
}
