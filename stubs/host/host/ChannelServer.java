// Stand-in for the channel list server http://channels.example/list/ and the TV streams that its
// list names, neither of which can be had here (stubs/, see README). It serves bytes by path on
// 127.0.0.1; the app reaches /list/ through the JVM's HTTP proxy setting, which points at it.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelServer {

    /** The bytes served at each path; "/list/" is the channel list. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at port, or at a free port when port is 0. */
    public ChannelServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Serves each file of folder at "/" and its name, and its list.json at "/list/". */
    public ChannelServer serveFolder(Path folder) throws IOException {
        try (var paths = Files.list(folder)) {
            for (Path file : (Iterable<Path>) paths::iterator) {
                files.put("/" + file.getFileName(), Files.readAllBytes(file));
            }
        }
        files.put("/list/", files.get("/list.json"));
        return this;
    }

    /** Points the JVM's HTTP proxy here, so that requests to other hosts reach this server. */
    public ChannelServer proxyHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
