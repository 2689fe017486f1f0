import javax.microedition.lcdui.Graphics;

/**
 * One state of the game (a screen or the level), driven by its host
 *
 * Keys arrive as their index in GameCanvas.keyCodes.
 *
 * @see GameHost
 */
public interface GameState {

    void paint(Graphics g);

    boolean keyPressed(int keyCode);

    boolean keyReleased(int keyCode);

    void update();

    void hide();

    void show();

    void start(GameHost host);

    void dispose();
}
