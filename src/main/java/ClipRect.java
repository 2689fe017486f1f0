/**
 * A rectangle of the canvas that drawing is limited to
 */
public final class ClipRect {

    public int x, y, width, height;

    public ClipRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
