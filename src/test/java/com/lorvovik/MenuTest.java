/*
 * Drives the player menu and the admin panel by clicking numbered slots and reading each slot's
 * item text back. Slots 20 to 24 of the player menu flip personal settings, 40 opens the panel for
 * ops and 44 closes. In the panel, 10 to 15 are switches and 28, 31 and 42 are numbers, while 47
 * to 50 revert, go back, save and cancel. Settings files are read from disk to check when edits
 * get written.
 */
package com.lorvovik;

import static org.bukkit.Material.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class MenuTest extends HostTest {

    /** The item in a slot of the player's open menu, as text. */
    String slot(String name, int slot) {
        // String.valueOf turns an empty slot into the text null.
        return String.valueOf(host.player(name).getOpenInventory().getTopInventory().getItem(slot));
    }

    void clicks(String name, ClickType type, int... slots) {
        for (int slot : slots) host.click(name, slot, type);
    }

    @Test
    void playerMenuTogglesAreShownAndSavedTwentyTicksLater() throws Exception {
        start(PLAIN);
        host.command("Alex", "/tc");
        for (int slot = 20; slot <= 24; slot++) {
            host.click("Alex", slot, LEFT);
            // A left click on each of slots 20 to 24 shows its setting off at once.
            assertTrue(slot("Alex", slot).contains("✖ ปิดใช้งาน"));
            pause(210);
        }
        // The settings file is written 20 ticks after the changes, not at 19.
        host.tick(19);
        assertFalse(Files.exists(file("player_settings.yml")));
        host.tick(1);
        String alex = "- " + uuid("Alex");
        // Joining on "- id" plus newline puts Alex's id under each of the five lists, and the
        // empty last part gives bypass_confirm its entry too.
        assertEquals(String.join(alex + "\n", "disabled_plugin:\n", "disabled_autoplant:\n", "disabled_effects:\n", "bypass_sneak:\n", "bypass_confirm:\n", ""), read("player_settings.yml"));
        host.click("Alex", 40, LEFT);
        assertEquals(1, seen("[Alex menu] opened: TimberLegion » Admin Panel"));
        host.command("Bob", "/tc");
        // Bob, not an op, has no admin button in slot 40, and his slot 44 closes the menu.
        assertFalse(slot("Bob", 40).contains("Admin"));
        host.click("Bob", 44, LEFT);
        assertNull(host.player("Bob").getOpenInventory());
    }

    @Test
    void adminPanelEditsAreAppliedAndSavedOnlyOnSave() throws Exception {
        start(PLAIN);
        host.command("Alex", "/tc");
        host.click("Alex", 40, LEFT);
        // One left click flips each switch in 10 to 15 and raises slot 28, max_blocks, from 130 by
        // 10.
        clicks("Alex", LEFT, 10, 11, 12, 13, 14, 15, 28);
        for (int slot = 10; slot <= 15; slot++) assertTrue(slot("Alex", slot).contains(slot == 11 || slot == 14 ? "✔" : "✖"), slot("Alex", slot));
        clicks("Alex", SHIFT_LEFT, 28);
        clicks("Alex", RIGHT, 28);
        assertTrue(slot("Alex", 28).contains("ค่าปัจจุบัน: §b180"));
        // Shift-right clicks floor slots 31 and 42 at 0 and 0.0; six shift-lefts then leave 31 at
        // 10.
        clicks("Alex", SHIFT_RIGHT, 31, 31, 42, 42, 42);
        assertTrue(slot("Alex", 31).contains("ค่าปัจจุบัน: §b0") && slot("Alex", 42).contains("ค่าปัจจุบัน: §b0.0"));
        clicks("Alex", SHIFT_LEFT, 31, 31, 31, 31, 31, 31);
        assertTrue(slot("Alex", 31).contains("ค่าปัจจุบัน: §b10"));
        // Slot 48 goes back to the player menu, whose slot 44 is Close.
        clicks("Alex", LEFT, 48);
        assertTrue(slot("Alex", 44).contains("Close"));
        pause(210);
        // Reopening the panel, changing 28 and pressing 50 cancels. The panel opened afterwards
        // shows 130 again, so no unsaved edit, the earlier ones included, reached the config.
        clicks("Alex", LEFT, 40, 28, 50);
        assertEquals(1, seen("ยกเลิกการแก้ไข"));
        host.command("Alex", "/tc");
        pause(210);
        clicks("Alex", LEFT, 40);
        assertTrue(slot("Alex", 28).contains("§b130"));
        // Two shift-lefts followed by slot 47 bring 28 back to 130.
        clicks("Alex", SHIFT_LEFT, 28, 28);
        clicks("Alex", LEFT, 47);
        assertTrue(slot("Alex", 28).contains("§b130"));
        // Switch 10 goes off and 28 rises to 140, then 49 saves both; break_leaves follows
        // max_blocks in the file.
        clicks("Alex", LEFT, 10, 28, 49);
        assertEquals(1, seen("บันทึกการตั้งค่าเรียบร้อยแล้ว"));
        assertTrue(read("config.yml").contains("max_blocks: 140\nbreak_leaves: false"), read("config.yml"));
        oak(0);
        fell("Alex", 0);
        host.tick(100);
        // The saved break_leaves: false applies at once, so the felled oak keeps all 73 leaves.
        assertEquals(73, host.count(OAK_LEAVES));
        host.command("Alex", "/tc");
        pause(210);
        host.click("Alex", 40, LEFT);
        // Losing op while the panel is open makes the next click close it with the no-permission
        // message.
        host.player("Alex").setOp(false);
        host.click("Alex", 28, LEFT);
        assertNull(host.player("Alex").getOpenInventory());
        assertEquals(1, seen("[Alex chat] ❌ คุณไม่มีสิทธิ์"));
    }

    @Test
    void menusHoldStillAndIgnoreKeyClicks() throws Exception {
        start(PLAIN);
        host.command("Alex", "/tc");
        // Neither slot 0 nor key clicks and drags on 22 change the player menu. On the panel, an
        // unknown click, a number key or a drag changes neither 28 nor 10.
        host.click("Alex", 0, LEFT);
        clicks("Alex", NUMBER_KEY, 22);
        clicks("Alex", SWAP_OFFHAND, 22);
        host.drag("Alex", 22);
        pause(210);
        host.click("Alex", 40, LEFT);
        clicks("Alex", UNKNOWN, 28);
        clicks("Alex", NUMBER_KEY, 10);
        host.drag("Alex", 10);
        assertTrue(slot("Alex", 28).contains("§b130") && slot("Alex", 10).contains("✔"));
        // Nothing is taken or dragged out of either menu, and only two of the clicks play the
        // button sound.
        assertEquals(0, seen("took") + seen("dragged"));
        assertEquals(2, seen("[Alex sound] UI_BUTTON_CLICK"));
    }

    @Test
    void quittingDropsThePendingConfirmationAndTheCooldown() throws Exception {
        start(PLAIN.replace("cut_cooldown: 0", "cut_cooldown: 5"));
        oak(0);
        oak(5);
        // Alex leaves a confirmation pending and Bob starts a 5 s cooldown; quitting removes Bob's
        // bar.
        host.breakBlock("Alex", 0, 64, 0);
        fell("Bob", 5);
        assertEquals(1, seen("[Bob bossbar] shown"));
        host.quit("Alex");
        host.quit("Bob");
        assertEquals(1, seen("[Bob bossbar] removed"));
        for (String name : new String[] {"Alex", "Bob"}) {
            host.join(name, name.equals("Alex"));
            host.hold(name, IRON_AXE);
        }
        pause(210);
        // The first hit after rejoining only prompts again, so all 4 logs of the first oak stand.
        host.breakBlock("Alex", 0, 64, 0);
        assertEquals(4, host.count(OAK_LOG));
        oak(5);
        // Bob fells the rebuilt oak at once, so his cooldown did not outlast the quit.
        fell("Bob", 5);
        assertEquals(4, host.count(OAK_LOG));
    }
}
