// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of the open inventory. */
public class InventoryClickEvent extends InventoryEvent {
    private final HumanEntity whoClicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, int slot, ClickType click) {
        super(view);
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ClickType getClick() {
        return click;
    }

    public ItemStack getCurrentItem() {
        // Always reads the top inventory here; in Bukkit the slot may be in the bottom inventory.
        return getView().getTopInventory().getItem(slot);
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
