// Stand-in for the push server that ServerUtilities talks to at <server>/apns.php. It sends no
// pushes: it registers client tokens (cmd=reg_client) and maps camera DIDs with their names to a
// token (cmd=reg_mapping), answering as ServerUtilities parses, and keeps all of it in memory
// while it runs. Serves on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {
    private HttpServer server;
    private final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Map<String, Map<String, String>> mappings = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    /** Starts on an ephemeral port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apns.php", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The server URL as ServerUtilities takes it, without the trailing "/apns.php". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Tokens registered with cmd=reg_client. */
    public Set<String> getRegisteredTokens() {
        return tokens;
    }

    /** DIDs mapped to the token by its last cmd=reg_mapping, in order, each with its name. */
    public Map<String, String> getMapping(String token) {
        return mappings.get(token);
    }

    /** Number of apns.php requests received. */
    public int getRequestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String token = query.getOrDefault("token", "");
        String cmd = query.getOrDefault("cmd", "");
        String answer;
        int status = 200;
        if (token.isEmpty()) {
            status = 400;
            answer = "Missing token";
        } else if (cmd.equals("reg_client")) {
            tokens.add(token);
            answer = "Success to register";
        } else if (cmd.equals("reg_mapping")) {
            String[] dids = query.getOrDefault("did", "").split(",");
            String[] aliases = query.getOrDefault("alias", "").split(",");
            Map<String, String> mapping = new LinkedHashMap<>();
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < dids.length; i++) {
                if (!dids[i].isEmpty()) {
                    mapping.put(dids[i], i < aliases.length ? aliases[i] : "");
                    out.append("[service]Device(").append(dids[i]).append(") mapping is OK\n");
                }
            }
            mappings.put(token, Collections.synchronizedMap(mapping));
            answer = out.length() > 0 ? out.toString() : "No device to map";
        } else {
            status = 400;
            answer = "Unknown cmd";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
