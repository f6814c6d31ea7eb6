/*
 * Stand-in for the app's data and photo server (data.matchday-app.example and images.example),
 * which can't be had here. The app reaches it through the JVM's http.proxyHost / http.proxyPort,
 * so it answers requests in proxy form (absolute URI) by their path:
 *   /actualizar.json          the matches it holds (a MatchList, the date as cita)
 *   /tablas.json              the group tables computed from those matches' results
 *   /imagenes.json?idioma=xx  the photo list of that language, 404 when it has none
 *   /<name>                   the picture of that name from its data folder, 404 when it has none
 * It listens on 127.0.0.1 only. Run: java ... DataServer <port> <data folder>
 */
package ws.cactus.alarmamundial.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataServer {

    private final HttpServer server;
    private final Path data;
    private final ObjectMapper mapper = new ObjectMapper();

    public DataServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        server.start();
        System.out.println("Data server on 127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (name.equals("tablas.json")) {
                send(exchange, 200, "application/json", mapper.writeValueAsBytes(tables()));
            } else if (name.equals("imagenes.json")) {
                sendFile(exchange, "imagenes." + param(exchange.getRequestURI().getRawQuery(), "idioma") + ".json");
            } else {
                sendFile(exchange, name);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static String param(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return "";
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("no " + name).getBytes("UTF-8"));
        } else {
            send(exchange, 200, name.endsWith(".json") ? "application/json" : "image/png", Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Per group, per team: points (3 a win, 1 a draw), played, won, drawn, lost, goals for and
     * against, from the matches whose result is in (ok != 0); best first.
     */
    private ObjectNode tables() throws IOException {
        JsonNode matches = mapper.readTree(data.resolve("actualizar.json").toFile()).get("lista");
        Map<String, Map<Integer, ObjectNode>> groups = new TreeMap<String, Map<Integer, ObjectNode>>();
        for (JsonNode match : matches) {
            String group = match.path("grupo").asText();
            if (group.isEmpty()) {
                continue;
            }
            Map<Integer, ObjectNode> teams = groups.computeIfAbsent(group, g -> new LinkedHashMap<Integer, ObjectNode>());
            ObjectNode home = team(teams, match.get("lid").asInt());
            ObjectNode away = team(teams, match.get("vid").asInt());
            if (match.path("ok").asInt() != 0) {
                play(home, match.get("lg").asInt(), match.get("vg").asInt());
                play(away, match.get("vg").asInt(), match.get("lg").asInt());
            }
        }
        ObjectNode result = mapper.createObjectNode();
        ObjectNode grupos = result.putObject("grupos");
        for (Map.Entry<String, Map<Integer, ObjectNode>> group : groups.entrySet()) {
            List<ObjectNode> table = new ArrayList<ObjectNode>(group.getValue().values());
            table.sort(Comparator.comparingInt((ObjectNode t) -> t.get("puntos").asInt())
                    .thenComparingInt(t -> t.get("gf").asInt() - t.get("gc").asInt())
                    .thenComparingInt(t -> t.get("gf").asInt()).reversed());
            grupos.putArray(group.getKey()).addAll(table);
        }
        return result;
    }

    private ObjectNode team(Map<Integer, ObjectNode> teams, int id) {
        return teams.computeIfAbsent(id, key -> {
            ObjectNode team = mapper.createObjectNode().put("eid", key);
            for (String field : new String[] {"puntos", "pj", "pg", "pe", "pp", "gf", "gc"}) {
                team.put(field, 0);
            }
            return team;
        });
    }

    private static void play(ObjectNode team, int goalsFor, int goalsAgainst) {
        add(team, "pj", 1);
        add(team, "gf", goalsFor);
        add(team, "gc", goalsAgainst);
        if (goalsFor > goalsAgainst) {
            add(team, "pg", 1);
            add(team, "puntos", 3);
        } else if (goalsFor == goalsAgainst) {
            add(team, "pe", 1);
            add(team, "puntos", 1);
        } else {
            add(team, "pp", 1);
        }
    }

    private static void add(ObjectNode team, String field, int amount) {
        team.put(field, team.get(field).asInt() + amount);
    }
}
