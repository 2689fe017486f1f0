import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The texts of the current language
 *
 * A language file holds one string a line; the line number is the id.
 */
public final class Localization {

    private static Localization instance = null;

    private String[] strings = new String[0];

    private int languageIndex = 0;

    public static Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    /**
     * Loads the language file path + index
     *
     * @param path the resource name without the index
     * @param encoding the file's encoding, null for UTF-8
     * @param index the number of the language
     */
    public static void load(String path, String encoding, int index) {
        byte[] data = ResourceCache.readResource(path + index);
        if (data == null) {
            return;
        }
        String text;
        try {
            text = new String(data, encoding == null ? "UTF-8" : encoding);
        } catch (UnsupportedEncodingException e) {
            System.out.println("cannot decode " + path + index);
            return;
        }
        Localization localization = getInstance();
        localization.strings = split(text, '\n');
        localization.languageIndex = index;
    }

    /**
     * @return the parts of the text between the separators
     */
    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public String getString(int id) {
        return strings[id];
    }
}
