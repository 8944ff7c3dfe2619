// Stands in for a cast-capable TV on the LAN: answers the cast core's plain-HTTP commands and records them.
package tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInTv {
    private final String name;
    private HttpServer server;
    private final List<String> commands = new ArrayList<>();
    private volatile String playUrl;
    private volatile int volume = -1;
    private volatile byte[] fetched;
    private volatile String fetchError;

    public StandInTv(String name) {
        this.name = name;
    }

    /** Starts on a free port of 127.0.0.1, sets the system property download.tv to it, returns host:port. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String hostPort = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("download.tv", hostPort);
        return hostPort;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        String value = query == null ? null : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        String answer = "ok";
        switch (path) {
            case "name":
                answer = name;
                break;
            case "play":
                playUrl = value;
                fetch(value);
                break;
            case "volume":
                volume = Integer.parseInt(value);
                break;
            case "stop":
            case "pause":
            case "resume":
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        if (!path.equals("name")) {
            synchronized (commands) {
                commands.add(value == null ? path : path + " " + value);
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the first KB of what it was told to play, as a TV starting playback would. */
    private void fetch(String url) {
        fetched = null;
        fetchError = null;
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[1024];
            int n = 0;
            for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
            }
            fetched = Arrays.copyOf(buf, n);
        } catch (Exception e) {
            fetchError = e.toString();
        }
    }

    /** Commands in the order received, e.g. "play http://...", "pause", "volume 30", "stop". */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public String playUrl() {
        return playUrl;
    }

    public int volume() {
        return volume;
    }

    /** The start of the played URL's content, or null when nothing was fetched. */
    public byte[] fetched() {
        return fetched;
    }

    public String fetchError() {
        return fetchError;
    }
}
