/*
 * Plays level 1 stage 1 frame by frame. Each test pauses the loop and opens "level", and hold()
 * calls switcher.update() once per frame. Player position and the enemy and shot Vectors are set
 * directly to put the player where a rule applies. safe is set high so that hits leave the lives
 * unchanged, and set to 0 so that they cost one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Level 1 stage 1 and the rules of the level, stepped by hand with the game
 * loop paused; held keys are set in GameCanvas.keyPressCount
 * (0 up, 3 right, 4 fire)
 */
public class LevelTest {

    private GameCanvas canvas;

    private GameSwitcher switcher;

    private PlayerStats stats;

    private LevelState level;

    @Before
    public void start() throws Exception {
        canvas = TestGame.start("");
        TestGame.pause();
        switcher = TestGame.switcher();
        stats = switcher.saveGame.playerStats;
        level = (LevelState) TestGame.open("level");
    }

    @After
    public void quit() {
        // cheatEnabled is static, so it is cleared here or the next test would run with cheats on.
        GameCanvas.cheatEnabled = false;
        canvas.quit();
    }

    // runs frames while the keys are held
    private void hold(int frames, int... keys) {
        // Counts are set to 1 before the frames and cleared after, so each of these frames sees
        // the keys held and later frames see them released.
        for (int key : keys) {
            GameCanvas.keyPressCount[key] = 1;
        }
        for (int i = 0; i < frames; i++) {
            switcher.update();
        }
        for (int key : keys) {
            GameCanvas.keyPressCount[key] = 0;
        }
    }

    private int[] enemy(int index) {
        // Each enemy is an int array whose first two slots are x and y, as the tests build them.
        return (int[]) level.enemies.elementAt(index);
    }

    @Test
    public void playWalkJumpShootLoseALifeAndReachTheExit() {
        hold(5, 3);
        // Five frames held right move x by exactly five steps of RUN_SPEED.
        assertEquals(level.startX + 5 * LevelState.RUN_SPEED, level.x);

        level.x = enemy(0)[0] - 40;
        // Firing for 10 frames from 40 left of the first enemy kills it: one enemy fewer and
        // ENEMY_POINTS scored.
        hold(10, 4);
        assertEquals(2, level.enemies.size());
        assertEquals(LevelState.ENEMY_POINTS, stats.score);

        int lives = stats.lives;
        level.safe = 1000;
        // x = 270 is the pit that costs a life in a later test; jumping from 244 with up and
        // right, then 30 frames of falling, must land past 304 on the ground.
        level.x = 244;
        hold(30, 0, 3);
        hold(30);
        assertTrue(level.x > 304);
        assertTrue(level.onGround);
        assertEquals(lives, stats.lives);

        level.safe = 0;
        // With safe at 0, standing on an enemy costs one life and the level stays open.
        level.x = enemy(0)[0];
        hold(1);
        assertEquals(lives - 1, stats.lives);
        assertTrue(TestGame.state() == level);

        // the exit of stage 1 leads, in the demo, to the more games screen
        level.x = 670;
        level.safe = 1000;
        hold(10, 3);
        assertEquals(2, switcher.saveGame.stageIndex);
        assertEquals(19, TestGame.screen());
    }

    @Test
    public void lastLifeLostOpensGameOverWithTheScore() {
        stats.lives = 1;
        stats.score = 300;
        // With one life left, the hit opens game over (screen 4) showing the score.
        level.x = enemy(0)[0];
        hold(1);
        assertEquals(4, TestGame.screen());
        assertEquals("Score 300", ((MenuState) TestGame.state()).lines[0]);
    }

    @Test
    public void cheatsCostNoLives() {
        GameCanvas.cheatEnabled = true;
        level.x = enemy(0)[0];
        hold(1);
        level.x = 270;
        // With cheats on, neither the enemy nor the pit costs a life, yet the pit still sends the
        // player back to startX.
        hold(20);
        assertEquals(3, stats.lives);
        assertEquals(level.startX, level.x);
    }

    @Test
    public void rightSoftKeyLeavesToTheMenuAndLabelsShowAgain() {
        assertTrue(GameCanvas.labelsVisible);
        // rightText is the right soft key's label; index 7 leaves to the menu (screen 0).
        assertEquals("Menu", canvas.rightText);
        TestGame.press(7);
        assertEquals(0, TestGame.screen());
    }

    @Test
    public void tilesHoldThePlayerOnTheGroundAtTheEdgeAndUnderAPlatform() {
        // Holding left for 20 frames stops at x = 0, with the player still grounded at startY.
        hold(20, 2);
        assertEquals(0, level.x);
        assertEquals(level.startY, level.y);
        assertTrue(level.onGround);

        level.enemies.removeAllElements();
        level.x = 27 * LevelState.TILE;
        int lowest = level.y;
        // y shrinks going up, so the smallest y over ten frames of holding up is the jump's peak;
        // 8 * TILE shows a platform above tile column 27 stopping it.
        for (int i = 0; i < 10; i++) {
            hold(1, 0);
            lowest = Math.min(lowest, level.y);
        }
        assertEquals(8 * LevelState.TILE, lowest);
    }

    @Test
    public void pitEnemyAndShotEachCostOneLife() {
        level.enemies.removeAllElements();
        level.x = 270;
        // Falling into the pit at 270 costs one life and puts the player back at the start.
        hold(20);
        assertEquals(2, stats.lives);
        assertEquals(level.startX, level.x);
        assertEquals(level.startY, level.y);

        level.safe = 0;
        level.enemies.addElement(new int[] {level.x, level.y, 1, 100});
        hold(2);
        assertEquals(1, stats.lives);
        level.enemies.removeAllElements();

        level.safe = 0;
        // A shot overlapping the player is removed on the hit, and with the last life gone game
        // over (screen 4) opens.
        level.shots.addElement(new int[] {level.x + 2, level.y + 2, 0, 0, 0});
        hold(1);
        assertEquals(0, level.shots.size());
        assertEquals(4, TestGame.screen());
    }

    @Test
    public void stagesFollowInOrderAndTheLastLeadsToTheEpilogue() {
        SaveGame saveGame = switcher.saveGame;
        saveGame.stageIndex = 2;
        // Clearing stage 2 of level 1 moves on to level 2 stage 1.
        level.stageClear();
        assertEquals(2, saveGame.levelIndex);
        assertEquals(1, saveGame.stageIndex);

        // past level 1 stage 1 the demo builds no level, so the last is built here
        level = new LevelState(switcher, LevelState.LEVELS, LevelState.STAGES);
        // With the save at level 2 stage 2, clearing the level built for LEVELS and STAGES leads
        // to the epilogue (screen 9).
        saveGame.levelIndex = 2;
        saveGame.stageIndex = 2;
        level.stageClear();
        assertEquals(9, TestGame.screen());
    }
}
