/*
 * Fells whole trees: when a permitted player breaks a natural log with an axe, onWoodBreak applies
 * the sneak, cooldown and two-hit confirmation gates, cancels the vanilla break and calls
 * breakTree. breakTree gathers connected logs and matching leaves by breadth-first search, breaks
 * logs top-down with tool wear and delayed replanting, then removes leaves on a timer that may
 * roll weighted rewards. Player-placed log and leaf locations are kept current by block events and
 * a pruning timer, excluded from fells and saved to YAML. Per-player opt-outs persist to a second
 * file, and admins stage global settings in a chest menu before saving them to config.
 */
package com.lorvovik;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The class is both the plugin entry point and its single Listener, so onEnable registers this
 * same instance for events. State lives in plain HashMap and HashSet fields used by event handlers
 * and scheduler tasks on the server's main thread; the one asynchronous task, in scheduleAutoSave,
 * receives a list built beforehand and does not read these collections.
 */
public class Core extends JavaPlugin implements Listener {

    // --- Config ---
    private int maxBlocks;
    private boolean breakLeaves;
    private int maxLeaves;
    /**
     * Ticks between runs of the leaf-removal task in breakTree; each run removes up to two leaves,
     * so a value of 2 clears about one leaf per tick.
     */
    private long leafDecayInterval;
    private boolean requireSneak;
    /**
     * Ticks between felling a log and the delayed sapling placement; the sapling is taken from the
     * inventory at felling time, not when this delay ends.
     */
    private long autoPlantDelay;
    /**
     * Largest breadth-first depth from a log at which a leaf is still collected; logs sit at depth
     * 0, so 7 allows leaves up to seven steps away, diagonal steps included.
     */
    private int leafDistance;
    /**
     * Blocks added on every side of the felled logs' bounding box before leaves are searched;
     * leaves outside that box are ignored even when they are connected.
     */
    private int leafExpansion;
    /**
     * Milliseconds within which the second hit must land on the same log for a two-click fell,
     * compared against differences of System.currentTimeMillis.
     */
    private int confirmTimeout;
    /**
     * Seconds between fells for players without the admin permission; 0 or less turns off both the
     * gate and the boss bar.
     */
    private int cutCooldown;
    /**
     * World names where felling works; an empty list, which getStringList returns when the key is
     * missing, allows every world.
     */
    private List<String> allowedWorlds;
    /**
     * Expected durability points taken per broken log before Unbreaking is applied; applyDamage
     * turns the fractional part into a chance of one extra point.
     */
    private double durabilityMultiplier;
    private boolean checkProtection;
    private boolean autoPlant;
    /**
     * Probability per fell, compared with Random.nextDouble, so 0 never triggers and 1.0 always
     * does.
     */
    private double chickenBombChance;
    /**
     * Probability, per leaf broken in survival without Silk Touch, that dropCustomRewards gives a
     * reward at all; the reward maps then only choose which item.
     */
    private double rewardChance;

    // Rewards
    private Map<Material, Double> customRewards;
    /**
     * Values are relative weights, not probabilities: dropCustomRewards sums a table and picks an
     * entry in proportion to its share, and it picks this table only for nether wart, warped wart
     * and shroomlight blocks.
     */
    private Map<Material, Double> netherRewards; // Rewards for Crimson/Warped
    /**
     * Config message texts keyed by name, with '&' codes already translated; getMessage falls back
     * to built-in text for any key missing here.
     */
    private Map<String, String> messages;
    private boolean enableEffects;
    private boolean enableGlobalSound;
    private Sound cutSound;
    private List<Particle> cutParticles;

    // --- State ---
    private final Random random = new Random();
    /**
     * Players whose fell is in progress. canBreak fires BlockBreakEvents that come back into
     * onWoodBreak, and membership here makes those return at once instead of starting nested
     * fells.
     */
    private final Set<UUID> activeCutters = new HashSet<>();
    /**
     * Opt-out sets: a UUID present means that feature is off for that player. They are read by
     * onWoodBreak and breakTree, flipped by commands and the player menu, and persisted to the
     * player settings file.
     */
    private final Set<UUID> autoPlantDisabled = new HashSet<>();
    private final Set<UUID> effectsDisabled = new HashSet<>();
    private final Set<UUID> pluginDisabled = new HashSet<>(); // Plugin Toggle
    
    /**
     * Inverse of what the menu shows: membership means the player switched Require Sneak off, so
     * the global requireSneak rule is skipped for them.
     */
    private final Set<UUID> sneakBypass = new HashSet<>();
    /**
     * Players who switched Confirmation off; for them the first qualifying hit fells the tree at
     * once.
     */
    private final Set<UUID> confirmBypass = new HashSet<>();
    /**
     * Wall-clock milliseconds of a player's first, still pending confirmation hit; paired with
     * confirmLoc and cleared when confirmed or on quit.
     */
    private final Map<UUID, Long> confirmTime = new HashMap<>();

    /**
     * Last accepted click time per player in the player menu, used by the 200 ms click filter in
     * handlePlayerGui.
     */
    private final Map<UUID, Long> guiCooldowns = new HashMap<>();
    // Cooldowns for tree cutting and active bars
    private final Map<UUID, Long> treeCutCooldowns = new HashMap<>();
    /**
     * At most one bar and one ticking task per player: startCooldownBar removes the old pair
     * before adding a new one, and both maps are emptied on quit and on disable.
     */
    private final Map<UUID, BossBar> cooldownBars = new HashMap<>();
    private final Map<UUID, BukkitRunnable> cooldownTasks = new HashMap<>();
    
    // Stores which location the player is waiting to confirm
    private final Map<UUID, Location> confirmLoc = new HashMap<>();
    
    // Temporary Settings State for Admin GUI
    private final Map<UUID, Map<String, Object>> tempSettings = new HashMap<>();

    /**
     * Null until onEnable assigns them, which is why onDisable checks them before saving when
     * enable failed early.
     */
    private File dataFile;
    private File playerSettingsFile;
    /**
     * Block-aligned locations of player-placed logs and leaves. Entries come from
     * Block.getLocation or are rebuilt from integer coordinates with zero yaw and pitch, so a
     * lookup with another Block.getLocation for the same block compares equal. Tracked blocks are
     * never collected in a fell and are pruned by the auto-save timer once they stop being logs or
     * leaves.
     */
    private final Set<Location> placedBlocks = new HashSet<>();
    // Dirty flags for deferred saving
    private boolean placedBlocksDirty = false;
    private boolean configDirty = false;
    /**
     * Non-null while a delayed save is scheduled; scheduleConfigSave uses it to merge many changes
     * into one write.
     */
    private BukkitRunnable configSaveTask = null;
    
    // Player Settings Persistence
    private boolean playerSettingsDirty = false;
    private BukkitRunnable playerSettingsSaveTask = null;

    // Caches for Material lookups
    private final Map<Material, Set<Material>> leafCache = new HashMap<>();
    /**
     * Per-log-type results of calculateAllowedLeaves and calculateSapling; they depend only on
     * material names, so reloading the config leaves them valid.
     */
    private final Map<Material, Material> saplingCache = new HashMap<>();

    /**
     * Offsets to the 26 blocks of the surrounding 3x3x3 cube, shared by the log and leaf searches
     * so pieces touching only at an edge or corner are still reached.
     */
    private static final int[][] BLOCK_OFFSETS;

