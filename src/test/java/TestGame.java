import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in this VM through the emulator, without a window,
 * and gives the tests the game's parts
 */
final class TestGame {

    /**
     * Starts the game with the JAD's attributes and the given extra lines
     * and waits until the loading is over
     */
    static GameCanvas start(String extraJadLines) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Run and Gun, , Contra4\nMIDlet-Name: Run and Gun\n"
                + "MIDlet-Version: 1.0.0\nMIDlet-Vendor: tests\n" + extraJadLines);
        out.close();
        GameCanvas.instance = null;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "Contra4", "--propertiesjad", jad.getPath()});
        waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.gameState != null
                && switcher().gameState instanceof MenuState);
        return GameCanvas.instance;
    }

    static GameSwitcher switcher() {
        return (GameSwitcher) GameCanvas.instance.gameState;
    }

    static GameState state() {
        return switcher().gameState;
    }

    /**
     * Stops the game loop, so that a test steps the states by hand
     */
    static void pause() throws InterruptedException {
        GameCanvas.instance.hideNotify();
        Thread.sleep(300);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Opens the screen or the level of the command, as the switcher does
     */
    static GameState open(String cmd) {
        switcher().changeState(cmd);
        return state();
    }

    static int screen() {
        return ((MenuState) state()).screen;
    }

    /**
     * Presses and releases keys, given as their index, on the current state
     */
    static void press(int... keys) {
        for (int key : keys) {
            switcher().keyPressed(key);
            switcher().keyReleased(key);
        }
    }
}
