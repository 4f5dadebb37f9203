/*
 * Drives the front screens by keys: the logo and sound prompt, pausing, the eight-entry main menu
 * with settings, help and info, and Continue and the link entry without a save. Only the first
 * case lets the loop run on its own thread, and the others step frames through Harness.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fk.GameConstants;
import fk.SoundSettings;

import org.junit.Test;

public class FrontScreensTest implements GameConstants {
    @Test
    public void loopRunsFromLogoToSoundPromptAndPausesOnHide() throws Exception {
        final Harness h = new Harness(true);
        // Polls for up to 5 seconds until the running loop leaves the logo.
        for (int i = 0; i < 100 && h.engine.state == SCREEN_LOGO; i++) {
            Thread.sleep(50);
        }
        assertEquals(SCREEN_SOUND, h.engine.state);
        h.screen.hideNotify();
        assertTrue(h.engine.paused);
        // While the screen is hidden the timer must not advance over 300 ms, and after showNotify
        // it must.
        final int timer = h.engine.timer;
        Thread.sleep(300);
        assertEquals(timer, h.engine.timer);
        h.screen.showNotify();
        Thread.sleep(300);
        assertTrue(h.engine.timer > timer);
        h.screen.stopLoop();
        // stopLoop ends the loop, which calls destroyApp, and TestMIDlet records that call instead
        // of ending the run.
        for (int i = 0; i < 50 && !h.midlet.destroyed; i++) {
            Thread.sleep(20);
        }
        assertTrue(h.midlet.destroyed);
    }

    @Test
    public void pausedScreenDrawsThePauseScreenAndIgnoresKeys() throws Exception {
        final Harness h = new Harness();
        h.engine.pauseGame();
        h.press(KEY_FIRE);
        assertEquals(SCREEN_LOGO, h.engine.state);
        // 0x2A1C10 at (5, 5) is the colour the pause screen leaves there.
        assertEquals(0x2A1C10, h.pixel(5, 5));
        h.engine.resumeGame();
        h.press(KEY_FIRE);
        assertEquals(SCREEN_SOUND, h.engine.state);
    }

    @Test
    public void soundPromptSetsTheMusicLevel() throws Exception {
        final Harness h = new Harness();
        // Fire leaves the logo, and the right soft key on the prompt sets the music to 0, while
        // the left soft key sets it to 3.
        h.press(KEY_FIRE, KEY_SOFT_RIGHT);
        assertEquals(0, SoundSettings.getLevel((byte) 1));
        assertEquals(SCREEN_MENU, h.engine.state);
        h.engine.state = SCREEN_SOUND;
        h.press(KEY_SOFT_LEFT);
        assertEquals(3, SoundSettings.getLevel((byte) 1));
    }

    @Test
    public void mainMenuCyclesItsEightEntriesAndOpensEach() throws Exception {
        final Harness h = new Harness().toMenu();
        assertEquals(1, h.engine.menuState);
        h.press(KEY_LEFT);
        // Left from entry 0 wraps to entry 7, the last of the eight.
        assertEquals(7, h.engine.menuIndex);
        // Three steps right from 7 pass through 0 and 1 to 2, which is settings.
        h.press(KEY_RIGHT, KEY_RIGHT, KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_SETTINGS, h.engine.state);
        h.press(KEY_RIGHT, KEY_RIGHT, KEY_RIGHT, KEY_RIGHT);
        // Four steps up from 3 stop at 5, and seven steps down stop at 0.
        assertEquals(5, SoundSettings.getLevel((byte) 1));
        for (int i = 0; i < 7; i++) {
            h.press(KEY_LEFT);
        }
        assertEquals(0, SoundSettings.getLevel((byte) 1));
        h.press(KEY_SOFT_RIGHT, KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_HELP, h.engine.state);
        h.press(KEY_RIGHT);
        // Help has two pages, and right wraps from page 1 back to page 0.
        assertEquals(1, h.engine.helpPage);
        h.press(KEY_RIGHT);
        assertEquals(0, h.engine.helpPage);
        h.press(KEY_SOFT_RIGHT, KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_INFO, h.engine.state);
        h.press(KEY_SOFT_RIGHT);
        assertEquals(SCREEN_MENU, h.engine.state);
        // Entry 5 stops the loop.
        h.press(KEY_RIGHT, KEY_FIRE);
        assertTrue(h.screen.stopped);
    }

    @Test
    public void continueWithoutASaveStaysOnTheMenuAndLinksOpenTheCreditsAddress() throws Exception {
        final Harness h = new Harness().toMenu();
        h.press(KEY_RIGHT, KEY_FIRE);
        assertEquals(SCREEN_MENU, h.engine.state);
        Harness.requested = null;
        // From entry 1, two steps left wrap to entry 7, which asks the phone to open the credits
        // address; the harness records it, and the menu stays.
        h.press(KEY_LEFT, KEY_LEFT, KEY_FIRE);
        assertEquals("http://portal.example", Harness.requested);
        assertEquals(SCREEN_MENU, h.engine.state);
    }
}
