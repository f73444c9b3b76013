/*
 * Checks that blocks a player places are tracked, saved in placed_blocks.yml and skipped by
 * felling, and when their tracking ends. place() tracks a block, while fill() changes the world
 * without tracking. stop() and the auto-save write the file, and start() reads it back.
 */
package com.lorvovik;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlacedBlocksTest extends HostTest {

    @Test
    void placedLogsAreNeverFelledAndSurviveARestart() throws Exception {
        start(PLAIN);
        host.place("Alex", 0, 68, 0, OAK_LOG);
        host.place("Alex", 5, 64, 0, OAK_LOG);
        host.place("Alex", 5, 65, 0, OAK_LEAVES);
        host.stop();
        start(PLAIN);
        assertTrue(host.output.contains("[TimberLegion] ✅ Loaded 3 tracked blocks"));
        oak(0);
        // oak() overwrote y 68 with leaves, so the fills put the blocks back; their tracking comes
        // from the saved file.
        host.fill(0, 68, 0, 0, 68, 0, OAK_LOG);
        host.fill(5, 64, 0, 5, 64, 0, OAK_LOG);
        host.fill(5, 65, 0, 5, 65, 0, OAK_LEAVES);
        fell("Alex", 0);
        host.tick(100);
        assertEquals(OAK_LOG, host.world().getType(0, 68, 0));
        // The placed log at y 68 survives above the felled trunk; it and the log at x 5 are the 2
        // left.
        assertEquals(2, host.count(OAK_LOG));
        mark();
        host.breakBlock("Alex", 5, 64, 0);
        assertEquals(0, seen("ยืนยันการตัดไม้"));
        assertEquals(1, seen("drop] OAK_LOG"));
    }

    @Test
    void trackingEndsWhenTheBlockBreaksExplodesBurnsOrDecays() throws Exception {
        start(PLAIN);
        // Logs go at x 0, 10 and 20 and leaves at x 30 and 40. Breaking, exploding, burning and
        // decaying end the first four, so x 40 is the only saved entry.
        for (int x = 0; x <= 40; x += 10) host.place("Alex", x, 64, 0, x < 30 ? OAK_LOG : OAK_LEAVES);
        host.breakBlock("Alex", 0, 64, 0);
        host.explode(10, 65, 0);
        host.burn(20, 64, 0);
        host.decay(30, 64, 0);
        host.stop();
        String saved = read("placed_blocks.yml");
        assertTrue(saved.contains("x: 40") && saved.indexOf("world:") == saved.lastIndexOf("world:"), saved);
    }

    @Test
    void theAutoSaveTimerDropsStaleEntriesAndSaves() throws Exception {
        start(PLAIN);
        host.place("Alex", 0, 64, 0, OAK_LOG);
        host.place("Alex", 1, 64, 0, OAK_LOG);
        // Stone replaces the log at x 1 without an event, so only the auto-save finds that entry
        // stale.
        host.fill(1, 64, 0, 1, 64, 0, STONE);
        host.tick(6001);
        String saved = read("placed_blocks.yml");
        assertTrue(saved.contains("x: 0") && !saved.contains("x: 1"), saved);
        for (int x = 0; x < 500; x++) host.place("Alex", x, 65, 5, OAK_LOG);
        host.tick(6000); // 501 entries: this run stops part-way through them
        // Breaking the log at x 0 ends its tracking, taking the 501 entries down to 500.
        host.breakBlock("Alex", 0, 64, 0);
        host.tick(6000);
        assertEquals(500, read("placed_blocks.yml").split("world:").length - 1);
    }
}
