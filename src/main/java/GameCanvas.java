import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas the game is drawn on
 *
 * It runs the game thread, translates the key events
 * and passes them to the current GameState, and draws
 * the soft key labels at the bottom of the screen.
 *
 * @see GameHost
 * @see GameState
 */
public final class GameCanvas extends FullCanvas implements Runnable, GameHost {

    //  press counts of the keys, indexed like keyCodes
    protected static int[] keyPressCount = null;

    //  an array of booleans indicating that the key is physically no longer pressed
    protected static boolean[] keyUpFlags = null;

    /**
     * A null label is skipped by drawHud.
     */
    String leftText = null;

    String rightText = null;

    //  indicates that start has already been called
    private boolean started = false;

    //  indicates when the game is to be respected as paused
    private boolean paused = false;

    //  indicates when the game is to stop
    protected boolean quitting = false;

    //  a reference to the containing MIDLet
    protected static Contra4 midlet = null;

    //  the game thread
    private Thread gameThread = null;

    //  the current GameState
    protected GameState gameState = null;

    //  the static instance of the GameCanvas
    protected static GameCanvas instance = null;

    //  The version Number
    public static String version = "";

    //  Program Name
    public static String appName = "";

    /**
     * Turned on only when HO-CHEAT is exactly "true". Any other value leaves it unchanged.
     */
    public static boolean cheatEnabled = false;

    //	currently selected language
    public static int langIndex = 0;

    protected GameFont font = null;

    /**
     * When false, drawHud draws a centred localized text instead of the soft key labels, and key
     * index 6 is no longer sent as 7.
     */
    public static boolean labelsVisible = true;

    /**
     * When set, keyPressed passes key index 6 through even while labels are visible.
     */
    public static boolean remapKeys = false;

    /**
     * Makes hideNotify return early. run clears it at the end of each frame, so it covers at most
     * the rest of the current frame.
     */
    public static boolean ignoreHide = false;

    /**
     * Constructs a new GameCanvas-object and creates
     * the resource manager.
     */
    protected GameCanvas() {
        // The static fields are reset so a new canvas never reuses the resource manager of an
        // earlier one in the same VM.
        resources = null;
        midlet = null;

        instance = this;

        if (resources == null) {
            try {
                resources = new GameUtil(this, "/metainfo.bin");
            } catch (IOException e) {
                // On failure resources stays null and the start continues.
                System.out.println("cannot initiate resource manager.");
            }
        }
    }

    /**
     * Starts the Canvas: reads the application properties,
     * starts the game thread, loads the font and the language
     * and switches to the first state.
     *
     * @param cd The containing Midlet
     */
    protected final void start(Contra4 cd) {
        // Repeated calls are ignored, so the thread and the first state are created only once.
        if (started) {
            return;
        }

        GameUtil.pauseAndRefresh();

        midlet = cd;

        try {
            String demoProperty;
            //Demo
            demoProperty =
                    ((MIDlet) midlet).getAppProperty("HO-Demo");
            if (demoProperty != null
                    && demoProperty.trim().hashCode() == -76328623) {
                GameSwitcher.demoEnabled = false;
            }

            //Version Number
            version =
                    midlet.getAppProperty("MIDlet-Version");

            //Program Name
            appName =
                midlet.getAppProperty("MIDlet-Name").toUpperCase();

            //Cheat
            demoProperty = midlet.getAppProperty("HO-CHEAT");
            if (demoProperty == null) {
                cheatEnabled = false;
            } else {
                if (demoProperty.equals("true")) {
                    System.out.println("cheat");
                    cheatEnabled = true;
                }
            }
        } catch (Exception e) {
            System.out.println("Error with getting version number");
        }

        started = true;

        gameThread = new Thread(this);

        // The key arrays must exist before the thread runs clearKeyCounts and before any key event
        // arrives.
        initKeys();
        gameThread.start();

        // The font is loaded after the thread has started. Until then drawHud draws nothing and
        // getPlayHeight returns the full height.
        font = GameUtil.loadFont(1);

        GameUtil.pauseAndRefresh();
        langIndex = Localization.getInstance().getLanguageIndex();
        // A negative index loads no language file.
        if (langIndex >= 0) {
        	Localization.getInstance();
            Localization.load("/lang", null, langIndex);
        }
        // The first state is set last. Until then the game thread only repaints.
        changeState("Switcher");
    }


