/*
 * Plays levels by keys and by setting engine fields directly. The cases cover a new game through
 * to the first level, movement and the camera, attacks with ammo, crits and the energy strike,
 * damage and the health trail, clearing a level and its save, a boss level, defeat, the in-game
 * menu, and a long run through the first chapter without buying. Harness.toPlay leaves each case
 * on the first level with its message read. Fields are set between frames so that the next update
 * sees them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fk.Enemy;
import fk.GameConstants;

import org.junit.Test;

public class PlayTest implements GameConstants {
    @Test
    public void newGameRunsStoryIntroAndTheFirstLevel() throws Exception {
        final Harness h = new Harness().toMenu();
        h.press(KEY_FIRE);
        assertEquals(SCREEN_STORY, h.engine.state);
        final int y = h.engine.scrollY;
        h.frame();
        // The story scrolls up by itself each frame, and '0' skips it to the intro.
        assertTrue(h.engine.scrollY < y);
        h.press('0');
        assertEquals(SCREEN_INTRO, h.engine.state);
        h.press(KEY_FIRE);
        assertEquals(1, h.engine.talkPage);
        h.press(KEY_FIRE);
        // On the intro, the first fire turns the talk page and the second starts phase 1; '0' then
        // starts the level, and its message stays up until fire.
        assertEquals(1, h.engine.introPhase);
        h.press('0');
        assertEquals(SCREEN_PLAY, h.engine.state);
        assertTrue(h.engine.messageShown);
        h.press(KEY_FIRE);
        assertFalse(h.engine.messageShown);
        assertEquals(4, h.engine.enemies.length);
    }

    @Test
    public void storyEndsByItself() throws Exception {
        final Harness h = new Harness().toMenu().press(KEY_FIRE);
        for (int i = 0; i < 300 && h.engine.state == SCREEN_STORY; i++) {
            h.frame();
        }
        h.settle();
        assertEquals(SCREEN_INTRO, h.engine.state);
    }

    @Test
    public void movingScrollsTheViewAndAttacksSpendAmmoAndScore() throws Exception {
        final Harness h = new Harness().toPlay();
        final GameEngine e = h.engine;
        h.screen.keyPressed(KEY_RIGHT);
        for (int i = 0; i < 30; i++) {
            h.frame();
        }
        h.screen.keyReleased(KEY_RIGHT);
        // From x 30 the player moves 6 per frame, so 30 frames give 210. The camera keeps the
        // player 120 pixels from the left edge, half of the 240 width.
        assertEquals(30 + 30 * 6, e.player.x);
        assertEquals(e.player.x - 120, e.cameraX);
        // No crits: the first enemy loses the weapon's attack and the ammo one shot
        e.critStats[0][0] = -100;
        final Enemy first = e.enemies[0];
        first.x = e.player.x + 40;
        first.hp[0] = first.hp[1] = 150;
        h.press(KEY_FIRE);
        // One shot takes 100 health from 150 and one unit of ammo, 50 to 49.
        assertEquals(50, first.hp[0]);
        assertEquals(49, e.counts[13]);
        h.frame().frame().frame();
        h.press(KEY_FIRE);
        assertEquals(0, first.hp[0]);
        // The kill gives 100 score, 50 silver and 10 experience, and adds one to the count kept at
        // index spriteId - 1.
        assertEquals(100, e.score);
        assertEquals(50, e.silver);
        assertEquals(10, e.experience[0]);
        assertEquals(1, e.counts[first.spriteId - 1]);
        // Always a crit: twice the attack
        e.critStats[0][0] = 100;
        final Enemy second = e.enemies[1];
        second.x = e.player.x + 40;
        second.hp[0] = 1000;
        second.hp[1] = 1000;
        h.frame().frame().frame().press(KEY_FIRE);
        // A crit doubles the attack of 100, so 1000 health drops to 800.
        assertEquals(second.hp[1] - 200, second.hp[0]);
    }

    @Test
    public void outOfAmmoOpensTheUnlimitedAmmoOfferAndZeroSwitchesWeapon() throws Exception {
        final Harness h = new Harness().toPlay();
        // '0' switches to weapon 1, whose ammo is counts[14]. Firing with none opens the store on
        // the ammo offer, and the right soft key goes back.
        h.press('0');
        assertEquals(1, h.engine.weapon);
        h.engine.counts[14] = 0;
        h.press(KEY_FIRE);
        assertEquals(SCREEN_STORE, h.engine.state);
        assertEquals(PRODUCT_AMMO, h.engine.product);
        h.press(KEY_SOFT_RIGHT);
        assertEquals(SCREEN_PLAY, h.engine.state);
    }

    @Test
    public void enemiesHurtThePlayerAndTheTrailFollowsTheHealthBar() throws Exception {
        final Harness h = new Harness().toPlay();
        final GameEngine e = h.engine;
        e.enemies[0].x = e.player.x + 10;
        h.frame();
        // An enemy 10 pixels away hits on the first frame, leaving 95.
        assertEquals(95, e.hp[0]);
        final int trail = e.counters[55];
        h.frame();
        // The trail drops one per frame behind the bar. After 20 frames it rests at 98 * hp / max,
        // which is 93 if 95 of 100 remain.
        assertEquals(trail - 1, e.counters[55]);
        for (int i = 0; i < 20; i++) {
            h.frame();
        }
        assertEquals(98 * e.hp[0] / e.hp[1], e.counters[55]);
    }

    @Test
    public void aFullEnergyBarStrikesEveryEnemyOnScreenWithAFlash() throws Exception {
        final Harness h = new Harness().toPlay();
        final GameEngine e = h.engine;
        // Full energy turns fire into a strike on both enemies, even at -100 and +200. It empties
        // the bar and spends no ammo, and with no crit each enemy loses 200.
        e.energy[0] = e.energy[1];
        e.critStats[0][0] = -100;
        e.enemies[0].x = e.player.x - 100;
        e.enemies[1].x = e.player.x + 200;
        e.enemies[0].hp[0] = e.enemies[0].hp[1] = e.enemies[1].hp[0] = e.enemies[1].hp[1] = 1000;
        h.press(KEY_FIRE);
        assertEquals(0, e.energy[0]);
        assertEquals(50, e.counts[13]);
        assertEquals(e.enemies[0].hp[1] - 200, e.enemies[0].hp[0]);
        assertEquals(e.enemies[1].hp[1] - 200, e.enemies[1].hp[0]);
        assertTrue(e.flashTimer > 0);
    }

    /**
     * Every enemy down and the player at the exit marker.
     */
    static void clearLevel(final Harness h) {
        for (int i = 0; i < h.engine.enemies.length; i++) {
            h.engine.enemies[i].hp[0] = 0;
        }
        // Past EXIT_X with no enemy left, one frame ends the level.
        h.engine.player.x = GameEngine.EXIT_X + 10;
        h.frame();
    }

    @Test
    public void aClearedLevelShowsResultsSavesAndContinueLoadsIt() throws Exception {
        final Harness h = new Harness().toPlay();
        // Silver set before the clear must come back from the save.
        h.engine.silver = 345;
        clearLevel(h);
        assertEquals(SCREEN_RESULTS, h.engine.state);
        h.press(KEY_FIRE);
        assertEquals(SCREEN_VILLAGE, h.engine.state);
        assertEquals(1, h.engine.level);
        // A new start of the game: Continue loads the save into the village
        final Harness again = new Harness();
        again.press(KEY_FIRE, KEY_SOFT_LEFT, KEY_FIRE, KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_VILLAGE, again.engine.state);
        assertEquals(1, again.engine.level);
        assertEquals(345, again.engine.silver);
        // New game over a save asks first: back keeps it, yes erases it
        again.press(KEY_SOFT_LEFT, KEY_UP, KEY_FIRE, KEY_FIRE, KEY_FIRE, KEY_LEFT, KEY_FIRE);
        assertEquals(SCREEN_NEW_GAME, again.engine.state);
        again.press(KEY_SOFT_RIGHT);
        assertEquals(SCREEN_MENU, again.engine.state);
        assertTrue(again.engine.hasSave());
        // Fire then the left soft key confirms, which erases the save and starts the story.
        again.press(KEY_FIRE, KEY_SOFT_LEFT);
        assertFalse(again.engine.hasSave());
        assertEquals(SCREEN_STORY, again.engine.state);
    }

    @Test
    public void aBossLevelShowsTheBossBarAndEndsWithTheChapterScroll() throws Exception {
        final Harness h = new Harness().toPlay();
        h.engine.level = 15;
        // Marking the unlock as bought keeps level 15 from opening the store offer.
        h.engine.purchased[PRODUCT_UNLOCK] = 1;
        h.engine.startLevel();
        h.engine.messageShown = false;
        assertEquals(11, h.engine.enemies[4].spriteId);
        h.engine.enemies[4].hp[0] = h.engine.enemies[4].hp[1] / 2;
        h.frame();
        // At half health the boss bar at y 275, which starts at x 31, is red 80 pixels in and
        // background 100 pixels in.
        assertEquals(0xFF0000, h.pixel(31 + 80, 275));
        assertEquals(0x3C2814, h.pixel(31 + 100, 275));
        clearLevel(h);
        h.press(KEY_FIRE);
        assertEquals(SCREEN_CHAPTER_END, h.engine.state);
        // After the boss the chapter end shows, and '0' goes on to the village.
        h.press('0');
        assertEquals(SCREEN_VILLAGE, h.engine.state);
    }

    @Test
    public void defeatLeadsThroughTheHealOfferToTheVillageWithHealthRestored() throws Exception {
        final Harness h = new Harness().toPlay();
        h.engine.hp[0] = 1;
        h.engine.enemies[0].x = h.engine.player.x + 10;
        // With 1 health one hit defeats the player. Fire opens the heal offer, the right soft key
        // declines it, and a second fire goes to the village with full health.
        h.frame();
        assertEquals(SCREEN_DEFEAT, h.engine.state);
        h.press(KEY_FIRE);
        assertEquals(SCREEN_STORE, h.engine.state);
        assertEquals(PRODUCT_HEAL, h.engine.product);
        h.press(KEY_SOFT_RIGHT);
        assertEquals(SCREEN_DEFEAT, h.engine.state);
        h.press(KEY_FIRE);
        assertEquals(SCREEN_VILLAGE, h.engine.state);
        assertEquals(h.engine.hp[1], h.engine.hp[0]);
    }

    @Test
    public void inGameMenuEntriesAndTheirYesNoBoxes() throws Exception {
        final Harness h = new Harness().toPlay();
        h.press(KEY_SOFT_LEFT);
        assertEquals(SCREEN_GAME_MENU, h.engine.state);
        h.press(KEY_DOWN, KEY_FIRE);
        assertEquals(SCREEN_PLAY, h.engine.state);
        h.press(KEY_SOFT_LEFT, KEY_DOWN, KEY_DOWN, KEY_FIRE);
        assertEquals(1, h.engine.question);
        // The box of question 1 is sampled here to compare with the box of question 2.
        final int yesBox = h.pixel(35, 105);
        h.press(KEY_SOFT_RIGHT);
        assertEquals(0, h.engine.question);
        h.press(KEY_DOWN, KEY_FIRE);
        assertEquals(SCREEN_SETTINGS, h.engine.state);
        h.press(KEY_SOFT_RIGHT, KEY_DOWN, KEY_FIRE);
        assertEquals(SCREEN_HELP, h.engine.state);
        h.press(KEY_SOFT_RIGHT, KEY_DOWN, KEY_FIRE);
        assertEquals(2, h.engine.question);
        // The main menu box shows yes chosen, as fire takes it, like the village box
        assertEquals(yesBox, h.pixel(35, 105));
        // Right then fire answers no and stays on the game menu.
        h.press(KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_GAME_MENU, h.engine.state);
        // Five steps up wrap round to the store entry.
        h.press(KEY_UP, KEY_UP, KEY_UP, KEY_UP, KEY_UP, KEY_FIRE);
        assertEquals(SCREEN_STORE, h.engine.state);
        h.press(KEY_SOFT_RIGHT, KEY_DOWN, KEY_DOWN, KEY_FIRE, KEY_SOFT_LEFT);
        assertEquals(SCREEN_VILLAGE, h.engine.state);
        h.press(KEY_SOFT_LEFT, KEY_UP, KEY_FIRE, KEY_FIRE);
        assertEquals(SCREEN_MENU, h.engine.state);
    }

    /**
     * A player who never pays: fires the first weapon at enemies within reach, buys its ammo in
     * the shop when low and leaves the village for the next level, by keys alone.
     */
    @Test
    public void aPlayerWhoNeverPaysClearsTheFirstChapterUpToTheUnlockOffer() throws Exception {
        final Harness h = new Harness().toPlay();
        final GameEngine e = h.engine;
        // Runs until any store offer shows, for at most 20000 steps.
        for (int i = 0; i < 20000 && e.state != SCREEN_STORE; i++) {
            if (e.state == SCREEN_PLAY && !e.messageShown) {
                boolean inReach = false;
                for (int j = 0; j < e.enemies.length; j++) {
                    final int dx = e.enemies[j].x - e.player.x;
                    // Reach runs from 10 behind to 120 ahead. Fire when a living enemy is in it,
                    // otherwise walk right.
                    inReach |= e.enemies[j].hp[0] > 0 && dx >= -10 && dx <= 120;
                }
                final int key = inReach ? KEY_FIRE : KEY_RIGHT;
                h.screen.keyPressed(key);
                h.frame().settle().screen.keyReleased(key);
            } else if (e.state == SCREEN_VILLAGE) {
                // Buys what 80 silver a unit allows after keeping placePrice() back, with ammo
                // capped at 30. With 500 silver, a price of 100 and 20 ammo that is min(10, 5) = 5
                // units.
                final int units = Math.min(30 - e.counts[13], (e.silver - e.placePrice()) / 80);
                if (units > 0) {
                    // Place 2 is the shop and place 5 the way out.
                    while (e.place != 2) {
                        h.press(KEY_RIGHT);
                    }
                    h.press(KEY_FIRE, KEY_FIRE);
                    for (int u = 1; u < units; u++) {
                        h.press(KEY_RIGHT);
                    }
                    h.press(KEY_FIRE, KEY_SOFT_LEFT, KEY_FIRE, KEY_SOFT_RIGHT);
                }
                while (e.place != 5) {
                    h.press(KEY_RIGHT);
                }
                h.press(KEY_FIRE);
            } else {
                // '0' skips the intro and the chapter end, and fire moves on from every other
                // screen.
                h.press(e.state == SCREEN_INTRO || e.state == SCREEN_CHAPTER_END ? '0' : KEY_FIRE);
            }
        }
        // The run ends on the unlock offer, which was never bought.
        assertEquals(PRODUCT_UNLOCK, e.product);
        assertEquals(0, e.purchased[PRODUCT_UNLOCK]);
    }
}
