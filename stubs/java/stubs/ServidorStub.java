package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.function.Function;

/**
 * Stand-in for the app's server (the real one cannot be had here): a small working replacement
 * that serves network.ApiService's three calls on this machine's loopback, from its own data file
 * (stubs/servidor.json: users with their zones). Start it on its own with
 * mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.ServidorStub
 */
public class ServidorStub {

    private static final SecureRandom RANDOM = new SecureRandom();
    private final JsonArray users;
    private final HttpServer server;
    private int loginRequests;

    public ServidorStub(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            users = new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("users");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/login", exchange -> answer(exchange, this::login));
        server.createContext("/api/geocercas", exchange -> answer(exchange, this::geocercas));
        server.createContext("/api/generar_codigo", exchange -> answer(exchange, ServidorStub::generarCodigo));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new ServidorStub(port, args.length > 1 ? args[1] : "stubs/servidor.json");
        System.out.println("Servidor en http://127.0.0.1:" + port + "/api/");
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int loginRequests() {
        return loginRequests;
    }

    /**
     * The lock's code and the mode give the server's code: the first four bytes of
     * SHA-256("codent|opcion") as six decimal digits. The lock stand-in checks codes with it.
     */
    public static String codigoPara(String codent, int opcion) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((codent + "|" + opcion).getBytes(StandardCharsets.UTF_8));
            long value = ((hash[0] & 0xffL) << 24) | ((hash[1] & 0xff) << 16) | ((hash[2] & 0xff) << 8) | (hash[3] & 0xff);
            return String.format("%06d", value % 1_000_000);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JsonObject login(JsonObject request) {
        loginRequests++;
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("mail").getAsString().equals(text(request, "mail"))
                    && user.get("pass").getAsString().equals(text(request, "pass"))) {
                JsonObject opener = user.deepCopy();
                opener.remove("geocercas");
                JsonObject response = status(1, "Login exitoso");
                response.add("user", opener);
                response.addProperty("token", Long.toHexString(RANDOM.nextLong()));
                return response;
            }
        }
        return status(0, "Correo o contraseña incorrectos");
    }

    /**
     * The user's zones whose centre, or a vertex, lies within the request's radius of its point.
     */
    private JsonObject geocercas(JsonObject request) {
        JsonObject user = userById(text(request, "user_id"));
        if (user == null) {
            return status(0, "Usuario no encontrado");
        }
        double lat = request.get("latitude").getAsDouble();
        double lng = request.get("longitude").getAsDouble();
        double radius = request.get("radius").getAsDouble();
        JsonArray nearby = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("geocercas")) {
            JsonObject zone = element.getAsJsonObject();
            boolean near = false;
            if (zone.has("polygon_points")) {
                for (JsonElement point : zone.getAsJsonArray("polygon_points")) {
                    JsonArray latLng = point.getAsJsonArray();
                    near |= metres(lat, lng, latLng.get(0).getAsDouble(), latLng.get(1).getAsDouble()) <= radius;
                }
            } else {
                near = metres(lat, lng, zone.get("latitude").getAsDouble(), zone.get("longitude").getAsDouble()) <= radius;
            }
            if (near) {
                nearby.add(zone);
            }
        }
        JsonObject response = status(1, nearby.size() + " geocercas");
        response.add("geofences", nearby);
        return response;
    }

    private static JsonObject generarCodigo(JsonObject request) {
        String codent = text(request, "codent");
        if (codent == null || codent.isEmpty()) {
            return status(0, "Falta el código de la chapa");
        }
        JsonObject response = status(1, "Código generado");
        response.addProperty("codigo", codigoPara(codent, request.get("opcion").getAsInt()));
        return response;
    }

    private JsonObject userById(String id) {
        for (JsonElement element : users) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject status(int status, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        response.addProperty("message", message);
        return response;
    }

    private static void answer(HttpExchange exchange, Function<JsonObject, JsonObject> handler) throws IOException {
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new Gson().fromJson(reader, JsonObject.class);
        }
        byte[] body = handler.apply(request != null ? request : new JsonObject()).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
