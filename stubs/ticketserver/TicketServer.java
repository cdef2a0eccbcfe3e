/*
 * Stand-in for the event ticket server, which can't be had here. It answers the app's four calls
 * (UserLogin, CheckTicket, ConfirmEntry, ConfirmMultipleEntry) on 127.0.0.1, with the users and
 * tickets of a data file (stubs/tickets.json), and keeps which tickets were used and who is inside.
 * Run by itself: see README.md.
 */
package ticketserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TicketServer {
    private final String apiKey;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> tickets = new HashMap<>();
    private final Set<String> used = new HashSet<>();
    private final Set<String> inside = new HashSet<>();
    private HttpServer server;

    /** Loads the users and tickets of dataFile; calls must carry apiKey as their X-Token header. */
    public TicketServer(Path dataFile, String apiKey) throws IOException {
        this.apiKey = apiKey;
        JsonObject data = new JsonParser().parse(Files.readString(dataFile)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("Users")) {
            users.put(user.getAsJsonObject().get("UserName").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement ticket : data.getAsJsonArray("Tickets")) {
            tickets.put(ticket.getAsJsonObject().get("TicketNumber").getAsString(), ticket.getAsJsonObject());
        }
    }

    /** Starts listening on 127.0.0.1 at port (0: a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        JsonObject answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = refuse("POST only");
        } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-Token"))) {
            status = 401;
            answer = refuse("Invalid token");
        } else {
            JsonObject body = new JsonParser().parse(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            answer = answer(call, body);
            if (answer == null) {
                status = 404;
                answer = refuse("Unknown call " + call);
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String call, JsonObject body) {
        JsonObject user = users.get(text(body, "UserName"));
        if (user == null || !text(user, "Password").equals(text(body, "Password"))) {
            return refuse("Invalid username or password");
        }
        String number = text(body, "TicketNumber");
        JsonObject ticket = tickets.get(number);
        switch (call) {
            case "UserLogin":
                JsonObject login = success();
                login.add("Event", user.get("Event"));
                login.add("SubEvent", user.get("SubEvent"));
                return login;
            case "CheckTicket":
                if (ticket == null) {
                    return refuse("Invalid ticket");
                }
                if (used.contains(number)) {
                    return refuse("Ticket already used");
                }
                JsonObject check = ticket.deepCopy();
                check.addProperty("Code", "000");
                check.addProperty("Message", "Valid ticket");
                return check;
            case "ConfirmEntry":
                if (ticket == null || ticket.get("IsMultipleEntry").getAsBoolean()) {
                    return refuse("Invalid ticket");
                }
                if (!used.add(number)) {
                    return refuse("Ticket already used");
                }
                return success();
            case "ConfirmMultipleEntry":
                if (ticket == null || !ticket.get("IsMultipleEntry").getAsBoolean()) {
                    return refuse("Invalid ticket");
                }
                String remarks = text(body, "Remarks");
                if (remarks.equals("Entry")) {
                    return inside.add(number) ? success() : refuse("Ticket holder is already inside");
                }
                if (remarks.equals("Exit")) {
                    return inside.remove(number) ? success() : refuse("Ticket holder is not inside");
                }
                return refuse("Remarks must be Entry or Exit");
            default:
                return null;
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("Code", "000");
        answer.addProperty("Message", "Success");
        return answer;
    }

    private static JsonObject refuse(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Code", "001");
        answer.addProperty("Message", message);
        return answer;
    }

    /** Runs the stand-in by itself: args are the X-Token to accept and, optionally, the port. */
    public static void main(String[] args) throws IOException {
        TicketServer standIn = new TicketServer(Paths.get("stubs/tickets.json"), args[0]);
        System.out.println("Ticket server stand-in at " + standIn.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
