import javax.microedition.lcdui.Graphics;

/**
 * Loads the files that the screens and the level use, one a frame,
 * and shows the progress as a bar
 */
public final class LoadingState implements GameState {

    // the splash image and the stages of all levels
    static final int FILES = 1 + LevelState.LEVELS * LevelState.STAGES;

    private final GameHost host;

    private int loaded = 0;

    public LoadingState(GameHost host) {
        this.host = host;
        GameUtil.showStatus(null);
        GameUtil.showNotice(null);
    }

    public void update() {
        if (loaded == 0) {
            GameUtil.loadImage(MenuState.SPLASH_IMAGE);
        } else if (loaded < FILES) {
            GameUtil.loadData(LevelState.FIRST_STAGE_FILE + loaded - 1);
        } else {
            // the language and sound screens that follow are not reached from the options
            ((GameSwitcher) host).optionsPending = false;
            host.changeState("gs_LangSelect");
            return;
        }
        loaded++;
    }

    public void paint(Graphics g) {
        int width = GameUtil.getCanvasWidth() - 40;
        int y = GameUtil.getCanvasHeight() / 2;
        g.setColor(0xFFFFFF);
        g.drawRect(20, y, width, 8);
        g.fillRect(20, y, width * loaded / FILES, 8);
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean keyReleased(int keyCode) {
        return false;
    }

    public void hide() {
    }

    public void show() {
    }

    public void start(GameHost host) {
    }

    public void dispose() {
    }
}
