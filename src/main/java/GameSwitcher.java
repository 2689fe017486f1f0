import javax.microedition.lcdui.Graphics;

/**
 * Provides switching between the game states
 *
 * All screens for in-game menus etc. are managed in this state
 *
 * @see GameState
 * @see MenuState
 * @see GameCanvas
 * @see GameHost
 */
public final class GameSwitcher implements GameState, GameHost {

    /**
     * GameCanvas.start clears this only when the trimmed HO-Demo application property hashes to
     * the expected constant. While it is set, changeState sends any level past the first to the
     * more games quit confirmation.
     */
    public static boolean demoEnabled = true;

    /**
     * Set in the demo version when the player tries to enter
     * a level beyond the first one; the more games quit
     * confirmation is shown instead of the level
     *
     * @see MenuState
     * @see GameCanvas
     */
    public static boolean showMoreGamesQuit = false;

    public SaveGame saveGame;

    public SavePrefs savePrefs;

    public boolean justWarped;

    //Which Avatar the player uses
    public Avatar avatar;

    /**
     * Set by the constructor and again on every switch to "gs_Options". getProperty hands it out
     * under the key "OPTIONSPENDING".
     */
    public boolean optionsPending;


    public byte stateFlag;

    /**
     * Written by hide only while startTime is still -1. show reads it together with soundArg to
     * decide whether to start the timer.
     */
    protected boolean soundLooping = false;
    protected int soundArg = -1;


    /**
     * Is the timer already started?
     */
    public static boolean timerStarted = false;

    /**
     * Time at which the timer was started
     */
    public static long startTime = -1;

    /**
     * Reference to the host that started this state
     *
     * @see GameHost
     */
    GameHost host;

    /**
     * Reference to the actual state
     *
     * It is substituted while the game runs
     *
     * @see GameState
     */
    GameState gameState = null;



    /**
     * Creates the save game and the preferences and fills
     * the highscore table with default entries
     *
     * @see SavePrefs
     */
    public GameSwitcher() {
        savePrefs = new SavePrefs();

        saveGame = new SaveGame();

        savePrefs.selectedIndex = -1;
        savePrefs.entryCount = 0;

        // Assumes highscores has at least 10 entries and that each one already exists, since their
        // fields are written directly.
        for (int i = 0; i < 10; i++) {
            savePrefs.highscores[i].name = "KDE";
            savePrefs.highscores[i].score = 0;
        }

        justWarped = false;
        optionsPending = true;
        stateFlag = 0;
    }

    /**
     * Calls the paint method of the current state,
     * clears the screen if there is none
     *
     * @param g Graphics object used for painting
     * @see LoadingState#paint(Graphics)
     * @see MenuState#paint(Graphics)
     * @see LevelState#paint(Graphics)
     */
    public final void paint(Graphics g) {
        // With no state, for example during a switch or after an unknown command, the whole canvas
        // is cleared to black.
        if (gameState != null) {
            gameState.paint(g);
        } else {
            int width = GameUtil.getCanvasWidth();
            int height = GameUtil.getCanvasHeight();

            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
        }
    }

    /**
     * Passes the event to the current state
     *
     * @param keyCode The number of the code that has been
     *                pressed
     * @return always true
     * @see LoadingState#keyPressed(int)
     * @see MenuState#keyPressed(int)
     * @see LevelState#keyPressed(int)
     */
    public final boolean keyPressed(int keyCode) {
        if (gameState != null) {
            gameState.keyPressed(keyCode);
            return true;
        }

        return true;
    }

    /**
     * Passes the event to the current state
     *
     * @param keyCode The number of the code that
     *                has been released
     * @return always true
     * @see LoadingState#keyReleased(int)
     * @see MenuState#keyReleased(int)
     * @see LevelState#keyReleased(int)
     */
    public final boolean keyReleased(int keyCode) {
        if (gameState != null) {
            gameState.keyReleased(keyCode);
            return true;
        }

        return true;
    }

    /**
     * Passes the event to the current state
     *
     * @see LoadingState#update()
     * @see MenuState#update()
     * @see LevelState#update()
     */
    public final void update() {
        if (gameState != null) {
            gameState.update();
        }
    }

    /**
     * Passes the event to the current state
     *
     * @see LoadingState#hide()
     * @see MenuState#hide()
     * @see LevelState#hide()
     */
    public final void hide() {
        // Sound state is only sampled before the timer has ever been started.
        if (startTime == -1) {
            soundLooping = GameUtil.isLooping();

            if (!soundLooping) {
                soundArg = GameUtil.getSoundArg();
            }
        }

        if (gameState != null) {
            gameState.hide();
        }
    }

    /**
     * Passes the event to the current state
     *
     * @see LoadingState#show()
     * @see MenuState#show()
     * @see LevelState#show()
     */
    public final void show() {
        // The timer starts only when GameUtil reported no looping and no sound argument was read.
        if (!soundLooping && soundArg == -1) {
            timerStarted = true;
            startTime = System.currentTimeMillis();
        }

        if (gameState != null) {
            gameState.show();
        }
    }

    /**
     * Starts this state with the loading state
     *
     * @param host A reference to the controlling host
     * @see LoadingState
     */
    public final void start(GameHost host) {
        this.host = host;
        // Every run begins with the loading state. Any previous state is replaced without being
        // disposed.
        gameState = new LoadingState(this);
    }

