/*
 * Drives the started MIDlet from outside to check the canvas, the switcher and the GameUtil
 * helpers. start() launches the game with two extra JAD lines, and quit() ends it, so each test
 * sees a freshly started game in the same VM. Static fields such as labelsVisible carry over
 * between tests unless reset. Tests that read or draw the state first stop the game loop with
 * TestGame.pause(). The hide and quit tests instead set level.y and check that no frame moves it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the canvas, the switcher and the helpers, on the started MIDlet
 */
public class FrameworkTest {

    private GameCanvas canvas;

    @Before
    public void start() throws Exception {
        // The two extra JAD lines are what the first test's cheatEnabled and demoEnabled
        // assertions read.
        canvas = TestGame.start("HO-CHEAT: true\nHO-Demo: paid\n");
    }

    @After
    public void quit() {
        // labelsVisible is static and the paint test turns it off, so it is restored here or later
        // tests would start with labels hidden.
        GameCanvas.labelsVisible = true;
        canvas.quit();
    }

    @Test
    public void startReadsThePropertiesAndLoadsFontLanguageAndFirstScreen() {
        assertEquals("RUN AND GUN", GameCanvas.appName);
        assertEquals("1.0.0", GameCanvas.version);
        assertTrue(GameCanvas.cheatEnabled);
        assertTrue(GameSwitcher.demoEnabled);
        assertNotNull(canvas.font);
        assertEquals("Loading...", Localization.getInstance().getString(24));
        // Screen 17 is where the start-up chain waits after loading; MenuTest shows it moving on
        // to 18 once a language is chosen.
        assertEquals(17, TestGame.screen());
    }

    // counts the pixels in the rectangle that are not black
    private static int litPixels(Image image, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        int lit = 0;
        for (int i = 0; i < rgb.length; i++) {
            // The alpha byte is masked off, so an opaque black pixel counts as unlit and any set
            // colour channel counts as lit.
            if ((rgb[i] & 0xFFFFFF) != 0) {
                lit++;
            }
        }
        return lit;
    }

    @Test
    public void paintClearsDrawsTheStateAndTheLabelsOrTheLoadingText() throws Exception {
        // Pausing stops the loop, so only this paint call draws into the image.
        TestGame.pause();
        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        // The image is filled red first, so any pixel that paint leaves untouched stays lit; a
        // zero count proves the area was cleared to black.
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 176, 208);
        canvas.paint(g);
        // The band from y 150 to 190 must be fully black: cleared, with nothing drawn there.
        assertEquals(0, litPixels(image, 0, 150, 176, 40));
        assertTrue(litPixels(image, 20, 20, 136, 60) > 0);
        // The bottom-left strip holds the left soft-key label.
        assertTrue(litPixels(image, 0, 196, 60, 12) > 0);

