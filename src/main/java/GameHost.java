/**
 * Something that runs game states: it switches between them,
 * quits the game and hands out shared data
 *
 * @see GameCanvas
 * @see GameSwitcher
 */
public interface GameHost {

    void changeState(String cmd);

    void quit();

    Object getProperty(String key);
}
