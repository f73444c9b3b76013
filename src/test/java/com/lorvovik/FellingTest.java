/*
 * Checks how a confirmed axe hit fells a whole tree and what follows: leaf removal, axe wear,
 * cooldown, confirmation timing and replanting. Trees are built with oak() or fill() and felled
 * through fell(), which hits the same bottom log twice 210 ms apart. Results are read back as
 * world block counts, printed lines and inventory contents. An oak has 4 logs from y 64 to 67 and
 * 73 leaves: its 5 by 3 by 5 leaf box holds 75 blocks, and the logs at y 66 and 67 overwrite two
 * of them.
 */
package com.lorvovik;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

class FellingTest extends HostTest {

    @Test
    void anAxeFellsTheTreeTopDownAfterConfirmationThenTheLeaves() throws Exception {
        start(PLAIN.replace("require_sneak: false", "require_sneak: true"));
        oak(0);
        // Without sneaking, the hit prompts for Shift and breaks only that one log, leaving 3.
        host.breakBlock("Alex", 0, 64, 0);
        assertEquals(1, seen("[Alex actionbar] ⚠ ระบบตัดไม้ ⚠ กรุณากด Shift"));
        assertEquals(3, host.count(OAK_LOG));
        oak(0);
        host.sneak("Alex", true);
        // A sneaking first hit only asks for confirmation, so all 4 logs still stand.
        host.breakBlock("Alex", 0, 64, 0);
        assertEquals(1, seen("[Alex actionbar] ⚡ ยืนยันการตัดไม้"));
        assertEquals(4, host.count(OAK_LOG));
        mark();
        pause(210);
        host.breakBlock("Alex", 0, 64, 0);
        assertEquals(1, seen("[Alex actionbar] 🌲 ตัดไม้สำเร็จ! คุณได้รับไม้ 4 ท่อน"));
        // This filters the whole output, not just what follows the mark. The first drop is
        // therefore the log broken earlier without sneaking, and the felled logs then drop from
        // the top, y 67, down to y 64.
        List<String> drops = host.output.stream().filter(line -> line.contains("drop] OAK_LOG")).toList();
        assertEquals(List.of("0 64 0", "0 67 0", "0 66 0", "0 65 0", "0 64 0"), drops.stream().map(line -> line.substring(line.indexOf("at ") + 3)).toList());
        assertEquals(0, host.count(OAK_LOG));
        // Leaves stay for four ticks; on the fifth, 2 of the 73 go, and the next 80 ticks clear
        // the rest without dropping any.
        host.tick(4);
        assertEquals(73, host.count(OAK_LEAVES));
        host.tick(1);
        assertEquals(71, host.count(OAK_LEAVES));
        host.tick(80);
        assertEquals(0, host.count(OAK_LEAVES));
        assertEquals(0, seen("drop] OAK_LEAVES"));
    }

    @Test
    void creativeFellsWithoutDropsAndNoAxeBreaksOneLog() throws Exception {
        start(PLAIN);
        oak(0);
        host.hold("Bob", STICK);
        // A stick is no axe, so Bob's hit breaks one plain log.
        host.breakBlock("Bob", 0, 64, 0);
        assertEquals(3, host.count(OAK_LOG));
        oak(20);
        host.gamemode("Alex", GameMode.CREATIVE);
        // The creative felling removes the whole tree at z 20. The 3 logs and 73 leaves left are
        // just the first oak's, and the single drop line is Bob's log.
        fell("Alex", 20);
        host.tick(100);
        assertEquals(List.of(3L, 73L), List.of(host.count(OAK_LOG), host.count(OAK_LEAVES)));
        assertEquals(1, seen("drop]"));
    }

    @Test
    void eachLogWearsTheAxeUntilItBreaks() throws Exception {
        start(PLAIN);
        oak(0);
        fell("Alex", 0);
        // The iron axe takes one point of damage per log: 4 logs give damage 4.
        assertEquals("IRON_AXE x1 damage 4", host.player("Alex").getInventory().getItemInMainHand().toString());
        oak(0);
        // With Unbreaking at 1000000, the same felling leaves no damage.
        host.hold("Alex", GOLDEN_AXE, "UNBREAKING", "1000000");
        fell("Alex", 0);
        assertEquals("GOLDEN_AXE x1 UNBREAKING 1000000", host.player("Alex").getInventory().getItemInMainHand().toString());
        oak(0);
        host.hold("Alex", GOLDEN_AXE);
        ItemStack axe = host.player("Alex").getInventory().getItemInMainHand();
        Damageable worn = (Damageable) axe.getItemMeta();
        // From damage 30, the golden axe breaks after two more logs. The break sound plays, the
        // held stack turns to AIR, and felling stops with 2 of the 4 logs standing.
        worn.setDamage(30);
        axe.setItemMeta(worn);
        mark();
        fell("Alex", 0);
        assertEquals(1, seen("[Alex sound] ENTITY_ITEM_BREAK"));
        assertEquals(AIR, axe.getType());
        assertEquals(2, host.count(OAK_LOG));
    }