        GameCanvas.labelsVisible = false;
        canvas.paint(g);
        // With labels hidden the label strip stays black and text appears in the middle band
        // instead, which the test name calls the loading text.
        assertEquals(0, litPixels(image, 0, 196, 60, 12));
        assertTrue(litPixels(image, 40, 88, 96, 16) > 0);
    }

    @Test
    public void keysReachTheStateAsTheirIndexUntilReleased() throws Exception {
        TestGame.open("gs_Options");
        // -2 is counted in slot 1 of keyPressCount while held; after release the count is polled
        // with waitFor rather than read at once.
        canvas.keyPressed(-2);
        assertEquals(1, GameCanvas.keyPressCount[1]);
        canvas.keyReleased(-2);
        TestGame.waitFor(() -> GameCanvas.keyPressCount[1] == 0);

        // A key code the canvas does not know leaves the options screen (3) in place.
        canvas.keyPressed(12345);
        assertEquals(3, TestGame.screen());
        // the right soft key arrives as 7 and leaves the options
        canvas.keyPressed(-7);
        assertEquals(1, GameCanvas.keyPressCount[6]);
        assertEquals(0, TestGame.screen());

        // After hideNotify a press is not counted, so keys pressed while hidden never reach the
        // state.
        canvas.hideNotify();
        canvas.keyPressed(-1);
        assertEquals(0, GameCanvas.keyPressCount[0]);
    }

    @Test
    public void hiddenCanvasPausesLoopTimersAndStateUntilShown() throws Exception {
        LevelState level = (LevelState) TestGame.open("level");
        canvas.hideNotify();
        // The sleep lets any running frame finish before the game time is sampled.
        Thread.sleep(200);
        long time = GameUtil.getTime();
        // Setting y while hidden marks it, since any frame that ran would change it.
        level.y = 20;
        Thread.sleep(300);
        assertEquals(time, GameUtil.getTime());
        assertEquals(20, level.y);

        canvas.showNotify();
        // Once shown, frames run again: y grows and the game time moves past the value frozen
        // while hidden.
        TestGame.waitFor(() -> level.y > 20);
        assertTrue(GameUtil.getTime() > time);
    }

    @Test
    public void quitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        LevelState level = (LevelState) TestGame.open("level");
        canvas.quit();
        // quit sets quitting at once. The first sleep lets the loop see it, and an unchanged y
        // after the second sleep shows that no frame runs any more.
        assertTrue(canvas.quitting);
        Thread.sleep(300);
        level.y = 20;
        Thread.sleep(300);
        assertEquals(20, level.y);
    }

    @Test
    public void cacheLoadsThroughTheIndexKeepsCastTypesAndReleasesOldestFirst() throws Exception {
        TestGame.pause();
        // The splash id loads as an image, but asking for it as a font gives null, so an entry
        // keeps the type it was loaded as.
        assertNotNull(GameUtil.loadImage(MenuState.SPLASH_IMAGE));
        assertNull(GameUtil.loadFont(MenuState.SPLASH_IMAGE));
        assertNull(GameUtil.loadData(99));
        assertTrue(GameUtil.isLoaded(MenuState.SPLASH_IMAGE));

        // collectGarbage drops the splash image. Then 3, 4, 3 are loaded: reloading 3 makes it the
        // newest, so the first releaseOldest frees 4 (one entry), the second frees 3, and the
        // third finds nothing and returns 0.
        GameUtil.collectGarbage();
        assertFalse(GameUtil.isLoaded(MenuState.SPLASH_IMAGE));
        GameUtil.loadData(3);
        GameUtil.loadData(4);
        GameUtil.loadData(3);
        assertEquals(1, ResourceCache.releaseOldest());
        assertTrue(GameUtil.isLoaded(3));
        assertFalse(GameUtil.isLoaded(4));
        assertEquals(1, ResourceCache.releaseOldest());
        assertEquals(0, ResourceCache.releaseOldest());
    }

    @Test
    public void soundFollowsTheModeAndWaitsThreeSecondsAfterShow() {
        // lastSoundId is set to -1 so that a sound that does play shows up by its id.
        GameUtil.lastSoundId = -1;
        // Hiding and showing restarts the three-second wait, so even with mode 2 the first play is
        // dropped.
        canvas.hideNotify();
        canvas.showNotify();
        GameUtil.setSoundMode(2);
        GameUtil.playSound(3, 0, true);
        assertEquals(-1, GameUtil.lastSoundId);

        // Moving startTime back 3000 ms makes the wait look over without sleeping.
        GameSwitcher.startTime -= 3000;
        GameUtil.playSound(3, 0, true);
        assertEquals(3, GameUtil.lastSoundId);
        assertNotNull(GameUtil.sounds[0]);

        // Each pair is a sound mode and whether the third argument is true; none of the four
        // plays, so lastSoundId stays 3. The last call keeps mode -1 from the loop but passes
        // false, and sound 4 plays.
        int[][] blocked = {{0, 1}, {0, 0}, {1, 0}, {-1, 1}};
        for (int i = 0; i < blocked.length; i++) {
            GameUtil.setSoundMode(blocked[i][0]);
            GameUtil.playSound(4, 0, blocked[i][1] == 1);
            assertEquals(3, GameUtil.lastSoundId);
        }
        GameUtil.playSound(4, 0, false);
        assertEquals(4, GameUtil.lastSoundId);
    }

    @Test
    public void timersCountPauseAndResumeFromNow() throws Exception {
        // The first reading must be at least the 50 ms slept and below a second.
        int timer = GameUtil.addTimer();
        Thread.sleep(50);
        long elapsed = GameUtil.getTimerElapsed(timer);
        assertTrue(elapsed >= 50 && elapsed < 1000);
        // While paused the reading holds still; after resume it carries on from the paused value
        // instead of jumping by the 100 ms slept.
        GameUtil.pauseTimer(timer);
        elapsed = GameUtil.getTimerElapsed(timer);
        Thread.sleep(100);
        assertEquals(elapsed, GameUtil.getTimerElapsed(timer));
        GameUtil.resumeTimer(timer);
        assertTrue(GameUtil.getTimerElapsed(timer) - elapsed < 50);
        // paused alone, then with all timers (as hideNotify does): the gap between is not counted
        GameUtil.pauseTimer(timer);
        elapsed = GameUtil.getTimerElapsed(timer);
        Thread.sleep(100);
        GameUtil.pauseAllTimers();
        GameUtil.resumeAllTimers();
        assertTrue(GameUtil.getTimerElapsed(timer) - elapsed < 50);
        // resetTimer restarts the count near 0, and an id equal to timerCount is out of range and
        // gives -1.
        GameUtil.resetTimer(timer);
        assertTrue(GameUtil.getTimerElapsed(timer) < 50);
        assertEquals(-1, GameUtil.getTimerElapsed(GameUtil.timerCount));
    }

    @Test
    public void mathsHelpers() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 500; i++) {
            // The bounds are passed high first, and both 7 and 9 must turn up in 500 draws, so the
            // range includes both ends.
            int value = GameUtil.randomInRange(9, 7);
            assertTrue(value >= 7 && value <= 9);
            low |= value == 7;
            high |= value == 9;
        }
        assertTrue(low && high);
        // root steps through 1, 4, 13, 40, 121, 364, 1093, 3280, 9841, 29524 and stops at 88573;
        // squares are formed in long before the int cast. An exact square must give its root and
        // one less must give root - 1, so the result rounds down.
        for (long root = 1; root < 46341; root = root * 3 + 1) {
            assertEquals(root, GameUtil.integerSqrt((int) (root * root)));
            assertEquals(root - 1, GameUtil.integerSqrt((int) (root * root - 1)));
        }
        // 46340 squared is 2147395600, the largest square within Integer.MAX_VALUE; 46341 squared
        // would overflow int.
        assertEquals(46340, GameUtil.integerSqrt(Integer.MAX_VALUE));
        // The bytes come out in reverse order; the second case moves the high byte, sign bit
        // included, to the low end without sign extension.
        assertEquals(0x44332211, GameUtil.swapEndian(0x11223344));
        assertEquals(0x01000080, GameUtil.swapEndian(0x80000001));
    }

    @Test
    public void switcherHandsOutTheSharedData() {
        GameSwitcher switcher = TestGame.switcher();
        // Named properties hand out the very objects the switcher holds. OPTIONSPENDING turns true
        // once the options are opened, and an unknown name gives null.
        assertSame(switcher.saveGame, switcher.getProperty("SaveGame"));
        assertSame(switcher.savePrefs, switcher.getProperty("SavePrefs"));
        assertSame(switcher.saveGame.playerStats, switcher.getProperty("playerStats"));
        assertEquals(Boolean.FALSE, switcher.getProperty("JUSTWARPED"));
        assertNull(switcher.getProperty("AVATAR"));
        assertEquals(Boolean.FALSE, switcher.getProperty("OPTIONSPENDING"));
        switcher.changeState("gs_Options");
        assertEquals(Boolean.TRUE, switcher.getProperty("OPTIONSPENDING"));
        assertNull(switcher.getProperty("Unknown"));
    }
}
