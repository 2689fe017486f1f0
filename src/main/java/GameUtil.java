import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas access helpers
 * Resource loader helpers for loading, accessing and caching images,
 * fonts and other resources
 * Sound playing helpers, one sound at a time, filtered by a global sound mode
 * Simple timers that can be paused and resumed
 */
public final class GameUtil extends ResourceCache {

    private static Canvas canvas = null; // Canvas class using this class
    private static Random random = new Random();

    private static int soundMode = 1;// 0 = off, 1 and -1 filter on the override flag
    public static Sound[] sounds = new Sound[4];
    protected static int lastSoundId = -1;
    private static boolean looping = false;
    private static int soundArg = -1;
    static byte[] soundData = new byte[]{
        2, 74, 58, 64, 4, 0, 17, 28, -126, 52, 39, 66, -76, 55, 69, 19, 64, 0
    };
    public static long[] timerStarts, timerPauses;
    public static int timerCount = 0;

    /**
     * New Resource Cache
     * @param canvas
     * @param gameDataFile
     * @throws IOException
     */
    public GameUtil(
            Canvas canvas, String gameDataFile) throws IOException {

        this.canvas = canvas;
        // full-canvas clip
        new ClipRect(0, 0, getCanvasWidth(), getCanvasHeight());

        // read the game data file
        loadGameData(gameDataFile);

        // add the timer to the list
        // Timer 0 starts here and backs getTime, so a second construction resets all timers.
        timerStarts = new long[10];
        timerPauses = new long[10];
        timerStarts[0] = System.currentTimeMillis();
        timerPauses[0] = 0;
        timerCount = 1;
    }

    public static int getCanvasWidth() {

        // Returns 0 until a canvas has been set by the constructor.
        if (canvas == null) return 0;
        return canvas.getWidth();
    }

    public static int getCanvasHeight() {

        if (canvas == null) return 0;
        // Uses the play height, not the full canvas height, and needs the canvas to be a
        // GameCanvas.
        return ((GameCanvas) canvas).getPlayHeight();
    }

    public static void showStatus (String s) {

        ((GameCanvas) canvas).setLeftText (s);
    }

    public static void showNotice (String s) {

        ((GameCanvas) canvas).setRightText (s);
    }

    public static void pauseAndRefresh () {

        // An interrupted sleep is ignored and the refresh still happens.
        try { Thread.sleep (100); } catch (Exception ex) {}
        new ClipRect (0, 0, getCanvasWidth (), getCanvasHeight ());
    }

    public static ClipRect newClipRect () {

        return new ClipRect (0, 0, getCanvasWidth (), getCanvasHeight ());
    }

    /**
     * @return Ranged random number
     */
    public static int randomInRange (int x, int y) {

        int high = y, low = x;

        // Arguments may come in either order.
        if (x > y) {
            high = x;
            low = y;
        }

        int spread = Math.abs (high - low + 1);

        // Remove sign
        int rand = random.nextInt () & 0x7fffffff;
        rand = (rand%spread) + low;

        return rand;
    }

    /**
     * Used instead of Image.createImage to support usage of ResourceCache
     * @return  Image loaded in cache, null if fileId invalid
     */
    public static GameImage loadImage(int fileId) {

        Entry entry;
        if ((entry = getEntry(fileId)) == null)
            return null;
        // Each access stamps a rising counter, so the entries released first are the ones used
        // longest ago.
        entry.lastAccess = accessCounter++;

        // castType 0 means unclaimed, 2 image, 4 font and 1 raw data; an entry keeps the first
        // image or font type it gets, and asking for the other type returns null.
        if (entry.castType == 0)
            entry.castType = 2;
        else if (entry.castType != 2) {
            System.out.println("getImage could not cast file "
                + fileId + " to image, already cast as "
                + entry.castType);
            return null;
        }
        else // well, its already loaded, return image
            return (GameImage) entry.resource;

        // load the image
        return (GameImage) (entry.resource = new GameImage(fileId));
    }

