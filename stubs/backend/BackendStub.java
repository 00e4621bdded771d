/*
 * Stand-in for the app's PHP backend (https://www.backend.example/api/), which cannot be had here.
 * It serves the same scripts and calls on the JDK's HTTP server, keeping users in memory; the
 * disability types come from stubs/tipos_discapacidad.json, and a reset password is "mailed" by
 * printing it on this process's output.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class BackendStub {
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonArray tipos;
    /** Users by email, each with the fields of RegisterRequest and UpdateRequest. */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final HttpServer server;

    public BackendStub(int port) throws IOException {
        tipos = gson.fromJson(Files.readString(Path.of("stubs/tipos_discapacidad.json")), JsonArray.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(8080);
        System.out.println("Backend stub at http://127.0.0.1:" + stub.port() + "/api/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject in = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
        JsonElement out = switch (exchange.getRequestURI().getPath()) {
            case "/api/index.php/login" -> login(in);
            case "/api/index.php/change_password" -> changePassword(in);
            case "/api/register.php/register" -> register(in);
            case "/api/check_email.php/check_email" -> checkEmail(in);
            case "/api/reset_pass.php/reset" -> reset(in);
            case "/api/discapacidades.php/tipos" -> tipos;
            case "/api/update.php/update" -> update(in);
            default -> null;
        };
        byte[] bytes = out == null ? new byte[0] : gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    private static JsonObject status(boolean success, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", success ? "success" : "error");
        out.addProperty("message", message);
        return out;
    }

    private JsonObject user(JsonObject in) {
        return in.has("email") ? users.get(in.get("email").getAsString()) : null;
    }

    private JsonObject register(JsonObject in) {
        String rut = in.get("rut").getAsString();
        if (user(in) != null || users.values().stream().anyMatch(u -> u.get("rut").getAsString().equals(rut))) {
            return status(false, "El correo o el RUT ya está registrado");
        }
        JsonObject user = in.deepCopy();
        user.addProperty("sexo", 0);
        user.addProperty("telefono", "");
        users.put(user.get("email").getAsString(), user);
        return status(true, "Usuario registrado correctamente");
    }

    private JsonObject login(JsonObject in) {
        JsonObject user = user(in);
        if (user == null || !user.get("password").equals(in.get("password"))) {
            return status(false, "Correo o contraseña incorrectos");
        }
        JsonObject out = status(true, "Bienvenido " + user.get("name").getAsString());
        for (String key : new String[] {"rut", "name", "email", "discapacidad", "sexo", "telefono"}) {
            out.add(key, user.get(key));
        }
        for (JsonElement tipo : tipos) {
            if (tipo.getAsJsonObject().get("id").equals(user.get("discapacidad"))) {
                out.add("discapacidadNombre", tipo.getAsJsonObject().get("nombre"));
            }
        }
        return out;
    }

    private JsonObject checkEmail(JsonObject in) {
        JsonObject out = new JsonObject();
        out.addProperty("exists", user(in) != null);
        return out;
    }

    private JsonObject reset(JsonObject in) {
        JsonObject user = user(in);
        if (user == null) {
            return status(false, "No existe un usuario con ese correo");
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        user.addProperty("password", password.toString());
        System.out.println("Correo a " + user.get("email").getAsString() + ": su nueva contraseña es " + password);
        return status(true, "Se envió una nueva contraseña a su correo");
    }

    private JsonObject update(JsonObject in) {
        JsonObject user = user(in);
        if (user == null) {
            return status(false, "No existe un usuario con ese correo");
        }
        for (String key : new String[] {"rut", "name", "discapacidad", "sexo", "telefono"}) {
            user.add(key, in.get(key));
        }
        return status(true, "Datos actualizados correctamente");
    }

    private JsonObject changePassword(JsonObject in) {
        JsonObject user = user(in);
        if (user == null) {
            return status(false, "No existe un usuario con ese correo");
        }
        user.add("password", in.get("password"));
        return status(true, "Contraseña actualizada correctamente");
    }
}
