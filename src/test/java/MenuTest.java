/*
 * Walks the menu screens by pressing key indices on the switcher with the loop paused, reading
 * MenuState.screen after each press. The tests cover the start-up chain, the main menu, the
 * options, a new game, level select, game over with name entry and the high score table, the
 * epilogue and the quit confirmations. Save data, stats and the cheat flag are set on the switcher
 * first to choose which way a screen branches.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The screens' flow, driven by key indices on the real states with the
 * game loop paused: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft key,
 * 7 back
 */
public class MenuTest {

    private GameCanvas canvas;

    private GameSwitcher switcher;

    @Before
    public void start() throws Exception {
        canvas = TestGame.start("");
        TestGame.pause();
        switcher = TestGame.switcher();
        // timerStarted is static, so it is cleared before each test.
        GameSwitcher.timerStarted = false;
    }

    @After
    public void quit() {
        GameCanvas.cheatEnabled = false;
        // Two tests switch to language 1; reloading /lang with index 0 gives later tests the first
        // language again.
        Localization.load("/lang", null, 0);
        canvas.quit();
    }

    @Test
    public void startupChainGoesFromLanguagesThroughSoundAndSplashToTheMenu() {
        // Back does nothing on the first screen (17).
        TestGame.press(7);
        assertEquals(17, TestGame.screen());
        // Down then fire picks the second language: strings switch at once and the chain moves to
        // 18. Down then the left soft key picks sound mode 1 and moves to 10.
        TestGame.press(1, 4);
        assertEquals("Neues Spiel", Localization.getInstance().getString(0));
        assertEquals(18, TestGame.screen());
        TestGame.press(1, 5);
        assertEquals(1, GameUtil.getSoundMode());
        assertEquals(10, TestGame.screen());
        GameUtil.lastSoundId = -1;
        // Index 12 moves on to 7 and plays sound 0; index 9 then reaches the menu, already in the
        // chosen language.
        TestGame.press(12);
        assertEquals(7, TestGame.screen());
        assertEquals(0, GameUtil.lastSoundId);
        TestGame.press(9);
        assertEquals(0, TestGame.screen());
        assertEquals("Neues Spiel", ((MenuState) TestGame.state()).items[0]);
    }

    @Test
    public void menuItemsOpenTheirScreensAndTextPagesGoBack() {
        int[] screens = {5, 6, 3, 12, 1, 2, 15, 16};
        // For item k the menu is reopened and down is pressed k times, so each item is reached
        // from the top; screens lists where fire leads from each item.
        for (int item = 0; item < screens.length; item++) {
            TestGame.open("gs_Menu");
            for (int i = 0; i < item; i++) {
                TestGame.press(1);
            }
            TestGame.press(4);
            assertEquals(screens[item], TestGame.screen());
        }
        MenuState about = (MenuState) TestGame.open("gs_About");
        // The about page shows appName and version from the JAD.
        assertEquals("RUN AND GUN", about.lines[0]);
        assertEquals("Version 1.0.0", about.lines[1]);
        TestGame.press(7);
        assertEquals(0, TestGame.screen());
        TestGame.open("gs_Help");
        // Fire on the help page also returns to the menu.
        TestGame.press(4);
        assertEquals(0, TestGame.screen());
    }

    @Test
    public void languageAndSoundFromTheOptionsReturnThere() {
        TestGame.open("gs_Options");
        // Fire on the first option, then down and fire, picks language 1 and comes back to the
        // options (3).
        TestGame.press(4, 1, 4);
        assertEquals(3, TestGame.screen());
        assertEquals(1, Localization.getInstance().getLanguageIndex());
        // Second option: fire, up and fire set sound mode 0.
        TestGame.press(1, 4, 0, 4);
        assertEquals(3, TestGame.screen());
        assertEquals(0, GameUtil.getSoundMode());
        // Back from the third option's screen returns to the options, and back from there reaches
        // the menu.
        TestGame.press(1, 4, 7);
        assertEquals(3, TestGame.screen());
        TestGame.press(7);
        assertEquals(0, TestGame.screen());
    }

