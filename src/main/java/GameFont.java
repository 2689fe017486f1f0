import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in white with the system font that a game file names:
 * its bytes are the face, style and size of javax.microedition.lcdui.Font
 *
 * @see GameUtil#loadFont(int)
 */
public final class GameFont {

    private final Font font;

    public GameFont(int fileId) {
        byte[] spec = ResourceCache.readFile(fileId);
        font = Font.getFont(spec[0], spec[1], spec[2]);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }
}
