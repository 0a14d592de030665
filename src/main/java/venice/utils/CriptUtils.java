/*
 * Base64-encodes a string's UTF-8 bytes, and Base64 decoding gives the text back.
 */
package venice.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CriptUtils {

    public static String encriptBase64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
