/*
 * Runs the live room end to end against the backend, its websocket hub and a second engine in the
 * same process. Peer logs into a room as the other side and collects the streams it sees and every
 * barrage, broadcast and custom command it hears. Tests enter the room as host from the waiting
 * list or through JumpToLiveRoom, and as viewer from class details. They check publishing, beauty
 * settings, courseware playback, connect-mic, barrage upload batches and trimming, gift
 * animations, websocket login codes and teardown. Tests destroy the room controller before closing
 * a Peer, and leaveTheRooms calls destory on the service after each test; the as helper swaps the
 * stored token briefly to make a request as another user.
 */
package com.velrenix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrenix.app.activity.ChoosePublishClassActivity;
import com.velrenix.app.services.ConstData;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.services.WebSocketService;
import com.velrenix.app.services.ZegoService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveRoomTest extends AppTestCase {

    /** The room's other side: a second engine of the engine stand-in, logged in as another user. */
    static class Peer extends IZegoEventHandler {
        /**
         * Created with this Peer as its event handler, so room events of this engine arrive in the
         * overrides below. The lists are plain ArrayLists that the test reads through await.
         */
        final ZegoExpressEngine engine = ZegoExpressEngine.createEngine(1, "", false, ZegoScenario.GENERAL, DNCGApplication.getInstance(), this);
        final List<String> streams = new ArrayList<>(), heard = new ArrayList<>();

        Peer(String room, String userId, String name) {
            engine.loginRoom(room, new ZegoUser(userId, name));
        }

        @Override
        public void onRoomStreamUpdate(String roomID, ZegoUpdateType type, ArrayList<ZegoStream> list) {
            // ADD appends each stream id and any other update type removes it, so streams holds
            // the ids currently published in the room.
            for (ZegoStream s : list) if (type == ZegoUpdateType.ADD) streams.add(s.streamID); else streams.remove(s.streamID);
        }

        @Override
        public void onIMRecvBarrageMessage(String roomID, ArrayList<ZegoBarrageMessageInfo> list) {
            // Barrage, broadcast and custom command text all go into one list, so a check for a
            // message does not depend on which channel the app used to send it.
            for (ZegoBarrageMessageInfo m : list) heard.add(m.message);
        }

        @Override
        public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> list) {
            for (ZegoBroadcastMessageInfo m : list) heard.add(m.message);
        }

        @Override
        public void onIMRecvCustomCommand(String roomID, ZegoUser from, String command) {
            heard.add(command);
        }

        /** Ends this engine; the stand-in ends the newest, so the app's engine must be gone first. */
        void close() {
            ZegoExpressEngine.destroyEngine(null);
        }
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Idles the main looper after the click, so posted UI work has run before the next assertion.
     */
    static void click(LiveRoomActivity room, int id) {
        room.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The resource entry name of the image's current drawable, for example a frame of a big-gift
     * animation whose set name is everything before the trailing digits.
     */
    static String frame(ImageView view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * Finds a webcast by id in the server's seed data; returns null when no id matches.
     */
    JsonObject webcast(int id) {
        for (JsonElement e : server.api.seed.getAsJsonArray("webcasts"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** A request of another user's phone: the same app code, signed in as that user. */
    static void as(String token, Runnable request) {
        // The request must read the token while run executes, because the caller's token is put
        // back right after it.
        String mine = SharedPreferencesUtil.getToken();
        SharedPreferencesUtil.setToken(token);
        request.run();
        SharedPreferencesUtil.setToken(mine);
    }

    /**
     * Used for requests made on another user's behalf, where only the server-side effect is
     * checked later.
     */
    static final OkHttpUtils.HttpCallBack IGNORE = new OkHttpUtils.HttpCallBack() {
        public void onSuccess(Request request, String result) {}
        public void onError(Request request, IOException e) {}
    };

    @Test
    public void hostRunsAClassFromTheWaitingList() throws Exception {
        SharedPreferencesUtil.setToken("host-token-7");
        ChoosePublishClassActivity list = launch(ChoosePublishClassActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // The host's waiting list has three rows. Tapping the first starts the live room for
        // webcast 3, which uses channel 1003.
        await("the waiting list", () -> rows.getChildCount() == 3);
        rows.getChildAt(0).performClick();
        // The viewer logs in before the room starts so it sees the host's stream as it is added.
        // The room is built with a controller so the test can destroy it at the end.
        Peer viewer = new Peer("1003", "9", "小明");
        ActivityController<LiveRoomActivity> controller = Robolectric.buildActivity(LiveRoomActivity.class, nextStarted(list)).setup();
        LiveRoomActivity room = controller.get();
        // Stream ids are the channel id, an underscore and the user id: 1003_7 for host 7 in
        // channel 1003.
        await("publishing as channelId_userId", () -> viewer.streams.contains("1003_7"));
        ZegoExpressEngine engine = ZegoService.getInstance().getEngine();
        assertTrue(shown(room.mViewMgr.getBottomLinearLayout()));
        for (int id : new int[]{R.id.live_room_change_camera, R.id.live_room_close_zhibo, R.id.live_room_audio, R.id.volume_lianmai,
                R.id.live_room_meiyan, R.id.bt_lianmai_container, R.id.layout_liveroom_guide})
            assertTrue(shown(room.findViewById(id)));
        // Six taps step through the guide overlay until it hides. Finishing it sets bit 1 (value
        // 2) of the first-run state.
        for (int i = 0; i < 6; i++) room.findViewById(R.id.layout_liveroom_guide).performClick();
        assertFalse(shown(room.findViewById(R.id.layout_liveroom_guide)));
        assertEquals(2, SharedPreferencesUtil.getFirstRunState() & 2);
        View top = room.getWindow().getDecorView();
        await("the head count", () -> text(top, R.id.tv_people_count).equals("1人观看"));
        // The elapsed time reads hh:mm:ss and must reach a non-zero second and then change again,
        // which shows that the timer keeps running.
        await("the elapsed time", () -> text(top, R.id.tv_count_down).matches("00:00:0[1-9]"));
        String elapsed = text(top, R.id.tv_count_down);
        await("the elapsed time ticking", () -> !text(top, R.id.tv_count_down).equals(elapsed));

        // Switching the camera turns the engine's front camera off.
        click(room, R.id.live_room_change_camera);
        assertFalse(engine.frontCamera);
        click(room, R.id.live_room_meiyan);
        View beauty = room.mMeiYanPopWindow.getContentView();
        // The bottom bar hides while the beauty popup is showing and comes back when it is
        // dismissed.
        assertFalse(shown(room.mViewMgr.getBottomLinearLayout()));
        SeekBar level = beauty.findViewById(R.id.mSeekBar);
        // Each beauty button keeps its own level: smoothing set to 29 and whitening set to 57 both
        // return to the seek bar when their buttons are picked again. Level 29 reaches the engine
        // as a sharpen factor of 0.29, that is, level / 100.
        beauty.findViewById(R.id.mbtmopi).performClick();
        level.setProgress(29);
        beauty.findViewById(R.id.mbtmeibai).performClick();
        level.setProgress(57);
        beauty.findViewById(R.id.mbtmopi).performClick();
        assertEquals(29, level.getProgress());
        assertEquals(0.29, engine.beautifyOption.sharpenFactor, 1e-9);
        beauty.findViewById(R.id.mbtmeibai).performClick();
        assertEquals(57, level.getProgress());
        room.mMeiYanPopWindow.dismiss();
        assertTrue(shown(room.mViewMgr.getBottomLinearLayout()));

        click(room, R.id.live_room_audio);
        RecyclerView tracks = room.mCursorWareListPopWindow.getContentView().findViewById(R.id.mRecyclerView);
        await("the courseware list", () -> tracks.getChildCount() == 1);
        // Tapping the title starts a media player at volume 80 and opens the mini player with that
        // title and a progress of 00:00/00:00.
        tracks.getChildAt(0).findViewById(R.id.mTitle).performClick();
        await("the track playing", () -> room.mMediaPlayerMp3 != null && room.mMediaPlayerMp3.getCurrentState() == ZegoMediaPlayerState.PLAYING);
        assertTrue(shown(room.findViewById(R.id.audio_play_max)));
        assertEquals("气息训练", text(room.findViewById(R.id.audio_play_max), R.id.title));
        assertEquals("00:00/00:00", text(room.findViewById(R.id.audio_play_max), R.id.progress));
        assertEquals(80, room.mMediaPlayerMp3.getVolume());
        click(room, R.id.bt_control);
        assertEquals(ZegoMediaPlayerState.PAUSING, room.mMediaPlayerMp3.getCurrentState());
        click(room, R.id.live_room_audio);
        // Picking a track while playback is paused resumes playing.
        tracks.getChildAt(0).findViewById(R.id.mTitle).performClick();
        await("the track picked while paused playing", () -> room.mMediaPlayerMp3.getCurrentState() == ZegoMediaPlayerState.PLAYING);
        click(room, R.id.bt_control);
        assertEquals(ZegoMediaPlayerState.PAUSING, room.mMediaPlayerMp3.getCurrentState());
        // The third bt_control click resumes playback. Each volume step is 10, so 80 + 10 = 90,
        // and two steps down give 90 − 20 = 70.
        click(room, R.id.bt_control);
        click(room, R.id.live_room_banzou_addvol);
        assertEquals(90, room.mMediaPlayerMp3.getVolume());
        click(room, R.id.live_room_banzou_reducevol);
        click(room, R.id.live_room_banzou_reducevol);
        assertEquals(70, room.mMediaPlayerMp3.getVolume());
        SeekBar bar = room.findViewById(R.id.audioSeekBar);
        // Seeking to 100 ends the track: the player field becomes null and the mini player hides.
        bar.setProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(room.mMediaPlayerMp3);
        assertFalse(shown(room.findViewById(R.id.audio_play_max)));

        // The volume_lianmai button mutes the engine's microphone.
        click(room, R.id.volume_lianmai);
        assertTrue(engine.micMuted);
        click(room, R.id.live_room_shared);
        assertTrue(popup().isShowing());
        popup().dismiss();

        click(room, R.id.zhubo_lianmai_popwindow);
        assertTrue(room.mLianmaiPopWindow.isShowing());
        View mic = room.mLianmaiPopWindow.getContentView();
        mic.findViewById(R.id.dialog_lianmai_switch).performClick();
        // The switch announces connect-mic to the room with a command the viewer hears, and
        // connectmic_status of webcast 3 still reads 0 afterwards.
        await("connect-mic opened to the room", () -> viewer.heard.contains(ConstData.ZhuBoEnableLianMai));
        assertEquals(0, webcast(3).get("connectmic_status").getAsInt());
        // Gets OkHttpUtils' private client by reflection to watch its dispatcher. The viewer's
        // request may only be sent after the list reload started by the switch has answered,
        // otherwise the rows it loads could be replaced out of order.
        Field client = OkHttpUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        Dispatcher http = ((OkHttpClient) client.get(OkHttpUtils.getInstance())).dispatcher();
        await("the list the switch reloads", () -> http.runningCallsCount() == 0); // else its empty answer may come last
        // The viewer's request goes through the app's own HTTP service, signed with the viewer's
        // token.
        as("user-token-9", () -> JYMHttpService.webcastapi_requestconnectmic("3", IGNORE));
        RecyclerView users = mic.findViewById(R.id.mRecyclerView);
        await("the request listed", () -> users.getChildCount() == 1);
        assertEquals("小明", text(users.getChildAt(0), R.id.tv_nickname));
        assertTrue(shown(room.findViewById(R.id.red_points)));
        assertEquals("同意", text(users.getChildAt(0), R.id.bt_agree_or_end));
        String backend = System.getProperty("velrenix.server");
        System.setProperty("velrenix.server", "http://127.0.0.1:1"); // the network drops for the first tap
        // The first agree tap fails with the network toast. The retry comes more than 3 s after
        // that failure, past the click pause, and flips the button to 结束.
        users.getChildAt(0).findViewById(R.id.bt_agree_or_end).performClick();
        await("the network error", () -> ShadowToast.showedToast("网络错误，请检查网络"));
        System.setProperty("velrenix.server", backend);
        long failed = System.currentTimeMillis();
        await("the click pause", () -> System.currentTimeMillis() - failed > 3000);
        long agreed = System.currentTimeMillis();
        users.getChildAt(0).findViewById(R.id.bt_agree_or_end).performClick();
        await("agreed", () -> text(users.getChildAt(0), R.id.bt_agree_or_end).equals("结束"));
        // Once the request is agreed, the viewer publishes 1003_9; the host plays that stream and
        // shows the right preview.
        viewer.engine.startPublishingStream("1003_9");
        await("the host plays the viewer", () -> engine.playing.contains("1003_9"));
        assertTrue(shown(room.findViewById(R.id.right_preview)));

        click(room, R.id.tv_comment);
        View edit = popup().getContentView();
        ((EditText) edit.findViewById(R.id.live_pop_edit_danmaku)).setText("大家好");
        edit.findViewById(R.id.live_danmaku_send_button).performClick();
        await("the viewer reads the barrage", () -> viewer.heard.contains("大家好"));
        viewer.engine.sendBarrageMessage("1003", "老师好", null);
        ListView lines = room.findViewById(R.id.live_danmaku_list);
        await("both lines listed", () -> lines.getAdapter().getCount() == 2);
        // Each line reads nickname, a full-width colon, then the message, in arrival order.
        assertEquals("李老师：大家好", text(lines.getAdapter().getView(0, null, lines), R.id.danmaku_item_text));
        assertEquals("小明：老师好", text(lines.getAdapter().getView(1, null, lines), R.id.danmaku_item_text));
        // 98 more lines added to the two above make 100. After a five-second idle, that whole
        // batch of 100 reaches the server's comments.
        for (int i = 0; i < 98; i++) viewer.engine.sendBarrageMessage("1003", "第" + i + "句", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("a batch of 100 uploaded", () -> server.api.comments.size() == 100);

        await("the click pause", () -> System.currentTimeMillis() - agreed > 3000);
        // Tapping the button now labelled 结束 ends connect-mic: the viewer hears the close command,
        // stops publishing, and the host's preview hides.
        users.getChildAt(0).findViewById(R.id.bt_agree_or_end).performClick();
        await("the close command", () -> viewer.heard.contains(ConstData.ZhuBoCloseLianMai));
        viewer.engine.stopPublishingStream();
        await("the viewer's stream gone", () -> !engine.playing.contains("1003_9"));
        assertFalse(shown(room.findViewById(R.id.right_preview)));

        // Closing asks for confirmation. After destroy, the webcast has finished_at, the viewer
        // sees no stream, the hub has received a code-2 frame for user 7 and webcast 3, and the
        // service has no engine.
        click(room, R.id.live_room_close_zhibo);
        popup().getContentView().findViewById(R.id.ok).performClick();
        assertTrue(room.isFinishing());
        controller.destroy();
        await("the class finished", () -> webcast(3).has("finished_at") && viewer.streams.isEmpty()
                && server.hub.frames.contains("{\"userId\":\"7\",\"code\":2,\"webcastId\":\"3\"}"));
        assertNull(ZegoService.getInstance().getEngine());
        // The app's engine is already gone, so closing the Peer destroys the viewer's own engine.
        viewer.close();
    }

    @Test
    public void viewerWatchesFromClassDetails() {
        SharedPreferencesUtil.setToken("user-token-9");
        // The host publishes before the viewer joins, so the viewer must pick up a stream that
        // already exists.
        Peer host = new Peer("1004", "7", "李老师");
        host.engine.startPublishingStream("1004_7");
        ClassDetailsActivity details = launch(ClassDetailsActivity.class, new Intent().putExtra(ClassDetailsActivity.KEY_WEBCAST_ID, "4"));
        await("the details", () -> text(details.getWindow().getDecorView(), R.id.class_details_title).length() > 0);
        details.findViewById(R.id.class_detail_btn).performClick();
        ActivityController<LiveRoomActivity> controller = Robolectric.buildActivity(LiveRoomActivity.class, nextStarted(details)).setup();
        LiveRoomActivity room = controller.get();
        await("the host's stream playing", () -> ZegoService.getInstance().getEngine() != null
                && ZegoService.getInstance().getEngine().playing.contains("1004_7"));
        ZegoExpressEngine engine = ZegoService.getInstance().getEngine();
        View video = room.findViewById(R.id.zhubo_view);
        // A viewer's main video fills the width, the not-started image is hidden, and the viewer's
        // bottom controls are shown.
        assertTrue(shown(video) && video.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
        assertFalse(shown(room.findViewById(R.id.iv_class_not_start)));
        for (int id : new int[]{R.id.live_bottom_control_wrap, R.id.live_room_bottom_control_gift, R.id.studient_lianmai})
            assertTrue(shown(room.findViewById(id)));

        click(room, R.id.tv_comment);
        View edit = popup().getContentView();
        ((EditText) edit.findViewById(R.id.live_pop_edit_danmaku)).setText("老师好");
        edit.findViewById(R.id.live_danmaku_send_button).performClick();
        await("the host reads the barrage", () -> host.heard.contains("老师好"));
        host.engine.sendBarrageMessage("1004", "欢迎", null);
        ListView lines = room.findViewById(R.id.live_danmaku_list);
        await("both lines listed", () -> lines.getAdapter().getCount() == 2);
        assertEquals("李老师：欢迎", text(lines.getAdapter().getView(1, null, lines), R.id.danmaku_item_text));

        click(room, R.id.live_room_bottom_control_gift);
        View gift = popup().getContentView();
        GridView gifts = gift.findViewById(R.id.gift_grid_view);
        GridView teachers = gift.findViewById(R.id.teacher_grid_view);
        assertEquals(5, gifts.getAdapter().getCount());
        assertEquals("李老师", text(teachers.getAdapter().getView(0, null, teachers), R.id.teacher_item_name));
        // Picking the second gift shows ¥6.60. Adding one gives quantity 2 and 2 × 6.60 = ¥13.20,
        // and the order stored on the server carries gift_id 2, gift_num 2 and status 99.
        gifts.performItemClick(gifts.getAdapter().getView(1, null, gifts), 1, 0);
        assertEquals("￥6.60", text(gift, R.id.gift_all_price));
        gift.findViewById(R.id.gift_number_add).performClick();
        assertEquals("2", text(gift, R.id.pop_gift_number));
        assertEquals("￥13.20", text(gift, R.id.gift_all_price));
        gift.findViewById(R.id.gift_ds_bnt).performClick();
        await("the gift order", () -> !popup().isShowing());
        JsonObject order = server.api.orders.values().iterator().next();
        assertEquals("2", order.get("gift_id").getAsString());
        assertEquals(2, order.get("gift_num").getAsInt());
        assertEquals(99, order.get("status").getAsInt());

        ShadowChoreographer.setPaused(true); // two gifts before the next frame
        // Two gifts pushed while frames are paused must fill both slots, the second in
        // gift_second. Releasing one frame then starts the big animation for the first gift, and
        // its slot shows sender, target and count ×1.
        server.hub.pushRoom("4", 5, "12", "{\"webcast_id\":\"4\",\"target_user_nickname\":\"李老师\",\"user_nickname\":\"小红\",\"gift_id\":\"3\",\"gift_numbers\":\"1\"}");
        server.hub.pushRoom("4", 5, "13", "{\"webcast_id\":\"4\",\"target_user_nickname\":\"李老师\",\"user_nickname\":\"小刚\",\"gift_id\":\"1\",\"gift_numbers\":\"3\"}");
        await("the second gift beside the first", () -> text(room.findViewById(R.id.gift_second), R.id.gift_send_to_name).equals("送给李老师鲜花"));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // the next frame
        ImageView big = room.findViewById(R.id.ac_live_room_big_gift_animation);
        await("the big-gift animation", () -> big.getDrawable() != null);
        assertTrue(frame(big).startsWith("big_anim_car_"));
        View first = room.findViewById(R.id.gift_first);
        assertEquals("小红", text(first, R.id.gift_send_name));
        assertEquals("送给李老师跑车", text(first, R.id.gift_send_to_name));
        assertEquals("×1", text(first, R.id.gift_send_number));

        click(room, R.id.studient_lianmai);
        // sc_bt sends the viewer's connect-mic request. The host's approval through the HTTP
        // service makes the viewer publish 1004_9, and the host's close command stops it and hides
        // the preview.
        popup().getContentView().findViewById(R.id.sc_bt).performClick();
        await("the request sent", () -> server.api.mic.containsKey(4) && server.api.mic.get(4).contains(9));
        as("host-token-7", () -> JYMHttpService.webcastapi_disposeconnectmic("4", "9", "1", IGNORE));
        await("the viewer publishing", () -> host.streams.contains("1004_9"));
        assertTrue(shown(room.findViewById(R.id.right_preview)));
        host.engine.sendCustomCommand("1004", ConstData.ZhuBoCloseLianMai, new ArrayList<>(Arrays.asList(new ZegoUser("9", "小明"))), null);
        await("the connect-mic closed by the host", () -> !host.streams.contains("1004_9"));
        assertFalse(shown(room.findViewById(R.id.right_preview)));

        // The host leaving the room shows the ended background, hides the video and empties the
        // engine's playing set. A kind-7 push then carries the head count 12 as its body.
        host.engine.logoutRoom("1004");
        await("the ended background", () -> shown(room.findViewById(R.id.iv_class_not_start)));
        assertFalse(shown(video));
        assertTrue(engine.playing.isEmpty());
        server.hub.pushRoom("4", 7, "7", "12");
        await("the head count", () -> text(room.getWindow().getDecorView(), R.id.tv_people_count).equals("12人观看"));
        room.onBackPressed();
        assertTrue(room.isFinishing());
        controller.destroy();
        host.close();
    }

    /**
     * Starts the room the way other screens do: JumpToLiveRoom on a plain activity queues the
     * intent, and that intent then builds and sets up the room. The boolean picks the viewer role.
     */
    static ActivityController<LiveRoomActivity> enter(String webcastId, boolean viewer) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LiveRoomActivity.JumpToLiveRoom(from, webcastId, "课", viewer);
        return Robolectric.buildActivity(LiveRoomActivity.class, nextStarted(from)).setup();
    }

    @Test
    public void webSocketFollowsTheRoom() throws Exception {
        SharedPreferencesUtil.setToken("user-token-9");
        WebSocketService ws = WebSocketService.getInstance();
        Field inRoom = WebSocketService.class.getDeclaredField("mInTheRoom"), retry = WebSocketService.class.getDeclaredField("reConnectThread");
        inRoom.setAccessible(true);
        retry.setAccessible(true);
        Thread reconnect = (Thread) retry.get(ws);
        // A slow device: the room entry's start() and the reconnect thread's pass meet at the service's lock.
        Thread slow = new Thread(() -> {
            // Holds the service's monitor until the room has been entered and the reconnect thread
            // is blocked on that same monitor, or until 10 s pass. This forces both to run back to
            // back, and the checks below require a single connection and one code-1 frame despite
            // it.
            synchronized (ws) {
                long end = System.currentTimeMillis() + 10000;
                try {
                    while ((!inRoom.getBoolean(ws) || reconnect.getState() != Thread.State.BLOCKED) && System.currentTimeMillis() < end) Thread.sleep(10);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        slow.start();
        ActivityController<LiveRoomActivity> controller = enter("4", true);
        LiveRoomActivity room = controller.get();
        String login = "{\"userId\":\"9\",\"code\":%d,\"webcastId\":\"4\"}";
        // Login frames are JSON carrying code 1 on entering, 8 after the hub drops the connection,
        // and 2 on leaving, and the hub's head count for webcast 4 follows them.
        await("login code 1", () -> server.hub.frames.contains(String.format(login, 1)) && server.hub.headcount("4") == 1);
        await("the head count pushed", () -> text(room.getWindow().getDecorView(), R.id.tv_people_count).equals("1人观看"));
        await("an idle ping", () -> server.hub.pings > 0);
        assertEquals(1, server.hub.getConnections().size());
        // Exactly one code-1 frame and one connection, even with the forced race.
        assertEquals(1, server.hub.frames.stream().filter(String.format(login, 1)::equals).count());
        for (WebSocket conn : server.hub.getConnections()) conn.close();
        await("login code 8 after the close", () -> server.hub.frames.contains(String.format(login, 8)) && server.hub.headcount("4") == 1);
        room.onBackPressed();
        controller.destroy();
        await("login code 2 on leaving", () -> server.hub.frames.contains(String.format(login, 2)) && server.hub.headcount("4") == 0);
        // Leaving keeps the connection open. Moving the leave timestamp back by 20 s makes the
        // service close it on its next check.
        assertEquals(1, server.hub.getConnections().size());
        Field left = WebSocketService.class.getDeclaredField("mComeOutLastTimeStamp");
        left.setAccessible(true);
        left.setLong(WebSocketService.getInstance(), left.getLong(WebSocketService.getInstance()) - 20_000);
        await("the connection closed 20 s after leaving", () -> server.hub.getConnections().isEmpty());
    }

    @Test
    public void aFrameQueuedAsTheConnectionDropsIsDropped() throws Exception {
        SharedPreferencesUtil.setToken("user-token-9");
        ActivityController<LiveRoomActivity> controller = enter("4", true);
        await("in the room", () -> server.hub.headcount("4") == 1);
        // Blocks the service's single sender thread with a task waiting on a latch, so frames
        // produced while leaving queue up behind it. The connection is closed before the latch
        // opens, and the swapped default handler records any crash when those frames run.
        Field sender = WebSocketService.class.getDeclaredField("singleThreadExecutor");
        sender.setAccessible(true);
        CountDownLatch slow = new CountDownLatch(1);
        ((ExecutorService) sender.get(WebSocketService.getInstance())).execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.get().onBackPressed();
            controller.destroy();
            for (WebSocket conn : server.hub.getConnections()) conn.close();
            await("the connection closed", () -> server.hub.getConnections().isEmpty());
            slow.countDown();
            Thread.sleep(500);
            // An empty list means no thread died from the frames sent after the close.
            assertEquals(Arrays.asList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
    }

    @Test
    public void hostOfAnEndedClassIsTurnedAway() {
        SharedPreferencesUtil.setToken("host-token-7");
        LiveRoomActivity room = enter("7", false).get();
        // Webcast 7 is an ended class. The camera tap shows the network error toast, then the room
        // finishes with the ended toast and leaves no engine.
        click(room, R.id.live_room_change_camera);
        assertTrue(ShadowToast.showedToast("网络错误，请检查网络"));
        await("turned away", room::isFinishing);
        assertTrue(ShadowToast.showedToast("直播已结束"));
        assertNull(ZegoService.getInstance().getEngine());
    }

    @Test
    public void barrageIsUploadedInHundredsAndTheListTrimmed() {
        SharedPreferencesUtil.setToken("host-token-7");
        Peer viewer = new Peer("1001", "9", "小明");
        ActivityController<LiveRoomActivity> controller = enter("1", false);
        LiveRoomActivity room = controller.get();
        await("publishing", () -> viewer.streams.contains("1001_7"));
        for (int i = 0; i < 499; i++) viewer.engine.sendBarrageMessage("1001", "第" + i + "句", null);
        ListView lines = room.findViewById(R.id.live_danmaku_list);
        await("499 lines", () -> lines.getAdapter().getCount() == 499);
        click(room, R.id.tv_comment);
        View edit = popup().getContentView();
        ((EditText) edit.findViewById(R.id.live_pop_edit_danmaku)).setText("好");
        edit.findViewById(R.id.live_danmaku_send_button).performClick();
        await("the oldest 300 dropped", () -> lines.getAdapter().getCount() == 200);
        assertEquals("小明：第300句", text(lines.getAdapter().getView(0, null, lines), R.id.danmaku_item_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        viewer.engine.sendBarrageMessage("1001", "上传中", null);
        await("the first 100", () -> server.api.comments.size() == 100);
        JsonObject first = server.api.comments.get(0).getAsJsonObject().getAsJsonObject("comment");
        assertEquals("第0句", first.get("content").getAsString());
        assertEquals("9", first.get("user_id").getAsString());
        assertEquals("1", first.get("webcast_id").getAsString());
        long firstBatch = SystemClock.uptimeMillis();
        await("the next 100", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.api.comments.size() == 200;
        });
        assertTrue(SystemClock.uptimeMillis() - firstBatch >= 5000);
        assertEquals("第100句", server.api.comments.get(100).getAsJsonObject().getAsJsonObject("comment").get("content").getAsString());
        controller.destroy();
        viewer.close();
    }

    @Test
    public void aFailedBarrageUploadGoesAgainAndLeavingEndsTheUploads() {
        SharedPreferencesUtil.setToken("host-token-7");
        Peer viewer = new Peer("1001", "9", "小明");
        ActivityController<LiveRoomActivity> controller = enter("1", false);
        await("publishing", () -> viewer.streams.contains("1001_7"));
        ListView lines = controller.get().findViewById(R.id.live_danmaku_list);
        for (int i = 0; i < 100; i++) viewer.engine.sendBarrageMessage("1001", "第" + i + "句", null);
        await("100 lines", () -> lines.getAdapter().getCount() == 100);
        String base = System.getProperty("velrenix.server");
        // The five-second tick runs while the backend is unreachable, so the batch fails. With the
        // property restored, the same 100 lines are sent again on a later tick.
        System.setProperty("velrenix.server", "http://127.0.0.1:1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.setProperty("velrenix.server", base);
        await("the batch sent again", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.api.comments.size() == 100;
        });
        for (int i = 0; i < 100; i++) viewer.engine.sendBarrageMessage("1001", "又" + i, null);
        await("200 lines", () -> lines.getAdapter().getCount() == 200);
        // Five-second ticks keep running for a second after destroy, yet the count stays at 100
        // even though 100 more lines were received: leaving ends the uploads.
        controller.destroy();
        long end = System.currentTimeMillis() + 1000;
        await("a while", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return System.currentTimeMillis() > end;
        });
        assertEquals(100, server.api.comments.size());
        viewer.close();
    }

    @Test
    public void aTrackPickedAfterTheServersStopGetsAFreshPlayer() {
        SharedPreferencesUtil.setToken("host-token-7");
        ActivityController<LiveRoomActivity> controller = enter("1", false);
        LiveRoomActivity room = controller.get();
        await("the bottom bar", () -> shown(room.mViewMgr.getBottomLinearLayout()));
        click(room, R.id.live_room_audio);
        RecyclerView tracks = room.mCursorWareListPopWindow.getContentView().findViewById(R.id.mRecyclerView);
        await("the courseware list", () -> tracks.getChildCount() == 2);
        tracks.getChildAt(0).findViewById(R.id.mTitle).performClick();
        await("the track playing", () -> room.mMediaPlayerMp3 != null && room.mMediaPlayerMp3.getCurrentState() == ZegoMediaPlayerState.PLAYING);
        click(room, R.id.live_room_audio);
        // The server finishes the class while the courseware popup is open, which hides the audio
        // button; picking the second track must still get a new player that plays.
        as("host-token-7", () -> JYMHttpService.webcastapi_finishedatwebcast("1", IGNORE));
        await("the server's stop", () -> !shown(room.findViewById(R.id.live_room_audio)));
        tracks.getChildAt(1).findViewById(R.id.mTitle).performClick();
        await("the next track playing", () -> room.mMediaPlayerMp3 != null && room.mMediaPlayerMp3.getCurrentState() == ZegoMediaPlayerState.PLAYING);
        controller.destroy();
    }

    @Test
    public void aViewerLeavingStopsTheElapsedTime() {
        Peer host = new Peer("1004", "7", "李老师");
        ActivityController<LiveRoomActivity> controller = watch(host);
        View top = controller.get().getWindow().getDecorView();
        String shown = text(top, R.id.tv_count_down);
        await("the elapsed time ticking", () -> !text(top, R.id.tv_count_down).equals(shown));
        controller.destroy();
        // Waits 200 ms for any pending tick to land, then 1.5 s more. The text must stay the same,
        // which shows that destroying the room stopped the timer.
        long settled = System.currentTimeMillis() + 200, end = settled + 1500;
        await("a moment", () -> System.currentTimeMillis() > settled);
        String left = text(top, R.id.tv_count_down);
        await("a while", () -> System.currentTimeMillis() > end);
        assertEquals(left, text(top, R.id.tv_count_down));
        host.close();
    }

    /**
     * The host publishes first. The method returns once the hub counts one viewer in webcast 4 and
     * the app's engine plays 1004_7.
     */
    ActivityController<LiveRoomActivity> watch(Peer host) {
        SharedPreferencesUtil.setToken("user-token-9");
        host.engine.startPublishingStream("1004_7");
        ActivityController<LiveRoomActivity> room = enter("4", true);
        await("the room joined", () -> server.hub.headcount("4") == 1 && ZegoService.getInstance().getEngine().playing.contains("1004_7"));
        return room;
    }

    @After
    public void leaveTheRooms() {
        // Destroys the service's engine after every test, so no engine carries over into the next
        // test.
        ZegoService.getInstance().destory();
    }

    @Test
    public void messagesForAnotherRoomOrAnchorAreIgnored() {
        Peer host = new Peer("1004", "7", "李老师");
        ActivityController<LiveRoomActivity> controller = watch(host);
        LiveRoomActivity room = controller.get();
        // Each push is off in one field: a gift for webcast 5, kind-3 messages for another channel
        // or another anchor, and kind-6 messages for another anchor or webcast. None may show a
        // gift or the ended image or start publishing, and the final head count of 5 shows that
        // all of them were read.
        server.hub.pushRoom("4", 5, "12", "{\"webcast_id\":\"5\",\"target_user_nickname\":\"李老师\",\"user_nickname\":\"小红\",\"gift_id\":\"3\",\"gift_numbers\":\"1\"}");
        server.hub.pushRoom("4", 3, "7", "{\"anchor_id\":\"7\",\"webcast_id\":\"4\",\"channel_id\":\"1005\"}");
        server.hub.pushRoom("4", 3, "7", "{\"anchor_id\":\"12\",\"webcast_id\":\"4\",\"channel_id\":\"1004\"}");
        server.hub.pushRoom("4", 6, "12", "{\"anchor_id\":\"12\",\"webcast_id\":\"4\"}");
        server.hub.pushRoom("4", 6, "7", "{\"anchor_id\":\"7\",\"webcast_id\":\"5\"}");
        server.hub.pushRoom("4", 7, "7", "5");
        await("the messages read", () -> text(room.getWindow().getDecorView(), R.id.tv_people_count).equals("5人观看"));
        assertFalse(shown(room.findViewById(R.id.gift_first)));
        assertFalse(shown(room.findViewById(R.id.iv_class_not_start)));
        assertTrue(shown(room.findViewById(R.id.zhubo_view)));
        assertFalse(host.streams.contains("1004_9"));
        // A real finish by the host does show the ended image and hides the video.
        as("host-token-7", () -> JYMHttpService.webcastapi_finishedatwebcast("4", IGNORE));
        await("the host's stop", () -> shown(room.findViewById(R.id.iv_class_not_start)));
        assertFalse(shown(room.findViewById(R.id.zhubo_view)));
        controller.destroy();
        host.close();
    }

    @Test
    public void bigGiftsPickTheirFrames() {
        Peer host = new Peer("1004", "7", "李老师");
        ActivityController<LiveRoomActivity> controller = watch(host);
        LiveRoomActivity room = controller.get();
        // Pushes gifts 2, 1, 5 and 4 in that order. The loop records each new frame set, skipping
        // repeats of the last one, until three sets have played and the image is empty; the sets
        // must appear in the order listed.
        for (int id : new int[]{2, 1, 5, 4})
            server.hub.pushRoom("4", 5, "12", "{\"webcast_id\":\"4\",\"target_user_nickname\":\"李老师\",\"user_nickname\":\"小红\",\"gift_id\":\"" + id + "\",\"gift_numbers\":\"1\"}");
        ImageView big = room.findViewById(R.id.ac_live_room_big_gift_animation);
        List<String> played = new ArrayList<>();
        await("three animations", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String set = big.getDrawable() == null ? null : frame(big).replaceAll("\\d+$", "");
            if (set != null && (played.isEmpty() || !played.get(played.size() - 1).equals(set))) played.add(set);
            return played.size() == 3 && big.getDrawable() == null;
        });
        assertEquals(Arrays.asList("big_anim_microphone_", "big_anim_crown_", "big_anim_rocket_"), played);
        controller.destroy();
        host.close();
        // Scans every thread's stack until none has a LiveRoomActivity frame, which shows the gift
        // worker ended with the room.
        await("the gift worker ended", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("LiveRoomActivity")));
    }

    @Test
    public void zegoServiceAnswersNothingWithoutAnEngine() {
        Peer peer = new Peer("2000", "7", "李老师");
        ZegoService zego = ZegoService.getInstance();
        List<String> rooms = new ArrayList<>();
        IZegoEventHandler handler = new IZegoEventHandler() {
            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, org.json.JSONObject extendedData) {
                rooms.add(roomID);
            }
        };
        // Before create, start, login, send and logout have no effect: the peer hears only 到, and
        // the handler sees room 2000 only from the second login.
        zego.start(handler);
        zego.loginRoom("2000", "9", "小明");
        zego.sendText("2000", "早");
        zego.logoutRoom("2000");
        assertTrue(zego.create());
        zego.start(handler);
        zego.loginRoom("2000", "9", "小明");
        zego.sendText("2000", "到");
        await("the engine's answers", () -> peer.heard.contains("到") && rooms.contains("2000"));
        // After destory the engine is null and the same calls do nothing again. The final idle
        // flushes posted callbacks before the lists are compared.
        zego.destory();
        assertNull(zego.getEngine());
        zego.loginRoom("2001", "9", "小明");
        zego.sendText("2000", "晚");
        zego.logoutRoom("2000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("到"), peer.heard);
        assertEquals(Arrays.asList("2000"), rooms);
        peer.close();
    }
}
