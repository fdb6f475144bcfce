/*
 * Stand-in for the app's shop server, which can't be had: a small HTTP server on this machine
 * (127.0.0.1, a free port) that answers the JSON POSTs the app's screens make, from the data file
 * stub-data.json beside this file (setting "stub.data"). It keeps logins, nicknames and saved
 * addresses in memory. start() points the app's base-address setting "braviren.server" at it, so
 * it must run before HttpUrlConstant is first read.
 * Settings: stub.noNotices=true (an empty announcement list), stub.version / stub.forceUpdate /
 * stub.remark (the version check's answer), stub.apk (the file served as the update, default the
 * app's own resource package target/resources.ap_).
 */
package org.braviren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StubServer {

    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    /** Login code handed out per user id; a request counts as logged in when both match. */
    private static final Map<Integer, String> codes = new HashMap<>();

    private StubServer() {
    }

    /** Starts the server once and sets "braviren.server" to its address; returns that address. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            reset();
        }
        System.setProperty("braviren.server", base);
        return base;
    }

    /** Reloads the data file, forgetting logins and changes. */
    public static synchronized void reset() {
        try {
            byte[] text = Files.readAllBytes(Paths.get(System.getProperty("stub.data",
                    "stubs/host/org/braviren/stub/stub-data.json")));
            data = JsonParser.parseString(new String(text, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
    }

    /** The nickname the server holds for a user. */
    public static synchronized String nickName(int userId) {
        JsonObject user = user(userId);
        return user == null ? null : user.get("nickName").getAsString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            if (path.equals("/download/app.apk")) {
                reply = Files.readAllBytes(Paths.get(System.getProperty("stub.apk", "target/resources.ap_")));
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/share/notice")) {
                reply = sharePage(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = body.trim().isEmpty() ? new JsonObject()
                        : JsonParser.parseString(body).getAsJsonObject();
                JsonObject answer;
                synchronized (StubServer.class) {
                    answer = answer(path, request);
                }
                if (answer == null) {
                    status = 404;
                    reply = new byte[0];
                } else {
                    reply = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JsonObject answer(String path, JsonObject request) {
        switch (path) {
            case "/api/user/Login":
                return login(request);
            case "/api/notice/GetNoticeList":
                return ok(Boolean.getBoolean("stub.noNotices") ? new JsonArray() : data.get("notices"));
            case "/api/user/UpdateNickAndSex":
                return updateNick(request);
            case "/api/order/GetUserAddress": {
                JsonObject user = loggedIn(request);
                return user == null ? failure("请先登录") : ok(user.get("address"));
            }
            case "/api/order/GetAddressList":
                return ok(data.get("areas"));
            case "/api/order/SaveUserAddress":
                return saveAddress(request);
            case "/api/app/GetVersion":
                return version();
            default:
                return null;
        }
    }

    private static JsonObject login(JsonObject request) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userName").getAsString().equals(text(request, "userName"))
                    && user.get("password").getAsString().equals(text(request, "password"))) {
                int userId = user.get("userId").getAsInt();
                String code = UUID.randomUUID().toString();
                codes.put(userId, code);
                JsonObject info = new JsonObject();
                info.addProperty("userId", userId);
                info.addProperty("code", code);
                return ok(info);
            }
        }
        return failure("用户名或密码错误");
    }

    private static JsonObject updateNick(JsonObject request) {
        JsonObject user = loggedIn(request);
        String content = text(request, "content");
        if (user == null || content == null || content.trim().isEmpty()) {
            return failure("修改失败");
        }
        user.addProperty("nickName", content.trim());
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", true);
        answer.addProperty("message", "1");
        return answer;
    }

    private static JsonObject saveAddress(JsonObject request) {
        JsonObject user = loggedIn(request);
        String areaName = null;
        int regionId = request.has("regionId") ? request.get("regionId").getAsInt() : 0;
        for (JsonElement area : data.getAsJsonArray("areas")) {
            if (area.getAsJsonObject().get("areaId").getAsInt() == regionId) {
                areaName = area.getAsJsonObject().get("areaName").getAsString();
            }
        }
        if (user == null || areaName == null) {
            JsonObject answer = failure(user == null ? "请先登录" : "请选择区域");
            answer.addProperty("info", 0);
            return answer;
        }
        JsonObject address = new JsonObject();
        address.addProperty("areaId", regionId);
        address.addProperty("areaName", areaName);
        address.addProperty("userName", text(request, "contactName"));
        address.addProperty("phone", text(request, "contactPhone"));
        address.addProperty("zipCode", text(request, "contactCode"));
        address.addProperty("detailAddress", text(request, "detailAddress"));
        user.add("address", address);
        return ok(new JsonPrimitive(1));
    }

    private static JsonObject version() {
        JsonObject version = new JsonObject();
        version.addProperty("version", System.getProperty("stub.version", "1.0"));
        version.addProperty("androidForceUpdate", Boolean.getBoolean("stub.forceUpdate"));
        version.addProperty("remark", System.getProperty("stub.remark", ""));
        version.addProperty("apkUrl", base + "/download/app.apk");
        JsonArray list = new JsonArray();
        list.add(version);
        JsonObject info = new JsonObject();
        info.add("info", list);
        return ok(info);
    }

    private static String sharePage(String query) {
        String id = query == null ? "" : query.replaceFirst("^id=", "");
        for (JsonElement element : data.getAsJsonArray("notices")) {
            JsonObject notice = element.getAsJsonObject();
            if (notice.get("id").getAsString().equals(id)) {
                return "<html><body><h1>" + notice.get("title").getAsString() + "</h1>"
                        + notice.get("content").getAsString() + "</body></html>";
            }
        }
        return "<html><body></body></html>";
    }

    /** The user whose userId and code match a login, or null. */
    private static JsonObject loggedIn(JsonObject request) {
        if (!request.has("userId")) {
            return null;
        }
        int userId = request.get("userId").getAsInt();
        String code = codes.get(userId);
        return code != null && code.equals(text(request, "code")) ? user(userId) : null;
    }

    private static JsonObject user(int userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userId").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject ok(JsonElement info) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", true);
        answer.add("info", info);
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", false);
        answer.addProperty("message", message);
        return answer;
    }
}
