package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The stand-in's WebSocket side (the app's WebSocketService): sockets are signed in by the max-agent header,
 * login frames (codes 1 and 8 join a webcast, 2 leaves) keep per-webcast membership, and every push is a binary
 * frame of the JSON the app's WebSocketCommBean reads. Shares the Api's lock.
 */
public class Hub extends WebSocketServer {
    final Api api;
    final CountDownLatch started = new CountDownLatch(1);
    /** Webcast id to its member sockets and their user ids. */
    final Map<String, Map<WebSocket, String>> rooms = new HashMap<>();
    /** Every text or binary frame received, as text, and the pings answered. */
    public final List<String> frames = new CopyOnWriteArrayList<>();
    public volatile int pings;

    Hub(Api api) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.api = api;
        setReuseAddr(true);
        setDaemon(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        JsonObject u = api.byKey("users", "token", handshake.getFieldValue("max-agent"));
        if (u == null || !handshake.getResourceDescriptor().startsWith("/wss")) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown token");
            return;
        }
        conn.setAttachment(Api.str(u, "id"));
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        onMessage(conn, StandardCharsets.UTF_8.decode(bytes).toString());
    }

    /** A login frame (WebSocketLoginBean). */
    @Override
    public void onMessage(WebSocket conn, String message) {
        frames.add(message);
        JsonObject f;
        try {
            f = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int code = Api.num(Api.str(f, "code"));
        String webcast = Api.str(f, "webcastId");
        if (conn.getAttachment() == null) return;
        synchronized (api) {
            if (code == 1 || code == 8) {
                if (api.byKey("webcasts", "id", webcast) == null) return;
                leave(conn);
                rooms.computeIfAbsent(webcast, k -> new HashMap<>()).put(conn, conn.getAttachment());
                pushRoom(webcast, 7, conn.getAttachment(), "" + headcount(webcast));
            } else if (code == 2) {
                leave(conn);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (api) {
            leave(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        pings++;
        super.onWebsocketPing(conn, f);
    }

    private void leave(WebSocket conn) {
        for (Map.Entry<String, Map<WebSocket, String>> room : rooms.entrySet())
            if (room.getValue().remove(conn) != null) pushRoom(room.getKey(), 7, conn.<String>getAttachment(), "" + headcount(room.getKey()));
    }

    /** Distinct users in the webcast's room. */
    public int headcount(String webcast) {
        synchronized (api) {
            return new HashSet<>(rooms.getOrDefault(webcast, new HashMap<>()).values()).size();
        }
    }

    /** Pushes a frame to every member of the webcast's room. */
    public void pushRoom(String webcast, int type, String userId, String content) {
        synchronized (api) {
            for (WebSocket c : rooms.getOrDefault(webcast, new HashMap<>()).keySet()) send(c, type, userId, content);
        }
    }

    /** Pushes a frame to every open socket of one user. */
    public void pushUser(String userId, int type, String fromId, String content) {
        for (WebSocket c : getConnections()) if (userId.equals(c.getAttachment())) send(c, type, fromId, content);
    }

    private static void send(WebSocket c, int type, String userId, String content) {
        JsonObject f = new JsonObject();
        f.addProperty("user_id", userId);
        f.addProperty("message_type", type);
        f.addProperty("message_content", content);
        if (c.isOpen()) c.send(f.toString().getBytes(StandardCharsets.UTF_8));
    }
}
