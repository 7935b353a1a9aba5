// Stand-in for the game's server (see README): a small HTTPS server on 127.0.0.1:443, run as its own process
// from the project's folder. POST /clientVersion answers clientVersion.json beside this file, read at each request,
// with "now" added; GET /web/NAME serves the update packages in web/.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
    private static final Path DIR = Paths.get("stubs/server");

    public static void main(String[] args) throws Exception {
        char[] password = "stand-in".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("stand-in.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/clientVersion", GameServer::clientVersion);
        server.createContext("/web/", GameServer::web);
        server.start();
        System.out.println("game server: listening on 127.0.0.1:443");
    }

    /** the form's auditserverid is read whatever the Content-Type says */
    private static void clientVersion(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        System.out.println("game server: " + exchange.getRequestMethod() + " /clientVersion " + form);
        if (!form.matches("(.*&)?auditserverid=[^&]+(&.*)?")) {
            send(exchange, 400, "auditserverid is missing".getBytes(UTF_8));
            return;
        }
        String data = Files.readString(DIR.resolve("clientVersion.json")).trim();
        String answer = data.substring(0, data.lastIndexOf('}')) + ", \"now\": " + System.currentTimeMillis() / 1000 + "}";
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, answer.getBytes(UTF_8));
    }

    private static void web(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve("web").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        System.out.println("game server: GET " + exchange.getRequestURI().getPath());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "no such file".getBytes(UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