    static {
        // Loops x, y and z over -1..1 for 27 combinations and skips (0,0,0), leaving 26 entries.
        List<int[]> offsets = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    offsets.add(new int[]{x, y, z});
                }
            }
        }
        BLOCK_OFFSETS = offsets.toArray(new int[0][]);
    }

    // --- Enable & Disable ---
    @Override
    public void onEnable() {
        // Startup runs in a fixed order: config values, tracked blocks, player settings, the save
        // timer, diagnostics, and event registration last, so no handler runs before fields such
        // as allowedWorlds and messages exist. Any exception logs the error and disables the
        // plugin, which then runs onDisable.
        try {
            // Initialize Config
            saveDefaultConfig();
            // saveDefaultConfig above writes the bundled config only when none exists;
            // loadConfigValues then reads whatever file is on disk.
            loadConfigValues();
            
            // Load Data
            dataFile = new File(getDataFolder(), "placed_blocks.yml");
            // Needs dataFile set on the line above; map entries naming a world that is not loaded
            // yet are dropped during this load.
            loadPlacedBlocks();
            
            // Load Player Settings
            playerSettingsFile = new File(getDataFolder(), "player_settings.yml");
            loadPlayerSettings();

            getLogger().info("✅ Loaded " + placedBlocks.size() + " tracked blocks");

            // The first run comes 6000 ticks after enable, so nothing is pruned or saved early in
            // the server's uptime.
            scheduleAutoSave();
            
            // Conflict & Diagnostics
            checkConflicts();
            runDiagnostics(); // Auto-run diagnostics on startup

            // Legacy server version notice
            String version = Bukkit.getBukkitVersion(); // e.g., "1.12.2-R0.1-SNAPSHOT"
            // Takes the part before the first hyphen and splits it on dots; "1.20.4-R0.1-SNAPSHOT"
            // gives major 1 and minor 20, so no warning. A string that does not parse is ignored
            // by the empty catch.
            try {
                String[] parts = version.split("-")[0].split("\\.");
                if (parts.length >= 2) {
                    int major = Integer.parseInt(parts[0]);
                    int minor = Integer.parseInt(parts[1]);
                    if (major == 1 && minor <= 12) {
                        getLogger().warning("⚠️ Warning: Server version is legacy (< 1.13). Some features relying on Tags might not work perfectly.");
                        getLogger().warning("⚠️ Please ensure you are using modern block names in config.");
                    }
                }
            } catch (Exception ignored) {}

            // Jobs Reborn Hook Check
            if (getServer().getPluginManager().getPlugin("Jobs") != null) {
                getLogger().info("✅ Hooked into Jobs (Jobs Reborn) for rewards!");
            }

            // Registers every @EventHandler method of this instance; until this runs none of the
            // listeners below receive events.
            getServer().getPluginManager().registerEvents(this, this);

            getLogger().info("✅ TimberLegion Plugin Enabled!");
        } catch (Exception e) {
            getLogger().severe("❌ Plugin initialization failed: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Synchronous writes, unlike the asynchronous auto-save, so they finish before this method
        // returns; the null checks skip files never assigned because onEnable failed first.
        if (dataFile != null) savePlacedBlocks();
        if (playerSettingsFile != null) savePlayerSettings();
        // Remove cooldown bars
        for (BossBar bar : cooldownBars.values()) bar.removeAll();
        // removeAll above detached each bar from its viewers; clearing the maps drops the
        // references.
        cooldownBars.clear();
        cooldownTasks.clear();
        // Cancels every task this plugin scheduled, including pending leaf removal, delayed
        // sapling plants and cooldown bar updates.
        getServer().getScheduler().cancelTasks(this);
        getLogger().info("✅ TimberLegion Plugin Disabled!");
    }

    // --- Command Handler ---
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatches on the lower-cased first argument; each handled branch returns true, and
        // anything unrecognised, including "help", falls through to the help text.
        try {
            // Returning false for any other command name leaves it to the server.
            if (!command.getName().equalsIgnoreCase("tc")) return false;

            // GUI for Players when typing just "/tc"
            if (args.length == 0 && sender instanceof Player && sender.hasPermission("treecutter.use")) {
                openPlayerGUI((Player) sender);
                return true;
            }

            if (args.length > 0) {
                String sub = args[0].toLowerCase();
                
                // Re-reads config.yml and rebuilds rewards, messages and effects through
                // loadConfigValues; placedBlocks and per-player settings are untouched.
                if (sub.equals("reload") || sub.equals("rl")) {
                    if (!sender.hasPermission("treecutter.admin")) {
                        sender.sendMessage(getMessage("no_permission"));
                        return true;
                    }
                    loadConfigValues();
                    sender.sendMessage(getMessage("config_reloaded"));
                    return true;
                }

                // Toggle Plugin for Player
                if (sub.equals("toggle") || sub.equals("t")) {
                    // These toggles need the admin permission and act only on the sender's own
                    // UUID. They change the in-memory set only; the file is written by the next
                    // player settings save, on disable or after a change made in the player menu.
                    if (!sender.hasPermission("treecutter.admin")) {
                        sender.sendMessage(getMessage("no_permission"));
                        return true;
                    }
                    if (sender instanceof Player p) {
                        if (pluginDisabled.contains(p.getUniqueId())) {
                            pluginDisabled.remove(p.getUniqueId());
                            p.sendMessage("§a§l🌲 §fเปิดใช้งานระบบ TimberLegion แล้ว");
                        } else {
                            pluginDisabled.add(p.getUniqueId());
                            p.sendMessage("§c§l🌲 §fปิดใช้งานระบบ TimberLegion ชั่วคราว");
                        }
                        return true;
                    }
                    sender.sendMessage("§cคำสั่งนี้ใช้ได้เฉพาะผู้เล่นเท่านั้น");
                    return true;
                }

                if (sub.equals("autoplant") || sub.equals("ap")) {
                    if (!sender.hasPermission("treecutter.admin")) {
                        sender.sendMessage(getMessage("no_permission"));
                        return true;
                    }
                    if (sender instanceof Player p) {
                        if (autoPlantDisabled.contains(p.getUniqueId())) {
                            autoPlantDisabled.remove(p.getUniqueId());
                            p.sendMessage("§a§l🌱 §fเปิดระบบปลูกต้นไม้อัตโนมัติ");
                        } else {
                            autoPlantDisabled.add(p.getUniqueId());
                            p.sendMessage("§c§l🌱 §fปิดระบบปลูกต้นไม้อัตโนมัติ");
                        }
                        return true;
                    }
                    sender.sendMessage("§cคำสั่งนี้ใช้ได้เฉพาะผู้เล่นเท่านั้น");
                    return true;
                }

                if (sub.equals("effects") || sub.equals("fx")) {
                    if (!sender.hasPermission("treecutter.admin")) {
                        sender.sendMessage(getMessage("no_permission"));
                        return true;
                    }
                    if (sender instanceof Player p) {
                        if (effectsDisabled.contains(p.getUniqueId())) {
                            effectsDisabled.remove(p.getUniqueId());
                            p.sendMessage("§a§l✨ §fเปิดเอฟเฟกต์การตัดไม้");
                        } else {
                            effectsDisabled.add(p.getUniqueId());
                            p.sendMessage("§c§l✨ §fปิดเอฟเฟกต์การตัดไม้");
                        }
                        return true;
                    }
                    sender.sendMessage("§cคำสั่งนี้ใช้ได้เฉพาะผู้เล่นเท่านั้น");
                    return true;
                }

                // Open GUI
                if (sub.equals("gui")) {
                     // Unlike the bare /tc form, "gui" tells a player without permission or a
                     // console sender why nothing opened.
                     if (sender instanceof Player p) {
                         if (p.hasPermission("treecutter.use")) {
                             openPlayerGUI(p);
                             return true;
                         }
                         sender.sendMessage(getMessage("no_permission"));
                         return true;
                     }
                     sender.sendMessage("§cคำสั่งนี้ใช้ได้เฉพาะผู้เล่นเท่านั้น");
                     return true;
                }

                // Debug / Diagnostic Command
                if (sub.equals("debug")) {
                    if (!sender.hasPermission("treecutter.admin")) {
                        sender.sendMessage(getMessage("no_permission"));
                        return true;
                    }
                    // Results go to the server log only; the sender just gets a notice.
                    runDiagnostics(); // Prints to console
                    sender.sendMessage("§a§l✔ §fรันระบบตรวจสอบข้อผิดพลาดเรียบร้อยแล้ว กรุณาตรวจสอบใน Console");
                    return true;
                }
            }
            // Default: Show Help
            showHelpMessage(sender);
            return true;
        } catch (Exception e) {
            // Any exception is reported to the sender and logged; returning false below also makes
            // the server show the command's usage text.
            sender.sendMessage("§cเกิดข้อผิดพลาดในการใช้คำสั่ง: " + e.getMessage());
            getLogger().severe("Error processing command: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completes only the first argument, offering entries by the same permissions
        // showHelpMessage uses for its lines.
        if (command.getName().equalsIgnoreCase("tc") && args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            
            // Basic Command
            suggestions.add("help");
            
            // Player Command
            if (sender.hasPermission("treecutter.use")) {
                suggestions.add("gui");
            }

            // Admin Commands
            if (sender.hasPermission("treecutter.admin")) {
                suggestions.add("reload");
                suggestions.add("toggle");
                suggestions.add("autoplant");
                suggestions.add("effects");
                suggestions.add("debug");
            }
            
            List<String> result = new ArrayList<>();
            for (String s : suggestions) {
                // Case-insensitive prefix match: typing "RE" keeps only "reload".
                if (s.toLowerCase().startsWith(args[0].toLowerCase())) result.add(s);
            }
            return result;
        }
        // Null leaves completion to the server's default behaviour for other argument positions
        // and commands.
        return null;
    }

    /**
     * Logs three groups of checks and one summary line; it only reports and never changes config
     * or files. It runs on enable and from /tc debug, both after loadConfigValues, so the fields
     * it checks are current.
     */
    private void runDiagnostics() {
        getLogger().info("§e============== [ TimberLegion Diagnostic ] ==============");
        boolean errorFound = false;
        
        // 1. Config Validation
        getLogger().info("§fChecking Configuration...");
        // A max_blocks of 0 or less still fells the start block, because breakTree adds it before
        // its size check.
        if (maxBlocks <= 0) {
            getLogger().severe("❌ Config Error: 'max_blocks' ต้องมากกว่า 0 (ค่าปัจจุบัน: " + maxBlocks + ")");
            errorFound = true;
        }
        if (maxLeaves < 0) {
            getLogger().severe("❌ Config Error: 'max_leaves' ต้องไม่ติดลบ (ค่าปัจจุบัน: " + maxLeaves + ")");
            errorFound = true;
        }

        // 2. File System Check
        getLogger().info("§fChecking File System...");
        // A missing folder is only a warning, since saving creates it; a folder that exists but is
        // not writable counts as an error.
        if (!getDataFolder().exists()) {
            getLogger().warning("⚠️ Warning: โฟลเดอร์ข้อมูลไม่พบ (จะถูกสร้างเมื่อบันทึก)");
        } else if (!getDataFolder().canWrite()) {
            getLogger().severe("❌ File Error: ไม่สามารถเขียนข้อมูลลงในโฟลเดอร์ Plugin ได้ (Permission Denied)");
            errorFound = true;
        }

        // 3. Version Compatibility
        getLogger().info("§fChecking Version Compatibility...");
        // Referencing Material.OAK_LOG on an API without that constant throws NoSuchFieldError,
        // which is an Error, so the catch takes Error as well as Exception.
        try {
            // Test Material fetch
            Material.OAK_LOG.isBlock();
        } catch (Error | Exception e) {
            getLogger().severe("❌ Version Error: เวอร์ชั่นของเซิร์ฟเวอร์ไม่รองรับ Material พื้นฐาน (OAK_LOG)");
            errorFound = true;
        }

        if (errorFound) {
            getLogger().severe("§c❌ พบข้อผิดพลาด! ระบบอาจทำงานไม่สมบูรณ์ กรุณาแก้ไขตามรายละเอียดด้านบน");
        } else {
            getLogger().info("§a✅ System Healthy: ไม่พบข้อผิดพลาดร้ายแรง ระบบพร้อมใช้งาน");
        }
        getLogger().info("§e========================================================");
    }

    /**
     * Logs a warning for each loaded plugin whose name is in this list, plus a two-line summary
     * when at least one matched; nothing is disabled.
     */
    private void checkConflicts() {
        String[] conflictingPlugins = {
            "TreeAssist", "UltimateTimber", "Timber", "VeinMiner", "ChopTree", 
            "TreeGravity", "LumberJack", "SmoothTimber"
        };
        
        boolean found = false;
        for (String name : conflictingPlugins) {
            if (getServer().getPluginManager().getPlugin(name) != null) {
                getLogger().warning("⚠️ ตรวจพบปลั๊กอินตัดไม้อื่นที่อาจชนกัน (Conflict Detected): " + name);
                found = true;
            }
        }
        if (found) {
            getLogger().warning("⚠️ คำเตือน: การมีปลั๊กอินตัดไม้หลายตัวทำงานพร้อมกัน อาจทำให้เกิดบั๊ก ของดรอปซ้ำ หรือเซิร์ฟเวอร์แลคได้");
            getLogger().warning("⚠️ แนะนำให้ลบปลั๊กอินอื่นออกหากต้องการใช้ TimberLegion อย่างเต็มประสิทธิภาพ");
        }
    }

    // --- Init Helpers ---
    private void loadConfigValues() {
        // reloadConfig re-reads the file from disk so /tc reload sees hand edits. Each default
        // given here matches the value the admin menu's Reset to Default stages, e.g. max_blocks
        // 130 and max_leaves 500.
        reloadConfig();
        maxBlocks = getConfig().getInt("max_blocks", 130);
        breakLeaves = getConfig().getBoolean("break_leaves", true);
        maxLeaves = getConfig().getInt("max_leaves", 500);
        leafDecayInterval = getConfig().getLong("leaf_decay_interval", 2L);
        requireSneak = getConfig().getBoolean("require_sneak", true);
        autoPlantDelay = getConfig().getLong("auto_plant_delay", 20L);
        leafDistance = getConfig().getInt("leaf_distance", 7);
        leafExpansion = getConfig().getInt("leaf_expansion", 2);
        confirmTimeout = getConfig().getInt("confirm_timeout", 3000);
        cutCooldown = getConfig().getInt("cut_cooldown", 2);
        allowedWorlds = getConfig().getStringList("allowed_worlds");
        durabilityMultiplier = getConfig().getDouble("durability_multiplier", 1.0);
        checkProtection = getConfig().getBoolean("check_protection", true);
        autoPlant = getConfig().getBoolean("auto_plant", true);
        chickenBombChance = getConfig().getDouble("chicken_bomb_chance", 0.01);
        // Reward Chance
        rewardChance = getConfig().getDouble("reward_chance", 0.001); // Default low chance

        // Load Rewards from Config
        loadRewards();
        loadMessages();
        loadEffects();
    }

    private void loadRewards() {
        // Both tables are rebuilt as new maps, so keys removed from config disappear on reload.
        // Keys are upper-cased before Material.valueOf, so "apple" and "APPLE" both map to APPLE;
        // unknown names are logged and skipped one by one.
        customRewards = new HashMap<>();
        if (getConfig().isConfigurationSection("rewards")) {
            for (String key : getConfig().getConfigurationSection("rewards").getKeys(false)) {
                try {
                    Material mat = Material.valueOf(key.toUpperCase());
                    // Read as a weight; dropCustomRewards sums all values of a table and picks in
                    // proportion.
                    double chance = getConfig().getDouble("rewards." + key);
                    customRewards.put(mat, chance);
                } catch (Exception e) {
                    getLogger().warning("⚠️ Invalid reward material: " + key);
                }
            }
        }

        netherRewards = new HashMap<>();
        if (getConfig().isConfigurationSection("nether_rewards")) {
            for (String key : getConfig().getConfigurationSection("nether_rewards").getKeys(false)) {
                try {
                    Material mat = Material.valueOf(key.toUpperCase());
                    double chance = getConfig().getDouble("nether_rewards." + key);
                    netherRewards.put(mat, chance);
                } catch (Exception e) {
                    getLogger().warning("⚠️ Invalid Nether reward material: " + key);
                }
            }
        }
    }

    private void loadMessages() {
        // Only keys present in config are stored; e.g. "&aDone" is stored with its '&' code turned
        // into the section-sign color code.
        messages = new HashMap<>();
        if (getConfig().isConfigurationSection("messages")) {
            for (String key : getConfig().getConfigurationSection("messages").getKeys(false)) {
                String msg = getConfig().getString("messages." + key);
                if (msg != null) messages.put(key, ChatColor.translateAlternateColorCodes('&', msg));
            }
        }
    }

    private void loadEffects() {
        enableEffects = getConfig().getBoolean("enable_effects", true);
        enableGlobalSound = getConfig().getBoolean("enable_global_sound", false);
        // Cleared first so an invalid name leaves no sound from an earlier load; playEffects
        // checks for null.
        cutSound = null; // Reset
        String soundName = getConfig().getString("cut_sound", "ENTITY_PLAYER_LEVELUP");
        if (soundName != null && !soundName.isEmpty()) {
            try {
                cutSound = Sound.valueOf(soundName.toUpperCase());
            } catch (IllegalArgumentException e) {
                getLogger().warning("⚠️ Invalid sound name in config: " + soundName);
            }
        }
        cutParticles = new ArrayList<>();
        // A comma-separated list whose names are trimmed and upper-cased; the default yields two
        // particles, and an invalid name is skipped without dropping the others.
        String particleStr = getConfig().getString("cut_particles", "WAX_ON, PORTAL");
        if (particleStr != null && !particleStr.isEmpty()) {
            for (String p : particleStr.split(",")) {
                try {
                    cutParticles.add(Particle.valueOf(p.trim().toUpperCase()));
                } catch (IllegalArgumentException e) {
                    getLogger().warning("⚠️ Invalid particle name in config: " + p);
                }
            }
        }
    }

    // --- Listeners ---
    // Track player-placed logs and leaves; stale entries are pruned by the auto-save timer
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // MONITOR with ignoreCancelled means only placements that stand are tracked. add returns
        // false for a location already present, so the dirty flag rises only on a real change.
        if (isLog(event.getBlock().getType()) || isLeaf(event.getBlock().getType())) {
            if (placedBlocks.add(event.getBlock().getLocation())) {
                placedBlocksDirty = true;
            }
        }
    }

    // Drop per-player state on quit
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Clears transient per-player state; opt-out and bypass sets stay, since they are
        // persisted preferences.
        UUID uuid = event.getPlayer().getUniqueId();
        confirmTime.remove(uuid);
        confirmLoc.remove(uuid);
        activeCutters.remove(uuid);
        guiCooldowns.remove(uuid);
        treeCutCooldowns.remove(uuid);
        
        // Cleanup Boss Bar
        if (cooldownTasks.containsKey(uuid)) {
            // The task is cancelled before the bar is removed so it stops updating a bar no longer
            // shown.
            cooldownTasks.get(uuid).cancel();
            cooldownTasks.remove(uuid);
        }
        if (cooldownBars.containsKey(uuid)) {
            cooldownBars.get(uuid).removeAll();
            cooldownBars.remove(uuid);
        }
        tempSettings.remove(uuid);
    }


    /**
     * Runs at HIGHEST so listeners at lower priorities decide first, and with ignoreCancelled a
     * break they cancelled never reaches this method. Any early return before the event is
     * cancelled leaves the ordinary one-block break to happen.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onWoodBreak(org.bukkit.event.block.BlockBreakEvent event) {
        try {
            if (event.isCancelled()) return;

            Player player = event.getPlayer();

            Block block = event.getBlock();
            ItemStack item = player.getInventory().getItemInMainHand();

            // Synthetic events from canBreak come back through here for each log; membership stops
            // them from starting fells of their own.
            if (activeCutters.contains(player.getUniqueId())) return; // Ignore events triggered by our own cutting
            if (!player.hasPermission("treecutter.use")) return;
            if (pluginDisabled.contains(player.getUniqueId())) return; // Check Plugin Toggle

            // An empty list means every world is allowed.
            if (!allowedWorlds.isEmpty() && !allowedWorlds.contains(block.getWorld().getName())) return;

            // Main Logic Hooks
            if (isLog(block.getType())) {
                // isAxe accepts any material whose name ends in "_AXE"; a log broken with anything
                // else breaks normally.
                if (isAxe(item.getType())) {
                    // Player-placed logs are left to vanilla breaking
                    if (placedBlocks.contains(block.getLocation())) {
                        // Returning without cancelling lets vanilla break the one placed log, and
                        // onBlockBreakCleanup then untracks it.
                        return;
                    }

                    // Sneaking is required when requireSneak is ON, unless the player turned it off in their menu
                    if (requireSneak && !sneakBypass.contains(player.getUniqueId())) {
                         // The warning goes to the action bar and the event is left alone, so a
                         // standing player still breaks the single log.
                         if (!player.isSneaking()) {
                            player.sendActionBar(getMessage("sneak_warning")); // Use ActionBar to avoid spam
                            return; 
                         }
                    }

                    // Player specific cooldown
                    if (cutCooldown > 0 && !player.hasPermission("treecutter.admin")) {
                        // Example: cut_cooldown 2 and a last fell at 10,000 ms; a hit at 11,500
                        // gives 10,000 + 2,000 - 11,500 = 500 > 0, so the log breaks normally. A
                        // player with no entry gets 0, which makes timeLeft hugely negative and
                        // passes.
                        long lastCut = treeCutCooldowns.getOrDefault(player.getUniqueId(), 0L);
                        long timeLeft = (lastCut + (cutCooldown * 1000L)) - System.currentTimeMillis();
                        if (timeLeft > 0) {
                            // Silently let the vanilla break happen
                            return;
                        }
                    }

                    // Confirmation Logic (2-Click Cut)
                    // The confirmation is tied to the block location; a different block or a timeout resets it.
                    boolean bypass = confirmBypass.contains(player.getUniqueId());
                    // confirmed stays false for bypass players, but the whole block below is
                    // skipped for them, so they go straight to the fell.
                    boolean confirmed = false;

                    if (!bypass) {
                        long now = System.currentTimeMillis();
                        if (confirmTime.containsKey(player.getUniqueId())) {
                            // Example with confirm_timeout 3000: first hit at 0; a hit at 150 is
                            // too fast and restarts the window at 150; a hit at 1,200 is then
                            // 1,050 ms later and confirms. Both bounds are strict, so exactly 200
                            // ms does not count, and a hit on another log restarts the window
                            // there.
                            long last = confirmTime.get(player.getUniqueId());
                            // 1. Must be within timeout config
                            // 2. Must be more than 200ms (anti-spam/auto-click protection)
                            // 3. Must be same block as started confirmation
                            if (now - last < confirmTimeout && (now - last) > 200 &&
                                block.getLocation().equals(confirmLoc.get(player.getUniqueId()))) {
                                confirmed = true;
                                confirmTime.remove(player.getUniqueId());
                                confirmLoc.remove(player.getUniqueId());
                            }
                        }

                        if (!confirmed) {
                            // Reached on a first hit, an expired or too-fast second hit, or a hit
                            // on another block; each overwrites the stored time and location.
                            confirmTime.put(player.getUniqueId(), now);
                            confirmLoc.put(player.getUniqueId(), block.getLocation());

                            // Cancel breaking so the block stays while waiting for confirmation
                            event.setCancelled(true);
                            player.sendActionBar(getMessage("confirm_actionbar"));
                            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 2.0f);
                            return;
                        }
                    }

                    // Cancel original event to manage drops manually
                    event.setCancelled(true);

                    // Remove from tracking
                    if (placedBlocks.remove(block.getLocation())) placedBlocksDirty = true;

                    // Added before breakTree because canBreak inside it dispatches events that
                    // re-enter onWoodBreak; the finally removes the player even if breakTree
                    // throws, otherwise every later hit would return at the activeCutters check.
                    activeCutters.add(player.getUniqueId());
                    try {
                        // The cooldown is stamped at the start of the fell, before any block is
                        // broken.
                        treeCutCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                        
                        // Show Boss Bar Cooldown
                        if (cutCooldown > 0 && !player.hasPermission("treecutter.admin")) {
                             // The bar only displays the wait; the gate itself is the
                             // treeCutCooldowns check above.
                             startCooldownBar(player, cutCooldown);
                        }

                        breakTree(block, player, item);
                    } finally {
                        activeCutters.remove(player.getUniqueId());
                    }
                }
            }
        } catch (Exception e) {
            // Caught and logged so a failure inside a fell does not propagate into the event
            // system; by then the original event may already be cancelled.
            getLogger().severe("❌ CRITICAL BUG in Tree Cutting System: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Untrack blocks once a break has gone through
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreakCleanup(org.bukkit.event.block.BlockBreakEvent event) {
        // With ignoreCancelled, breaks that onWoodBreak cancelled skip this, so only breaks that
        // went through are untracked.
        if (placedBlocks.remove(event.getBlock().getLocation())) placedBlocksDirty = true;
    }

    // --- Leaf & Block Cleanup Events ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplode(org.bukkit.event.block.BlockExplodeEvent event) {
        // blockList holds the blocks the explosion will destroy; each tracked one is dropped so
        // that location no longer counts as player-placed.
        for (Block block : event.blockList()) {
            if (placedBlocks.remove(block.getLocation())) placedBlocksDirty = true;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityExplode(org.bukkit.event.entity.EntityExplodeEvent event) {
        // Same as the block explosion handler, for explosions caused by entities.
        for (Block block : event.blockList()) {
            if (placedBlocks.remove(block.getLocation())) placedBlocksDirty = true;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBurn(org.bukkit.event.block.BlockBurnEvent event) {
        // A burned block is gone, so its location stops counting as player-placed.
        if (placedBlocks.remove(event.getBlock().getLocation())) placedBlocksDirty = true;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLeavesDecay(org.bukkit.event.block.LeavesDecayEvent event) {
        // Leaves that decay on their own are untracked for the same reason.
        if (placedBlocks.remove(event.getBlock().getLocation())) placedBlocksDirty = true;
    }

    // Core Logic

    private void breakTree(Block startBlock, Player player, ItemStack tool) {
        // Collects first, then acts. Logs are gathered by a breadth-first search from the start
        // block over the 26-block neighbourhood, and leaves by a second search seeded from every
        // collected log; logs are then broken at once from the top down, leaves are handed to a
        // repeating task, and the random chicken effect comes last.
        Queue<Block> queue = new LinkedList<>();
        Set<Block> visited = new HashSet<>();
        List<Block> logsToBreak = new ArrayList<>();

        // The start block is seeded into all three collections, so it is in logsToBreak even when
        // maxBlocks is 0 or less.
        visited.add(startBlock);
        queue.add(startBlock);
        logsToBreak.add(startBlock);

        // Iterative BFS over connected logs
        while (!queue.isEmpty() && logsToBreak.size() < maxBlocks) {
            // The size check runs only before each dequeue, and one addNeighbors call can add up
            // to 26 logs, so the list may pass maxBlocks: with maxBlocks 130 and 125 logs
            // collected, a call finding 8 more leaves 133.
            Block current = queue.poll();
            addNeighbors(current, queue, visited, logsToBreak);
        }

        // Calculate bounds for leaves once
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        // Example: logs spanning (0,64,0) to (2,70,1) with leaf_expansion 2 give a leaf box of x
        // -2..4, y 62..72, z -2..3.
        for (Block b : logsToBreak) {
            minX = Math.min(minX, b.getX());
            minY = Math.min(minY, b.getY());
            minZ = Math.min(minZ, b.getZ());
            maxX = Math.max(maxX, b.getX());
            maxY = Math.max(maxY, b.getY());
            maxZ = Math.max(maxZ, b.getZ());
        }
        // Add expansion to leaf search area
        minX -= leafExpansion; minY -= leafExpansion; minZ -= leafExpansion;
        maxX += leafExpansion; maxY += leafExpansion; maxZ += leafExpansion;

        // Get allowed leaves once
        Set<Material> allowedLeaves = getAllowedLeaves(startBlock.getType());

        // Leaf Logic (Connectivity BFS)
        List<Block> leavesToBreak = new ArrayList<>();
        // leafDepth doubles as the visited set: logs enter at depth 0 and each new leaf gets its
        // parent's depth plus one. Only leaves are enqueued after the seed, so the search spreads
        // through leaves and never back into logs.
        if (breakLeaves) {
            Queue<Block> leafQueue = new LinkedList<>(logsToBreak); // Start from logs to find adjacent leaves
            Map<Block, Integer> leafDepth = new HashMap<>();
            
            // Map logs to depth 0
            for(Block log : logsToBreak) leafDepth.put(log, 0);

            // Same overshoot as the log search: the final call can collect up to 25 leaves past
            // maxLeaves.
            while (!leafQueue.isEmpty() && leavesToBreak.size() < maxLeaves) {
                Block current = leafQueue.poll();
                
                // Neighbor check for leaves (includes diagonals)
                addLeafNeighbors(current, leafQueue, leafDepth, leavesToBreak, minX, minY, minZ, maxX, maxY, maxZ, allowedLeaves);
            }
        }

        // --- ACTIONS (TOP-DOWN) ---

        // Sort logs by Y-coordinate (Descending)
        logsToBreak.sort((b1, b2) -> Integer.compare(b2.getY(), b1.getY()));
        
        
        // After the descending-Y sort the loop reaches the highest logs first, so if it stops
        // early because the tool wore out, the lowest logs are the ones left standing. The game
        // mode is read once, so the whole fell uses the mode at its start.
        boolean isCreative = player.getGameMode() == GameMode.CREATIVE;

        // Notify Player
        player.sendActionBar(getMessage("timber_success").replace("%count%", String.valueOf(logsToBreak.size())));


        // 1. Break Logs (Ordered Top-Down)
        for (Block log : logsToBreak) {
            // Protection Check
            if (checkProtection && !canBreak(log, player)) continue;

            // Capture Type before breaking for Auto Plant
            Material logType = log.getType();

            // Stop cutting once the tool has broken (survival only)
            if (!isCreative) {
                // applyDamage empties the stack when it wears out, and this check ends the
                // survival loop at the first log where the tool's type reads as AIR.
                if (tool.getType() == Material.AIR) break;
            }

            // Creative clears the block without drops or tool wear.
            if (isCreative) {
                // Creative: No Drops
                log.setType(Material.AIR);
            } else {
                // Survival: Pass tool for natural break (Fortune/SilkTouch support)
                log.breakNaturally(tool);
                
                // Wear is applied once per log, after its drops were computed with the tool.
                applyDamage(tool, player);
            }

            // Auto Plant
            if (autoPlant && !autoPlantDisabled.contains(player.getUniqueId())) {
                // Only a log whose block below is soil gets a sapling; because logs go top-down,
                // each upper log of a straight trunk still has the log below it, so only the
                // bottom one qualifies.
                Block below = log.getRelative(0, -1, 0);
                // Logic: Below is Dirt AND Below is NOT a Log.
                if (isSoil(below.getType()) && !isLog(below.getType())) {
                    // A type with no matching sapling falls back to OAK_SAPLING.
                    Material sapling = getSapling(logType);
                    if (sapling != null) {
                        // Take the sapling from the inventory up front
                        boolean hasSapling = false;

                        // Survival pays one sapling up front at felling time; a player without one
                        // gets no replant and no message.
                        if (player.getGameMode() == GameMode.CREATIVE) {
                            hasSapling = true;
                        } else {
                            ItemStack saplingItem = new ItemStack(sapling, 1);
                            if (player.getInventory().containsAtLeast(saplingItem, 1)) {
                                player.getInventory().removeItem(saplingItem);
                                hasSapling = true;
                            }
                        }

                        if (hasSapling) {
                            // Schedule planting
                            Block blockToPlant = log;
                            // Runs autoPlantDelay ticks later. It plants only if the spot is still
                            // air and the block below is still soil; when the soil is gone a
                            // survival player's sapling is dropped back, and when the spot was
                            // filled nothing happens.
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    if (blockToPlant.getType() == Material.AIR) {
                                        Block currentBelow = blockToPlant.getRelative(0, -1, 0);
                                        if (isSoil(currentBelow.getType())) {
                                            blockToPlant.setType(sapling);
                                            Location effectLoc = blockToPlant.getLocation().add(0.5, 0.5, 0.5);
                                            blockToPlant.getWorld().spawnParticle(Particle.HEART, effectLoc.clone(), 5, 0.2, 0.2, 0.2);
                                        } else {
                                            // Soil gone? Refund if Survival
                                            if (player.getGameMode() != GameMode.CREATIVE) {
                                                blockToPlant.getWorld().dropItemNaturally(blockToPlant.getLocation(), new ItemStack(sapling));
                                            }
                                        }
                                    }
                                }
                            }.runTaskLater(this, autoPlantDelay);
                        }
                    }
                }
            }

            // Per-log effects are gated by the global switch and the player's own opt-out.
            if (enableEffects && !effectsDisabled.contains(player.getUniqueId())) playEffects(log, true);
        }

        // 2. Break Leaves (Staggered)
        // Shuffle leaves for "Organic" decay effect
        Collections.shuffle(leavesToBreak);
        
        if (!leavesToBreak.isEmpty()) {
            // First run comes 5 ticks after the fell, then every leafDecayInterval ticks, with up
            // to two leaves per run; e.g. 300 leaves at interval 2 take 150 runs, about 300 ticks.
            // The iterator walks the shuffled list, which nothing changes after this point.
            new BukkitRunnable() {
                final Iterator<Block> it = leavesToBreak.iterator();
                @Override
                public void run() {
                    // Break two leaves per run
                    for (int i = 0; i < 2; i++) {
                        if (!it.hasNext()) {
                            cancel();
                            return;
                        }
                        Block leaf = it.next();
                        // A skipped leaf still uses one of the run's two slots, because continue
                        // advances the for counter.
                        if (!isLeaf(leaf.getType()) || placedBlocks.contains(leaf.getLocation())) continue; // Gone or replaced since queued
                        
                        // Protection Check
                        if (checkProtection && !canBreak(leaf, player)) continue;

                        // Silk Touch only counts on a tool that still exists
                        boolean hasSilkTouch = tool != null && tool.getType() != Material.AIR && tool.getAmount() > 0 && tool.containsEnchantment(Enchantment.SILK_TOUCH);
                        
                        // The creative flag and the tool reference are those captured when the
                        // fell started, even though this runs ticks later; Silk Touch counts only
                        // while that tool still exists.
                        if (isCreative) {
                            leaf.setType(Material.AIR);
                        } else if (hasSilkTouch) {
                            // With Silk Touch the leaf drops itself and no custom reward is
                            // rolled.
                            leaf.breakNaturally(tool); // Drop the leaf block itself
                        } else {
                            // Custom rewards only without Silk Touch
                            dropCustomRewards(leaf.getLocation(), player, leaf.getType());

                            // Nether "leaves" are removed without vanilla drops
                            Material type = leaf.getType();
                            // The type is read after the reward roll, which does not change the
                            // block; these three types are set to air so only the custom reward,
                            // if any, comes from them.
                            if (type == Material.NETHER_WART_BLOCK || 
                                type == Material.WARPED_WART_BLOCK || 
                                type == Material.SHROOMLIGHT) {
                                leaf.setType(Material.AIR);
                            } else {
                                // Other leaves break with default drops, as if broken without a
                                // tool.
                                leaf.breakNaturally();
                            }
                        }
                        
                        // Same per-player gating as for logs; the leaf variant skips the cloud
                        // particle and the sound.
                        if (enableEffects && !effectsDisabled.contains(player.getUniqueId())) playEffects(leaf, false);
                    }
                }
            }.runTaskTimer(this, 5L, leafDecayInterval);
        }

        // Chicken Bomb
        if (random.nextDouble() < chickenBombChance) {
            // Don't spawn if tree is roofed
            if (startBlock.getRelative(0, 2, 0).getType().isSolid()) return;
            
            // Explode chicken at the center of work
            Location loc = startBlock.getLocation().add(0.5, 1.5, 0.5);
            // A solid block two above the start ends the method before this point; since the
            // chicken effect is the last step, only it is skipped. This burst is purely visual, a
            // particle and a sound with no block damage.
            loc.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, loc, 1);
            loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1F, 2F);

            List<Chicken> chickens = new ArrayList<>();
            // Twelve invulnerable, glowing, named chickens are spawned at one point and flung
            // apart.
            for(int i=0; i<12; i++) {
                Chicken c = (Chicken) loc.getWorld().spawnEntity(loc, EntityType.CHICKEN);
                c.setCustomName("§c§l💣 BOOM!");
                c.setCustomNameVisible(true);
                c.setInvulnerable(true);
                c.setGlowing(true); 
                
                // Launch outwards with a low upward component
                double x = (random.nextDouble() - 0.5) * 2.0; // -1.0 to 1.0
                double y = random.nextDouble() * 1.0 + 0.5;   // 0.5 to 1.5 (Low height)
                double z = (random.nextDouble() - 0.5) * 2.0; // -1.0 to 1.0
                
                // Add some random speed variance
                double speed = 0.6 + random.nextDouble() * 0.6;
                // y is at least 0.5, so the vector is never zero and normalize has a length to
                // divide by; the unit direction is then scaled by a speed between 0.6 and 1.2.
                c.setVelocity(new Vector(x, y, z).normalize().multiply(speed));
                chickens.add(c);
            }
            
            player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_HURT, 1, 1);
            player.playSound(player.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
            // Title timings are in ticks: 10 fade-in, 70 shown, 20 fade-out.
            player.sendTitle(getMessage("chicken_title"), getMessage("chicken_subtitle"), 10, 70, 20);

            // After 100 ticks each chicken still valid gets explosion particles and a sound and is
            // removed; dead or removed ones fail the isValid check and are skipped.
            new BukkitRunnable() {
                final List<Chicken> chickensCopy = new ArrayList<>(chickens);

                @Override
                public void run() {
                    for(Chicken c : chickensCopy) {
                        if(c != null && c.isValid()) {
                            Location l = c.getLocation();
                            l.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, l, 1);
                            l.getWorld().playSound(l, Sound.ENTITY_GENERIC_EXPLODE, 1, 1);
                            try {
                                // Visual explosion only; the chicken is simply removed
                                c.remove();
                            } catch(Exception ignore){}
                        }
                    }
                    chickens.clear();
                }
            }.runTaskLater(this, 100L);
        }
    }

    /**
     * Asks other plugins whether this player may break the block by dispatching a synthetic
     * BlockBreakEvent and reading its cancelled flag; the event itself breaks nothing. It also
     * reaches this plugin's own handlers: onWoodBreak returns through activeCutters for logs and
     * through isLog for leaves, and onBlockBreakCleanup may untrack the location if the event
     * stays uncancelled.
     */
    private boolean canBreak(Block block, Player p) {
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * A neighbour is taken when it is a log, not player-placed and not yet visited; Block equality
     * compares world and coordinates, so a position reached twice is added once. Logs are appended
     * on discovery, so logsToBreak stays in breadth-first order until breakTree sorts it.
     */
    private void addNeighbors(Block block, Queue<Block> queue, Set<Block> visited, List<Block> logs) {
        for (int[] offset : BLOCK_OFFSETS) {
            Block relative = block.getRelative(offset[0], offset[1], offset[2]);
            // Skip player-placed and already visited blocks
            if (!placedBlocks.contains(relative.getLocation()) && 
                !visited.contains(relative) && 
                isLog(relative.getType())) {
                visited.add(relative);
                queue.add(relative);
                logs.add(relative);
            }
        }
    }

    private void addLeafNeighbors(Block block, Queue<Block> queue, Map<Block, Integer> depthMap, List<Block> leaves, 
                                  int minX, int minY, int minZ, int maxX, int maxY, int maxZ, Set<Material> allowedLeaves) {
        // depthMap holds every block that reaches this method, since only seeded logs and leaves
        // added below are ever enqueued.
        int currentDepth = depthMap.get(block);
        // Example with leaf_distance 7: a leaf found at depth 7 is collected but not expanded, so
        // nothing deeper is reached.
        if (currentDepth >= leafDistance) return; // Max depth reached

        for (int[] offset : BLOCK_OFFSETS) {
            Block relative = block.getRelative(offset[0], offset[1], offset[2]);
            
            // A player-placed block is neither collected nor expanded, so the search cannot pass
            // through it either.
            if (placedBlocks.contains(relative.getLocation())) continue; // Don't break player built

            int x = relative.getX();
            int y = relative.getY();
            int z = relative.getZ();
            
            // Bound check
            if (x < minX || x > maxX || y < minY || y > maxY || z < minZ || z > maxZ) continue;

            // A leaf must pass isLeaf and be one of the types allowed for the start log; from an
            // oak log, spruce leaves touching the canopy are not taken. A log, including one left
            // out by the maxBlocks cap, fails isLeaf and is skipped.
            if (!depthMap.containsKey(relative) && isLeaf(relative.getType()) && allowedLeaves.contains(relative.getType())) {
                depthMap.put(relative, currentDepth + 1);
                queue.add(relative);
                leaves.add(relative);
            }
        }
    }

    // --- Durability Logic ---
    private void applyDamage(ItemStack tool, Player player) {
        // Only items whose meta is Damageable can wear; anything else is left untouched.
        if (!(tool.getItemMeta() instanceof Damageable)) return;
        
        // Durability Multiplier: 0.0 = Never lose durability. 1.0 = Standard. 2.0 = Double wear.
        int wear = (int) durabilityMultiplier + (random.nextDouble() < durabilityMultiplier % 1 ? 1 : 0);
        // Example: multiplier 1.3 gives 1 plus a 30% chance of one more, so 1 or 2; 0.4 gives 0 or
        // 1; 2.0 gives 2. Zero wear returns before Unbreaking is rolled.
        if (wear == 0) return;

        Damageable meta = (Damageable) tool.getItemMeta();
        // getEnchantmentLevel gives 0 without the enchantment, making the skip chance below 0.
        int unbreaking = tool.getEnchantmentLevel(Enchantment.UNBREAKING);
        
        // Unbreaking: skip damage with chance level / (level + 1)
        if (random.nextDouble() < (unbreaking / (unbreaking + 1.0))) return;

        // Example: Unbreaking III skips with chance 3/4, so about one log in four costs
        // durability; a skip covers the whole wear amount at once.
        meta.setDamage(meta.getDamage() + wear);
        tool.setItemMeta(meta);

        // Once damage reaches the material's maximum durability the stack is emptied, which ends
        // the log loop in breakTree at its next check.
        if (meta.getDamage() >= tool.getType().getMaxDurability()) {
            tool.setAmount(0);
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0F, 1.0F);
        }
    }

    // --- Effects Logic ---
    private void playEffects(Block block, boolean isLog) {
        // Centre of the block, used for all particles; the sound plays at the block's corner
        // location.
        Location baseLoc = block.getLocation().add(0.5, 0.5, 0.5);

        if (isLog) {
            if (cutSound != null) {
                // Volume 0.1 and pitch 1.5, played once per broken log when a valid sound was
                // configured.
                block.getWorld().playSound(block.getLocation(), cutSound, 0.1f, 1.5f);
            }
            // Only spawn CLOUD for logs
            block.getWorld().spawnParticle(Particle.CLOUD, baseLoc.clone(), 3, 0.2, 0.2, 0.2, 0.05);
        }

        // Config Particles
        for (Particle p : cutParticles) {
            block.getWorld().spawnParticle(p, baseLoc.clone(), 2, 0.2, 0.2, 0.2, 0.1);
        }
    }

    // --- Helpers ---
    private boolean isLog(Material m) {
        // The Tag lookup is tried first; catching Throwable also covers an API where the Tag class
        // is missing, which surfaces as an Error rather than an Exception.
        try {
            // Tag check covers logs, stems and hyphae
            return org.bukkit.Tag.LOGS.isTagged(m);
        } catch (Throwable ignored) {}

        // Fallback for servers without the Tag API
        String name = m.name();
        // Used only when the Tag lookup throws; the substring test also accepts any other material
        // whose name contains one of these words.
        return name.contains("LOG") || name.contains("WOOD") || name.contains("STEM") || name.contains("HYPHAE");
    }

    // Cached allowed leaves lookup
    private Set<Material> getAllowedLeaves(Material logType) {
        // Computed once per log type and reused by later fells; the returned set is shared, so
        // callers only read it.
        return leafCache.computeIfAbsent(logType, this::calculateAllowedLeaves);
    }

    private Set<Material> calculateAllowedLeaves(Material logType) {
        Set<Material> allowed = new HashSet<>();

        // Examples: STRIPPED_SPRUCE_LOG strips to SPRUCE and allows SPRUCE_LEAVES; WARPED_STEM
        // strips to WARPED and allows WARPED_WART_BLOCK plus SHROOMLIGHT; CRIMSON_STEM gets
        // NETHER_WART_BLOCK and SHROOMLIGHT by name below. Candidate names that are not materials
        // are dropped by addIfMaterialExists.
        String logName = logType.name();
        // Generic removal to get "OAK", "SPRUCE", "CRIMSON", "WARPED"
        String base = logName.replace("STRIPPED_", "").replace("_LOG", "").replace("_WOOD", "").replace("_STEM", "").replace("_HYPHAE", "");

        // 1. Add exactly matching leaves (e.g. OAK_LEAVES, WARPED_WART_BLOCK)
        addIfMaterialExists(allowed, base + "_LEAVES");
        addIfMaterialExists(allowed, base + "_WART_BLOCK");

        // 2. Add specific non-standard leaves for Nether
        if (logName.contains("CRIMSON")) {
            addIfMaterialExists(allowed, "NETHER_WART_BLOCK");
        }
        if (logName.contains("CRIMSON") || logName.contains("WARPED")) {
            addIfMaterialExists(allowed, "SHROOMLIGHT");
        }

        // 3. Special Cases for Oak
        if (logName.contains("OAK")) {
            // "OAK" is also a substring of DARK_OAK and PALE_OAK names, so those logs accept these
            // leaves too; names the server lacks are skipped.
            addIfMaterialExists(allowed, "AZALEA_LEAVES");
            addIfMaterialExists(allowed, "FLOWERING_AZALEA_LEAVES");
            addIfMaterialExists(allowed, "APPLE_LEAVES");
        }

        return allowed;
    }

    private void addIfMaterialExists(Set<Material> set, String name) {
        // getMaterial returns null for an unknown name, so names a server version lacks are
        // skipped quietly.
        Material m = Material.getMaterial(name);
        if (m != null) set.add(m);
    }

    private Material getSapling(Material logType) {
        // Cached like getAllowedLeaves; calculateSapling never returns null, so the cache holds a
        // sapling for every log type asked about.
        return saplingCache.computeIfAbsent(logType, this::calculateSapling);
    }

    private Material calculateSapling(Material logType) {
        String name = logType.name();
        String target = null;

        // The specific checks run first, in this order, and the generic suffix rule only after
        // them; e.g. MANGROVE_LOG gives MANGROVE_PROPAGULE, while BIRCH_LOG strips to BIRCH and
        // gives BIRCH_SAPLING.
        if (name.contains("CHERRY")) target = "CHERRY_SAPLING";
        else if (name.contains("MANGROVE")) target = "MANGROVE_PROPAGULE";
        else if (name.contains("BAMBOO")) target = "BAMBOO_SAPLING";
        else if (name.contains("CRIMSON")) target = "CRIMSON_FUNGUS";
        else if (name.contains("WARPED")) target = "WARPED_FUNGUS";
        else if (name.contains("AZALEA")) target = "FLOWERING_AZALEA";
        else if (name.contains("PALE_OAK")) target = "PALE_OAK_SAPLING";
        else {
            // Standard
            String base = name.replace("STRIPPED_", "").replace("_LOG", "").replace("_WOOD", "").replace("_STEM", "").replace("_HYPHAE", "");
            target = base + "_SAPLING";
        }

        Material result = Material.getMaterial(target);
        // A derived name that is not a material falls back to OAK_SAPLING.
        return result != null ? result : Material.OAK_SAPLING; // Fallback
    }

    private boolean isSoil(Material m) {
        // Ground a sapling may go on; the nether blocks let crimson and warped fungi be replanted.
        // Checked when deciding to replant and again when the delayed plant runs.
        return m == Material.GRASS_BLOCK || m == Material.DIRT || m == Material.COARSE_DIRT ||
               m == Material.PODZOL || m == Material.ROOTED_DIRT || m == Material.MOSS_BLOCK ||
               m == Material.MYCELIUM || m == Material.FARMLAND || m == Material.MUD || m == Material.CLAY || 
               m == Material.CRIMSON_NYLIUM || m == Material.WARPED_NYLIUM || 
               m == Material.NETHERRACK || m == Material.SOUL_SOIL;
    }

    private boolean isLeaf(Material m) {
        try {
           // The name test below runs whenever the tag lookup does not return true, which is how
           // wart blocks and shroomlight count as leaves here.
           if (org.bukkit.Tag.LEAVES.isTagged(m)) return true;
        } catch (Throwable ignored) {}

           return m.name().contains("LEAVES") || m.name().contains("WART_BLOCK") || m.name().contains("SHROOMLIGHT");
    }

    private void dropCustomRewards(Location location, Player contextPlayer, Material leafType) {
        // First gate: continues only when nextDouble is at most rewardChance, so 0.001 means
        // roughly one leaf in a thousand; the table then decides which item.
        if (random.nextDouble() > rewardChance) return;
        
        // Select Reward Table
        Map<Material, Double> rewardsToUse;
        
        // Check if Nether
        if (leafType == Material.NETHER_WART_BLOCK || 
            leafType == Material.WARPED_WART_BLOCK || 
            leafType == Material.SHROOMLIGHT) {
            // Nether blocks use their own table; an empty or missing table means no reward for
            // them even when the gate passed.
            if (netherRewards == null || netherRewards.isEmpty()) return;
            rewardsToUse = netherRewards;
        } else {
            if (customRewards == null || customRewards.isEmpty()) return;
            rewardsToUse = customRewards;
        }
        
        // Calculate Total Weight
        double totalWeight = 0;
        for (double val : rewardsToUse.values()) {
            totalWeight += val;
        }

        // Scaling by the total makes weights relative, so 5, 3, 2 picks the same way as 0.5, 0.3,
        // 0.2.
        double randomValue = random.nextDouble() * totalWeight;
        double currentWeight = 0;

        // Example: APPLE 0.5, GOLD_NUGGET 0.3, NETHERITE_SCRAP 0.2; a draw of 0.65 passes 0.5,
        // reaches 0.8 and picks GOLD_NUGGET. HashMap order is unspecified, but each entry still
        // covers a span equal to its weight.
        for (Map.Entry<Material, Double> entry : rewardsToUse.entrySet()) {
            currentWeight += entry.getValue();
            
            if (randomValue <= currentWeight) {
                dropItem(location, entry.getKey(), entry.getValue(), contextPlayer);
                break; // Only one item drops per block
            }
        }
    }

    private void dropItem(Location location, Material material, double weight, Player player) {
        // One item of the chosen material goes to the inventory first; weight is the entry's raw
        // table value and only picks the effect tier below.
        ItemStack item = new ItemStack(material);
        
        // Direct Add to Inventory, fallback to drop
        if (player != null && player.isOnline()) {
            HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
            // addItem returns what did not fit; those stacks are dropped at the leaf location.
            if (!leftovers.isEmpty()) {
                // Inventory full? Drop the rest
                for (ItemStack left : leftovers.values()) {
                    location.getWorld().dropItemNaturally(location, left);
                }
            }
        } else {
            // Player gone (e.g. logged off during leaf decay), drop item
            location.getWorld().dropItemNaturally(location, item);
        }

        // Broadcast Netherite Scrap
        if (material == Material.NETHERITE_SCRAP && player != null) {
             // Announced to every online player; the growl sound is added only when
             // enable_global_sound is on.
             String msg = "&6&l🔥 &e&lWOW! &fผู้เล่น &b" + player.getName() + " &fดวงดีสุดๆ ได้รับ &4&lNetherite Scrap &fจากการตัดไม้!";
             for(Player p : getServer().getOnlinePlayers()) {
                 if (enableGlobalSound) p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.0f);
                 p.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
             }
             
             // Massive Effect at Location
             location.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, location.clone().add(0, 1, 0), 3);
        }

        // Tiers by raw weight: 0.1 is common, 0.01 uncommon, 0.001 rare. Only the global switch is
        // checked here, not the player's own effects opt-out.
        if (enableEffects) {
            // Simple Tiered Effects
            if (weight >= 0.05) {
                // Common
                location.getWorld().playSound(location, Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.5f);
                location.getWorld().spawnParticle(Particle.CLOUD, location.clone().add(0, 0.5, 0), 3, 0.1, 0.1, 0.1, 0.02);
            } else if (weight >= 0.005) {
                // Uncommon
                location.getWorld().playSound(location, Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.5f);
                location.getWorld().spawnParticle(Particle.WAX_ON, location.clone().add(0, 0.5, 0), 5, 0.2, 0.2, 0.2, 0.1);
            } else {
                // Rare
                location.getWorld().playSound(location, Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
                location.getWorld().spawnParticle(Particle.END_ROD, location.clone().add(0, 0.5, 0), 10, 0.2, 0.5, 0.2, 0.05);
                location.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, location, 10, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    private boolean isAxe(Material m) {
        // IRON_AXE matches; DIAMOND_PICKAXE does not, since its name ends in "KAXE" rather than
        // "_AXE".
        return m.name().endsWith("_AXE");
    }

    private String getMessage(String key) {
        // Config text wins; the switch gives built-in text for known keys and a visible error
        // string for any other, so the result is never null.
        String msg = messages.get(key);
        if (msg != null) return msg;
        // Built-in defaults when the config has no entry
        return switch (key) {
            case "sneak_warning" -> "§6§l⚠ §e§lระบบตัดไม้ §6§l⚠ §fกรุณากด §c§nShift§f ค้างไว้เพื่อตัดไม้ทั้งต้น";
            case "confirm_actionbar" -> "§e§l⚡ §6§lยืนยันการตัดไม้ §e§l⚡ §fทุบอีกครั้งเพื่อเริ่มตัด";
            case "no_permission" -> "§c§l❌ §7คุณไม่มีสิทธิ์ในการใช้คำสั่งนี้";
            case "timber_success" -> "§a§l🌲 §2§lตัดไม้สำเร็จ! §fคุณได้รับไม้ §a§l%count% §fท่อน";
            case "chicken_subtitle" -> "§fระเบิดไก่กุ๊กๆ!";
            case "chicken_title" -> "§e§l🐔 GAI BOMB! 🐔";
            case "config_reloaded" -> "§a§l✔ §fโหลดการตั้งค่าใหม่เรียบร้อยแล้ว!";
            default -> "§c[Config Error] Missing: " + key;
        };
    }
    
    private void showHelpMessage(CommandSender sender) {
        // Lines are gated by the same permissions onTabComplete uses, so each sender sees only the
        // commands it can use.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----------------------------------------"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "       &6&l🌲 ระบบตัดไม้ (TimberLegion) 🌲"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
        
        // General
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &e/tc help   &7- &fดูรายการคำสั่งทั้งหมด"));
        
        // Player
        if (sender.hasPermission("treecutter.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &e/tc gui    &7- &fเปิดเมนูตั้งค่าส่วนตัว"));
        }
        
        // Admin
        if (sender.hasPermission("treecutter.admin")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &e/tc reload &7- &fโหลดการตั้งค่าใหม่"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &e/tc toggle &7- &fเปิด/ปิดระบบตัดไม้ (ส่วนตัว)"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &e/tc ap     &7- &fเปิด/ปิดการปลูกอัตโนมัติ"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &e/tc fx     &7- &fเปิด/ปิดเอฟเฟกต์"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &e/tc debug  &7- &fตรวจสอบข้อผิดพลาดของระบบ"));
        }
        
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----------------------------------------"));
    }

    // --- Tasks & Persistence ---
    private void scheduleAutoSave() {
        // Periodic cleanup and save, every 6000 ticks
        new BukkitRunnable() {
            // Cleanup Logic State
            private Iterator<Location> cleanupIterator = null;
            // Prunes placedBlocks in batches of at most 500 per run from a snapshot, then saves if
            // anything changed since the last save. With 1,200 entries a prune pass takes three
            // runs (500, 500, 200) before a new snapshot is taken.
            private final int BATCH_SIZE = 500;

            @Override
            public void run() {
                // 1. Incremental Cleanup (up to 500 entries per run)
                if (placedBlocks.isEmpty()) {
                    // Dropping the iterator means a fresh snapshot is taken once entries appear
                    // again.
                    cleanupIterator = null;
                    return;
                }
                
                if (cleanupIterator == null || !cleanupIterator.hasNext()) {
                    // Iterating a copy lets removals below and placements between runs change the
                    // set without disturbing this iterator.
                    cleanupIterator = new ArrayList<>(placedBlocks).iterator(); // Snapshot: the set changes between runs
                }

                int processed = 0;
                boolean changed = false;

                while (cleanupIterator.hasNext() && processed < BATCH_SIZE) {
                    processed++;
                    Location loc = cleanupIterator.next();
                    boolean shouldRemove = false;

                    // An entry whose world reads as null cannot be checked or saved, so it is
                    // dropped.
                    if (loc.getWorld() == null) {
                        shouldRemove = true;
                    } else {
                        // Only inspect loaded chunks; drop entries that are no longer logs or leaves
                        if (loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                            // Chunk coordinates come from shifting right by 4, which floors: block
                            // x -17 gives chunk -2. Entries in unloaded chunks are kept until a
                            // later pass finds their chunk loaded.
                            if (!isLog(loc.getBlock().getType()) && !isLeaf(loc.getBlock().getType())) {
                                shouldRemove = true;
                            }
                        }
                    }

                    if (shouldRemove) {
                        placedBlocks.remove(loc);
                        changed = true;
                    }
                }

                if (changed) placedBlocksDirty = true;

                // 2. Async Save
                if (!placedBlocksDirty) return;

                // Snapshot the data on the main thread
                List<Map<String, Object>> toSave = new ArrayList<>();
                
                // Built on the main thread because placedBlocks keeps changing through events; the
                // asynchronous task receives only this list of plain maps with world, x, y and z.
                for (Location loc : placedBlocks) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("world", loc.getWorld().getName());
                    map.put("x", loc.getBlockX());
                    map.put("y", loc.getBlockY());
                    map.put("z", loc.getBlockZ());
                    toSave.add(map);
                }
                
                // Cleared before the write is attempted, so a failed write is only logged and the
                // data is written again after the next change.
                placedBlocksDirty = false; // Reset immediately

                // Async File IO
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread and uses only toSave and dataFile; each save
                        // replaces the file's whole content with the snapshot.
                        YamlConfiguration config = new YamlConfiguration();
                        config.set("blocks", toSave);
                        try {
                            config.save(dataFile);
                        } catch (IOException e) {
                            getLogger().severe("❌ Auto-save failed: " + e.getMessage());
                        }
                    }
                }.runTaskAsynchronously(Core.this);
            }
        }.runTaskTimer(this, 6000L, 6000L);
    }

    /**
     * Same world, x, y, z map format as the auto-save, written synchronously for onDisable.
     */
    private void savePlacedBlocks() {
        // Synchronous save for Plugin Disable
        YamlConfiguration config = new YamlConfiguration();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Location loc : placedBlocks) {
            Map<String, Object> map = new HashMap<>();
            map.put("world", loc.getWorld().getName());
            map.put("x", loc.getBlockX());
            map.put("y", loc.getBlockY());
            map.put("z", loc.getBlockZ());
            list.add(map);
        }
        config.set("blocks", list);
        
        // Reset flag even if failed, as this is the final save
        placedBlocksDirty = false;
        
        try {
            config.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("❌ Failed to save placed blocks: " + e.getMessage());
        }
    }

    // Load data synchronously on Enable
    private void loadPlacedBlocks() {
        // Without a file there is nothing to load and placedBlocks stays empty.
        if (!dataFile.exists()) return;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        List<?> list = config.getList("blocks");
        if (list != null) {
            for (Object o : list) {
                // Location object stored directly
                if (o instanceof Location) {
                    // Location objects serialized directly by the YAML library are accepted as
                    // well as maps.
                    placedBlocks.add((Location) o);
                    continue;
                }

                // Map entry with world and coordinates
                if (o instanceof Map) {
                    try {
                        @SuppressWarnings("unchecked") 
                        Map<String, Object> map = (Map<String, Object>) o;
                        // A map naming a world that is not loaded is dropped, and since later
                        // saves write only placedBlocks, the entry then vanishes from the file
                        // too. A malformed map, such as one missing a coordinate, throws and is
                        // skipped by the catch.
                        String worldName = (String) map.get("world");
                        org.bukkit.World world = Bukkit.getWorld(worldName);
                        if (world != null) {
                            // Cast through Number because YAML may load whole numbers as Integer
                            // or Long.
                            int x = ((Number) map.get("x")).intValue();
                            int y = ((Number) map.get("y")).intValue();
                            int z = ((Number) map.get("z")).intValue();
                            placedBlocks.add(new Location(world, x, y, z));
                        }
                    } catch (Exception ignored) {
                        // If parse fails, skip
                    }
                }
            }
        }
    }

    // Player Settings Persistence
    private void loadPlayerSettings() {
        // Without a file all five sets stay empty, meaning every feature is on and no bypass is
        // set for anyone.
        if (!playerSettingsFile.exists()) return;
        
        YamlConfiguration config = YamlConfiguration.loadConfiguration(playerSettingsFile);
        
        // Each path must match the one savePlayerSettings writes; renaming one side alone loses
        // that setting on the next load.
        loadUUIDSet(config, "disabled_plugin", pluginDisabled);
        loadUUIDSet(config, "disabled_autoplant", autoPlantDisabled);
        loadUUIDSet(config, "disabled_effects", effectsDisabled);
        loadUUIDSet(config, "bypass_sneak", sneakBypass);
        loadUUIDSet(config, "bypass_confirm", confirmBypass);
    }

    private void savePlayerSettings() {
        // Builds a fresh document with all five sets as lists of UUID strings and overwrites the
        // file on the calling thread.
        YamlConfiguration config = new YamlConfiguration();
        
        saveUUIDSet(config, "disabled_plugin", pluginDisabled);
        saveUUIDSet(config, "disabled_autoplant", autoPlantDisabled);
        saveUUIDSet(config, "disabled_effects", effectsDisabled);
        saveUUIDSet(config, "bypass_sneak", sneakBypass);
        saveUUIDSet(config, "bypass_confirm", confirmBypass);
        
        try {
            config.save(playerSettingsFile);
        } catch (IOException e) {
            getLogger().severe("Could not save player settings: " + e.getMessage());
        }
    }

    private void loadUUIDSet(YamlConfiguration config, String path, Set<UUID> targetSet) {
        // Cleared first so a load replaces the set rather than merging; strings that are not valid
        // UUIDs are skipped one by one.
        targetSet.clear();
        List<String> list = config.getStringList(path);
        for (String s : list) {
            try {
                targetSet.add(UUID.fromString(s));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    private void saveUUIDSet(YamlConfiguration config, String path, Set<UUID> sourceSet) {
        // Written as UUID strings, the format loadUUIDSet parses back with UUID.fromString.
        List<String> list = new ArrayList<>();
        for (UUID uuid : sourceSet) {
            list.add(uuid.toString());
        }
        config.set(path, list);
    }

    private void scheduleConfigSave() {
        // Merges saves: the first call schedules saveConfig 20 ticks later and later calls before
        // then only raise configDirty, so many changes produce one write; the task clears
        // configSaveTask so the next change schedules a new save.
        configDirty = true;
        if (configSaveTask != null) return;

        configSaveTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (configDirty) {
                    saveConfig();
                    configDirty = false;
                }
                configSaveTask = null;
            }
        };
        configSaveTask.runTaskLater(this, 20L); // Save once, 20 ticks after the first pending change
    }

    private void schedulePlayerSettingsSave() {
        // Same merging for the player settings file: the first toggle schedules one save 20 ticks
        // out, and later toggles in that window ride along.
        playerSettingsDirty = true;
        if (playerSettingsSaveTask != null) return;
        
        playerSettingsSaveTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (playerSettingsDirty) {
                    savePlayerSettings();
                    playerSettingsDirty = false;
                }
                playerSettingsSaveTask = null;
            }
        };
        playerSettingsSaveTask.runTaskLater(this, 20L); // Save once, 20 ticks after the first pending change
    }

    // --- GUI System ---
    private void loadTempSettings(Player player) {
        // Copies the live values into a per-player map that the admin menu edits; nothing reaches
        // the live fields until Save & Close. The boxed types matter: whole values go in as
        // Integer, the two tick values as Long and the chances as Double, because Save & Close and
        // the numeric handlers cast back to exactly those types and a mismatch throws
        // ClassCastException.
        Map<String, Object> settings = new HashMap<>();
        settings.put("max_blocks", maxBlocks);
        settings.put("break_leaves", breakLeaves);
        settings.put("max_leaves", maxLeaves);
        settings.put("leaf_decay_interval", leafDecayInterval);
        settings.put("require_sneak", requireSneak);
        settings.put("auto_plant_delay", autoPlantDelay);
        settings.put("leaf_distance", leafDistance);
        settings.put("leaf_expansion", leafExpansion);
        settings.put("confirm_timeout", confirmTimeout);
        settings.put("cut_cooldown", cutCooldown);
        settings.put("durability_multiplier", durabilityMultiplier);
        settings.put("check_protection", checkProtection);
        settings.put("auto_plant", autoPlant);
        settings.put("chicken_bomb_chance", chickenBombChance);
        settings.put("reward_chance", rewardChance);
        settings.put("enable_effects", enableEffects);
        settings.put("enable_global_sound", enableGlobalSound);
        tempSettings.put(player.getUniqueId(), settings);
    }

    // Prevent dragging items in plugin menus
    @EventHandler
    public void onInventoryDrag(org.bukkit.event.inventory.InventoryDragEvent event) {
        // Menus are recognised by their color-stripped titles as set in openPlayerGUI and
        // openSettingsGUI; drags are cancelled in both so items cannot be spread into menu slots.
        String rawTitle = event.getView().getTitle();
        if (rawTitle == null || rawTitle.isEmpty()) return;
        
        String title = ChatColor.stripColor(rawTitle);
        if (title == null || title.isEmpty()) return;

        if (title.contains("TimberLegion") && (title.contains("Menu") || title.contains("Settings") || title.contains("Admin Panel"))) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        String rawTitle = event.getView().getTitle();
        if (rawTitle == null || rawTitle.isEmpty()) return;

        String title = ChatColor.stripColor(rawTitle);
        if (title == null || title.isEmpty()) return;

        // The player menu is tested first and handled separately; the admin title lacks the word
        // this test needs, so it reaches the branch below.
        if (title.contains("TimberLegion") && title.contains("Menu")) {
            handlePlayerGui(event);
            return;
        }
        
        // Admin Panel Logic
        if (title.contains("TimberLegion") && (title.contains("Settings") || title.contains("Admin Panel"))) {
            // Cancelled before any other check, so even ignored clicks cannot move items.
            event.setCancelled(true); // Stop moving items
            
            // Ignore hotbar keys, offhand swap, and unknown clicks in Admin GUI
            if (event.getClick() == org.bukkit.event.inventory.ClickType.NUMBER_KEY ||
                event.getClick() == org.bukkit.event.inventory.ClickType.SWAP_OFFHAND ||
                event.getClick() == org.bukkit.event.inventory.ClickType.UNKNOWN) {
                return;
            }

            // Permission check for Admin Logic
            if (!event.getWhoClicked().hasPermission("treecutter.admin")) {
                // A viewer without the admin permission is taken out of the menu instead of
                // editing settings.
                event.getWhoClicked().closeInventory();
                event.getWhoClicked().sendMessage(getMessage("no_permission"));
                return;
            }

            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            
            Player player = (Player) event.getWhoClicked();
            ItemStack clicked = event.getCurrentItem();
            ItemMeta meta = clicked.getItemMeta();
            if (meta == null || !meta.hasDisplayName()) return;

            // Clicks are matched by display name with colors stripped, e.g. "§6Max Blocks" becomes
            // "Max Blocks", so renaming an item in openSettingsGUI needs the same change in the
            // switch below. Unlisted names, such as the blank panes, just refresh the menu.
            String name = ChatColor.stripColor(meta.getDisplayName());
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            
            Map<String, Object> settings = tempSettings.get(player.getUniqueId());
            // Missing staged values are loaded from the live fields, so the switch never works on
            // a null map.
            if (settings == null) {
                loadTempSettings(player);
                settings = tempSettings.get(player.getUniqueId());
            }

            // Toggle Logic (All toggles flip boolean)
            switch (name) {
                // Each toggle flips the staged value only; the live field changes on Save & Close.
                case "Break Leaves" -> settings.put("break_leaves", !(boolean) settings.get("break_leaves"));
                case "Require Sneak" -> settings.put("require_sneak", !(boolean) settings.get("require_sneak"));
                case "Auto Plant" -> settings.put("auto_plant", !(boolean) settings.get("auto_plant"));
                case "Enable Effects" -> settings.put("enable_effects", !(boolean) settings.get("enable_effects"));
                case "Global Sound" -> settings.put("enable_global_sound", !(boolean) settings.get("enable_global_sound"));
                case "Skill API / Protection" -> settings.put("check_protection", !(boolean) settings.get("check_protection"));

                // Back / Switch to Player GUI
                case "Back" -> {
                    // Back discards staged edits and returns to the player menu.
                    tempSettings.remove(player.getUniqueId());
                    openPlayerGUI(player);
                    return;
                }

                case "Close" -> {
                    tempSettings.remove(player.getUniqueId());
                    player.closeInventory();
                    return;
                }
                        
                // Applies every staged value to the live fields, then writes the same values to
                // config.yml at once with saveConfig; rewards, messages, the cut sound and
                // particles are not staged and stay as loaded.
                case "Save & Close" -> {
                    // Save from Temp Settings to Config
                    maxBlocks = (int) settings.get("max_blocks");
                    breakLeaves = (boolean) settings.get("break_leaves");
                    maxLeaves = (int) settings.get("max_leaves");
                    leafDecayInterval = (long) settings.get("leaf_decay_interval");
                    requireSneak = (boolean) settings.get("require_sneak");
                    autoPlantDelay = (long) settings.get("auto_plant_delay");
                    leafDistance = (int) settings.get("leaf_distance");
                    leafExpansion = (int) settings.get("leaf_expansion");
                    confirmTimeout = (int) settings.get("confirm_timeout");
                    cutCooldown = (int) settings.get("cut_cooldown");
                    durabilityMultiplier = (double) settings.get("durability_multiplier");
                    checkProtection = (boolean) settings.get("check_protection");
                    autoPlant = (boolean) settings.get("auto_plant");
                    chickenBombChance = (double) settings.get("chicken_bomb_chance");
                    rewardChance = (double) settings.get("reward_chance");
                    enableEffects = (boolean) settings.get("enable_effects");
                    enableGlobalSound = (boolean) settings.get("enable_global_sound");
                    
                    // Update Config (Persist)
                    getConfig().set("max_blocks", maxBlocks);
                    getConfig().set("break_leaves", breakLeaves);
                    getConfig().set("max_leaves", maxLeaves);
                    getConfig().set("leaf_decay_interval", leafDecayInterval);
                    getConfig().set("require_sneak", requireSneak);
                    getConfig().set("auto_plant_delay", autoPlantDelay);
                    getConfig().set("leaf_distance", leafDistance);
                    getConfig().set("leaf_expansion", leafExpansion);
                    getConfig().set("confirm_timeout", confirmTimeout);
                    getConfig().set("cut_cooldown", cutCooldown);
                    getConfig().set("durability_multiplier", durabilityMultiplier);
                    getConfig().set("check_protection", checkProtection);
                    getConfig().set("auto_plant", autoPlant);
                    getConfig().set("chicken_bomb_chance", chickenBombChance);
                    getConfig().set("reward_chance", rewardChance);
                    getConfig().set("enable_effects", enableEffects);
                    getConfig().set("enable_global_sound", enableGlobalSound);
                    saveConfig();

                    // Staged values are removed so the next opening starts from the live settings.
                    tempSettings.remove(player.getUniqueId());
                    player.sendMessage("§a§l✔ §fบันทึกการตั้งค่าเรียบร้อยแล้ว!");
                    player.closeInventory();
                    return;
                }
                
                case "Cancel" -> {
                    tempSettings.remove(player.getUniqueId());
                    player.sendMessage("§c§l❌ §fยกเลิกการแก้ไข");
                    player.closeInventory();
                    return;
                }

                case "Reset to Default" -> {
                    // Stages the same defaults loadConfigValues uses, with the same boxed types;
                    // nothing is applied until Save & Close.
                    settings.put("max_blocks", 130);
                    settings.put("break_leaves", true);
                    settings.put("max_leaves", 500);
                    settings.put("leaf_decay_interval", 2L);
                    settings.put("require_sneak", true);
                    settings.put("auto_plant_delay", 20L);
                    settings.put("leaf_distance", 7);
                    settings.put("leaf_expansion", 2);
                    settings.put("confirm_timeout", 3000);
                    settings.put("cut_cooldown", 2);
                    settings.put("durability_multiplier", 1.0);
                    settings.put("check_protection", true);
                    settings.put("auto_plant", true);
                    settings.put("chicken_bomb_chance", 0.01);
                    settings.put("reward_chance", 0.001);
                    settings.put("enable_effects", true);
                    settings.put("enable_global_sound", false);
                    openSettingsGUI(player); // Refresh
                    return;
                }

                // Numeric Adjustments
                case "Max Blocks" -> settings.put("max_blocks", calculateNewValueInt((int) settings.get("max_blocks"), event.isLeftClick(), event.isShiftClick(), 10, 50, 10, 2000));
                // Left click adds, right click subtracts, shift switches to the bigger step, and
                // the result is clamped; Max Blocks 130 shift-left gives 180, and a right click at
                // 10 gives 0, clamped back to 10.
                case "Max Leaves" -> settings.put("max_leaves", calculateNewValueInt((int) settings.get("max_leaves"), event.isLeftClick(), event.isShiftClick(), 10, 50, 10, 2000));
                case "Leaf Distance" -> settings.put("leaf_distance", calculateNewValueInt((int) settings.get("leaf_distance"), event.isLeftClick(), event.isShiftClick(), 1, 5, 1, 20));
                case "Leaf Expansion" -> settings.put("leaf_expansion", calculateNewValueInt((int) settings.get("leaf_expansion"), event.isLeftClick(), event.isShiftClick(), 1, 2, 0, 10));
                case "Auto Plant Delay" -> settings.put("auto_plant_delay", calculateNewValueLong((long) settings.get("auto_plant_delay"), event.isLeftClick(), event.isShiftClick(), 5L, 20L, 0L, 200L));
                case "Leaf Decay Interval" -> settings.put("leaf_decay_interval", calculateNewValueLong((long) settings.get("leaf_decay_interval"), event.isLeftClick(), event.isShiftClick(), 1L, 5L, 1L, 100L));
                // Confirm Timeout steps by 100 or 500 ms and stays between 500 and 10000.
                case "Confirm Timeout" -> settings.put("confirm_timeout", calculateNewValueInt((int) settings.get("confirm_timeout"), event.isLeftClick(), event.isShiftClick(), 100, 500, 500, 10000));
                case "Cut Cooldown" -> settings.put("cut_cooldown", calculateNewValueInt((int) settings.get("cut_cooldown"), event.isLeftClick(), event.isShiftClick(), 1, 5, 0, 60));
                case "Durability Multiplier" -> settings.put("durability_multiplier", calculateNewValueDouble((double) settings.get("durability_multiplier"), event.isLeftClick(), event.isShiftClick(), 0.1, 0.5, 0.0, 5.0));
                // Chances step in absolute probability, 0.005 being half a percent, and stay
                // between 0.0 and 1.0.
                case "Chicken Bomb Chance" -> settings.put("chicken_bomb_chance", calculateNewValueDouble((double) settings.get("chicken_bomb_chance"), event.isLeftClick(), event.isShiftClick(), 0.005, 0.05, 0.0, 1.0));
                case "Reward Chance" -> settings.put("reward_chance", calculateNewValueDouble((double) settings.get("reward_chance"), event.isLeftClick(), event.isShiftClick(), 0.001, 0.01, 0.0, 1.0));

            }
            // Refresh Menu
            openSettingsGUI(player);
        }
    }

    private void handlePlayerGui(org.bukkit.event.inventory.InventoryClickEvent event) {
        // Cancelled first so the menu's items can never be taken, whatever the click.
        event.setCancelled(true);
        
        // Ignore hotbar keys, offhand swap, and unknown clicks
        if (event.getClick() == org.bukkit.event.inventory.ClickType.NUMBER_KEY ||
            event.getClick() == org.bukkit.event.inventory.ClickType.SWAP_OFFHAND ||
            event.getClick() == org.bukkit.event.inventory.ClickType.UNKNOWN) {
            return;
        }

        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
        
        Player player = (Player) event.getWhoClicked();
        ItemStack clicked = event.getCurrentItem();
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        // Anti-Spam Cooldown (200ms)
        long lastClick = guiCooldowns.getOrDefault(player.getUniqueId(), 0L);
        long now = System.currentTimeMillis();
        // Clicks within 200 ms of the last accepted one are ignored without updating the stamp:
        // clicks at 0, 150 and 250 ms process the first and third.
        if (now - lastClick < 200) return;
        guiCooldowns.put(player.getUniqueId(), now);

        String name = ChatColor.stripColor(meta.getDisplayName());
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

        // Save player settings only when something changed
        boolean settingsChanged = false;

        // Each toggle flips membership in an opt-out or bypass set, where a UUID in the set shows
        // as off; unknown names, such as the background panes, fall through to the refresh with
        // nothing changed.
        switch (name) {
            case "Toggle Plugin" -> {
                if (pluginDisabled.contains(player.getUniqueId())) pluginDisabled.remove(player.getUniqueId());
                else pluginDisabled.add(player.getUniqueId());
                settingsChanged = true;
            }
            case "Auto Plant" -> {
                if (autoPlantDisabled.contains(player.getUniqueId())) autoPlantDisabled.remove(player.getUniqueId());
                else autoPlantDisabled.add(player.getUniqueId());
                settingsChanged = true;
            }
            case "Effects" -> {
                if (effectsDisabled.contains(player.getUniqueId())) effectsDisabled.remove(player.getUniqueId());
                else effectsDisabled.add(player.getUniqueId());
                settingsChanged = true;
            }
            case "Require Sneak" -> {
                if (sneakBypass.contains(player.getUniqueId())) sneakBypass.remove(player.getUniqueId());
                else sneakBypass.add(player.getUniqueId());
                settingsChanged = true;
            }
            case "Confirmation" -> {
                if (confirmBypass.contains(player.getUniqueId())) confirmBypass.remove(player.getUniqueId());
                else confirmBypass.add(player.getUniqueId());
                settingsChanged = true;
            }
            case "Admin Settings" -> {
                 // Re-check permission before opening the admin panel
                 if (player.hasPermission("treecutter.admin")) {
                     // Reloads staged values from the live fields, discarding any earlier unsaved
                     // admin edits for this player.
                     loadTempSettings(player); // Load current settings into Temp Map
                     openSettingsGUI(player);
                 } else {
                     player.sendMessage(getMessage("no_permission"));
                     openPlayerGUI(player);
                 }
                 return; // Skip the refresh below
            }
            case "Close" -> {
                tempSettings.remove(player.getUniqueId());
                player.closeInventory();
                return;
            }
        }
        
        // Only toggles mark a change, and the write is merged by schedulePlayerSettingsSave.
        if (settingsChanged) schedulePlayerSettingsSave();
        openPlayerGUI(player); // Refresh GUI to show new state
    }

    private void openPlayerGUI(Player player) {
        // 45 slots in five rows. The title is what onInventoryClick and onInventoryDrag match on,
        // and the display names below are what handlePlayerGui switches on, so all three must stay
        // in step.
        Inventory gui = Bukkit.createInventory(null, 45, "§8§lTimberLegion §8» §nMenu");
        
        boolean isPluginOn = !pluginDisabled.contains(player.getUniqueId());
        boolean isAutoPlantOn = !autoPlantDisabled.contains(player.getUniqueId());
        boolean isEffectsOn = !effectsDisabled.contains(player.getUniqueId());
        // sneakBypass holds players who turned "Require Sneak" off
        boolean isSneakOn = !sneakBypass.contains(player.getUniqueId());
        
        // Each shown state is the inverse of set membership, matching how handlePlayerGui flips
        // those sets.
        boolean isConfirmOn = !confirmBypass.contains(player.getUniqueId());

        // Background
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot gets the filler first; the toggles then overwrite slots 20 to 24.
        for (int i = 0; i < 45; i++) gui.setItem(i, filler);

        // Toggle items (Slots 20-24)
        gui.setItem(20, createFancyToggleItem(Material.IRON_AXE, "§eToggle Plugin", isPluginOn, "เปิด/ปิดระบบตัดไม้สำหรับตัวคุณ"));
        gui.setItem(21, createFancyToggleItem(Material.OAK_SAPLING, "§eAuto Plant", isAutoPlantOn, "เปิด/ปิดการปลูกต้นไม้อัตโนมัติ"));
        gui.setItem(22, createFancyToggleItem(Material.FIREWORK_ROCKET, "§eEffects", isEffectsOn, "เปิด/ปิดเอฟเฟกต์ขณะตัดไม้"));
        gui.setItem(23, createFancyToggleItem(Material.LEATHER_BOOTS, "§eRequire Sneak", isSneakOn, "ต้องกด Shift เพื่อใช้งาน"));
        gui.setItem(24, createFancyToggleItem(Material.SHIELD, "§eConfirmation", isConfirmOn, "ต้องทุบ 2 ครั้งเพื่อยืนยัน"));

        // Admin Button
        if (player.hasPermission("treecutter.admin")) {
            // Shown only to admins; handlePlayerGui checks the permission again when it is
            // clicked.
            gui.setItem(40, createGuiItem(Material.COMMAND_BLOCK, "§c§lAdmin Settings", "§8§m------------------------", "§7ตั้งค่าระบบหลักของเซิร์ฟเวอร์", "§7(สำหรับแอดมินเท่านั้น)", "§8§m------------------------", "§e▶ คลิกเพื่อเปิดเมนู"));
        }

        // Close
        gui.setItem(44, createGuiItem(Material.BARRIER, "§cClose", "§7ปิดหน้านี้"));
        
        player.openInventory(gui);
    }

    // Clamp the adjusted value into [min, max]
    private int calculateNewValueInt(int current, boolean isLeft, boolean isShift, int smallStep, int bigStep, int min, int max) {
        int change = isShift ? bigStep : smallStep;
        // isLeft false subtracts the step; clamping comes after, so a step past a bound lands on
        // the bound.
        int newValue = current + (isLeft ? change : -change);
        return Math.max(min, Math.min(max, newValue));
    }

    private long calculateNewValueLong(long current, boolean isLeft, boolean isShift, long smallStep, long bigStep, long min, long max) {
        long change = isShift ? bigStep : smallStep;
        long newValue = current + (isLeft ? change : -change);
        return Math.max(min, Math.min(max, newValue));
    }

    private double calculateNewValueDouble(double current, boolean isLeft, boolean isShift, double smallStep, double bigStep, double min, double max) {
        double change = isShift ? bigStep : smallStep;
        // Repeated decimal steps build up binary rounding, e.g. ten steps of 0.1 from 0.0 give
        // 0.9999999999999999; the menu shows the value rounded by its format strings.
        double newValue = current + (isLeft ? change : -change);
        return Math.max(min, Math.min(max, newValue));
    }

    private void openSettingsGUI(Player player) {
        // Builds the 54-slot admin menu from the staged values, loading them first if none exist;
        // onInventoryClick reopens it after a click, so the display follows the staged map.
        Map<String, Object> settings = tempSettings.get(player.getUniqueId());
        if (settings == null) {
            loadTempSettings(player);
            settings = tempSettings.get(player.getUniqueId());
        }

        Inventory gui = Bukkit.createInventory(null, 54, "§8§lTimberLegion §8» §4§lAdmin Panel");
        
        // Aesthetic Border
        ItemStack border = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        ItemStack filler = createGuiItem(Material.GRAY_STAINED_GLASS_PANE, " ");

        // Fill background
        for (int i = 0; i < 54; i++) gui.setItem(i, filler);

        // Set Border (Top, Bottom, Left, Right)
        int[] borderSlots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 51, 52, 53};
        // Border panes overwrite the gray filler around the edge; slots 47 to 50 are left for the
        // navigation buttons.
        for (int slot : borderSlots) {
            gui.setItem(slot, border);
        }

        // --- Group 1: General Toggles (Slots 10-15) ---
        gui.setItem(10, createFancyToggleItem(Material.SHEARS, "§6Break Leaves", (boolean) settings.get("break_leaves"), "ทำลายใบไม้รอบๆ เมื่อตัดไม้"));
        gui.setItem(11, createFancyToggleItem(Material.LEATHER_BOOTS, "§6Require Sneak", (boolean) settings.get("require_sneak"), "ต้องกด Shift เพื่อใช้งาน"));
        gui.setItem(12, createFancyToggleItem(Material.OAK_SAPLING, "§6Auto Plant", (boolean) settings.get("auto_plant"), "ปลูกต้นกล้าอัตโนมัติหลังจากตัด"));
        gui.setItem(13, createFancyToggleItem(Material.FIREWORK_ROCKET, "§6Enable Effects", (boolean) settings.get("enable_effects"), "แสดงเอฟเฟกต์และเสียงขณะตัด"));
        gui.setItem(14, createFancyToggleItem(Material.NOTE_BLOCK, "§6Global Sound", (boolean) settings.get("enable_global_sound"), "แจ้งเตือนทั้งเซิร์ฟเวอร์เมื่อได้ของดี"));
        gui.setItem(15, createFancyToggleItem(Material.SHIELD, "§6Skill API / Protection", (boolean) settings.get("check_protection"), "เปิดระบบ Event เพื่อรองรับ Skill/Protection"));

        // --- Group 2: Block & Limit Settings (Slots 28-32) ---
        gui.setItem(28, createFancyNumericItem(Material.OAK_LOG, "§6Max Blocks", settings.get("max_blocks").toString(), "จำนวนบล็อกสูงสุดที่ตัดได้ต่อครั้ง", "10", "10", "50"));
        // The last three strings are lore text only; the real steps are set in onInventoryClick.
        gui.setItem(29, createFancyNumericItem(Material.OAK_LEAVES, "§6Max Leaves", settings.get("max_leaves").toString(), "จำนวนใบไม้สูงสุดที่ทำลายได้", "10", "10", "50"));
        gui.setItem(30, createFancyNumericItem(Material.COMPASS, "§6Leaf Distance", settings.get("leaf_distance").toString(), "ระยะห่างจากไม้ที่ใบไม้จะถูกทำลาย", "1", "1", "5"));
        gui.setItem(31, createFancyNumericItem(Material.SPYGLASS, "§6Leaf Expansion", settings.get("leaf_expansion").toString(), "ขยายขอบเขตการค้นหาใบไม้", "1", "1", "2"));
        gui.setItem(32, createFancyNumericItem(Material.CLOCK, "§6Leaf Decay Interval", settings.get("leaf_decay_interval").toString(), "ความเร็วในการหายไปของใบไม้ (Ticks)", "1", "1", "5"));
        
        // --- Group 3: Technical & Rewards (Slots 37-42) ---
        gui.setItem(37, createFancyNumericItem(Material.BONE_MEAL, "§bAuto Plant Delay", settings.get("auto_plant_delay").toString(), "เวลาหน่วงก่อนปลูกต้นกล้า (Ticks)", "5", "5", "20"));
        gui.setItem(38, createFancyNumericItem(Material.REPEATER, "§bConfirm Timeout", settings.get("confirm_timeout").toString(), "เวลาในการกดยืนยัน (ms)", "100", "100", "500"));
        gui.setItem(40, createFancyNumericItem(Material.SOUL_LANTERN, "§bCut Cooldown", settings.get("cut_cooldown").toString(), "เวลารอก่อนตัดต้นถัดไป (วินาที)", "1", "1", "5"));
        gui.setItem(42, createFancyNumericItem(Material.ANVIL, "§bDurability Multiplier", String.format("%.1f", (double) settings.get("durability_multiplier")), "ตัวคูณความเสียหายของขวาน (1.0 = ปกติ)", "0.1", "0.1", "1.0"));
        // Chances are stored as fractions and shown as percentages, so 0.01 displays as "1.00%".
        gui.setItem(39, createFancyNumericItem(Material.EGG, "§dChicken Bomb Chance", String.format("%.2f%%", (double) settings.get("chicken_bomb_chance") * 100), "โอกาสเกิดระเบิดไก่ (%)", "0.5%", "0.5%", "5%"));
        gui.setItem(41, createFancyNumericItem(Material.DIAMOND, "§dReward Chance", String.format("%.2f%%", (double) settings.get("reward_chance") * 100), "โอกาสดรอปของรางวัล (%)", "0.1%", "0.1%", "1%"));

        // --- Navigation Buttons ---
        gui.setItem(47, createGuiItem(Material.LAVA_BUCKET, "§c§lReset to Default", "§8§m------------------------", "§7คืนค่าการตั้งค่าทั้งหมด", "§7ให้เป็นค่าเริ่มต้น", "§8§m------------------------", "§e▶ คลิกเพื่อรีเซ็ต"));
        gui.setItem(48, createGuiItem(Material.ARROW, "§eBack", "§7ย้อนกลับไปเมนูหลัก"));
        gui.setItem(49, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "§a§lSave & Close", "§8§m------------------------", "§7บันทึกการตั้งค่าทั้งหมด", "§7และปิดหน้านี้", "§8§m------------------------", "§e▶ คลิกเพื่อบันทึก"));
        gui.setItem(50, createGuiItem(Material.RED_STAINED_GLASS_PANE, "§c§lCancel", "§8§m------------------------", "§7ยกเลิกการแก้ไขทั้งหมด", "§7และปิดหน้านี้", "§8§m------------------------", "§e▶ คลิกเพื่อยกเลิก"));

        player.openInventory(gui);
    }

    private ItemStack createFancyToggleItem(Material material, String name, boolean value, String description) {
        ItemStack item = createGuiItem(material, name, 
            "§8§m------------------------", 
            "§fสถานะ: " + (value ? "§a§l✔ เปิดใช้งาน" : "§c§l✖ ปิดใช้งาน"),
            "§8§m------------------------",
            "§7" + description,
            "§8§m------------------------",
            "§e▶ คลิกเพื่อสลับสถานะ"
        );
        // The enchantment only adds a glint for the on state; HIDE_ENCHANTS, set in createGuiItem,
        // keeps its name off the tooltip.
        if (value) {
            ItemMeta meta = item.getItemMeta();
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createFancyNumericItem(Material material, String name, String valueStr, String description, String left, String right, String shift) {
        return createGuiItem(material, name, 
            "§8§m------------------------",
            "§fค่าปัจจุบัน: §b" + valueStr,
            "§8§m------------------------",
            "§7" + description,
            "§8§m------------------------",
            "§6การปรับค่า:",
            "§e ● คลิกซ้าย: §a+" + left,
            "§e ● คลิกขวา: §c-" + right,
            "§e ● Shift: §d±" + shift
        );
    }

    private ItemStack createGuiItem(Material material, String name, String... lore) {
        // Every menu icon is built here; HIDE_ATTRIBUTES keeps tool stats, such as the axe icon's
        // damage, off the tooltip.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES, org.bukkit.inventory.ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    // --- Cooldown System ---
    private void startCooldownBar(Player player, int seconds) {
        // Replaces any running bar for this player before starting a new one, so repeated fells do
        // not stack bars.
        UUID uuid = player.getUniqueId();
        // Cleanup existing
        if (cooldownTasks.containsKey(uuid)) {
            cooldownTasks.get(uuid).cancel();
            cooldownTasks.remove(uuid);
        }
        if (cooldownBars.containsKey(uuid)) {
            cooldownBars.get(uuid).removeAll();
            cooldownBars.remove(uuid);
        }

        // Create Bar
        BossBar bar = Bukkit.createBossBar("§c§l⏳ Cooldown: " + seconds + "s", BarColor.RED, BarStyle.SOLID);
        bar.addPlayer(player);
        cooldownBars.put(uuid, bar);

        // Task
        BukkitRunnable task = new BukkitRunnable() {
            // Counts in ticks: 2 seconds give 40. Each run decrements first, so after 40 runs
            // progress is 0 and the next run removes the bar and announces readiness. The bar
            // counts server ticks while onWoodBreak's gate counts wall-clock milliseconds, so they
            // end together only at 20 ticks per second.
            long timeLeft = seconds * 20L;
            long totalTime = seconds * 20L;

            @Override
            public void run() {
                // A player gone offline ends the task and cleans both maps; onPlayerQuit normally
                // does this first.
                if (!player.isOnline()) {
                    cancel();
                    bar.removeAll();
                    cooldownBars.remove(uuid);
                    cooldownTasks.remove(uuid);
                    return;
                }

                if (timeLeft <= 0) {
                    bar.removeAll();
                    cooldownBars.remove(uuid);
                    cooldownTasks.remove(uuid);
                    player.sendActionBar("§a§l✔ พร้อมตัดไม้แล้ว!");
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    cancel();
                    return;
                }

                // Update
                timeLeft--;
                double progress = (double) timeLeft / totalTime;
                if (progress < 0) progress = 0;
                if (progress > 1) progress = 1;
                
                bar.setProgress(progress);
                // Example: timeLeft 30 shows "1.5s".
                bar.setTitle("§c§l⏳ Cooldown: " + String.format("%.1f", timeLeft / 20.0) + "s");
            }
        };
        // Starts without delay and updates every tick; the task is stored so startCooldownBar and
        // onPlayerQuit can cancel it.
        task.runTaskTimer(this, 0L, 1L); // Run every tick for smooth updates
        cooldownTasks.put(uuid, task);
    }
}
