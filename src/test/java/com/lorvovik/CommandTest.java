/*
 * Drives the /tc command as the op Alex, the non-op Bob or the console, and checks what it prints
 * and changes. Each test starts a server from a config string, issues commands, then counts
 * printed lines with seen(), which looks only past the last mark(). Several tests also break logs
 * afterwards, so a setting is proven in play and not just by its reply.
 */
package com.lorvovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.bukkit.Material.OAK_LOG;
import static org.bukkit.Material.OAK_SAPLING;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends HostTest {

    @Test
    void startWritesTheDefaultConfigAndStopSavesTheData() throws Exception {
        start(null, "TreeAssist", "Jobs");
        // No config is written first, so the plugin must create config.yml itself, equal byte for
        // byte to the bundled resource.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), read("config.yml"));
        // Startup lines print before the mark() that start() sets, so they are counted over the
        // whole output; the conflict and hook lines come from the two installed names passed to
        // start().
        for (String line : List.of("Loaded 0 tracked blocks", "System Healthy", "Conflict Detected): TreeAssist", "Hooked into Jobs", "Plugin Enabled!")) {
            assertEquals(1, host.output.stream().filter(l -> l.contains(line)).count(), line);
        }
        host.stop();
        assertTrue(Files.exists(file("placed_blocks.yml")) && Files.exists(file("player_settings.yml")));
        assertEquals(1, seen("Plugin Disabled!"));
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        start(PLAIN);
        host.command("Bob", "/tc help");
        assertEquals(1, seen("/tc gui"));
        assertEquals(0, seen("/tc reload"));
        // An unknown subcommand falls back to help for Alex, and the console's bare /tc shows help
        // rather than a menu, so each of the two adds one admin line.
        host.command("Alex", "/tc nonsense");
        host.command("console", "/tc");
        assertEquals(2, seen("/tc reload"));
        assertEquals(2, seen("/tc debug"));
    }

    @Test
    void tcAndGuiOpenThePlayerMenuForPlayersOnly() throws Exception {
        start(PLAIN);
        // For a player, a bare /tc and /tc gui both open the menu, giving two opened lines.
        host.command("Alex", "/tc");
        host.command("Bob", "/tc gui");
        assertEquals(2, seen("menu] opened: TimberLegion » Menu"));
        host.command("console", "/tc gui");
        assertEquals(1, seen("[console chat] คำสั่งนี้ใช้ได้เฉพาะผู้เล่นเท่านั้น"));
    }

    @Test
    void reloadReadsConfigFromDiskForAdminsOnly() throws Exception {
        start(PLAIN);
        // The file changes on disk after startup, turning sneaking on; only the reload can pick
        // that up, and the Shift prompt when Alex breaks a log shows it did.
        write("config.yml", PLAIN.replace("require_sneak: false", "require_sneak: true"));
        host.command("Bob", "/tc reload");
        assertEquals(1, seen("[Bob chat] ❌ คุณไม่มีสิทธิ์"));
        host.command("Alex", "/tc rl");
        assertEquals(1, seen("[Alex chat] ✔ โหลดการตั้งค่าใหม่"));
        oak(0);
        host.breakBlock("Alex", 0, 64, 0);
        assertEquals(1, seen("กรุณากด Shift"));
    }

    @Test
    void toggleTurnsThePluginOffAndOnForThePlayer() throws Exception {
        start(PLAIN);
        oak(0);
        host.command("Alex", "/tc toggle");
        assertEquals(1, seen("ปิดใช้งานระบบ TimberLegion ชั่วคราว"));
        // With the plugin off for Alex, the hit breaks a single log, leaving 3 of the oak's 4.
        host.breakBlock("Alex", 0, 64, 0);
        assertEquals(3, host.count(OAK_LOG));
        host.command("Alex", "/tc t");
        assertEquals(1, seen("เปิดใช้งานระบบ TimberLegion แล้ว"));
        oak(0);
        fell("Alex", 0);
        assertEquals(0, host.count(OAK_LOG));
    }

    @Test
    void autoplantTurnsReplantingOffAndOn() throws Exception {
        start(PLAIN);
        host.give("Alex", OAK_SAPLING, 2);
        host.command("Alex", "/tc ap");
        assertEquals(1, seen("ปิดระบบปลูกต้นไม้อัตโนมัติ"));
        oak(0);
        fell("Alex", 0);
        // After 25 ticks no sapling is planted while autoplant is off, and one is once it is back
        // on.
        host.tick(25);
        assertEquals(0, host.count(OAK_SAPLING));
        host.command("Alex", "/tc autoplant");
        assertEquals(1, seen("เปิดระบบปลูกต้นไม้อัตโนมัติ"));
        oak(0);
        fell("Alex", 0);
        host.tick(25);
        assertEquals(1, host.count(OAK_SAPLING));
    }

    @Test
    void effectsTurnsCuttingEffectsOffAndOn() throws Exception {
        start(PLAIN);
        host.command("Alex", "/tc fx");
        assertEquals(1, seen("ปิดเอฟเฟกต์การตัดไม้"));
        oak(0);
        fell("Alex", 0);
        host.tick(60);
        assertEquals(0, seen("particle"));
        host.command("Alex", "/tc effects");
        assertEquals(1, seen("เปิดเอฟเฟกต์การตัดไม้"));
        oak(0);
        fell("Alex", 0);
        // No ticks run here, so only the log stage counts: one CLOUD per log, 4 in all.
        assertEquals(4, seen("particle] CLOUD"));
    }

    @Test
    void debugReportsConfigErrorsInTheLog() throws Exception {
        start("max_blocks: 0\n");
        mark();
        // Bob lacks the right, so no diagnostic runs; Alex's run logs the error for max_blocks: 0
        // under the plugin prefix.
        host.command("Bob", "/tc debug");
        assertEquals(0, seen("Diagnostic"));
        host.command("Alex", "/tc debug");
        assertEquals(1, seen("[TimberLegion] ❌ Config Error: 'max_blocks' ต้องมากกว่า 0 (ค่าปัจจุบัน: 0)"));
        assertEquals(1, seen("[Alex chat] ✔ รันระบบตรวจสอบข้อผิดพลาด"));
    }

    @Test
    void tabCompletesByPermissionAndPrefix() throws Exception {
        start(PLAIN);
        assertEquals(List.of("help", "gui"), host.tab("Bob", "/tc "));
        assertEquals(List.of(), host.tab("Bob", "/tc re"));
        // Prefix matching ignores case, and Bob's list leaves out admin subcommands, so re matches
        // nothing for him.
        assertEquals(List.of("reload"), host.tab("Alex", "/tc RE"));
        assertEquals(List.of("debug"), host.tab("console", "/tc d"));
    }
}
