/*
 * Stand-in for the app's registration and contact web services, which can't be had here. A plain
 * program on the JDK's HTTP server, listening on 127.0.0.1:
 *   java stubs/server/StandInServer.java [port]
 * POST .../ws_registro_mail.php takes the registration JSON: a new installId gets a fresh user
 * code, which it keeps ("1|message|code"); a known one gets "-1|message|code|password".
 * POST .../ws_setContacto.php takes the contact JSON: one without name, e-mail or message gets
 * "-1|message"; one with them is kept, printed, and answered "1|message".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** installId to {user code, password}. */
    private final Map<String, String[]> users = new HashMap<>();
    /** The contact messages accepted, each as the fields it was sent with. */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on http://127.0.0.1:" + server.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> json = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("ws_registro_mail.php")) {
                answer = register(json);
            } else if (path.endsWith("ws_setContacto.php")) {
                answer = contact(json);
            } else {
                answer = "-2|unknown service";
            }
        } catch (IllegalArgumentException e) {
            answer = "-2|bad JSON: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String register(Map<String, String> json) {
        String installId = json.get("installId");
        if (installId == null || installId.isEmpty()) {
            return "-2|installId is required";
        }
        String[] known = users.get(installId);
        if (known != null) {
            return "-1|This device is already registered|" + known[0] + "|" + known[1];
        }
        String code = String.valueOf(100001 + users.size());
        users.put(installId, new String[]{code, json.getOrDefault("pass", "")});
        return "1|Registration complete|" + code;
    }

    private String contact(Map<String, String> json) {
        for (String field : new String[]{"datos_nombre", "datos_mail", "datos_mensaje"}) {
            if (json.getOrDefault(field, "").isEmpty()) {
                return "-1|" + field + " is required";
            }
        }
        messages.add(json);
        System.out.println("Contact message: " + json);
        return "1|Message received";
    }

    /** Reads a flat JSON object whose values are strings, numbers, booleans or null. */
    static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] at = {skip(text, 0)};
        expect(text, at, '{');
        if (peek(text, at) == '}') {
            return map;
        }
        while (true) {
            String key = string(text, at);
            expect(text, at, ':');
            String value;
            if (peek(text, at) == '"') {
                value = string(text, at);
            } else {
                int start = at[0];
                while (at[0] < text.length() && ",} \t\r\n".indexOf(text.charAt(at[0])) < 0) {
                    at[0]++;
                }
                value = text.substring(start, at[0]);
            }
            map.put(key, value);
            if (peek(text, at) == '}') {
                return map;
            }
            expect(text, at, ',');
        }
    }

    private static int skip(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static char peek(String text, int[] at) {
        at[0] = skip(text, at[0]);
        if (at[0] >= text.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        return text.charAt(at[0]);
    }

    private static void expect(String text, int[] at, char c) {
        if (peek(text, at) != c) {
            throw new IllegalArgumentException("expected " + c + " at " + at[0]);
        }
        at[0]++;
    }

    private static String string(String text, int[] at) {
        expect(text, at, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (at[0] >= text.length()) {
                throw new IllegalArgumentException("unterminated string");
            }
            char c = text.charAt(at[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                char e = text.charAt(at[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                        break;
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
    }
}
