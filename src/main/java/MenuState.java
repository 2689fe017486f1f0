import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screens that GameSwitcher opens besides the level: lists to choose
 * from, text pages, the splash and title, game over, name input and the
 * highscore table
 *
 * Up and down move, fire or the left soft key choose, 7 goes back. Pages
 * that have nowhere to go back to go on with any key.
 *
 * @see GameSwitcher#changeState(String)
 */
public final class MenuState implements GameState {

    // file id of the splash image
    static final int SPLASH_IMAGE = 2;

    // how long the splash stays, in milliseconds of GameUtil.getTime
    static final long SPLASH_TIME = 3000;

    // what the items of the main menu open
    private static final String[] MENU_COMMANDS = {
        "gs_NewGame", "gs_LevelSelect", "gs_Options", "gs_Highscores",
        "gs_Help", "gs_About", "gs_Credits", "gs_QuitConfirm"
    };

    private static final String[] OPTIONS_COMMANDS = {
        "gs_LangSelect", "gs_Sound", "gs_Menu"
    };

    // GameUtil sound modes in the order of the sound screen: all, music
    // only (override calls), effects only, off
    static final int[] SOUND_MODES = {2, 1, -1, 0};

    private final GameHost host;

    final int screen;

    private final GameFont font;

    private final SaveGame saveGame;

    private final SavePrefs savePrefs;

    private final int score;

    private int selected;

    private String title = null;

    String[] lines = new String[0];

    // null on screens without a list
    String[] items = null;

    private GameImage image = null;

    private long shownAt;

    // the name being entered, null on other screens
    private char[] name = null;

    private int cursor = 0;