    /**
     * Disposes the current state and creates the state
     * denoted by the command
     *
     * @param cmd the string denoting the next state
     * @see GameState#dispose()
     */
    public final void changeState(String cmd) {
        // The old state is disposed before the new one is built, so both never hold resources at
        // once. Until the assignment below, events are dropped and paint clears the screen.
        if (gameState != null) {
            gameState.dispose();
            gameState = null;
        }

        try {
            // Commands are compared by reference, so callers must pass the same string literals
            // used here. An equal string built at runtime matches nothing.
            if (demoEnabled && cmd == "level") {
                // Indices above 1 count as beyond the first level. For example, level 1 stage 2 is
                // redirected as well.
                if (saveGame.levelIndex > 1 || saveGame.stageIndex > 1) {
                    showMoreGamesQuit = true;
                    GameCanvas.labelsVisible = true;
                    // Reassigning cmd sends control past the level branch to the
                    // "gs_MoreGamesQuitConfirm" branch below.
                    cmd = "gs_MoreGamesQuitConfirm";
                }
            }

            if (cmd == "level") {
                // Hiding the labels makes drawHud show its centred text. The forced repaint puts
                // that frame on screen before the slow level construction starts.
                GameCanvas.labelsVisible = false;
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();

                GameUtil.collectGarbage();

                boolean success = false;
                int numTries = 0;
                // Up to 3 attempts. Catching Throwable also catches OutOfMemoryError. After the
                // third failure quit runs and the loop ends because numTries is 3.
                while (!success && numTries < 3) {
                    try {
                        numTries++;
                        gameState = new LevelState(this,
                                saveGame.levelIndex, saveGame.stageIndex);
                        success = true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (numTries == 3) {
                            quit();
                            continue;
                        }
                        // free memory before the next try
                        for (int i = 0; i < 3; i++) {
                            GameUtil.collectGarbage();
                        }
                    }
                }
            } else if (cmd == "gs_Intro") {
                // The second argument selects the MenuState screen. A command matching no branch
                // leaves gameState null.
                gameState = new MenuState(this, 7, 0);
            } else if (cmd == "gs_LangSelect") {
                gameState = new MenuState(this, 17, 0);
            } else if (cmd == "gs_NewGame") {
                gameState = new MenuState(this, 5, 0);
            } else if (cmd == "gs_LevelSelect") {
                gameState = new MenuState(this, 6, 0);
            } else if (cmd == "gs_InputName") {
                gameState = new MenuState(this, 13, 0);
            } else if (cmd == "gs_SelectCharacter") {
                gameState = new MenuState(this, 14, 0);
            } else if (cmd == "gs_Menu") {
                gameState = new MenuState(this, 0, 0);
            } else if (cmd == "gs_Help") {
                gameState = new MenuState(this, 1, 0);
            } else if (cmd == "gs_About") {
                gameState = new MenuState(this, 2, 0);
            } else if (cmd == "gs_Credits") {
                gameState = new MenuState(this, 15, 0);
            } else if (cmd == "gs_Options") {
                optionsPending = true;
                gameState = new MenuState(this, 3, 0);
            } else if (cmd == "gs_Death") {
                gameState = new MenuState(this, 4, 0);
            } else if (cmd == "gs_Prologue") {
                gameState = new MenuState(this, 8, 0);
            } else if (cmd == "gs_Sound") {
                gameState = new MenuState(this, 18, 0);
            } else if (cmd == "gs_Epilogue") {
                gameState = new MenuState(this, 9, 0);
            } else if (cmd == "gs_Splash") {
                gameState = new MenuState(this, 10, 0);
            } else if (cmd == "gs_Highscores") {
                gameState = new MenuState(this, 12, 0);
            } else if (cmd == "gs_QuitConfirm") {
                gameState = new MenuState(this, 16, 0);
            } else if (cmd == "gs_MoreGamesQuitConfirm") {
                gameState = new MenuState(this, 19, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            quit();
        }
    }

    /**
     * Sends a quit request to the host
     *
     * Also clears the game state
     *
     * @see GameHost#quit()
     */
    public final void quit() {
        GameUtil.resumeTimer(1);

        if (gameState != null) {
            gameState.dispose();
            gameState = null;
        }

        // host is set only by start, so start must have run before quit.
        host.quit();
    }

    /**
     * Obtains the specified property from this class
     *
     * @param key Identifier for the property
     * @return the specified property, null if unknown
     */
    public final Object getProperty(String key) {
        // Keys are compared by reference like the commands in changeState. Boolean properties are
        // wrapped freshly on each call.
        if (key == "SaveGame") {
            return saveGame;
        } else if (key == "SavePrefs") {
            return savePrefs;
        } else if (key == "JUSTWARPED") {
            return new Boolean(justWarped);
        } else if (key == "playerStats") {
            return saveGame.playerStats;
        } else if (key == "AVATAR") {
            return avatar;
        } else if (key == "OPTIONSPENDING") {
            return new Boolean(optionsPending);
        } else {
            return null;
        }
    }

    /**
     * Does nothing
     */
    public final void dispose() {
    }

    /**
     * Gives some information about this object
     *
     * @return a description containing the current state
     */
    public final String toString() {
        return new StringBuffer().append("(switcher, m_gameState ")
                .append(this.gameState).append(")").toString();
    }
}
