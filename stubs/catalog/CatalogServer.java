// Replacement for the more-apps catalog server (www.apps-host.example), which cannot be had here.
// It serves the JSON of a catalog file at /json_data/global_11.php, also when asked as a proxy (an
// absolute URL in the request line), and answers 404 elsewhere.
// Start: java stubs/catalog/CatalogServer.java PORT stubs/catalog/catalog.json
package catalog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CatalogServer {
    public static final String PATH = "/json_data/global_11.php";

    /** Serves the catalog on the loopback port (0 picks a free one) until the server is stopped. */
    public static HttpServer start(int port, byte[] catalog) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean found = PATH.equals(exchange.getRequestURI().getPath());
            byte[] body = found ? catalog : "Not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Files.readAllBytes(Paths.get(args[1])));
        System.out.println("Catalog server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
