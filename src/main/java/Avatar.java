/**
 * The character the player chose
 */
public final class Avatar {

    // 0 or 1
    public final int index;

    public Avatar(int index) {
        this.index = index;
    }
}
