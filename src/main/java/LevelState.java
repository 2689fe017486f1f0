import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A stage of the level: the player runs, jumps and shoots through the
 * tile map of the stage's data file while enemies walk and shoot back
 *
 * Map characters: '#' ground, 'P' the player's start, 'E' an enemy, 'X' the
 * exit, anything else is air. Falling below the map is a pit.
 */
public final class LevelState implements GameState {

    static final int LEVELS = 2;

    static final int STAGES = 2;

    // file id of level 1 stage 1; the other stages follow in order
    static final int FIRST_STAGE_FILE = 3;

    static final int TILE = 16;

    // size of the player and the enemies
    static final int WIDTH = 10;

    static final int HEIGHT = 14;

    static final int RUN_SPEED = 3;

    static final int JUMP_SPEED = -10;

    static final int MAX_FALL = 8;

    static final int SHOT_SPEED = 8;

    static final int ENEMY_SHOT_SPEED = 4;

    // frames between two shots of the player
    static final int RELOAD_TIME = 4;

    // how near the player must be, across, for an enemy to shoot
    static final int ENEMY_RANGE = 120;

    static final int ENEMY_POINTS = 100;

    // frames in which the player can't be hit after losing a life
    static final int SAFE_TIME = 30;

    static final int[] AVATAR_COLOURS = {0xFF4030, 0x3070FF};

    private final GameHost host;

    private final SaveGame saveGame;

    private final PlayerStats stats;

    private final GameFont font;

    private final int colour;

    final String[] map;

    private final int mapWidth;

    int startX, startY;

    // the player
    int x, y, speedY;

    boolean onGround = false;

    int facing = 1;

    int safe = 0;

    int reload = 0;

    // int[] {x, y, direction, frames to the next shot}
    final Vector enemies = new Vector();

    // int[] {x, y, speed x, speed y, 1 for the player's shots, 0 for the enemies'}
    final Vector shots = new Vector();

    int viewX = 0;

    /**
     * Builds the stage from its data file
     *
     * @param host the switcher
     * @param levelIndex the level, from 1
     * @param stageIndex the stage of the level, from 1
     */
    public LevelState(GameHost host, int levelIndex, int stageIndex) {
        this.host = host;
        saveGame = (SaveGame) host.getProperty("SaveGame");
        // a level chosen in the level select starts with fresh stats
        if (((Boolean) host.getProperty("JUSTWARPED")).booleanValue()) {
            saveGame.playerStats = new PlayerStats();
            ((GameSwitcher) host).justWarped = false;
        }
        stats = (PlayerStats) host.getProperty("playerStats");
        Avatar avatar = (Avatar) host.getProperty("AVATAR");
        colour = AVATAR_COLOURS[avatar == null ? 0 : avatar.index];
        font = GameUtil.loadFont(1);

        map = Localization.split(new String(GameUtil.loadData(FIRST_STAGE_FILE
                + (levelIndex - 1) * STAGES + stageIndex - 1)).trim(), '\n');
        mapWidth = map[0].length() * TILE;
        for (int row = 0; row < map.length; row++) {
            for (int column = 0; column < map[row].length(); column++) {
                int left = column * TILE + (TILE - WIDTH) / 2;
                int top = row * TILE + TILE - HEIGHT;
                if (map[row].charAt(column) == 'P') {
                    startX = left;
                    startY = top;
                } else if (map[row].charAt(column) == 'E') {
                    enemies.addElement(new int[] {left, top, -1, GameUtil.randomInRange(30, 60)});
                }
            }
        }
        x = startX;
        y = startY;

        GameUtil.showStatus(null);
        GameUtil.showNotice(Localization.getInstance().getString(39));
        GameCanvas.labelsVisible = true;
    }

    // the tile at a point; the sides of the map are walls
    char tileAt(int px, int py) {
        if (px < 0 || px >= mapWidth) {
            return '#';
        }
        if (py < 0 || py >= map.length * TILE) {
            return ' ';
        }
        return map[py / TILE].charAt(px / TILE);
    }

    private boolean solid(int px, int py) {
        return tileAt(px, py) == '#';
    }

    // true when a box of the player's size at bx, by meets ground
    private boolean blocked(int bx, int by) {
        return solid(bx, by) || solid(bx + WIDTH - 1, by)
                || solid(bx, by + HEIGHT - 1) || solid(bx + WIDTH - 1, by + HEIGHT - 1);
    }

