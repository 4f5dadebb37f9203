import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the game canvas, which runs everything else.
 */
public class GameMIDlet extends MIDlet {
    GameScreen screen;

    protected void startApp() {
        // The phone may call startApp again after a pause, so the existing canvas is kept and its
        // state survives.
        if (this.screen == null) {
            this.screen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(this.screen);
    }

    protected void pauseApp() {
    }

    /**
     * Called by the canvas once its loop has ended.
     */
    public void destroyApp(final boolean unconditional) {
        this.notifyDestroyed();
    }
}
