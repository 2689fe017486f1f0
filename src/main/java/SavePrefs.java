/**
 * The highscore table: ten entries, best first
 */
public final class SavePrefs {

    /**
     * One line of the table
     */
    public static final class Highscore {
        public String name;
        public int score;
    }

    public Highscore[] highscores = new Highscore[10];

    // the entry just entered, -1 for none
    public int selectedIndex;

    // the number of entries entered
    public int entryCount;

    public SavePrefs() {
        for (int i = 0; i < highscores.length; i++) {
            highscores[i] = new Highscore();
        }
    }

    /**
     * @return the rank the score would take, the table's length if
     *         it doesn't enter the table
     */
    public int rankOf(int score) {
        int rank = 0;
        while (rank < highscores.length && highscores[rank].score >= score) {
            rank++;
        }
        return rank;
    }

    /**
     * Puts the entry at its rank and marks it; the entries below move
     * down and the last one drops out
     */
    public void insert(String name, int score) {
        int rank = rankOf(score);
        if (rank == highscores.length) {
            return;
        }
        Highscore entry = highscores[highscores.length - 1];
        System.arraycopy(highscores, rank, highscores, rank + 1, highscores.length - 1 - rank);
        highscores[rank] = entry;
        entry.name = name;
        entry.score = score;
        selectedIndex = rank;
        entryCount++;
    }
}
