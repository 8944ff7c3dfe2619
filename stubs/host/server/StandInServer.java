// Stand-in for the app's remote servers (update/notice index, flashConfig.php, the lexicon, the
// magnet-search config, the search sites of SearchSites), serving small files from data/ on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.StringJoiner;
import java.util.concurrent.Executors;

public class StandInServer {
    private static HttpServer server;
    private static String base;

    /**
     * Starts the server once on a free port, sets the system property download.server to its
     * base URL (so AppSettings.remote points every remote address here) and returns that URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StandInServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("download.server", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        if (path.equals("/flashConfig.php")) {
            // The activation server refuses every device.
            body = "{\"code\":0,\"msg\":\"设备未激活\"}";
        } else if (path.startsWith("/lexicon")) {
            body = "{\"data\":{\"country\":" + words("country") + ",\"magnet\":" + words("magnet")
                    + ",\"no18\":" + words("no18") + ",\"sex\":" + words("sex") + "}}";
        } else if (path.equals("/index.php")) {
            // Sent encoded, as app.util.ConfigDecoder reads it: Base64 of the JSON.
            body = Base64.getEncoder().encodeToString(read("index.json").replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/yq.php")) {
            body = read("yq.json").replace("{base}", base);
        } else if ((body = SearchSites.answer(ex.getRequestURI())) == null) {
            send(ex, 404, "not found");
            return;
        }
        send(ex, 200, body);
    }

    /** {"list":[...]} from a word list, one word a line. */
    static String words(String name) throws IOException {
        StringJoiner list = new StringJoiner(",", "{\"list\":[", "]}");
        for (String w : read(name + ".txt").split("\n")) {
            if (!w.trim().isEmpty()) {
                list.add('"' + w.trim().replace("\"", "\\\"") + '"');
            }
        }
        return list.toString();
    }

    /** A data file, from the classpath next to this class or else from the source tree. */
    static String read(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(new File("stubs/host/server/data/" + name).toPath()), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
