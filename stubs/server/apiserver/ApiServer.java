package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, which can't be had: answers GET ?my=list|cjwt|gxrj|gywm|syjc
 * from the JSON files of its data folder, ?my=up&bb=V by comparing V with the edition of up.json,
 * and serves the files under files/; anything else is 404. "{base}" in a reply becomes the address
 * the server was reached at.
 *
 * Run: java stubs/server/apiserver/ApiServer.java [port] [data folder]
 */
public final class ApiServer {
    public static final int DEFAULT_PORT = 8866;
    private static final Pattern EDITION = Pattern.compile("\"edition\"\\s*:\\s*\"([^\"]*)\"");

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("API server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String my = query.get("my");
        if (path.equals("/") && my != null && my.matches("list|cjwt|gxrj|gywm|syjc")) {
            sendJson(exchange, read(data.resolve(my + ".json"), base));
        } else if (path.equals("/") && "up".equals(my) && query.containsKey("bb")) {
            String update = read(data.resolve("up.json"), base);
            Matcher latest = EDITION.matcher(update);
            boolean newer = latest.find() && compare(latest.group(1), query.get("bb")) > 0;
            sendJson(exchange, newer ? update : read(data.resolve("notice.json"), base));
        } else if (path.startsWith("/files/") && !path.contains("..") && Files.isRegularFile(data.resolve(path.substring(1)))) {
            send(exchange, 200, Files.readAllBytes(data.resolve(path.substring(1))));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Compares dotted versions part by part, numerically. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String read(Path file, String base) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private static void sendJson(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
