// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player standing at 0 64 0; what the player sees and hears is printed. */
public class Player implements HumanEntity, CommandSender {
    private final String name;
    private final UUID uuid;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;

    public Player(String name, boolean op, World world) {
        this.name = name;
        this.op = op;
        // Offline-mode UUID, so saved settings hold across restarts
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(world, 0, 64, 0);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only declared defaults and op status decide here; Bukkit also weighs permissions granted
        // by attachments.
        return Bukkit.getServer().isPermitted(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        show("chat", message);
    }

    public void sendActionBar(String message) {
        show("actionbar", message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Fade and stay times are ignored here.
        show("title", title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored here.
        show("sound", sound.name());
    }

    public Location getLocation() {
        return location.clone();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getOnlinePlayers().contains(this);
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        show("menu", "opened: " + inventory.getTitle());
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView == null) return;
        openView = null;
        show("menu", "closed");
    }

    public void show(String kind, String text) {
        Bukkit.getServer().print("[" + name + " " + kind + "] " + text);
    }
}
