/*
 * Builds a game parked in the village and checks its places key by key: the entry price, the rank
 * and weapon upgrades, the shop's three tabs, the status pages and the missions. village passes
 * through the menu first, then writes level and silver straight into the engine, so each test
 * starts from chosen values rather than earned ones. Each test traces the silver, experience and
 * counts the engine spends, and which check fails first when more than one is short.
 */
import static org.junit.Assert.assertEquals;

import fk.GameConstants;

import org.junit.Test;

public class VillageTest implements GameConstants {
    /**
     * A game in the village before the given level.
     */
    static Harness village(final int level, final int silver) throws Exception {
        final Harness h = new Harness().toMenu();
        // Level and silver are set before changeScreen, so the village is entered with them
        // already in place.
        h.engine.level = level;
        h.engine.silver = silver;
        h.engine.changeScreen(SCREEN_VILLAGE);
        return h.settle();
    }

    @Test
    public void placesCostThePricePrintedAndLackingSilverShowsTheBox() throws Exception {
        final Harness h = village(3, 100);
        // Left from place 0 lands on 5, and two rights from 5 land on 1, so the six places wrap in
        // both directions.
        h.press(KEY_LEFT);
        assertEquals(5, h.engine.place);
        h.press(KEY_RIGHT, KEY_RIGHT);
        assertEquals(1, h.engine.place);
        // Level 3: 2 * 40 + 1 * 10 + 1 * 20 = 110, more than 100
        h.press(KEY_FIRE);
        // Short of the price, fire opens dialog 1 and stays in the village; the next fire closes
        // it.
        assertEquals(1, h.engine.dialogState);
        assertEquals(SCREEN_VILLAGE, h.engine.state);
        h.press(KEY_FIRE);
        // Silver equal to the price is enough: entry succeeds and leaves 0.
        h.engine.silver = 110;
        h.press(KEY_FIRE);
        assertEquals(SCREEN_WEAPON, h.engine.state);
        assertEquals(0, h.engine.silver);
        // Before a boss level the places are free
        final Harness boss = village(7, 0);
        boss.press(KEY_FIRE);
        assertEquals(SCREEN_RANK, boss.engine.state);
        // The exit leads to the next level whatever the silver
        final Harness poor = village(5, 0);
        poor.press(KEY_LEFT, KEY_FIRE);
        assertEquals(SCREEN_INTRO, poor.engine.state);
    }

