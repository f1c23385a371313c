/*
 * Stand-in of the app's backend for local runs and tests: a small working replacement written from the app's own
 * code (services/JYMHttpService, http/HttpConst, utils/SignHelper, services/WebSocketService, the beans). It is not
 * the real backend. One port on 127.0.0.1 serves the HTTP API, the WebSocket (/wss), the object store the OSS SDK
 * writes to (path-style /bucket/key), the IP-city lookup, the web pages the WebViews load (/app/login, /app/myinfo,
 * /app/bindingphone, /app/appguide) and generated images and audio (/static/...). State lives in memory, seeded from seed.json.
 * Start: mvn -q test-compile exec:java (port: system property server.port, default 18080).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Api api;
    public final Hub hub;
    /** Stored objects by path (/bucket/key): content type and bytes. */
    public final Map<String, Object[]> objects = new ConcurrentHashMap<>();
    private final int port;
    private final ServerSocket front;
    private final HttpServer http;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception {
        StandInServer s = start(Integer.getInteger("server.port", 18080));
        System.out.println("Backend stand-in on " + s.base() + " (WebSocket " + s.base().replace("http", "ws") + "/wss)");
        Thread.currentThread().join();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress("127.0.0.1", port));
        this.port = front.getLocalPort();
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        api = new Api(this, local(seed).getAsJsonObject());
        hub = new Hub(api);
        hub.start();
        try {
            if (!hub.started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        pool.execute(this::accept);
    }

    public void stop() {
        try {
            front.close();
            for (Socket s : open) s.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        try {
            hub.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    String base() {
        return "http://127.0.0.1:" + port;
    }

    /** Seed paths under /static/ and /app/ become URLs of this server. */
    private JsonElement local(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(local(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, local(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(static|app)/.*")) {
            return new JsonPrimitive(base() + e.getAsString());
        }
        return e;
    }

    /** The one public port: each connection goes to the WebSocket server if it asks for an upgrade, else to HTTP. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> route(c));
            } catch (IOException ignored) {
            }
        }
    }

    private void route(Socket c) {
        open.add(c);
        try (Socket client = c) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (!head.toString(StandardCharsets.ISO_8859_1).contains("\r\n\r\n") && head.size() < 65536
                    && (n = client.getInputStream().read(buf)) > 0) head.write(buf, 0, n);
            boolean ws = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("\nupgrade: websocket");
            try (Socket target = new Socket("127.0.0.1", ws ? hub.getPort() : http.getAddress().getPort())) {
                open.add(target);
                target.getOutputStream().write(head.toByteArray());
                pool.execute(() -> pump(client, target));
                pump(target, client);
            } finally {
                open.remove(c);
            }
        } catch (IOException ignored) {
        }
    }

    private void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
        open.remove(from);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (method.equals("PUT")) {
                putObject(ex, path, type, body);
                return;
            }
            Map<String, String> p = new HashMap<>();
            params(ex.getRequestURI().getRawQuery(), p);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) params(new String(body, StandardCharsets.UTF_8), p);
            if (path.equals("/refreshaccesstoken") || path.matches("/(userapi|webcastapi|payapi|schoolapi)/\\w+")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api.call(path, p, ex.getRequestHeaders().getFirst("max-agent"))));
            } else if (path.startsWith("/app/")) {
                page(ex, path, p, method.equals("POST"));
            } else if (path.equals("/ws/location/v1/ip")) {
                JsonObject r = new JsonObject();
                r.addProperty("status", 0);
                r.addProperty("message", "query ok");
                r.add("result", api.seed.get("ip_location"));
                send(ex, 200, "application/json; charset=utf-8", r.toString());
            } else if (path.matches("/static/img/[\\w.-]+\\.png")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.matches("/static/audio/[\\w.-]+\\.wav")) {
                send(ex, 200, "audio/wav", tone(path));
            } else if (objects.containsKey(path)) {
                Object[] o = objects.get(path);
                send(ex, 200, (String) o[0], (byte[]) o[1]);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** An object PUT as the OSS SDK sends it; answers the CRC-64 the SDK checks and an ETag. */
    private void putObject(HttpExchange ex, String path, String type, byte[] body) throws IOException {
        // A PUT with an empty body is refused here with 400, while OSS itself stores zero-byte
        // objects. No request signature is checked either, whereas OSS verifies the Authorization
        // header on writes unless the bucket allows anonymous writes.
        if (!path.matches("/[a-z0-9][a-z0-9-]{1,61}[a-z0-9]/.+") || body.length == 0) {
            send(ex, 400, "application/xml", "<Error><Code>InvalidArgument</Code></Error>");
            return;
        }
        objects.put(path, new Object[]{type == null ? "application/octet-stream" : type, body});
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        } catch (Exception e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", crc64(body));
        ex.getResponseHeaders().set("x-oss-request-id", Api.rand());
        send(ex, 200, null, new byte[0]);
    }

    /** CRC-64/XZ (ECMA-182, reflected), as unsigned decimal. */
    static String crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return Long.toUnsignedString(~crc);
    }

    private void page(HttpExchange ex, String path, Map<String, String> p, boolean post) throws IOException {
        String html;
        if (path.equals("/app/login")) {
            JsonObject u = post ? api.login(p.get("phone"), p.get("password")) : null;
            html = u != null ? signedIn(u) : page("登录", (post ? "<p class=error>手机号或密码错误</p>" : "")
                    + "<form method=post action=/app/login>手机号 <input name=phone><br>密码 <input name=password type=password><br>"
                    + "<button type=submit>登录</button></form><p><button onclick=\"window.jsb.notify_webchat()\">微信登录</button></p>");
        } else if (path.equals("/app/bindingphone")) {
            String oauth = p.getOrDefault("oauth", "");
            JsonObject u = post ? api.bindPhone(oauth, p.getOrDefault("phone", "")) : null;
            html = u != null ? signedIn(u) : page("绑定手机", (post ? "<p class=error>请输入有效的手机号</p>" : "")
                    + "<form method=post action=/app/bindingphone><input type=hidden name=oauth value=\"" + esc(oauth) + "\">"
                    + "手机号 <input name=phone><br><button type=submit>绑定</button></form>");
        } else if (path.equals("/app/appguide")) {
            html = page("新手指南", "<h3>新手指南</h3><p>在发现页找到课程，免费课直接进入，付费课购买后观看，加密课输入老师给的密码。</p>");
        } else if (path.equals("/app/myinfo")) {
            String target = p.getOrDefault("target", "").replaceAll("\\D", "");
            String token = p.getOrDefault("token", ex.getRequestHeaders().getFirst("max-agent"));
            JsonObject u = api.byKey("users", "token", token);
            if (u == null) {
                html = page("我的", "<p>未登录</p><script>var t = window.jsb && window.jsb.getToken();"
                        + "if (t) location.replace('/app/myinfo?target=" + target + "&token=' + encodeURIComponent(t));</script>");
            } else {
                String section = "<section id=attestation" + (target.isEmpty() ? "" : " class=target") + "><h4>身份认证</h4><p>"
                        + new String[]{"未认证", "已认证主播", "认证未通过"}[u.get("status").getAsInt()] + "</p></section>";
                String info = "<h3>" + esc(Api.str(u, "nickname")) + "</h3><p>ID " + Api.str(u, "id") + "<br>手机 "
                        + esc(Api.str(u, "phone")) + "<br>身份 " + (Api.userType(u) == 2 ? "主播" : "学员") + "</p>";
                html = page("我的", (target.isEmpty() ? info + section : section + info)
                        + "<p><button onclick=\"window.jsb.notify_logout()\">退出登录</button></p>");
            }
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    /** The page after a sign-in: hands the user to the app through its bridge (window.jsb). */
    private static String signedIn(JsonObject u) {
        String[] args = {Api.str(u, "token"), Api.str(u, "nickname"), Api.str(u, "id"), "" + Api.userType(u)};
        StringBuilder call = new StringBuilder();
        for (String a : args) call.append(call.length() == 0 ? "" : ",").append(GSON.toJson(a));
        return page("登录成功", "<p>" + esc(args[1]) + " 已登录</p><script>window.jsb.notify_login(" + call + ");</script>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A small PNG whose colour comes from its path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = new Color(path.hashCode() | 0x404040);
        g.setColor(c);
        g.fillRect(0, 0, 96, 96);
        g.setColor(c.brighter());
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-second WAV tone (8 kHz, 8-bit mono) whose pitch comes from its path. */
    private static byte[] tone(String path) {
        int n = 8000;
        byte[] b = new byte[44 + n];
        ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        double f = 220 + Math.floorMod(path.hashCode(), 440);
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * f * i / 8000));
        return b;
    }

    private static void params(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
