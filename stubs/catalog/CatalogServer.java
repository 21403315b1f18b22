// Stand-in for the app catalog server, which can't be had here: an HTTP server on this machine
// that serves the files of a folder by the name at the end of the request path.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers ".../apps.json", ".../apps-<language>.json" and ".../icons/<name>" from the folder's
 * files of the same names (icons in its icons folder), and anything else with 404.
 */
public final class CatalogServer implements AutoCloseable {
    private final HttpServer server;
    private final Path folder;

    public CatalogServer(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path file = null;
        if (name.matches("apps(-[A-Za-z]+)?\\.json")) {
            file = folder.resolve(name);
        } else if (path.contains("/icons/") && !name.isEmpty()) {
            file = folder.resolve("icons").resolve(name);
        }
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