    /**
    * Clears the screen, lets the current state paint
    * and draws the soft key labels on top.
    *
    * @param g the graphics context used for drawing
    * @see GameState#paint(Graphics)
    */
    protected final void paint(Graphics g) {
    	try {
            // The first clip covers the real screen so that it is fully blackened. The second
            // limits drawing to the fixed 176x208 area.
            g.setClip(0, 0, super.getWidth(), super.getHeight());
            g.setColor(0x000000);
            g.fillRect(0, 0, super.getWidth(), super.getHeight());
            g.setClip(0, 0, getWidth(), getHeight());

            if (gameState != null) {
                gameState.paint(g);
            }

            drawHud(g);

    	} catch(Throwable t) {
    		t.printStackTrace();
    	}
    }

    /**
     * Sets the text for the right soft key
     *
     * If the text is set to <tt>null</tt> nothing is drawn
     *
     * @param text the label to be set for the right soft key
     */
    public final void setRightText(String text) {
        rightText = text;
    }

    /**
     * Sets the text for the left soft key
     *
     * If the text is set to <tt>null</tt> nothing is drawn
     *
     * @param text the label to be set for the left soft key
     */
    public final void setLeftText(String text) {
        leftText = text;
    }

    /**
     * Draws the softkeys at the bottom of the screen
     *
     * The area of the labels is cleared first. If one or
     * both texts are set to <tt>null</tt> they are simply
     * skipped. When the labels are hidden a localized text
     * is drawn in the middle of the screen instead.
     *
     * @param g the graphics context used for drawing
     * @see #setLeftText(String)
     * @see #setRightText(String)
     */
    private void drawHud(Graphics g) {
        if (font == null) {
            return;
        }

        g.setColor(0x000000);
        // The strip is font height plus 2 pixels, the same amount getPlayHeight removes. With a
        // 10-pixel font it spans y 196 to 208.
        g.fillRect(0, getHeight() - font.getHeight() -
                2, getWidth(), font.getHeight() + 2);
        if (labelsVisible) {
        	if (leftText != null) {
	            // Labels sit 2 pixels in from the sides and 1 pixel above the bottom edge.
	            font.drawString(g, leftText, 2, getHeight() - 1,
	                Graphics.LEFT | Graphics.BOTTOM);
	        }
	        if (rightText != null) {
	            font.drawString(g, rightText, getWidth() - 2, getHeight() -
	                1, Graphics.RIGHT | Graphics.BOTTOM);
	        }
        } else {
        	font.drawString(g, Localization.getInstance().getString(24),
        			getWidth() / 2, getHeight() / 2, Graphics.BOTTOM |
        			Graphics.HCENTER);
        }
    }

    /**
     * Returns the remaining height of the draw area
     *
     * The part at the bottom where the labels for the
     * soft keys are drawn is removed from the usable height
     *
     * @return the actual height that is available for drawing
     */
    public final int getPlayHeight() {
        if (font == null) {
            return getHeight();
        } else {
            return getHeight() - font.getHeight() - 2;
        }
    }

