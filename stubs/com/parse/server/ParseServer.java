// Stand-in for the Parse server (a sign-in service), on 127.0.0.1; see the class comment.
package com.parse.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the Parse server (the part of its REST API that parse-android 1.13.1 uses): sign-up, log-in,
 * log-out, password-reset requests, fetching and saving users, saving and reading files, analytics events. Users,
 * sessions and files are kept in memory; it listens on 127.0.0.1 only, under /parse/.
 */
public class ParseServer {
    private final HttpServer server;
    private final String applicationId;
    private final Map<String, JSONObject> users = new HashMap<>(); // by objectId
    private final Map<String, String> passwords = new HashMap<>(); // by objectId
    private final Map<String, String> sessions = new HashMap<>(); // session token -> objectId
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** Serves the app with this application id on the given port (0: a free one). */
    public ParseServer(String applicationId, int port) throws IOException {
        this.applicationId = applicationId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/parse/", this::handle);
        server.start();
    }

    /** The server URL to initialize Parse with. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/parse/";
    }

    /** The stored user with this username, without its password; null if there is none. */
    public synchronized JSONObject user(String username) {
        JSONObject user = find("username", username);
        return user == null ? null : copy(user);
    }

    /** How many sessions the user has open. */
    public synchronized int sessions(String username) {
        JSONObject user = find("username", username);
        return user == null ? 0 : (int) sessions.values().stream().filter(user.optString("objectId")::equals).count();
    }

    /** The emails a password reset was asked for, oldest first. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** The analytics events received ("name {json}"), oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/parse/".length());
        String method = exchange.getRequestMethod();
        byte[] request = exchange.getRequestBody().readAllBytes();
        int status = 200;
        JSONObject answer;
        try {
            if (method.equals("GET") && path.startsWith("files/")) {
                byte[] data = files.get(path.substring(path.lastIndexOf('/') + 1));
                if (data == null) throw new ParseError(404, 101, "File not found.");
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
                return;
            }
            if (!applicationId.equals(exchange.getRequestHeaders().getFirst("X-Parse-Application-Id"))) {
                throw new ParseError(403, 0, "unauthorized");
            }
            if (method.equals("POST") && path.startsWith("files/")) {
                String name = token(8) + "_" + path.substring("files/".length());
                files.put(name, request);
                status = 201;
                answer = new JSONObject().put("name", name).put("url", url() + "files/" + applicationId + "/" + name);
            } else {
                JSONObject body = new JSONObject(request.length == 0 ? "{}" : new String(request, StandardCharsets.UTF_8));
                // parse-android sends a GET with parameters as a POST naming the method in the body.
                if (body.has("_method")) method = (String) body.remove("_method");
                // Only the session token is checked on requests after this; Parse Server can also
                // require a client or REST key when one is configured.
                String session = exchange.getRequestHeaders().getFirst("X-Parse-Session-Token");
                String id = path.replaceFirst("^(classes/_User|users)/", "");
                String route = method + " " + (id.equals(path) ? path : "users/:id");
                switch (route) {
                    // Any class other than _User falls through to the default case here, while
                    // Parse Server stores and queries objects of any class.
                    case "POST classes/_User":
                    case "POST users":
                        status = 201;
                        answer = signUp(body);
                        break;
                    case "GET login":
                        answer = logIn(body.optString("username"), body.optString("password"));
                        break;
                    case "POST logout":
                        sessions.remove(session);
                        answer = new JSONObject();
                        break;
                    case "POST requestPasswordReset":
                        // The email is recorded in passwordResets rather than sent; Parse Server
                        // sends the reset mail through its configured email adapter.
                        if (find("email", body.optString("email")) == null) {
                            throw new ParseError(400, 205, "No user found with email " + body.optString("email") + ".");
                        }
                        passwordResets.add(body.optString("email"));
                        answer = new JSONObject();
                        break;
                    case "GET users/:id":
                        answer = fetch(id.equals("me") ? sessions.get(session) : id, id.equals("me") ? session : null);
                        break;
                    case "PUT users/:id":
                        answer = update(id, session, body);
                        break;
                    default:
                        // Every endpoint not handled above fails here with code 119, where Parse
                        // Server would serve it.
                        if (!(method.equals("POST") && path.startsWith("events/"))) {
                            throw new ParseError(404, 119, "Not supported here: " + method + " " + path);
                        }
                        events.add(path.substring("events/".length()) + " " + body);
                        answer = new JSONObject();
                }
            }
        } catch (ParseError e) {
            status = e.status;
            answer = error(e.code, e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error(107, "Invalid JSON: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject signUp(JSONObject body) throws JSONException {
        // Sign-up does no check for a missing username or password here, unlike Parse Server,
        // which rejects them with codes 200 and 201.
        if (find("username", body.optString("username")) != null) {
            throw new ParseError(400, 202, "Account already exists for this username.");
        }
        if (body.has("email") && find("email", body.optString("email")) != null) {
            throw new ParseError(400, 203, "Account already exists for this email address.");
        }
        String id = token(5);
        passwords.put(id, (String) body.remove("password"));
        String now = now();
        users.put(id, copy(body).put("objectId", id).put("createdAt", now).put("updatedAt", now));
        return new JSONObject().put("objectId", id).put("createdAt", now).put("sessionToken", newSession(id));
    }

    private JSONObject logIn(String username, String password) throws JSONException {
        JSONObject user = find("username", username);
        if (user == null || !password.equals(passwords.get(user.getString("objectId")))) {
            throw new ParseError(404, 101, "Invalid username/password.");
        }
        return copy(user).put("sessionToken", newSession(user.getString("objectId")));
    }

    private JSONObject fetch(String id, String session) throws JSONException {
        if (id == null) throw new ParseError(400, 209, "Invalid session token");
        JSONObject user = users.get(id);
        if (user == null) throw new ParseError(404, 101, "Object not found.");
        return session == null ? copy(user) : copy(user).put("sessionToken", session);
    }

    private JSONObject update(String id, String session, JSONObject body) throws JSONException {
        JSONObject user = users.get(id);
        if (user == null) throw new ParseError(404, 101, "Object not found.");
        if (!id.equals(sessions.get(session))) throw new ParseError(400, 206, "Cannot modify user " + id + ".");
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = body.get(key);
            if (key.equals("password")) {
                passwords.put(id, (String) value);
            } else if (value instanceof JSONObject && "Delete".equals(((JSONObject) value).optString("__op"))) {
                user.remove(key);
            } else {
                user.put(key, value);
            }
        }
        user.put("updatedAt", now());
        return new JSONObject().put("updatedAt", user.getString("updatedAt"));
    }

    private JSONObject find(String key, String value) {
        for (JSONObject user : users.values()) {
            if (value.equals(user.optString(key, null))) return user;
        }
        return null;
    }

    private String newSession(String id) {
        String token = "r:" + token(16);
        sessions.put(token, id);
        return token;
    }

    private String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class ParseError extends RuntimeException {
        final int status;
        final int code;

        ParseError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
