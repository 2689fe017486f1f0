/**
 * Where the player is in the game: level and stage, both from 1,
 * and the player's stats
 */
public final class SaveGame {

    public int levelIndex;

    public int stageIndex;

    public PlayerStats playerStats;

    public SaveGame() {
        reset();
    }

    /**
     * Starts over at level 1, stage 1 with fresh stats
     */
    public void reset() {
        levelIndex = 1;
        stageIndex = 1;
        playerStats = new PlayerStats();
    }
}
