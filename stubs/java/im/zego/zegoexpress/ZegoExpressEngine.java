// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBarrageMessageCallback;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.callback.IZegoIMSendCustomCommandCallback;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;
import im.zego.zegoexpress.entity.ZegoBeautifyOption;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The engine. Every createEngine call makes a new engine, so one process can hold several users;
 * destroyEngine ends the newest live one. The static ENGINES list is the in-process "cloud": an
 * engine logged into a room is a member of it under its login ZegoUser, and the stream it publishes
 * is seen by the other members of that room. Events and results reach the engine's handler on the
 * main thread, and are dropped once the engine is destroyed. Preview and codec calls are accepted
 * and do nothing; the camera, mic, beauty and played streams last set are kept where they can be seen.
 */
public class ZegoExpressEngine {
    static final ArrayList<ZegoExpressEngine> ENGINES = new ArrayList<>();
    /** Result of a send or publish outside the engine's room; any non-zero code is a failure. */
    private static final int ERROR_NOT_IN_ROOM = 1;
    private static long lastMessageID;

    private IZegoEventHandler handler;
    private String roomID;
    private ZegoUser user;
    private String streamID;
    public boolean frontCamera = true, micMuted;
    public ZegoBeautifyOption beautifyOption;
    public final ArrayList<String> playing = new ArrayList<>();

    public static String getVersion() {
        return "1.x-stand-in";
    }

    public static ZegoExpressEngine createEngine(long appID, String appSign, boolean isTestEnv, ZegoScenario scenario, Application application, IZegoEventHandler eventHandler) {
        ZegoExpressEngine engine = new ZegoExpressEngine();
        engine.handler = eventHandler;
        ENGINES.add(engine);
        return engine;
    }

    public static void destroyEngine(final IZegoDestroyCompletionCallback callback) {
        if (!ENGINES.isEmpty()) {
            ZegoExpressEngine engine = ENGINES.get(ENGINES.size() - 1);
            engine.logoutRoom(engine.roomID);
            ENGINES.remove(engine);
        }
        if (callback != null) {
            post(callback::onDestroyCompletion);
        }
    }

    public void setEventHandler(IZegoEventHandler eventHandler) {
        handler = eventHandler;
    }

    public void enableHardwareDecoder(boolean enable) {}

    public void enableHardwareEncoder(boolean enable) {}

    public void enableBeautify(int featureBitmask) {}

    public void setBeautifyOption(ZegoBeautifyOption option) {
        beautifyOption = option;
    }

    public void setVideoConfig(ZegoVideoConfig config) {}

    public void startPreview(ZegoCanvas canvas) {}

    public void stopPreview() {}

    public void startPlayingStream(String streamID, ZegoCanvas canvas) {
        playing.add(streamID);
    }

    public void stopPlayingStream(String streamID) {
        playing.remove(streamID);
    }

    public void useFrontCamera(boolean enable) {
        frontCamera = enable;
    }

    public void muteMicrophone(boolean mute) {
        micMuted = mute;
    }

