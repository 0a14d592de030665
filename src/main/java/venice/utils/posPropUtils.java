/*
 * Each getInstance reads notes/pos.properties afresh into a new object, so edits show on the next
 * call. With no file, every lookup falls back to an empty string.
 */
package venice.utils;

import java.io.*;
import java.util.Properties;

public class posPropUtils {

    private final Properties properties = new Properties();

    public static posPropUtils getInstance() {
        posPropUtils utils = new posPropUtils();
        File file = new File(Utils.notesDir, "pos.properties");
        // A missing file is not an error, but a present and unreadable one is.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                utils.properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return utils;
    }

    /** The mail address. */
    public String getDetAttr3() {
        return properties.getProperty("DetAttr3", "");
    }

    /** The mail password. */
    public String getDetAttr4() {
        return properties.getProperty("DetAttr4", "");
    }
}