    @Test
    void aCooldownFollowsAFellingForNonAdmins() throws Exception {
        start(PLAIN.replace("cut_cooldown: 0", "cut_cooldown: 1"));
        oak(0);
        oak(5);
        fell("Bob", 0);
        assertEquals(1, seen("[Bob bossbar] shown: ⏳ Cooldown: 1s"));
        // During the cooldown, Bob's hit on the second oak breaks one log: 0 remain of the first
        // tree and 3 of the second.
        host.breakBlock("Bob", 0, 64, 5);
        assertEquals(3, host.count(OAK_LOG));
        // The one-second bar is still up after 20 ticks and goes on the 21st, together with the
        // ready message.
        host.tick(20);
        assertEquals(0, seen("[Bob bossbar] removed"));
        host.tick(1);
        assertEquals(1, seen("[Bob bossbar] removed"));
        assertEquals(1, seen("[Bob actionbar] ✔ พร้อมตัดไม้แล้ว!"));
        // A full second of real time also passes before Bob fells again and clears the second oak.
        pause(1000);
        oak(5);
        fell("Bob", 5);
        assertEquals(0, host.count(OAK_LOG));
        fell("Alex", 0);
        assertEquals(0, seen("[Alex bossbar]"));
    }

    @Test
    void theConfirmationNeedsTheSameBlockBetween200MsAndTheTimeout() throws Exception {
        start(PLAIN + "confirm_timeout: 400\n");
        oak(0);
        oak(5);
        // Each of the next four hits only prompts. The second comes under 200 ms after the first,
        // the third 450 ms later, past the 400 ms timeout, and the fourth is on another tree, so
        // all 8 logs stand.
        host.breakBlock("Alex", 0, 64, 0);
        host.breakBlock("Alex", 0, 64, 0);
        pause(450);
        host.breakBlock("Alex", 0, 64, 0);
        pause(210);
        host.breakBlock("Alex", 0, 64, 5);
        assertEquals(4, seen("ยืนยันการตัดไม้"));
        assertEquals(8, host.count(OAK_LOG));
        pause(210);
        // A hit on the same log 210 ms later falls within both bounds, so the second oak falls and
        // 4 logs remain.
        host.breakBlock("Alex", 0, 64, 5);
        assertEquals(4, host.count(OAK_LOG));
    }

    @Test
    void saplingsAreReplantedFromTheInventoryAfterTheDelay() throws Exception {
        start(PLAIN + "auto_plant_delay: 10\n");
        oak(0);
        host.give("Alex", OAK_SAPLING, 1);
        fell("Alex", 0);
        // Nothing is planted after 9 ticks; on the 10th, one sapling appears and leaves Alex's
        // inventory.
        host.tick(9);
        assertEquals(0, host.count(OAK_SAPLING));
        host.tick(1);
        assertEquals(1, host.count(OAK_SAPLING));
        assertEquals(false, host.player("Alex").getInventory().containsAtLeast(new ItemStack(OAK_SAPLING), 1));
        oak(5);
        // Alex has no sapling left, so the oak at z 5 stays bare, while Bob in creative gets one
        // at z 10 without carrying any.
        fell("Alex", 5);
        host.gamemode("Bob", GameMode.CREATIVE);
        oak(10);
        fell("Bob", 10);
        host.tick(10);
        assertEquals(List.of(AIR, OAK_SAPLING), List.of(host.world().getType(0, 64, 5), host.world().getType(0, 64, 10)));
    }

    @Test
    void saplingsAreNotReplantedWhenTheConfigSaysSo() throws Exception {
        start(PLAIN + "auto_plant: false\n");
        oak(0);
        host.give("Alex", OAK_SAPLING, 1);
        fell("Alex", 0);
        host.tick(30);
        assertEquals(0, host.count(OAK_SAPLING));
    }

    @Test
    void eachLogKindTakesItsOwnLeavesAndSapling() throws Exception {
        start(PLAIN + "auto_plant_delay: 1\n");
        Player alex = host.player("Alex");
        alex.setGameMode(GameMode.CREATIVE);
        // Each row gives a log, its leaves, the ground under it and the sapling expected,
        // including pairs with unlike names such as dark oak with azalea leaves.
        Object[][] kinds = {
            {SPRUCE_LOG, SPRUCE_LEAVES, GRASS_BLOCK, SPRUCE_SAPLING},
            {DARK_OAK_LOG, AZALEA_LEAVES, PODZOL, DARK_OAK_SAPLING},
            {MANGROVE_LOG, MANGROVE_LEAVES, MUD, MANGROVE_PROPAGULE},
            {CHERRY_WOOD, CHERRY_LEAVES, DIRT, CHERRY_SAPLING},
            {PALE_OAK_LOG, PALE_OAK_LEAVES, MOSS_BLOCK, PALE_OAK_SAPLING},
            {CRIMSON_STEM, NETHER_WART_BLOCK, CRIMSON_NYLIUM, CRIMSON_FUNGUS},
            {WARPED_HYPHAE, SHROOMLIGHT, WARPED_NYLIUM, WARPED_FUNGUS},
        };
        for (Object[] kind : kinds) {
            // Each round lays ground at y 63 and a 3 by 3 leaf layer at y 65. A two-log trunk then
            // replaces the layer's centre, and one birch leaf sits above the layer.
            host.fill(-1, 63, -1, 1, 63, 1, (org.bukkit.Material) kind[2]);
            host.fill(-1, 65, -1, 1, 65, 1, (org.bukkit.Material) kind[1]);
            host.fill(1, 66, 0, 1, 66, 0, BIRCH_LEAVES);
            host.fill(0, 64, 0, 0, 65, 0, (org.bukkit.Material) kind[0]);
            fell("Alex", 0);
            host.tick(40);
            // All 8 matching leaves go, while the birch leaf touching them is of another kind and
            // stays.
            assertEquals(0, host.count((org.bukkit.Material) kind[1]), kind[0].toString());
            assertEquals(1, host.count(BIRCH_LEAVES), kind[0].toString());
            assertEquals(kind[3], host.world().getType(0, 64, 0));
            host.fill(0, 64, 0, 0, 64, 0, AIR);
        }
    }
}
