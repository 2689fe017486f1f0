import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image made from the PNG bytes of a game file
 *
 * @see GameUtil#loadImage(int)
 */
public final class GameImage {

    private final Image image;

    public GameImage(int fileId) {
        byte[] png = ResourceCache.readFile(fileId);
        image = Image.createImage(png, 0, png.length);
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }
}
