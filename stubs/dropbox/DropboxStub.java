/*
 * A stand-in for Dropbox, for tests and tries: /2/files/upload and /download over HTTP
 * on 127.0.0.1, the files kept in a folder.
 * Run: java stubs/dropbox/DropboxStub.java 8089 /tmp/dropbox
 */
package dropbox;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;

import com.sun.net.httpserver.HttpServer;

public class DropboxStub {

    /** Serves folder on port (0 takes a free one). */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/2/files/", exchange -> {
            String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            File file = new File(folder, arg.replaceAll(".*\"path\":\"([^\"]*)\".*", "$1"));
            if (exchange.getRequestURI().getPath().endsWith("/upload")) {
                file.getParentFile().mkdirs();
                Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                exchange.sendResponseHeaders(200, -1);
            } else if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(409, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