    /**
     * @param host the switcher
     * @param screen which screen, as GameSwitcher.changeState gives it
     * @param selected the item selected first
     */
    public MenuState(GameHost host, int screen, int selected) {
        this.host = host;
        this.screen = screen;
        this.selected = selected;
        font = GameUtil.loadFont(1);
        saveGame = (SaveGame) host.getProperty("SaveGame");
        savePrefs = (SavePrefs) host.getProperty("SavePrefs");
        score = ((PlayerStats) host.getProperty("playerStats")).score;

        switch (screen) {
        case 0:
            title = GameCanvas.appName;
            items = texts(0, 8);
            break;
        case 1:
            title = text(4);
            lines = page(text(29));
            break;
        case 2:
            title = text(5);
            lines = page(GameCanvas.appName + "|" + text(38) + " "
                    + GameCanvas.version + "|" + text(30));
            break;
        case 3:
            title = text(2);
            items = new String[] {text(12), text(13), text(9)};
            break;
        case 4:
            title = text(25);
            lines = page(text(26) + " " + score);
            break;
        case 5:
            lines = page(text(18));
            items = texts(10, 2);
            break;
        case 6:
            title = text(1);
            items = new String[GameCanvas.cheatEnabled ? LevelState.LEVELS : saveGame.levelIndex];
            for (int i = 0; i < items.length; i++) {
                items[i] = text(23) + " " + (i + 1);
            }
            break;
        case 7:
            title = GameCanvas.appName;
            lines = page(text(28));
            GameUtil.playSound(0, 0, true);
            break;
        case 8:
            lines = page(text(32));
            break;
        case 9:
            lines = page(text(33));
            break;
        case 10:
            image = GameUtil.loadImage(SPLASH_IMAGE);
            lines = page(GameCanvas.appName);
            shownAt = GameUtil.getTime();
            break;
        case 12:
            title = text(3);
            lines = new String[savePrefs.highscores.length];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = (i == savePrefs.selectedIndex ? "> " : "") + (i + 1) + ". "
                        + savePrefs.highscores[i].name + " " + savePrefs.highscores[i].score;
            }
            break;
        case 13:
            title = text(27);
            name = "AAA".toCharArray();
            lines = page(nameLine());
            break;
        case 14:
            title = text(20);
            items = texts(21, 2);
            break;
        case 15:
            title = text(6);
            lines = page(text(31));
            break;
        case 16:
            lines = page(text(19));
            items = texts(10, 2);
            break;
        case 17:
            title = text(12);
            items = texts(36, 2);
            break;
        case 18:
            title = text(13);
            items = texts(14, 4);
            break;
        case 19:
            lines = page(text(34));
            items = texts(10, 2);
            break;
        }
        GameUtil.showStatus(items != null || name != null ? text(8) : null);
        GameUtil.showNotice(backCommand() != null ? text(9) : null);
    }

    private static String text(int id) {
        return Localization.getInstance().getString(id);
    }

    private static String[] texts(int first, int count) {
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = text(first + i);
        }
        return result;
    }

    // a text with its lines split at '|'
    private static String[] page(String text) {
        return Localization.split(text, '|');
    }

    // the letters of the name, the one at the cursor in brackets
    private String nameLine() {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < name.length; i++) {
            line.append(i == cursor ? " [" : "  ").append(name[i]).append(i == cursor ? "]" : " ");
        }
        return line.toString();
    }

    // true when the language and sound screens were opened from the options
    private boolean fromOptions() {
        return ((Boolean) host.getProperty("OPTIONSPENDING")).booleanValue();
    }

    /**
     * @return the command that 7 leads to, null where there is none
     */
    private String backCommand() {
        switch (screen) {
        case 0:
        case 4:
        case 7:
        case 8:
        case 9:
        case 10:
        case 13:
            return null;
        case 17:
        case 18:
            return fromOptions() ? "gs_Options" : null;
        default:
            return "gs_Menu";
        }
    }

    public boolean keyPressed(int keyCode) {
        int action = GameCanvas.mapAction(keyCode);
        boolean choose = action == Canvas.FIRE || keyCode == 5;
        String back = backCommand();
        if (name != null) {
            enterName(action, choose);
        } else if (items != null) {
            if (action == Canvas.UP) {
                selected = (selected + items.length - 1) % items.length;
            } else if (action == Canvas.DOWN) {
                selected = (selected + 1) % items.length;
            } else if (choose) {
                choose();
            } else if (keyCode == 7 && back != null) {
                host.changeState(back);
            }
        } else if (back == null) {
            next();
        } else if (choose || keyCode == 7) {
            host.changeState(back);
        }
        return true;
    }

    /**
     * Up and down change the letter at the cursor, wrapping from Z to A
     * and back; left and right move the cursor. Choosing enters the name
     * and the score into the highscore table.
     */
    private void enterName(int action, boolean choose) {
        if (action == Canvas.UP) {
            name[cursor] = (char) ('A' + (name[cursor] - 'A' + 1) % 26);
        } else if (action == Canvas.DOWN) {
            name[cursor] = (char) ('A' + (name[cursor] - 'A' + 25) % 26);
        } else if (action == Canvas.LEFT) {
            cursor = (cursor + name.length - 1) % name.length;
        } else if (action == Canvas.RIGHT) {
            cursor = (cursor + 1) % name.length;
        } else if (choose) {
            savePrefs.insert(new String(name), score);
            host.changeState("gs_Highscores");
            return;
        }
        lines = page(nameLine());
    }

    // the item chosen on a list
    private void choose() {
        switch (screen) {
        case 0:
            host.changeState(MENU_COMMANDS[selected]);
            break;
        case 3:
            host.changeState(OPTIONS_COMMANDS[selected]);
            break;
        case 5:
            if (selected == 0) {
                saveGame.reset();
                host.changeState("gs_SelectCharacter");
            } else {
                host.changeState("gs_Menu");
            }
            break;
        case 6:
            saveGame.levelIndex = selected + 1;
            saveGame.stageIndex = 1;
            ((GameSwitcher) host).justWarped = true;
            host.changeState("level");
            break;
        case 14:
            ((GameSwitcher) host).avatar = new Avatar(selected);
            host.changeState("gs_Prologue");
            break;
        case 16:
        case 19:
            if (selected == 0) {
                host.quit();
            } else {
                host.changeState("gs_Menu");
            }
            break;
        case 17:
            Localization.load("/lang", null, selected);
            GameCanvas.langIndex = selected;
            host.changeState(fromOptions() ? "gs_Options" : "gs_Sound");
            break;
        case 18:
            GameUtil.setSoundMode(SOUND_MODES[selected]);
            host.changeState(fromOptions() ? "gs_Options" : "gs_Splash");
            break;
        }
    }

    // a page without a way back goes on
    private void next() {
        if (screen == 10) {
            host.changeState("gs_Intro");
        } else if (screen == 7) {
            host.changeState("gs_Menu");
        } else if (screen == 8) {
            host.changeState("level");
        } else if (savePrefs.rankOf(score) < savePrefs.highscores.length) {
            host.changeState("gs_InputName");
        } else {
            host.changeState(screen == 4 ? "gs_Highscores" : "gs_Credits");
        }
    }

    public boolean keyReleased(int keyCode) {
        return false;
    }

    /**
     * Ends the splash after its time
     */
    public void update() {
        if (screen == 10 && GameUtil.getTime() - shownAt >= SPLASH_TIME) {
            host.changeState("gs_Intro");
        }
    }

    public void paint(Graphics g) {
        int width = GameUtil.getCanvasWidth();
        int rowHeight = font.getHeight() + 2;
        int y = 8;
        if (image != null) {
            image.draw(g, width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y = 96;
        }
        if (title != null) {
            font.drawString(g, title, width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += rowHeight * 2;
        }
        for (int i = 0; i < lines.length; i++) {
            font.drawString(g, lines[i], width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += rowHeight;
        }
        if (items != null) {
            y += rowHeight / 2;
            for (int i = 0; i < items.length; i++) {
                if (i == selected) {
                    g.setColor(0x804000);
                    g.fillRect(8, y - 2, width - 16, rowHeight);
                }
                font.drawString(g, items[i], width / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += rowHeight;
            }
        }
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
