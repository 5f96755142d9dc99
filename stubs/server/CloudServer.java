// Stand-in for the vendor's cloud server, written from the app's calls (model/network/APIServer.kt
// and the models that read its replies). Plain JDK HTTP server on 127.0.0.1, state in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CloudServer {
    private static final String API = "/prod-api/";
    private static final String FIRMWARE = "profile/firmware/";
    private static final String AVATAR = "profile/avatar/";

    private static class Network {
        int id;
        String owner;
        String name;
        JsonElement json;
        String generateTime;
        String modifyTime;
        int localAddress;
        /** user name -> local address given to that user */
        final Map<String, Integer> shared = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final JsonArray products;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();       // token -> user
    private final Map<String, String[]> captchas = new HashMap<>();   // uuid -> {account, code}
    private final Map<String, String> lastCodes = new HashMap<>();    // account -> code
    private final Map<Integer, Network> networks = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> qrCodes = new HashMap<>(); // networkId -> qrcode record
    private int nextNetworkId = 1;
    private String language;                                          // Accept-Language of the last request

    private CloudServer(int port) throws IOException {
        // The product catalogue; the system property cloud.products names another data file.
        String file = System.getProperty("cloud.products", "stubs/server/products.json");
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            products = JsonParser.parseReader(r).getAsJsonArray();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code issued for account (e-mail or phone number), or null. */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    /** The Accept-Language header of the last request. */
    public synchronized String lastLanguage() {
        return language;
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("CloudServer on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(API)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = path.substring(API.length());
            if (path.startsWith(FIRMWARE) && path.endsWith(".bin")) {
                send(ex, 200, "application/octet-stream", firmware(path.substring(FIRMWARE.length(), path.length() - 4)));
                return;
            }
            if (path.startsWith(AVATAR)) {
                send(ex, 200, "image/png", avatar(path.substring(AVATAR.length())));
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonObject body = new JsonObject();
            if ("POST".equals(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) body = e.getAsJsonObject();
                }
            }
            String token = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject reply;
            synchronized (this) {
                language = ex.getRequestHeaders().getFirst("Accept-Language");
                reply = route(path, query, body, token == null ? "" : token.replace("Bearer ", ""));
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String path, Map<String, String> q, JsonObject b, String token) {
        switch (path) {
            case "captchaMsg": return captcha(q);
            case "front/register": return register(b);
            case "front/resetPwd": return resetPwd(b);
            case "front/login": return login(b);
            case "front/device/model/list": return ok(products.deepCopy());
            case "front/device/bin/version": return binVersion(q);
        }
        String user = tokens.get(token);
        if (user == null) return result(401, "login expired", null);
        switch (path) {
            case "front/user/profile": return profile(user);
            case "front/network/info/list": return list(user);
            case "front/network/info/put": return put(user, b);
            case "front/network/info/update": return update(user, b);
            case "front/network/info/remove": return remove(user, b);
            case "front/shared/network/update": return sharedUpdate(user, b);
            case "front/shared/network/remove": return sharedRemove(user, b);
            case "front/network/qrcode/put": return qrcodePut(user, b);
            case "front/shared/network/info": return sharedInfo(user, b);
            default: return null;
        }
    }

    // ---- accounts ----

    private JsonObject captcha(Map<String, String> q) {
        String account = q.containsKey("email") ? q.get("email") : q.get("phonenumber");
        if (account == null || account.isEmpty()) return result(500, "email or phone number required", null);
        if (q.containsKey("email") != account.contains("@")) return result(500, "not an e-mail address / phone number", null);
        boolean exists = passwords.containsKey(account);
        if ("1".equals(q.get("captchaMsgFlag")) && exists) return result(500, "account already registered", null);
        if ("2".equals(q.get("captchaMsgFlag")) && !exists) return result(500, "account not registered", null);
        String code = String.format("%06d", random.nextInt(1000000));
        String uuid = UUID.randomUUID().toString().replace("-", "");
        captchas.put(uuid, new String[]{account, code});
        lastCodes.put(account, code);
        System.out.println("CloudServer: verification code for " + account + " is " + code);
        return ok(new JsonPrimitive(uuid));
    }

    /** Checks uuid + code for username; the code is used up when it matches. */
    private String checkCode(JsonObject b) {
        String[] c = captchas.get(str(b, "uuid"));
        if (c == null || !c[0].equals(str(b, "username")) || !c[1].equals(str(b, "code"))) return "wrong verification code";
        if (str(b, "password").isEmpty()) return "password required";
        captchas.remove(str(b, "uuid"));
        return null;
    }

    private JsonObject register(JsonObject b) {
        if (passwords.containsKey(str(b, "username"))) return result(500, "account already registered", null);
        String err = checkCode(b);
        if (err != null) return result(500, err, null);
        passwords.put(str(b, "username"), str(b, "password"));
        return ok(null);
    }

    private JsonObject resetPwd(JsonObject b) {
        if (!passwords.containsKey(str(b, "username"))) return result(500, "account not registered", null);
        String err = checkCode(b);
        if (err != null) return result(500, err, null);
        passwords.put(str(b, "username"), str(b, "password"));
        return ok(null);
    }

    private JsonObject login(JsonObject b) {
        String user = str(b, "username");
        String pwd = passwords.get(user);
        if (pwd == null || !pwd.equals(str(b, "password"))) return result(500, "wrong account or password", null);
        tokens.values().remove(user); // one login per account: an older token is now stale
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return ok(new JsonPrimitive(token));
    }

    private JsonObject profile(String user) {
        JsonObject u = new JsonObject();
        u.addProperty("userName", user);
        u.addProperty("email", user.contains("@") ? user : "");
        u.addProperty("nickName", user);
        u.addProperty("phonenumber", user.contains("@") ? "" : user);
        u.addProperty("avater", AVATAR + Math.abs(user.hashCode()) + ".png");
        u.addProperty("sex", "0");
        return ok(u);
    }

    // ---- networks ----

    private JsonObject entry(Network n, String user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("networkName", n.name);
        o.addProperty("fromUserName", n.owner);
        o.addProperty("localAddress", n.owner.equals(user) ? n.localAddress : n.shared.get(user));
        o.addProperty("generateTime", n.generateTime);
        o.addProperty("modifyTime", n.modifyTime);
        o.add("networkJson", n.json.deepCopy());
        return o;
    }

    private JsonObject list(String user) {
        JsonArray own = new JsonArray(), shared = new JsonArray();
        for (Network n : networks.values()) {
            if (n.owner.equals(user)) own.add(entry(n, user));
            else if (n.shared.containsKey(user)) shared.add(entry(n, user));
        }
        JsonObject r = ok(null);
        r.add("networkList", own);
        r.add("sharedNetworkList", shared);
        return r;
    }

    private JsonObject put(String user, JsonObject b) {
        Network n = new Network();
        n.id = nextNetworkId++;
        n.owner = user;
        n.name = str(b, "networkName");
        n.json = meshJson(b.get("networkJson"));
        n.generateTime = str(b, "generateTime");
        n.modifyTime = n.generateTime;
        n.localAddress = b.has("localAddress") ? b.get("localAddress").getAsInt() : 1;
        networks.put(n.id, n);
        return ok(new JsonPrimitive(n.id));
    }

    private JsonObject update(String user, JsonObject b) {
        Network n = networks.get(id(b));
        if (n == null || !n.owner.equals(user)) return result(500, "network not found", null);
        n.name = str(b, "networkName");
        n.json = meshJson(b.get("networkJson"));
        if (b.has("localAddress")) n.localAddress = b.get("localAddress").getAsInt();
        n.modifyTime = str(b, "modifyTime");
        return ok(new JsonPrimitive(n.id));
    }

    private JsonObject remove(String user, JsonObject b) {
        Network n = networks.get(id(b));
        if (n == null || !n.owner.equals(user)) return result(500, "network not found", null);
        networks.remove(n.id);
        qrCodes.remove(n.id);
        return ok(null);
    }

    private JsonObject sharedUpdate(String user, JsonObject b) {
        Network n = networks.get(id(b));
        if (n == null || !n.shared.containsKey(user)) return result(500, "network not found", null);
        n.name = str(b, "networkName");
        n.json = meshJson(b.get("networkJson"));
        n.modifyTime = str(b, "updateTime");
        return ok(null);
    }

    private JsonObject sharedRemove(String user, JsonObject b) {
        Network n = networks.get(id(b));
        if (n == null || n.shared.remove(user) == null) return result(500, "network not found", null);
        return ok(null);
    }

    // ---- sharing by QR code ----

    private JsonObject qrcodePut(String user, JsonObject b) {
        Network n = networks.get(intOf(b, "networkId"));
        if (n == null || !n.owner.equals(user)) return result(500, "network not found", null);
        JsonObject rec = new JsonObject();
        rec.addProperty("networkId", n.id);
        rec.addProperty("generateTime", str(b, "generateTime"));
        rec.addProperty("randomString", str(b, "randomString"));
        qrCodes.put(n.id, rec);
        return ok(null);
    }

    private JsonObject sharedInfo(String user, JsonObject b) {
        int nid = intOf(b, "networkId");
        JsonObject rec = qrCodes.get(nid);
        Network n = networks.get(nid);
        if (rec == null || n == null || !str(rec, "generateTime").equals(str(b, "generateTime"))
                || !str(rec, "randomString").equals(str(b, "randomString"))) {
            return result(500, "invalid share code", null);
        }
        if (n.owner.equals(user)) return result(500, "this network is your own", null);
        if (!n.shared.containsKey(user)) {
            int address = 0x7F00;
            while (n.shared.containsValue(address)) address++;
            n.shared.put(user, address);
        }
        return ok(entry(n, user));
    }

    // ---- firmware ----

    private JsonObject binVersion(Map<String, String> q) {
        String type = q.getOrDefault("typeCode", ""), model = q.getOrDefault("modelCode", "");
        JsonArray list = new JsonArray();
        for (JsonElement t : products) {
            if (!type.equals(str(t.getAsJsonObject(), "typeCode"))) continue;
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("modelList")) {
                if (!model.equals(str(m.getAsJsonObject(), "modelCode"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("binVer", str(m.getAsJsonObject(), "binVer"));
                o.addProperty("downloadUrl", FIRMWARE + type + model + ".bin");
                o.addProperty("modelCode", model);
                o.addProperty("typeCode", type);
                list.add(o);
            }
        }
        return ok(list);
    }

    /** A 4 KB firmware image made from the product's cid, the same bytes on every call. */
    public static byte[] firmware(String cid) {
        byte[] bin = new byte[4096];
        int seed = cid.hashCode();
        for (int i = 0; i < bin.length; i++) {
            seed = seed * 1103515245 + 12345;
            bin[i] = (byte) (seed >>> 16);
        }
        return bin;
    }

    /** The colour of the avatar file of this name, one per name. */
    public static int avatarColor(String file) {
        return file.hashCode() & 0xFFFFFF;
    }

    /** A 48x48 PNG in the file name's own colour: each account's picture. */
    private static byte[] avatar(String file) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, avatarColor(file));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement data) {
        return result(200, "success", data);
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (data != null) r.add("data", data);
        return r;
    }

    /** The app sends the mesh as JSON text; it is kept and returned as a JSON object. */
    private static JsonElement meshJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (e.isJsonPrimitive()) {
            try {
                return JsonParser.parseString(e.getAsString());
            } catch (RuntimeException notJson) {
                return e;
            }
        }
        return e;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int id(JsonObject o) {
        return intOf(o, "id");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            try {
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