    /** Joins the room (leaving any earlier one), answers CONNECTED and reports the streams already there. */
    public void loginRoom(final String roomID, ZegoUser user) {
        logoutRoom(this.roomID);
        this.roomID = roomID;
        this.user = user;
        emit(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.CONNECTED, 0, new JSONObject()));
        final ArrayList<ZegoStream> streams = new ArrayList<>();
        for (ZegoExpressEngine e : others()) {
            if (e.streamID != null) {
                streams.add(e.stream());
            }
        }
        if (!streams.isEmpty()) {
            emit(h -> h.onRoomStreamUpdate(roomID, ZegoUpdateType.ADD, streams));
        }
    }

    /** Leaving a room also stops publishing, so the others see the stream go. */
    public void logoutRoom(String roomID) {
        if (inRoom(roomID)) {
            stopPublishingStream();
            this.roomID = null;
            this.user = null;
        }
    }

    public void startPublishingStream(final String streamID) {
        if (roomID == null) {
            emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, ERROR_NOT_IN_ROOM, new JSONObject()));
            return;
        }
        this.streamID = streamID;
        emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISH_REQUESTING, 0, new JSONObject()));
        emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISHING, 0, new JSONObject()));
        announce(ZegoUpdateType.ADD);
    }

    public void stopPublishingStream() {
        final String id = streamID;
        if (id != null) {
            announce(ZegoUpdateType.DELETE);
            streamID = null;
            emit(h -> h.onPublisherStateUpdate(id, ZegoPublisherState.NO_PUBLISH, 0, new JSONObject()));
        }
    }

    public void sendBarrageMessage(final String roomID, String message, final IZegoIMSendBarrageMessageCallback callback) {
        final int error = inRoom(roomID) ? 0 : ERROR_NOT_IN_ROOM;
        final String id = String.valueOf(++lastMessageID);
        if (error == 0) {
            final ZegoBarrageMessageInfo info = new ZegoBarrageMessageInfo();
            info.message = message;
            info.messageID = id;
            info.fromUser = user;
            info.sendTime = System.currentTimeMillis();
            for (ZegoExpressEngine e : others()) {
                e.emit(h -> h.onIMRecvBarrageMessage(roomID, list(info)));
            }
        }
        if (callback != null) {
            reply(() -> callback.onIMSendBarrageMessageResult(error, id));
        }
    }

    public void sendBroadcastMessage(final String roomID, String message, final IZegoIMSendBroadcastMessageCallback callback) {
        final int error = inRoom(roomID) ? 0 : ERROR_NOT_IN_ROOM;
        final long id = ++lastMessageID;
        if (error == 0) {
            final ZegoBroadcastMessageInfo info = new ZegoBroadcastMessageInfo();
            info.message = message;
            for (ZegoExpressEngine e : others()) {
                e.emit(h -> h.onIMRecvBroadcastMessage(roomID, list(info)));
            }
        }
        if (callback != null) {
            reply(() -> callback.onIMSendBroadcastMessageResult(error, id));
        }
    }

    /** Goes to the listed users in the room (by userID), or to everyone else there when none are listed. */
    public void sendCustomCommand(final String roomID, final String command, ArrayList<ZegoUser> toUsers, final IZegoIMSendCustomCommandCallback callback) {
        final int error = inRoom(roomID) ? 0 : ERROR_NOT_IN_ROOM;
        if (error == 0) {
            final ZegoUser from = user;
            for (ZegoExpressEngine e : others()) {
                boolean listed = toUsers == null || toUsers.isEmpty();
                for (int i = 0; !listed && i < toUsers.size(); i++) {
                    listed = toUsers.get(i).userID.equals(e.user.userID);
                }
                if (listed) {
                    e.emit(h -> h.onIMRecvCustomCommand(roomID, from, command));
                }
            }
        }
        if (callback != null) {
            reply(() -> callback.onIMSendCustomCommandResult(error));
        }
    }

    private boolean inRoom(String roomID) {
        return this.roomID != null && this.roomID.equals(roomID);
    }

    /** The other live engines logged into this engine's room. */
    private ArrayList<ZegoExpressEngine> others() {
        ArrayList<ZegoExpressEngine> result = new ArrayList<>();
        for (ZegoExpressEngine e : ENGINES) {
            if (e != this && e.inRoom(roomID)) {
                result.add(e);
            }
        }
        return result;
    }

    private ZegoStream stream() {
        ZegoStream stream = new ZegoStream();
        stream.user = user;
        stream.streamID = streamID;
        return stream;
    }

    /** Tells the others in the room that this engine's stream was added or deleted. */
    private void announce(final ZegoUpdateType type) {
        final String room = roomID;
        final ZegoStream stream = stream();
        for (ZegoExpressEngine e : others()) {
            e.emit(h -> h.onRoomStreamUpdate(room, type, list(stream)));
        }
    }

    private static <T> ArrayList<T> list(T item) {
        ArrayList<T> result = new ArrayList<>();
        result.add(item);
        return result;
    }

    private interface Event {
        void on(IZegoEventHandler handler);
    }

    private void emit(final Event event) {
        reply(() -> {
            if (handler != null) {
                event.on(handler);
            }
        });
    }

    /** Runs on the main thread unless this engine was destroyed meanwhile. */
    private void reply(final Runnable runnable) {
        post(() -> {
            if (ENGINES.contains(this)) {
                runnable.run();
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
