import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The index of the game's files and the cache of what has been
 * loaded from them
 *
 * The index file holds the number of files and then their ids,
 * each a little-endian int. File N is the resource "/N".
 */
public class ResourceCache {

    /**
     * A file of the index and what it has been loaded as
     */
    static final class Entry {
        int fileId;
        // 0 unclaimed, 1 raw data, 2 image, 4 font
        int castType;
        int lastAccess;
        Object resource;
        byte[] data;

        boolean isLoaded() {
            return resource != null || data != null;
        }
    }

    private static Entry[] entries = new Entry[0];

    // stamped on an entry at each access
    protected static int accessCounter = 0;

    /**
     * Reads the index of the files
     *
     * @param file the resource name of the index
     */
    protected static void loadGameData(String file) throws IOException {
        DataInputStream in = new DataInputStream(open(file));
        try {
            entries = new Entry[GameUtil.swapEndian(in.readInt())];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new Entry();
                entries[i].fileId = GameUtil.swapEndian(in.readInt());
            }
        } finally {
            in.close();
        }
    }

    /**
     * @return the entry of the file, null if the index doesn't list it
     */
    protected static Entry getEntry(int fileId) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].fileId == fileId) {
                return entries[i];
            }
        }
        return null;
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = ResourceCache.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        return in;
    }

    /**
     * @return all bytes of the resource, null if it can't be read
     */
    protected static byte[] readResource(String name) {
        try {
            InputStream in = open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            System.out.println("cannot read " + name);
            return null;
        }
    }

    /**
     * @return all bytes of file N, the resource "/N"; null if it can't be read
     */
    protected static byte[] readFile(int fileId) {
        return readResource("/" + fileId);
    }

    /**
     * Frees the loaded entry that was accessed longest ago
     *
     * @return 1 if an entry was freed, 0 if nothing is loaded
     */
    protected static int releaseOldest() {
        Entry oldest = null;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isLoaded()
                    && (oldest == null || entries[i].lastAccess < oldest.lastAccess)) {
                oldest = entries[i];
            }
        }
        if (oldest == null) {
            return 0;
        }
        oldest.resource = null;
        oldest.data = null;
        oldest.castType = 0;
        return 1;
    }

    protected static boolean isCached(int fileId) {
        Entry entry = getEntry(fileId);
        return entry != null && entry.isLoaded();
    }
}
