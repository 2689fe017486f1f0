/**
 * Score and lives of the player
 */
public final class PlayerStats {

    public int score = 0;

    public int lives = 3;
}
