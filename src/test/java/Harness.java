import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs GameMIDlet inside MicroEmulator with no window, as its headless mode does, and drives it
 * the way the loop does: keys, update, then paint into an image.
 */
class Harness {
    /**
     * Shared by all tests, so the emulator is set up once per run, under the class lock.
     */
    static boolean ready;
    /**
     * The last address the MIDlet asked the phone to open.
     */
    static String requested;

    /**
     * The MIDlet, with destroyApp recorded instead of ending the test run.
     */
    static class TestMIDlet extends GameMIDlet {
        /**
         * volatile because destroyApp runs on the loop's thread while the test polls this field.
         */
        volatile boolean destroyed;

        public void destroyApp(final boolean unconditional) {
            this.destroyed = true;
        }
    }

    TestMIDlet midlet;
    GameScreen screen;
    GameEngine engine;
    Image image;

    static synchronized void initEmulator() {
        if (Harness.ready) {
            return;
        }
        final EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return this.display;
            }

            public InputMethod getDeviceInputMethod() {
                return this.input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return this.deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return this.fonts;
            }

            public java.io.InputStream getResourceAsStream(final String name) {
                return Harness.class.getResourceAsStream(name);
            }

            public boolean platformRequest(final String url) {
                Harness.requested = url;
                // Returning false tells the MIDlet it need not exit for the request, which is what
                // the MIDP result means.
                return false;
            }
        };
        final List<String> args = new ArrayList<String>();
        // Record stores are kept in memory, so saves last within the test run but not past it.
        args.add("--rms");
        args.add("memory");
        // A 240x320 screen, the size the pixel checks assume.
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        new Common(context).initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        Harness.ready = true;
    }

    /**
     * Starts the MIDlet. Unless running is asked for, the loop is stopped at once and the test
     * steps the frames itself.
     */
    Harness(final boolean running) throws Exception {
        Harness.initEmulator();
        // Painted frames go into this image, which pixel reads from.
        this.image = Image.createImage(240, 320);
        this.midlet = new TestMIDlet();
        this.midlet.startApp();
        this.screen = this.midlet.screen;
        this.engine = this.screen.gameState;
        if (!running) {
            // Stop the real loop and wait up to one second for it to end, so that only the test
            // drives frames.
            this.screen.stopLoop();
            for (int i = 0; i < 50 && !this.midlet.destroyed; i++) {
                Thread.sleep(20);
            }
            // The test steps frames itself, so the engine must not stay paused.
            this.engine.paused = false;
        }
    }

    Harness() throws Exception {
        this(false);
    }

    /**
     * One frame of the loop: update, then paint.
     */
    Harness frame() {
        this.engine.update();
        this.screen.paint(this.image.getGraphics());
        return this;
    }

    /**
     * Frames until a running transition has ended.
     */
    Harness settle() {
        // nextScreen is 0 or more while a transition is pending, and the wait is bounded at 100
        // frames.
        for (int i = 0; i < 100 && this.engine.nextScreen >= 0; i++) {
            this.frame();
        }
        return this;
    }

    Harness press(final int... keys) {
        for (int i = 0; i < keys.length; i++) {
            // Each key is pressed and released, then given a frame and time for any transition to
            // end before the next key.
            this.screen.keyPressed(keys[i]);
            this.screen.keyReleased(keys[i]);
            this.frame().settle();
        }
        return this;
    }

    int pixel(final int x, final int y) {
        final int[] rgb = new int[1];
        this.image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * From the logo through the sound prompt to the main menu's entries, with no save.
     */
    Harness toMenu() {
        // Deleting the save first keeps an earlier test's save from changing what the menu does.
        this.engine.deleteSave();
        return this.press(GameEngine.KEY_FIRE, GameEngine.KEY_SOFT_LEFT, GameEngine.KEY_FIRE);
    }

    /**
     * New game, story, intro, and the first level with its message read.
     */
    Harness toPlay() {
        // '0' is sent as its character code, as the digit key reports it.
        this.toMenu().press(GameEngine.KEY_FIRE, '0', '0', '0', GameEngine.KEY_FIRE);
        return this;
    }

    Graphics graphics() {
        return this.image.getGraphics();
    }
}
