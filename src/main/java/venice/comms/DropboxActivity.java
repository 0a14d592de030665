/*
 * Moves single files to and from Dropbox over HTTP. open builds a POST to /2/files/ plus the call
 * name, with a bearer token read from tokenFile and the JSON argument in the Dropbox-API-Arg
 * header. The two public methods then send or receive the raw bytes. Any IOException, including a
 * missing token file, comes back as -1.
 */
package venice.comms;

import java.io.*;
import java.net.*;
import java.nio.file.*;

import venice.utils.Utils;

/** Dropbox's HTTP API v2 at dropbox.url; each call gives 0 when it worked, -1 when not. */
public class DropboxActivity {

    public static int uploadFile(String tokenFile, String localPath, String remotePath) {
        try {
            HttpURLConnection http = open(tokenFile, "upload", "{\"path\":\"" + remotePath + "\",\"mode\":\"overwrite\"}");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/octet-stream");
            Files.copy(Paths.get(localPath), http.getOutputStream());
            // Only status 200 counts as success.
            return http.getResponseCode() == 200 ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int downloadFile(String tokenFile, String localPath, String remotePath) {
        // getInputStream throws IOException on error statuses such as 409, so a missing remote
        // file gives -1 and leaves localPath untouched.
        try (InputStream in = open(tokenFile, "download", "{\"path\":\"" + remotePath + "\"}").getInputStream()) {
            Files.copy(in, Paths.get(localPath), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static HttpURLConnection open(String tokenFile, String call, String arg) throws IOException {
        // The dropbox.url system property, when set, replaces the host, which is how the tests
        // reach a local server.
        String url = System.getProperty("dropbox.url", "https://content.dropboxapi.com") + "/2/files/" + call;
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("Authorization", "Bearer " + Utils.pipeFileToString(new File(tokenFile)).trim());
        http.setRequestProperty("Dropbox-API-Arg", arg);
        return http;
    }
}
