/*
 * Drives the in-game store through a Harness, pressing keys and stepping frames, and checks what
 * each product does when the SMS gateway answers unpaid or paid. The gateway's answer is a static
 * flag, so tests that set it to paid rely on the @After method to clear it before the next test.
 * store reaches an offer through the village and the menu. send submits the open offer and waits
 * for the answer, and the asserts then read tradeResult, purchased and the effect of the product.
 */
import static org.junit.Assert.assertEquals;

import billing.SmsGateway;

import fk.GameConstants;

import org.junit.After;
import org.junit.Test;

public class StoreTest implements GameConstants {
    /**
     * Clearing the static flag after every test keeps a paid answer from leaking into later tests,
     * whatever order JUnit runs them in.
     */
    @After
    public void unpaid() {
        SmsGateway.setPaid(false);
    }

    /**
     * Sends the open offer and steps the frames until the gateway has answered.
     */
    static void send(final Harness h) {
        h.press(KEY_SOFT_LEFT);
        // The soft-left key must put the trade into state 2; the loop below steps frames only
        // while it stays there.
        assertEquals(2, h.engine.tradeState);
        // The bound of 20 frames ends the wait even if no answer ever comes, so a stuck trade
        // fails on the caller's asserts instead of hanging.
        for (int i = 0; i < 20 && h.engine.tradeState == 2; i++) {
            h.frame();
        }
    }

    /**
     * The online store from the in-game menu, at item.
     */
    static Harness store(final int item) throws Exception {
        final Harness h = VillageTest.village(0, 0);
        h.press(KEY_SOFT_LEFT, KEY_FIRE);
        // Each down moves one entry, so item 0 opens product 1, item 1 opens product 2 and item 2
        // opens product 3, as the first test asserts.
        for (int i = 0; i < item; i++) {
            h.press(KEY_DOWN);
        }
        return h.press(KEY_FIRE);
    }

    @Test
    public void unpaidOffersPageAndGrantNothing() throws Exception {
        for (int item = 0; item < 3; item++) {
            final Harness h = store(item);
            assertEquals(item + 1, h.engine.product);
            h.press(KEY_DOWN);
            // Down turns the offer's page only when it has more than one page, so the expected
            // index is 1 or 0.
            assertEquals(h.screen.pageCount > 1 ? 1 : 0, h.screen.pageIndex);
            send(h);
            assertEquals(2, h.engine.tradeResult);
            assertEquals(0, h.engine.purchased[item + 1]);
            // Sending again fails again; no goes back to the list
            send(h);
            h.press(KEY_SOFT_RIGHT);
            assertEquals(0, h.engine.storeState);
        }
        final Harness h = store(1);
        // Right on the weapons offer turns weaponPage from 0 to 1.
        h.press(KEY_RIGHT);
        assertEquals(1, h.engine.weaponPage);
    }

    @Test
    public void theUnlockOfferKeepsTheNextChapterClosedWhileUnpaid() throws Exception {
        // At level 8, left and fire from the village open the unlock offer directly; after an
        // unpaid send, fire opens the store again rather than the next chapter.
        final Harness h = VillageTest.village(8, 0);
        h.press(KEY_LEFT, KEY_FIRE);
        assertEquals(SCREEN_STORE, h.engine.state);
        assertEquals(PRODUCT_UNLOCK, h.engine.product);
        send(h);
        assertEquals(2, h.engine.tradeResult);
        h.press(KEY_SOFT_RIGHT);
        assertEquals(SCREEN_VILLAGE, h.engine.state);
        h.press(KEY_FIRE);
        assertEquals(SCREEN_STORE, h.engine.state);
    }

    @Test
    public void paidPurchasesTakeEffectAndCountTheirMessages() throws Exception {
        SmsGateway.setPaid(true);
        final Harness h = VillageTest.village(8, 0);
        h.press(KEY_LEFT, KEY_FIRE);
        send(h);
        // A paid first message gives result 3 and counts one message without marking the unlock
        // bought; only the second send gives result 1 with the purchase recorded and silver at
        // 5000.
        assertEquals(3, h.engine.tradeResult);
        assertEquals(1, h.engine.smsCounts[PRODUCT_UNLOCK][0]);
        assertEquals(0, h.engine.purchased[PRODUCT_UNLOCK]);
        send(h);
        assertEquals(1, h.engine.tradeResult);
        assertEquals(1, h.engine.purchased[PRODUCT_UNLOCK]);
        assertEquals(5000, h.engine.silver);
        h.press(KEY_FIRE, KEY_FIRE);
        assertEquals(SCREEN_INTRO, h.engine.state);

        final Harness ammo = store(0);
        send(ammo);
        assertEquals(1, ammo.engine.purchased[PRODUCT_AMMO]);
        final Harness weapons = store(1);
        send(weapons);
        // Weapons also take two sends before weapon 2 reaches level 7 and attack 310.
        send(weapons);
        assertEquals(7, weapons.engine.weaponStats[2][0]);
        assertEquals(310, weapons.engine.weaponStats[2][5]);
        final Harness wallet = store(2);
        send(wallet);
        wallet.engine.silver = GameEngine.SILVER_CAP;
        // Once the wallet is bought, addSilver goes past SILVER_CAP: cap plus 1 is kept, unlike
        // the unbought case further down, where silver stays at the cap.
        wallet.engine.addSilver(1);
        assertEquals(GameEngine.SILVER_CAP + 1, wallet.engine.silver);
        // Everything bought: the menu's first entry is the guide
        wallet.engine.purchased[PRODUCT_AMMO] = 1;
        wallet.engine.purchased[PRODUCT_WEAPONS] = 1;
        wallet.press(KEY_FIRE, KEY_FIRE);
        assertEquals(SCREEN_HELP, wallet.engine.state);
    }

    @Test
    public void unlimitedAmmoIsNotSpentAndCapsNothingElse() throws Exception {
        final Harness h = new Harness().toPlay();
        h.engine.purchased[PRODUCT_AMMO] = 1;
        // With ammo bought, fire in play leaves counts[13] at 0 and does not leave the play
        // screen.
        h.engine.counts[13] = 0;
        h.press(KEY_FIRE);
        assertEquals(SCREEN_PLAY, h.engine.state);
        assertEquals(0, h.engine.counts[13]);
        h.engine.silver = GameEngine.SILVER_CAP;
        h.engine.addSilver(5);
        assertEquals(GameEngine.SILVER_CAP, h.engine.silver);
    }

    @Test
    public void aPaidHealOnDefeatGoesBackToThePlay() throws Exception {
        SmsGateway.setPaid(true);
        final Harness h = new Harness().toPlay();
        // One hit point and an enemy 10 units ahead make the next frame end in defeat; fire then
        // opens the heal offer, and the paid result 1 restores hp[0] to hp[1].
        h.engine.hp[0] = 1;
        h.engine.enemies[0].x = h.engine.player.x + 10;
        h.frame().press(KEY_FIRE);
        send(h);
        assertEquals(1, h.engine.tradeResult);
        h.press(KEY_FIRE);
        assertEquals(SCREEN_PLAY, h.engine.state);
        assertEquals(h.engine.hp[1], h.engine.hp[0]);
    }
}