    private static boolean overlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    // true while a key whose game action is the given one is held
    private static boolean held(int action) {
        for (int i = 0; i < 5; i++) {
            if (GameCanvas.mapAction(i) == action && GameCanvas.keyPressCount[i] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Costs a life unless cheats are on; a fall into a pit puts the
     * player back at the start
     */
    void loseLife(boolean pit) {
        if (!GameCanvas.cheatEnabled) {
            stats.lives--;
        }
        safe = SAFE_TIME;
        if (pit) {
            x = startX;
            y = startY;
            speedY = 0;
        }
    }

    /**
     * Leads on from the exit: the next stage, the next level's first
     * stage, or after the last the epilogue
     */
    void stageClear() {
        if (saveGame.stageIndex < STAGES) {
            saveGame.stageIndex++;
        } else if (saveGame.levelIndex < LEVELS) {
            saveGame.levelIndex++;
            saveGame.stageIndex = 1;
        } else {
            host.changeState("gs_Epilogue");
            return;
        }
        host.changeState("level");
    }

    public void update() {
        boolean left = held(Canvas.LEFT);
        if (left != held(Canvas.RIGHT)) {
            facing = left ? -1 : 1;
            for (int step = 0; step < RUN_SPEED && !blocked(x + facing, y); step++) {
                x += facing;
            }
        }
        if (held(Canvas.UP) && onGround) {
            speedY = JUMP_SPEED;
        }
        speedY = Math.min(speedY + 1, MAX_FALL);
        onGround = false;
        if (!blocked(x, y + speedY)) {
            y += speedY;
        } else if (speedY > 0) {
            y = (y + HEIGHT - 1 + speedY) / TILE * TILE - HEIGHT;
            onGround = true;
            speedY = 0;
        } else {
            y = ((y + speedY) / TILE + 1) * TILE;
            speedY = 0;
        }
        if (y >= map.length * TILE) {
            loseLife(true);
        }
        if (safe > 0) {
            safe--;
        }
        if (reload > 0) {
            reload--;
        }
        if (held(Canvas.FIRE) && reload == 0) {
            shots.addElement(new int[] {x + WIDTH / 2, y + 4, facing * SHOT_SPEED, 0, 1});
            reload = RELOAD_TIME;
            GameUtil.playSound(1, 0, false);
        }

        for (int i = 0; i < enemies.size(); i++) {
            int[] enemy = (int[]) enemies.elementAt(i);
            // turns at walls and ledges
            int ahead = enemy[0] + (enemy[2] > 0 ? WIDTH : -1);
            if (solid(ahead, enemy[1]) || !solid(ahead, enemy[1] + HEIGHT)) {
                enemy[2] = -enemy[2];
            } else {
                enemy[0] += enemy[2];
            }
            int dx = x - enemy[0];
            int dy = y - enemy[1];
            if (--enemy[3] <= 0) {
                enemy[3] = GameUtil.randomInRange(30, 60);
                if (Math.abs(dx) < ENEMY_RANGE) {
                    int distance = Math.max(1, GameUtil.integerSqrt(dx * dx + dy * dy));
                    shots.addElement(new int[] {enemy[0] + WIDTH / 2, enemy[1] + 4,
                        dx * ENEMY_SHOT_SPEED / distance, dy * ENEMY_SHOT_SPEED / distance, 0});
                }
            }
            if (safe == 0 && overlap(x, y, WIDTH, HEIGHT, enemy[0], enemy[1], WIDTH, HEIGHT)) {
                loseLife(false);
            }
        }

        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] shot = (int[]) shots.elementAt(i);
            shot[0] += shot[2];
            shot[1] += shot[3];
            boolean gone = solid(shot[0], shot[1]) || shot[1] < 0 || shot[1] >= map.length * TILE
                    || shot[0] < viewX || shot[0] >= viewX + GameUtil.getCanvasWidth();
            if (shot[4] == 1) {
                for (int j = enemies.size() - 1; j >= 0 && !gone; j--) {
                    int[] enemy = (int[]) enemies.elementAt(j);
                    if (overlap(shot[0], shot[1], 1, 1, enemy[0], enemy[1], WIDTH, HEIGHT)) {
                        enemies.removeElementAt(j);
                        stats.score += ENEMY_POINTS;
                        gone = true;
                    }
                }
            } else if (!gone && safe == 0 && overlap(shot[0], shot[1], 1, 1, x, y, WIDTH, HEIGHT)) {
                loseLife(false);
                gone = true;
            }
            if (gone) {
                shots.removeElementAt(i);
            }
        }

        viewX = Math.max(0, Math.min(x - 70, mapWidth - GameUtil.getCanvasWidth()));

        if (stats.lives <= 0) {
            host.changeState("gs_Death");
        } else if (tileAt(x + WIDTH / 2, y + HEIGHT / 2) == 'X') {
            stageClear();
        }
    }

    public void paint(Graphics g) {
        int width = GameUtil.getCanvasWidth();
        g.setColor(0x102040);
        g.fillRect(0, 0, width, GameUtil.getCanvasHeight());
        for (int row = 0; row < map.length; row++) {
            for (int column = viewX / TILE; column <= (viewX + width) / TILE
                    && column < map[row].length(); column++) {
                char tile = map[row].charAt(column);
                if (tile == '#' || tile == 'X') {
                    g.setColor(tile == '#' ? 0x806040 : 0x20C040);
                    g.fillRect(column * TILE - viewX, row * TILE, TILE, TILE);
                }
            }
        }
        g.setColor(0xC0C0C0);
        for (int i = 0; i < enemies.size(); i++) {
            int[] enemy = (int[]) enemies.elementAt(i);
            g.fillRect(enemy[0] - viewX, enemy[1], WIDTH, HEIGHT);
        }
        // the player blinks while safe
        if (safe % 4 < 2) {
            g.setColor(colour);
            g.fillRect(x - viewX, y, WIDTH, HEIGHT);
        }
        for (int i = 0; i < shots.size(); i++) {
            int[] shot = (int[]) shots.elementAt(i);
            g.setColor(shot[4] == 1 ? 0xFFFF00 : 0xFF2020);
            g.fillRect(shot[0] - viewX - 1, shot[1] - 1, 3, 3);
        }
        Localization texts = Localization.getInstance();
        font.drawString(g, texts.getString(26) + " " + stats.score, 2, 2,
                Graphics.TOP | Graphics.LEFT);
        font.drawString(g, texts.getString(35) + " " + stats.lives, width - 2, 2,
                Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * 7, the right soft key, leaves to the main menu
     */
    public boolean keyPressed(int keyCode) {
        if (keyCode == 7) {
            host.changeState("gs_Menu");
        }
        return true;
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
