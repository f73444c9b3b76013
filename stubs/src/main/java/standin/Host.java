// Stand-in for the Paper server API (stubs/, see README.md).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The host's part of the Paper server: loads the plugin named by plugin.yml from the classpath into
 * FOLDER/plugins/NAME/, with the world "world", and does what the console's lines (and tests) ask.
 */
public class Host extends Server {
    private final World world = new World("world");
    private final JavaPlugin plugin;
    private final Map<String, Map<String, Object>> commands;
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            print("[console chat] " + message);
        }
    };

    /** Starts the server in FOLDER with the other installed plugins named, and enables the plugin. */
    @SuppressWarnings("unchecked")
    public Host(File folder, PrintStream out, String... installed) throws IOException, ReflectiveOperationException {
        super(out);
        Bukkit.setServer(this);
        worlds.put(world.getName(), world);
        for (String name : installed) getPluginManager().addPlugin(name, new Plugin() { });
        Map<String, Object> description;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml on the classpath");
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, entry) -> permissionDefaults.put(permission, String.valueOf(entry.get("default"))));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        getPluginManager().addPlugin(name, plugin);
        plugin.setEnabled(true);
    }

    public World world() {
        return world;
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    /** A player joins, in survival, standing at 0 64 0. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, world);
        players.put(name, player);
        print("[server] " + name + " joined" + (op ? " (op)" : ""));
        return player;
    }

    public void gamemode(String name, GameMode mode) {
        player(name).setGameMode(mode);
    }

    public void sneak(String name, boolean on) {
        player(name).setSneaking(on);
    }

    /** A new stack in the main hand, with enchantments given as NAME LEVEL pairs. */
    public void hold(String name, Material type, String... enchantments) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        for (int i = 0; i + 1 < enchantments.length; i += 2) {
            meta.addEnchant(Enchantment.valueOf(enchantments[i].toUpperCase()), Integer.parseInt(enchantments[i + 1]), true);
        }
        if (enchantments.length > 0) item.setItemMeta(meta);
        player(name).getInventory().setItemInMainHand(item);
    }

    /** Adds to the inventory; what does not fit drops at the player's feet. */
    public void give(String name, Material type, int amount) {
        Player player = player(name);
        for (ItemStack left : player.getInventory().addItem(new ItemStack(type, amount)).values()) {
            world.dropItemNaturally(player.getLocation(), left);
        }
    }

    /** Sets a box of blocks without events. */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
        for (Block block : box(x1, y1, z1, x2, y2, z2)) block.setType(type);
    }

    private List<Block> box(int x1, int y1, int z1, int x2, int y2, int z2) {
        List<Block> blocks = new ArrayList<>();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) blocks.add(world.getBlockAt(x, y, z));
            }
        }
        return blocks;
    }

    /** The block is set, then BlockPlaceEvent fires; if cancelled, it is set back. */
    public void place(String name, int x, int y, int z, Material type) {
        player(name); // only an online player places blocks
        Block block = world.getBlockAt(x, y, z);
        Material before = block.getType();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block);
        getPluginManager().callEvent(event);
        if (event.isCancelled()) block.setType(before);
    }

    /** BlockBreakEvent fires while the block stands; if not cancelled, it breaks naturally with the held item. */
    public void breakBlock(String name, int x, int y, int z) {
        Player player = player(name);
        Block block = world.getBlockAt(x, y, z);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.breakNaturally(player.getInventory().getItemInMainHand());
    }

    /** A command line such as "/tc help", sent by a player or "console". */
    public void command(String senderName, String line) {
        CommandSender sender = sender(senderName);
        String[] words = line.trim().substring(1).split("\\s+");
        Map<String, Object> command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], args)) {
            sender.sendMessage(String.valueOf(command.get("usage")));
        }
    }

    /** Tab completion of the last word of a command line. */
    public List<String> tab(String senderName, String line) {
        String[] words = line.substring(1).split(" ", -1);
        String[] args = words.length > 1 ? Arrays.copyOfRange(words, 1, words.length) : new String[] {""};
        List<String> completions = plugin.onTabComplete(sender(senderName), new Command(words[0].toLowerCase()), words[0], args);
        print("[" + senderName + " tab] " + completions);
        return completions;
    }

    private InventoryView openMenu(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalArgumentException(player.getName() + " has no menu open");
        return view;
    }

    /** A click on a slot of the open menu; if no handler cancels it, the item moves into the inventory. */
    public void click(String name, int slot, ClickType click) {
        Player player = player(name);
        InventoryView view = openMenu(player);
        InventoryClickEvent event = new InventoryClickEvent(view, player, slot, click);
        getPluginManager().callEvent(event);
        ItemStack item = view.getTopInventory().getItem(slot);
        if (event.isCancelled() || item == null || player.getOpenInventory() != view) return;
        view.getTopInventory().setItem(slot, null);
        player.getInventory().addItem(item);
        player.show("menu", "took " + item);
    }

    public void drag(String name, int slot) {
        Player player = player(name);
        InventoryDragEvent event = new InventoryDragEvent(openMenu(player));
        getPluginManager().callEvent(event);
        if (!event.isCancelled()) player.show("menu", "dragged over slot " + slot);
    }

    /** An entity explosion of the blocks in the 3x3x3 box around the point. */
    public void explode(int x, int y, int z) {
        List<Block> blocks = box(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
        blocks.removeIf(block -> block.getType() == Material.AIR);
        EntityExplodeEvent event = new EntityExplodeEvent(blocks);
        getPluginManager().callEvent(event);
        if (!event.isCancelled()) for (Block block : blocks) block.setType(Material.AIR);
    }

    public void burn(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        BlockBurnEvent event = new BlockBurnEvent(block);
        getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
    }

    public void decay(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        LeavesDecayEvent event = new LeavesDecayEvent(block);
        getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
    }

    /** An installed protection plugin cancels breaks in the box from now on. */
    public void protect(int x1, int y1, int z1, int x2, int y2, int z2) {
        getPluginManager().registerEvents(new Protection(box(x1, y1, z1, x2, y2, z2)), new Plugin() { });
    }

    public record Protection(List<Block> region) implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            if (region.contains(event.getBlock())) event.setCancelled(true);
        }
    }

    public void quit(String name) {
        getPluginManager().callEvent(new PlayerQuitEvent(player(name)));
        players.remove(name);
        print("[server] " + name + " left");
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) getScheduler().tick();
    }

    /** Prints the held item and the rest of the inventory. */
    public void inv(String name) {
        Player player = player(name);
        player.show("inv", "hand: " + player.getInventory().getItemInMainHand());
        for (int slot = 1; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null) player.show("inv", slot + ": " + item);
        }
    }

    /** Prints the open menu: its title and each item but the blank filler panes. */
    public void menu(String name) {
        Player player = player(name);
        InventoryView view = openMenu(player);
        player.show("menu", view.getTitle());
        for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
            ItemStack item = view.getTopInventory().getItem(slot);
            if (item != null && !" ".equals(item.getItemMeta().getDisplayName())) player.show("menu", slot + ": " + item);
        }
    }

    public long count(Material type) {
        long count = world.count(type);
        world.show("count", type + " " + count);
        return count;
    }

    /** Disables the plugin. */
    public void stop() {
        getPluginManager().disablePlugin(plugin);
        print("[server] stopped");
    }
}
