package fk;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    /**
     * One generator is shared by all calls and seeded once, when the class loads.
     */
    static Random rand = new Random();
    /**
     * The transform that results from mirroring each transform left to right, by Sprite transform
     * id. Example: no transform (0) becomes the mirror (2), and rotation by 90 (5) becomes the
     * mirror of rotation by 270 (4).
     */
    static final int[] MIRRORED = {2, 3, 0, 1, 5, 4, 7, 6};

    /**
     * Draws a region of img with the transform. When flip is true and direction is 1 the region is
     * mirrored as well.
     */
    public static void drawPart(final Image img, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int direction, final int anchor, final Graphics g, final int transform, final boolean flip) {
        // transform must be 0 to 7 here, or the table lookup throws.
        final int t = (flip && direction == 1) ? GraphicsUtil.MIRRORED[transform] : transform;
        g.drawRegion(img, srcX, srcY, width, height, t, x, y, anchor);
    }

    public static void drawRegion(final Image img, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final int anchor, final int transform, final Graphics g) {
        g.drawRegion(img, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * A random number in (-n, n): the remainder keeps the sign of the random int.
     */
    public static int random(final int n) {
        // n must not be zero, or the remainder throws ArithmeticException. Example: nextInt -45
        // with n 42 gives -3.
        return GraphicsUtil.rand.nextInt() % n;
    }
}
