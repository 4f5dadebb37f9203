/*
 * Checks drawing by reading pixels of a 240x320 image: sprite parts with their transforms and
 * mirroring, directly and through an actor, the end of every screen transition, and where the
 * mission icon lands after its name. Each case points GameScreen.graphics at its Harness image, so
 * draws land where pixel() reads them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fk.GameConstants;
import fk.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawingTest implements GameConstants {
    static final int RED = 0xFF0000;
    static final int BLUE = 0x0000FF;

    /**
     * Gives animation 0 of set 5 one part over a 20x10 frame, red on its left half and blue on
     * its right, at offset (5, 0) with the transform.
     */
    static void redBluePart(final GameEngine engine, final int transform) {
        // Two differently coloured halves make any swap or rotation visible from one pixel sampled
        // in each half.
        final Image img = Image.createImage(20, 10);
        final Graphics g = img.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 10, 10);
        g.setColor(BLUE);
        g.fillRect(10, 0, 10, 10);
        engine.images[5][0] = img;
        // One frame covering the whole 20x10 image.
        engine.frames[5][0] = new short[]{0, 0, 0, 20, 10};
        engine.animations[5][0] = new short[][]{{0, 5, 0, (short) transform}};
    }

    @Test
    public void partsAreDrawnWithTheirTransformAndMirroredForDirectionOne() throws Exception {
        final Harness h = new Harness();
        GameScreen.graphics = h.graphics();
        redBluePart(h.engine, 0);
        // The part starts at 100 + 5, so red covers x 105 to 114 and blue covers 115 to 124, in
        // rows 100 to 109.
        h.screen.drawSpriteGroup(h.engine.images[5], h.engine.animations, h.engine.frames, 100, 100, 5, 0, 2);
        assertEquals(RED, h.pixel(107, 105));
        assertEquals(BLUE, h.pixel(122, 105));
        // Mirrored: the part moves to -(5 + 20) and its colours swap sides
        h.screen.drawSpriteGroup(h.engine.images[5], h.engine.animations, h.engine.frames, 100, 200, 5, 0, 1);
        // Mirrored, the part spans x 75 to 94, with blue at 75 to 84 and red at 85 to 94.
        assertEquals(BLUE, h.pixel(77, 205));
        assertEquals(RED, h.pixel(92, 205));
        // A quarter turn stands the part up: the red half on top, 10 wide and 20 tall
        redBluePart(h.engine, 5);
        assertEquals(5, h.engine.toTransform(h.engine.getPartMatrix(h.engine.animations, 5, 0, 0)));
        // Transform 5 makes the part 10 wide and 20 tall at x 155 to 164 and rows 100 to 119, with
        // red in the upper ten rows.
        h.screen.drawSpriteGroup(h.engine.images[5], h.engine.animations, h.engine.frames, 150, 100, 5, 0, 2);
        assertEquals(RED, h.pixel(160, 103));
        assertEquals(BLUE, h.pixel(160, 116));
        // Through an actor in world coordinates, flipped: y 100 is screen y 220
        final fk.Actor actor = new fk.Actor(5, 50, 100);
        actor.direction = 1;
        h.engine.actions[5][0] = new short[][]{{1, 0}};
        h.engine.drawActor(actor, 0, 0, 0, 0, 0, true);
        // The mirrored offset -(5 + 10) puts the upright part at x 35 to 44, so x 37 is inside;
        // mirroring transform 5 gives 4, which keeps red on top.
        assertEquals(RED, h.pixel(37, 223));
        assertEquals(BLUE, h.pixel(37, 236));
    }

    @Test
    public void everyTransitionEndsAndANegativeTypeEndsAtOnce() throws Exception {
        final Harness h = new Harness();
        GameScreen.graphics = h.graphics();
        // Each of types 0 to 20 must finish within 60 updates, or the message names the type that
        // did not.
        for (int t = 0; t < 21; t++) {
            h.screen.initTransition();
            h.screen.transitionType = t;
            int steps = 0;
            while (h.screen.transitionType >= 0 && steps < 60) {
                h.screen.updateTransition();
                steps++;
            }
            assertTrue("transition " + t, h.screen.transitionType < 0);
        }
        // A transition to the story covers the menu, then the story shows
        h.toMenu();
        h.engine.changeScreen(SCREEN_STORY);
        // A negative type means no transition runs, so one frame shows the story.
        h.screen.transitionType = -3;
        h.frame();
        assertEquals(SCREEN_STORY, h.engine.state);
        // The remainder keeps the sign of nextInt, so random(42) lies strictly between -42 and 42.
        assertTrue(GraphicsUtil.random(42) > -42);
    }

    @Test
    public void missionLineDrawsTheCountAfterTheNameItShows() throws Exception {
        final Harness h = new Harness();
        GameScreen.graphics = h.graphics();
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
        final String[][][][] names = {{{{"N", "Di\u1ec7t nhi\u1ec1u k\u1ebb \u0111\u1ecbch"}}}};
        final int[][][][] goals = {{{{0, 5, 5}}}};
        h.engine.part(37, 29, 0, 0, 4, 4, 0x00FF00);
        h.screen.drawMissionLine(1, 0, 0, new int[18], h.engine.font, h.engine.images, h.engine.frames, h.engine.animations, names, goals);
        // The icon starts 6 pixels in plus the name's width from measureText, so the pixel one
        // past that edge must be green.
        final int iconX = 6 + h.screen.measureText(names[0][0][0][1]);
        assertEquals(0x00FF00, h.pixel(iconX + 1, 41));
    }
}