    /**
     * Main loop of the game thread
     *
     * Updates the current state and repaints the screen
     * until the game quits, then destroys the MIDlet.
     */
    public final void run() {
        try {
            // Short delay before the first frame.
            Thread.sleep(100);
        } catch (Exception e) {
        }

        // Target frame time in milliseconds.
        long drawDelay = 80;
        long sleepTime = 0;
        long startTime = 0;
        long elapsedTime = 0;

        while (!quitting) {
            while (!paused && !quitting) {
                startTime = System.currentTimeMillis();

                try {
                    if (gameState != null) {
                        gameState.update();
                    }
                } catch (Throwable e) {
                	e.printStackTrace();
                }

                // Counts are cleared after update has read them, so a key pressed and released
                // within one frame is still seen once.
                clearKeyCounts();
                repaint();
                serviceRepaints();

                elapsedTime = System.currentTimeMillis() - startTime;

                // 15 ms is kept in reserve. For example, an elapsed time of 20 ms gives 45 ms of
                // sleep, and 70 ms gives -5, raised to 15.
                sleepTime = drawDelay - elapsedTime - 15;

                // Every frame sleeps at least 15 ms, even when update is slow.
                if (sleepTime < 15) {
                    sleepTime = 15;
                }

                if (sleepTime > 15 && sleepTime > 100) {
                    sleepTime = 100;
                }

                try {
                    Thread.sleep(sleepTime);
                } catch (java.lang.Exception e) {
                    System.out.println("DashEngine.run: Error in Thread.sleep: " +
                        e);
                }
                if (ignoreHide) {
                	ignoreHide = false;
                }
            }
            // While paused, the thread polls every 100 ms until it is shown again or quits.
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        destroy();
    }

    /**
     * Is called when the canvas is hidden; pauses the game
     * unless hiding is to be ignored.
     *
     * @see GameState#hide()
     */
    protected final void hideNotify() {
        if (ignoreHide) {
            return;
        }
        if (!paused) {
            // Resetting the keys stops a key held while hidden from staying counted after the
            // canvas is shown again.
            initKeys();
            GameUtil.pauseAllTimers();
            if (gameState != null) {
                gameState.hide();
            }
            paused = true;
        }
        // paused ends up true whether or not it already was.
        paused = true;
    }

    /**
     * Is called when the canvas is shown again; resumes
     * the game if it was paused.
     *
     * @see GameState#show()
     */
    protected final void showNotify() {
        // Only a canvas paused by hideNotify resumes, so a second show does nothing.
        if (paused) {
            initKeys();
            GameUtil.resumeAllTimers();
            if (gameState != null) {
                gameState.show();
            }
            paused = false;
        }
    }

    // returns the index of the key code in keyCodes, -69 if it is not mapped
    private static int indexOfKey(int code) {
    	// The row index is the key index passed to states. The first row containing the code wins,
    	// and -69 marks an unmapped code.
    	for (int i = 0; i < keyCodes.length; i++) {
    		for (int j = 0; j <keyCodes[i].length; j++) {
    			if (code == keyCodes[i][j]) {
    				return i;
    			}
    		}
    	}
    	return -69;
    }

    /**
     * Passes on the pressed event to the current state.
     * The key code is translated into its index; unmapped
     * keys and keys pressed while paused are ignored.
     *
     * @param keycode The number of the code that has been
     *              pressed
     * @see LoadingState#keyPressed(int)
     * @see MenuState#keyPressed(int)
     * @see LevelState#keyPressed(int)
     */
    protected final void keyPressed(int keycode) {
        // Presses while paused are dropped, but releases still pass, so the counts clear on the
        // next frame.
        if (paused) {
            return;
        }

        int index;
        if ((index = indexOfKey(keycode)) == -69) {
        	return;
        }
        // The count keeps growing with repeats until a release has been processed by
        // clearKeyCounts.
        keyPressCount[index]++;
        keyUpFlags[index] = false;
        if (gameState != null) {
        	// States receive 7 for index 6 while labels are visible, but the count is still kept
        	// under 6.
        	if (labelsVisible && !remapKeys && index == 6) {
        		index = 7;
        	}
            gameState.keyPressed(index);
        }
    }

    /**
     * Passes on the released event to the current state.
     * The correct index is translated.
     *
     * @param keycode The number of the code that
     *              has been released
     * @see LoadingState#keyReleased(int)
     * @see MenuState#keyReleased(int)
     * @see LevelState#keyReleased(int)
     */
    protected final void keyReleased(int keycode) {
    	int index;
        if ((index = indexOfKey(keycode)) == -69) {
        	return;
        }
        keyUpFlags[index] = true;
        if (gameState != null) {
            gameState.keyReleased(index);
        }
    }

    /**
     * Resets the press counts of all keys that
     * have been released
     */
    private static void clearKeyCounts() {
        // Relies on initKeys having created both arrays with 22 entries.
        for (int i = 0; i < 22; i++) {
            if (keyUpFlags[i]) {
                keyPressCount[i] = 0;
                keyUpFlags[i] = false;
            }
        }
    }

    /**
     * Creates the key arrays if needed and resets
     * the state of all keys
     */
    private static void initKeys() {
    	if (keyPressCount == null) {
    		keyPressCount = new int[22];
    	}
    	if (keyUpFlags == null) {
    		keyUpFlags = new boolean[22];
    	}
    	for (int i = 0; i < 22; i++) {
    		keyPressCount[i] = 0;
    		keyUpFlags[i] = false;
    	}
    }

    /**
     * Maps the action (if there is some) and translates
     * it into the correct number
     *
     * @param index the number of the action to be mapped
     * @return the mapped action number or 0 if none is found
     */
    public static int mapAction(int index) {
        // Only indices 0 to 4 map to an action. Anything else, including negative values, gives 0.
        switch (index) {
        case 0:
            return UP;

        case 1:
            return DOWN;

        case 2:
            return LEFT;

        case 3:
            return RIGHT;

        case 4:
            return FIRE;

        default:
            return 0;
        }
    }

    /**
     * Sets the quitting flag so the thread in run
     * ends itself and destroys the MIDlet
     */
    protected final void destroy() {
        // The MIDlet is told only once, however often this is called.
        if (!quitting) {
            quitting = true;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Switches to a new state; only the switcher state
     * is known here
     *
     * @param cmd the string identifying the state
     */
    public final void changeState(String cmd) {
        try {
            // Compared by reference, so only the literal "Switcher" starts a state. Other commands
            // are ignored.
            if (cmd == "Switcher") {
                gameState = new GameSwitcher();
                gameState.start(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            quit();
        }
    }

    /**
     * Kicks out of the game
     *
     * @see destroy()
     */
    public final void quit() {
    	destroy();
    }

    /**
     * Obtains a specified property from this
     *
     * At the moment there is no special property implemented
     *
     * @param key Identifier for the property
     * @return always null
     */
    public final Object getProperty(String key) {
        return null;
    }

    /**
     * Gets the height of the canvas
     *
     * @return the hight of the canvas
     */
    public final int getHeight() {
        // The logical screen size is fixed whatever the device reports. paint reads
        // super.getHeight() to clear the real screen.
        return 208;
    }

    /**
     * Gets the width of the canvas
     *
     * @return the width of the canvas
     */
    public final int getWidth() {
        return 176;
    }

    /**
     * 20 rows against key arrays of 22, so indices 20 and 21 are never produced.
     */
    static final int[][] keyCodes = {
    	{-1},
    	{-2},
    	{-3},
    	{-4},
    	{-5},
    	{-6},
    	{-7},
    	{-8},
    	{KEY_NUM2},
    	{KEY_NUM1},
    	{KEY_NUM9},
    	{KEY_NUM3},
		{KEY_NUM5},
    	{KEY_NUM8},
    	{KEY_NUM4},
    	{KEY_NUM6},
    	{KEY_NUM7},
    	{KEY_NUM0},
    	{KEY_STAR},
    	{KEY_POUND}
    };

    protected static GameUtil resources = null;
}