    /**
     * Used instead of new Font() to aid font caching
     * @return Font loaded in cache, null if fileId invalid
     */
    public static GameFont loadFont(int fileId) {

        Entry entry;
        if ((entry = getEntry(fileId)) == null)
            return null;
        entry.lastAccess = accessCounter++;

        if (entry.castType == 0)
            entry.castType = 4;
        else if (entry.castType != 4) {
            System.out.println("getFont could not cast file "
                + fileId + " to font, already cast as "
                + entry.castType);
            return null;
        }
        else // well, its already loaded, return font
            return (GameFont) entry.resource;

        // load the font
        return (GameFont) (entry.resource = new GameFont (fileId));
    }

    public static byte[] loadData (int fileId) {

        Entry entry;
        if ((entry = getEntry(fileId)) == null)
            return null;
        entry.lastAccess = accessCounter++;

        if (entry.castType == 0)
            entry.castType = 1;

        // The bytes are read once and then served from the entry.
        if (entry.data == null)
            entry.data = readFile(fileId);

        return entry.data;
    }

    public static void setSoundMode (int mode) {
        soundMode = mode;
    }

    public static int getSoundMode () {
        return soundMode;
    }

    /**
     * Lazily initialize a sound only when played
     */
    private static Sound initSound () {

        // check if one is already initialized
        if (sounds[0] != null) return sounds[0];

        // initialize the sound on first play
        sounds[0] = new Sound(soundData, 1);

        return sounds[0];
    }

    public static void playSound(int soundId, int arg, boolean override) {

        // dont play a sound within 3 seconds of the start time
        if(GameSwitcher.timerStarted) {
            // check if less than 3 seconds (3000msec) have passed
            if( (System.currentTimeMillis() - GameSwitcher.startTime) < 3000L &&
                (GameSwitcher.startTime != -1)) {
                return;
            }
        }

        // Mode 0 blocks every sound, mode 1 plays only override calls, mode -1 plays only
        // non-override calls, and any other value plays all.
        if (soundMode == 0 ||
            (soundMode == 1 && !override) ||
            (soundMode == -1 && override)) {
            return;
        }

        try {
            // Id, looping flag and argument are recorded before playing, so callers can read them
            // even if play fails; the same single sound is played for every id.
            lastSoundId = soundId;
            looping = override;
            soundArg = arg;
            Sound sound = initSound();
            sound.play(1);
        }
        catch (Exception ex) {

            System.out.println ("playSound "+soundId+" error "+ex);
        }
        // played the sound, disable it
        GameSwitcher.timerStarted = false;
        GameSwitcher.startTime = -1;
    }

    public static boolean isLooping() {
        return looping;
    }

    public static int getSoundArg () {
        return soundArg;
    }

    public static long getTime() {
        return getTimerElapsed( 0 );
    }

    public static int addTimer() {
        // At most 10 timers exist, and -1 means no slot is left.
        if (timerCount == timerStarts.length) return -1;
        timerStarts[timerCount] = System.currentTimeMillis();
        timerPauses[timerCount] = 0;
        return timerCount++;
    }

    public static void resetTimer(int i) {
        if (i < 0 || i >= timerCount) return;
        timerStarts[i] = System.currentTimeMillis();
        timerPauses[i] = 0;
    }

    public static long getTimerElapsed(int i) {
        if (i < 0 || i >= timerCount) return -1;
        // While paused this reduces to pause time minus start, so the value stays frozen; for
        // example, started at 1000 and paused at 5000 it reports 4000 until resumed.
        return (timerPauses[i] == 0)
               ? (System.currentTimeMillis() - timerStarts[i])
               : (System.currentTimeMillis() - ((System.currentTimeMillis() - timerPauses[i])
                    + timerStarts[i]));
    }

    public static void pauseTimer(int i) {
        if (i < 0 || i >= timerCount) return;
        timerPauses[i] = System.currentTimeMillis();
    }

    public static void resumeTimer(int i) {
        if (i < 0 || i >= timerCount) return;
        if (timerPauses[i] == 0) return;
        // Moves the start forward by the paused span so the pause is not counted; for example,
        // start 1000, paused at 5000 and resumed at 8000 gives start 4000, still 4000 elapsed.
        timerStarts[i] += System.currentTimeMillis() - timerPauses[i];
        timerPauses[i] = 0;
    }

