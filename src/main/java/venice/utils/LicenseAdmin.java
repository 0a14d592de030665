/*
 * The host name's UTF-8 bytes go through UUID.nameUUIDFromBytes and are upper-cased, so one host
 * always yields the same id.
 */
package venice.utils;

import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** This machine's id, made from its host name. */
public class LicenseAdmin {

    public static String getCpuId() {
        try {
            byte[] host = InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8);
            return UUID.nameUUIDFromBytes(host).toString().toUpperCase();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getCpuIdShort() {
        // These are the first eight characters, the UUID's leading hex group before its first
        // dash.
        return getCpuId().substring(0, 8);
    }
}