    @Test
    public void newGameResetsTheSaveGameAndLeadsThroughCharacterAndPrologue() {
        SaveGame saveGame = switcher.saveGame;
        saveGame.levelIndex = 2;
        saveGame.playerStats.score = 500;
        TestGame.open("gs_NewGame");
        // The second answer returns to the menu and leaves the save as it was, at level 2.
        TestGame.press(1, 4);
        assertEquals(0, TestGame.screen());
        assertEquals(2, saveGame.levelIndex);

        TestGame.open("gs_NewGame");
        // Fire on the first answer resets the save to level 1, stage 1, score 0 and three lives,
        // then opens the character choice (14).
        TestGame.press(4);
        assertEquals(1, saveGame.levelIndex);
        assertEquals(1, saveGame.stageIndex);
        assertEquals(0, saveGame.playerStats.score);
        assertEquals(3, saveGame.playerStats.lives);
        assertEquals(14, TestGame.screen());
        // The second character sets AVATAR index 1 and leads to 8, where fire starts the level.
        TestGame.press(1, 4);
        assertEquals(1, ((Avatar) switcher.getProperty("AVATAR")).index);
        assertEquals(8, TestGame.screen());
        TestGame.press(4);
        assertTrue(TestGame.state() instanceof LevelState);
    }

    @Test
    public void levelSelectListsLevelsReachedAndWarpsThroughTheDemoCheck() {
        // Without cheats only levels reached are listed, one here; warping there refills lives to
        // 3 and leaves justWarped unset.
        switcher.saveGame.playerStats.lives = 0;
        assertEquals(1, ((MenuState) TestGame.open("gs_LevelSelect")).items.length);
        TestGame.press(4);
        assertTrue(TestGame.state() instanceof LevelState);
        assertEquals(3, switcher.saveGame.playerStats.lives);
        assertFalse(switcher.justWarped);

        // With cheats every level is listed; picking the second warps to level 2 stage 1, sets
        // justWarped and, in the demo, ends on screen 19.
        GameCanvas.cheatEnabled = true;
        assertEquals(LevelState.LEVELS, ((MenuState) TestGame.open("gs_LevelSelect")).items.length);
        TestGame.press(1, 4);
        assertEquals(2, switcher.saveGame.levelIndex);
        assertEquals(1, switcher.saveGame.stageIndex);
        assertTrue(switcher.justWarped);
        assertEquals(19, TestGame.screen());
    }

    @Test
    public void gameOverEntersTheNameAtItsRankAndShowsTheTable() {
        SavePrefs.Highscore[] table = switcher.savePrefs.highscores;
        for (int i = 0; i < table.length; i++) {
            // Scores run 1000, 900 down to 100. 850 ranks 2 because 1000 and 900 are at least 850;
            // the last entry object is reused at rank 2, 800 moves to 3 and 100 drops out, leaving
            // 200 last.
            table[i].score = 1000 - 100 * i;
        }
        SavePrefs.Highscore last = table[9];
        switcher.saveGame.playerStats.score = 850;
        MenuState death = (MenuState) TestGame.open("gs_Death");
        assertEquals("Score 850", death.lines[0]);
        TestGame.press(4);
        assertEquals(13, TestGame.screen());
        // up from A, then down from A wraps to Z, then up from Z wraps to A
        TestGame.press(0, 3, 1, 3, 1, 0, 4);
        assertEquals(12, TestGame.screen());
        assertSame(last, table[2]);
        assertEquals("BZA", table[2].name);
        assertEquals(850, table[2].score);
        assertEquals(800, table[3].score);
        assertEquals(200, table[9].score);
        assertEquals(2, switcher.savePrefs.selectedIndex);
        // The line for the selected entry is marked with > and numbers ranks from 1.
        assertEquals("> 3. BZA 850", ((MenuState) TestGame.state()).lines[2]);

        // A score of 0 ranks 10, past the end, against a table whose lowest is 200, so fire skips
        // name entry and shows the table.
        switcher.saveGame.playerStats.score = 0;
        TestGame.open("gs_Death");
        TestGame.press(4);
        assertEquals(12, TestGame.screen());
        TestGame.press(7);
        assertEquals(0, TestGame.screen());
    }

    @Test
    public void epilogueLeadsToNameInputOrCredits() {
        // With a score of 100 the left soft key leads to name entry (13); with 0 it leads to the
        // credits (15).
        switcher.saveGame.playerStats.score = 100;
        TestGame.open("gs_Epilogue");
        TestGame.press(5);
        assertEquals(13, TestGame.screen());
        switcher.saveGame.playerStats.score = 0;
        TestGame.open("gs_Epilogue");
        TestGame.press(5);
        assertEquals(15, TestGame.screen());
    }

    @Test
    public void quitConfirmationsQuitOnYesAndGoBackOnNo() {
        String[] commands = {"gs_QuitConfirm", "gs_MoreGamesQuitConfirm"};
        for (int i = 0; i < commands.length; i++) {
            TestGame.open(commands[i]);
            // The second answer returns to the menu on both confirmations; the first answer on the
            // more-games one quits the game.
            TestGame.press(1, 4);
            assertEquals(0, TestGame.screen());
        }
        TestGame.open("gs_MoreGamesQuitConfirm");
        TestGame.press(4);
        assertTrue(canvas.quitting);
    }
}
