import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the GameCanvas and starts it
 */
public class Contra4 extends MIDlet {

    private GameCanvas canvas = null;

    /**
     * Creates and starts the canvas the first time; after a pause
     * it only makes the canvas current again, which shows it.
     */
    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start(this);
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    /**
     * Ends the game loop; the MIDlet is already being destroyed.
     */
    protected void destroyApp(boolean unconditional) {
        canvas.quitting = true;
    }
}