    @Test
    public void rankUpgradeChecksSilverThenPointsThenRaisesTheRank() throws Exception {
        // 1999 is one short of 2000, so silver is checked and refused before the points are looked
        // at.
        final Harness h = village(0, 1999);
        h.press(KEY_FIRE);
        assertEquals(SCREEN_RANK, h.engine.state);
        h.press(KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(0, h.engine.message);
        h.engine.silver = 2000;
        h.press(KEY_FIRE, KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(2, h.engine.message);
        // Once both silver and points suffice, rank[0] rises to 2, the full 2000 silver is spent
        // and hp[1] becomes 200.
        h.engine.rank[1] = 100;
        h.press(KEY_FIRE, KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(1, h.engine.message);
        assertEquals(2, h.engine.rank[0]);
        assertEquals(0, h.engine.silver);
        assertEquals(200, h.engine.hp[1]);
        // At the cap the maximum view shows and fire opens nothing
        h.engine.rank[0] = 10;
        h.press(KEY_FIRE, KEY_FIRE);
        assertEquals(0, h.engine.subState);
    }

    @Test
    public void weaponUpgradeChecksSilverThenExperienceThenRaisesTheAttack() throws Exception {
        final Harness h = village(0, 0);
        h.press(KEY_RIGHT, KEY_FIRE, '0');
        assertEquals(1, h.engine.weapon);
        // Weapon 1 at level 0: next attack 110 + 20 = 130, cost 130 * 2 + 4 * 10 = 300,
        // experience 100
        h.press(KEY_FIRE, KEY_FIRE, KEY_SOFT_LEFT);
        // With no silver the upgrade stops at subState 3 with message 0; exactly 300 silver passes
        // that check and moves on to the experience check.
        assertEquals(3, h.engine.subState);
        assertEquals(0, h.engine.message);
        h.engine.silver = 300;
        h.press(KEY_FIRE, KEY_FIRE, KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(2, h.engine.message);
        h.engine.experience[1] = 100;
        h.press(KEY_FIRE, KEY_FIRE, KEY_FIRE, KEY_SOFT_LEFT);
        // Both met: oldAttack keeps the previous 110 for display, while the weapon's level and
        // attack rise and silver and experience drop to 0.
        assertEquals(4, h.engine.subState);
        assertEquals(110, h.engine.oldAttack);
        assertEquals(130, h.engine.weaponStats[1][5]);
        assertEquals(1, h.engine.weaponStats[1][0]);
        assertEquals(0, h.engine.silver);
        assertEquals(0, h.engine.experience[1]);
    }

    @Test
    public void shopBuysSellsAndRestores() throws Exception {
        final Harness h = village(0, 250);
        h.press(KEY_RIGHT, KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_SHOP, h.engine.state);
        // Three of the fourth item cost 240
        h.press(KEY_UP, KEY_FIRE, KEY_RIGHT, KEY_RIGHT, KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(4, h.engine.subState);
        assertEquals(3, h.engine.counts[16]);
        assertEquals(10, h.engine.silver);
        // The same purchase with 10 silver is refused with message 0 and returns to subState 3.
        h.press(KEY_FIRE, KEY_FIRE, KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(0, h.engine.message);
        assertEquals(3, h.engine.subState);
        // Tab 1 sells one owned item for half its price
        h.press(KEY_FIRE, KEY_RIGHT);
        assertEquals(4, h.engine.owned.length);
        h.press(KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(4, h.engine.subState);
        // Selling adds 40 to the 10 left, and one is taken from counts[13], which held 50.
        assertEquals(50, h.engine.silver);
        assertEquals(49, h.engine.counts[13]);
        // Tab 2: 7 with full health says so, 9 refills energy for 100
        h.press(KEY_FIRE, KEY_RIGHT);
        assertEquals(2, h.engine.tab);
        h.press('7', KEY_SOFT_LEFT);
        assertEquals(5, h.engine.message);
        h.engine.silver = 100;
        h.press(KEY_FIRE, '9', KEY_SOFT_LEFT);
        // Refilling energy sets energy[0] to 100 and spends exactly 100 silver.
        assertEquals(100, h.engine.energy[0]);
        assertEquals(0, h.engine.silver);
        // 7 spends a potion, not silver, while one is held
        h.engine.hp[0] = 10;
        h.press('7', KEY_SOFT_LEFT);
        assertEquals(h.engine.hp[1], h.engine.hp[0]);
        // Healing takes one from counts[16], going from 3 bought and 1 sold to 2, while silver
        // stays at 0.
        assertEquals(2, h.engine.counts[16]);
        assertEquals(0, h.engine.silver);
        h.press(KEY_SOFT_RIGHT);
        assertEquals(SCREEN_VILLAGE, h.engine.state);
        // The energy bought lasts into the next level
        h.press(KEY_RIGHT, KEY_RIGHT, KEY_RIGHT, KEY_FIRE, '0', '0');
        assertEquals(SCREEN_PLAY, h.engine.state);
        assertEquals(100, h.engine.energy[0]);
    }

    @Test
    public void statusPagesFollowTheWeaponAndMissionsPayTheirReward() throws Exception {
        final Harness h = village(0, 0);
        h.press(KEY_LEFT, KEY_LEFT, KEY_LEFT, KEY_FIRE);
        assertEquals(SCREEN_STATUS, h.engine.state);
        // Right turns to status page 1, and '0' then leaves weapon 1 selected, so the page and the
        // weapon change together.
        h.press(KEY_RIGHT, '0');
        assertEquals(1, h.engine.statusPage);
        assertEquals(1, h.engine.weapon);
        h.press(KEY_SOFT_RIGHT, KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_MISSIONS, h.engine.state);
        // Kills made before accepting do not count: accepting clears counts[0] from 3 to 0.
        h.engine.counts[0] = 3;
        h.press(KEY_FIRE);
        assertEquals(1, h.engine.hasMission);
        assertEquals(0, h.engine.counts[0]);
        // Fire with fewer kills than needed leaves missionState at 0; at 5 kills it completes and
        // pays 10.
        h.press(KEY_FIRE);
        assertEquals(0, h.engine.missionState);
        h.engine.counts[0] = 5;
        h.press(KEY_FIRE);
        assertEquals(1, h.engine.missionState);
        assertEquals(10, h.engine.silver);
        // Pressing again after completion pays nothing more.
        h.press(KEY_FIRE, KEY_FIRE);
        assertEquals(10, h.engine.silver);
    }

    @Test
    public void aChapterMissionIsCompletedByTheKillsOfItsOwnLevels() throws Exception {
        final Harness h = village(1, 0);
        final GameEngine e = h.engine;
        h.press(KEY_LEFT, KEY_LEFT, KEY_FIRE, KEY_FIRE, KEY_SOFT_RIGHT, KEY_RIGHT);
        assertEquals(1, e.hasMission);
        for (int level = 1; level <= 3; level++) {
            h.press(KEY_FIRE, '0', '0', KEY_FIRE);
            for (int i = 0; i < e.enemies.length; i++) {
                // Every enemy is left with 1 hp and placed 40 units ahead, so the fire that
                // follows can clear the level.
                e.enemies[i].x = e.player.x + 40;
                e.enemies[i].hp[0] = 1;
            }
            h.press(KEY_FIRE);
            PlayTest.clearLevel(h);
            h.press(KEY_FIRE);
        }
        assertEquals(6, e.counts[0]);
        // Walking to the missions place charges placePrice, so the expected total is the silver
        // before entry, minus that price, plus the reward of 10.
        final int silver = e.silver - e.placePrice();
        h.press(KEY_LEFT, KEY_FIRE, KEY_FIRE);
        assertEquals(1, e.missionState);
        assertEquals(silver + 10, e.silver);
    }
}