    public static void pauseAllTimers() {
        long now = System.currentTimeMillis();
        // A timer already paused keeps its own stamp, so resuming all does not count the gap.
        for (int i = 0; i < timerCount; i ++)
            if (timerPauses[i] == 0) timerPauses[i] = now;
    }

    public static void resumeAllTimers() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < timerCount; i ++) {
            if (timerPauses[i] == 0) continue;
            timerStarts[i] += now - timerPauses[i];
            timerPauses[i] = 0;
        }
    }

    public static int swapEndian(int i) {// swaps big endian to little endian
        // The last term masks after shifting so sign extension cannot leak in; 0x11223344 becomes
        // 0x44332211.
        return ( (i & 0x000000ff) << 24) + ( (i & 0x0000ff00) << 8) +
            ( (i & 0x00ff0000) >> 8) + ( (i >> 24) & 0x000000ff);
    }

    public static void collectGarbage() {

        int maxloop = 0;
        while(releaseOldest() > 0 && maxloop++ < 10);
        System.gc(); // dont count on this ;)
        try {
            Thread.sleep(100);
            Thread.yield();// yield after sleeping
        }
        catch(Exception ex) {
        }
    }

    /**
     * @return  true if resource is loaded and stored in cache
     **/
    public static boolean isLoaded(int fileId) {
        return isCached(fileId);
    }

    public static int integerSqrt(int value) {
        int answer = 0;
        int trial;

        // 16 iterations of a "shift-subtract" sqrt algorithm
        if (value >= 0x40000000)
        {
            answer|=0x8000;
            value-=0x40000000;
        }
        trial = answer<<15|(1<<(14<<1));
        if (value>=trial)
        {
            answer|=0x4000;
            value-=trial;
        }
        trial = answer<<15|(1<<(14<<1));
        if (value>=trial)
        {
            answer|=0x4000;
            value-=trial;
        }
        trial = answer<<14|(1<<(13<<1));
        if (value>=trial)
        {
            answer|=0x2000;
            value-=trial;
        }
        trial = answer<<13|(1<<(12<<1));
        if (value>=trial)
        {
            answer|=0x1000;
            value-=trial;
        }
        trial = answer<<12|(1<<(11<<1));
        if (value>=trial)
        {
            answer|=0x800;
            value-=trial;
        }
        trial = answer<<11|(1<<(10<<1));
        if (value>=trial)
        {
            answer|=0x400;
            value-=trial;
        }
        trial = answer<<10|(1<<(9<<1));
        if (value>=trial)
        {
            answer|=0x200;
            value-=trial;
        }
        trial = answer<<9|(1<<(8<<1));
        if (value>=trial)
        {
            answer|=0x100;
            value-=trial;
        }
        trial = answer<<8|(1<<(7<<1));
        if (value>=trial)
        {
            answer|=0x80;
            value-=trial;
        }
        trial = answer<<7|(1<<(6<<1));
        if (value>=trial)
        {
            answer|=0x40;
            value-=trial;
        }
        trial = answer<<6|(1<<(5<<1));
        if (value>=trial)
        {
            answer|=0x20;
            value-=trial;
        }
        trial = answer<<5|(1<<(4<<1));
        if (value>=trial)
        {
            answer|=0x10;
            value-=trial;
        }
        trial = answer<<4|(1<<(3<<1));
        if (value>=trial)
        {
            answer|=0x8;
            value-=trial;
        }
        trial = answer<<3|(1<<(2<<1));
        if (value>=trial)
        {
            answer|=0x4;
            value-=trial;
        }
        trial = answer<<2|(1<<(1<<1));
        if (value>=trial)
        {
            answer|=0x2;
            value-=trial;
        }
        trial = answer<<1|1;
        if (value>=trial)
        {
            answer+=1;
        }
        return answer;
    }

    static int getClipHeight(Graphics g) {

        return g.getClipHeight();
    }
}
