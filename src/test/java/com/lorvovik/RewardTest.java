/*
 * Tests what felling does beyond removing logs: leaf rewards, the chicken bomb, effects, region
 * protection and the world list. REWARDS makes every leaf give a reward and puts all the weight on
 * apples, or on netherite scrap for nether trees, so each reward is known in advance.
 */
package com.lorvovik;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Leaf rewards, the chicken bomb, effects, protection and allowed worlds. */
class RewardTest extends HostTest {
    static final String REWARDS = PLAIN.replace("reward_chance: 0.0", "reward_chance: 1.0")
            + "rewards:\n  APPLE: 1.0\n  DIAMOND: 0.0\nnether_rewards:\n  NETHERITE_SCRAP: 1.0\n";

    @Test
    void eachLeafGivesOneWeightedRewardIntoTheInventory() throws Exception {
        start(REWARDS);
        oak(0);
        fell("Alex", 0);
        host.tick(100);
        // The 73 leaves of an oak give exactly 73 apples and no zero-weight diamond.
        assertTrue(host.player("Alex").getInventory().containsAtLeast(new ItemStack(APPLE), 73));
        assertEquals(false, host.player("Alex").getInventory().containsAtLeast(new ItemStack(APPLE), 74));
        assertEquals(0, seen("DIAMOND") + seen("NETHERITE"));
    }

    @Test
    void aFullInventoryDropsTheRewardAndNetheriteIsAnnounced() throws Exception {
        start(REWARDS);
        // 35 stacks of dirt fill every slot beside the held axe, so rewards must drop on the
        // ground.
        host.give("Alex", DIRT, 35 * 64);
        // A one-stem crimson tree has one nether wart block and one shroomlight as leaves. Each
        // gives netherite scrap, which is dropped and announced to Bob, and the leaves themselves
        // drop nothing.
        host.fill(0, 63, 0, 0, 63, 0, CRIMSON_NYLIUM);
        host.fill(0, 64, 0, 0, 64, 0, CRIMSON_STEM);
        host.fill(1, 64, 0, 1, 64, 0, NETHER_WART_BLOCK);
        host.fill(-1, 64, 0, -1, 64, 0, SHROOMLIGHT);
        fell("Alex", 0);
        host.tick(10);
        assertEquals(2, seen("drop] NETHERITE_SCRAP x1"));
        assertEquals(2, seen("[Bob chat] 🔥 WOW! ผู้เล่น Alex ดวงดีสุดๆ ได้รับ Netherite Scrap"));
        assertEquals(0, seen("drop] NETHER_WART_BLOCK") + seen("drop] SHROOMLIGHT"));
    }

    @Test
    void silkTouchDropsTheLeavesInsteadOfRewards() throws Exception {
        start(REWARDS);
        oak(0);
        // With Silk Touch, each of the 73 leaves drops itself and no apple is given.
        host.hold("Alex", DIAMOND_AXE, "SILK_TOUCH", "1");
        fell("Alex", 0);
        host.tick(100);
        assertEquals(73, seen("drop] OAK_LEAVES x1"));
        assertEquals(false, host.player("Alex").getInventory().containsAtLeast(new ItemStack(APPLE), 1));
    }

    @Test
    void aChickenBombGoesOffUnderOpenSkyOnly() throws Exception {
        start(PLAIN.replace("chicken_bomb_chance: 0.0", "chicken_bomb_chance: 1.0"));
        host.fill(0, 64, 0, 0, 65, 0, OAK_LOG);
        // Stone right above the trunk blocks the open sky, so no chicken appears.
        host.fill(0, 66, 0, 0, 66, 0, STONE);
        fell("Alex", 0);
        assertEquals(0, seen("CHICKEN"));
        oak(5);
        fell("Alex", 5);
        // Under open sky the bomb spawns 12 chickens and shows Alex a title; the chickens are
        // removed on the 100th tick, not the 99th.
        assertEquals(12, seen("entity] CHICKEN"));
        assertEquals(1, seen("[Alex title] 🐔 GAI BOMB! 🐔 / ระเบิดไก่กุ๊กๆ!"));
        host.tick(99);
        assertEquals(0, seen("removed"));
        host.tick(1);
        assertEquals(12, seen("\"💣 BOOM!\" removed"));
    }

    @Test
    void effectsPlayOnEachLogAndLeafUnlessTurnedOff() throws Exception {
        start(PLAIN);
        oak(0);
        fell("Alex", 0);
        // One level-up sound, cloud and wax particle play per log, 4 each. After the leaves, one
        // portal particle per log and per leaf makes 4 plus 73.
        assertEquals(4, seen("sound] ENTITY_PLAYER_LEVELUP"));
        assertEquals(4, seen("particle] CLOUD"));
        assertEquals(4, seen("particle] WAX_ON"));
        host.tick(100);
        assertEquals(4 + 73, seen("particle] PORTAL"));
        // The second start() sets a new mark, so later counts cover only the run with effects
        // disabled.
        start(PLAIN + "enable_effects: false\n");
        oak(0);
        fell("Alex", 0);
        host.tick(100);
        assertEquals(0, seen("particle") + seen("world sound"));
    }

    @Test
    void protectedBlocksAreLeftStanding() throws Exception {
        start(PLAIN);
        oak(0);
        // Protecting y 67 and 68 keeps the top log and those layers' leaves. That is 24 at y 67
        // around the log plus 25 at y 68, making 49.
        host.protect(-2, 67, -2, 2, 68, 2);
        fell("Alex", 0);
        host.tick(100);
        assertEquals(OAK_LOG, host.world().getType(0, 67, 0));
        assertEquals(1, host.count(OAK_LOG));
        assertEquals(49, host.count(OAK_LEAVES));
    }

    @Test
    void onlyAllowedWorldsAreFelled() throws Exception {
        // Only world_nether is allowed, so the hit in world breaks one log and leaves 3.
        start(PLAIN + "allowed_worlds: [world_nether]\n");
        oak(0);
        fell("Alex", 0);
        assertEquals(3, host.count(OAK_LOG));
        start(PLAIN + "allowed_worlds: [world]\n");
        oak(0);
        fell("Alex", 0);
        assertEquals(0, host.count(OAK_LOG));
    }
}
