/*
 * Checks the app's two transports. For HTTP, JYMHttpService calls through OkHttpUtils go to a
 * MockWebServer. The test checks method, path, query or form fields, signature and headers, and
 * that success, nonzero codes and HTTP failures all reach their callbacks on the main thread. For
 * the socket, WebSocketService connects to the test server's hub, and the test checks that binary
 * frames become EventBusLiveRoomData events and unparsable ones produce none. The test object
 * subscribes to EventBus itself and collects events into thread-safe lists.
 */
package com.velrenix.app;

import android.os.Looper;

import com.velrenix.app.bean.WebSocketLoginBean;
import com.velrenix.app.data.EventBusLiveRoomData;
import com.velrenix.app.data.EventBusMessageNotifyService;
import com.velrenix.app.data.EventBusMessageWebSocket;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.services.WebSocketService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.WebSocket;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class CoreTest extends AppTestCase {
    /**
     * EventBus's default mode calls subscribers on the posting thread, which may be a socket
     * thread, while the test reads these lists on the main thread; copy-on-write lists let both
     * sides work without locks.
     */
    private final List<EventBusLiveRoomData> frames = new CopyOnWriteArrayList<>();
    private final List<Integer> socket = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onFrame(EventBusLiveRoomData e) {
        frames.add(e);
    }

    @Subscribe
    public void onSocket(EventBusMessageWebSocket e) {
        socket.add(e.what);
    }

    /** Records where each answer arrives: "ok:body" or "error", with the thread it ran on. */
    static OkHttpUtils.HttpCallBack into(Map<String, Thread> answers, String key) {
        // The key joins label and outcome, so answers.size() counts distinct arrivals and the
        // thread map shows where each one ran.
        return new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                answers.put(key + ":" + result, Thread.currentThread());
            }

            @Override
            public void onError(Request request, IOException e) {
                answers.put(key + ":error", Thread.currentThread());
            }
        };
    }

    @Test
    public void signedRequestsCarryTheProxyHeadersAndAnswerOnTheMainThread() throws Exception {
        MockWebServer mock = new MockWebServer();
        // The mock serves these in order: code 0 to the list call, code 3 to the verify call, and
        // HTTP 500 to the status call, which must arrive as onError.
        mock.enqueue(new MockResponse().setBody("{\"code\":0}"));
        mock.enqueue(new MockResponse().setBody("{\"code\":3}"));
        mock.enqueue(new MockResponse().setResponseCode(500));
        mock.start();
        String url = mock.url("/").toString();
        // The trailing slash is cut so the app's paths, which start with "/", join the base
        // without a double slash.
        System.setProperty("velrenix.server", url.substring(0, url.length() - 1));
        SharedPreferencesUtil.setToken("user-token-9");
        Map<String, Thread> answers = new ConcurrentHashMap<>();

        JYMHttpService.webcastapi_getcoursewarelist(1, 0, "", 1, 20, into(answers, "list"));
        RecordedRequest get = mock.takeRequest(10, TimeUnit.SECONDS);
        HttpUrl sent = get.getRequestUrl();
        assertEquals("GET", get.getMethod());
        assertEquals("/webcastapi/getcoursewarelist", sent.encodedPath());
        // An empty keyword is still sent as a parameter; queryParameter returns "" here, not null.
        assertEquals("", sent.queryParameter("keyword"));
        // The same parameters must produce the signature constant shared with EntryFlowTest.
        assertEquals(EntryFlowTest.SIGN, sent.queryParameter("sign"));
        assertEquals("user-token-9", get.getHeader("max-agent"));
        // The ID must be non-empty first, or an empty header would match an empty ID and the check
        // below would prove nothing.
        assertFalse(SharedPreferencesUtil.getID().isEmpty());
        assertEquals(SharedPreferencesUtil.getID(), get.getHeader("max-id"));
        assertEquals("1.0.0", get.getHeader("version"));

        JYMHttpService.webcastapi_verifyintowebcaststudent("42", "", into(answers, "verify"));
        RecordedRequest post = mock.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/webcastapi/verifyintowebcaststudent", post.getPath());
        // Prefixing a dummy URL lets HttpUrl decode the form body as a query string.
        HttpUrl form = HttpUrl.get("http://form/?" + post.getBody().readUtf8());
        assertEquals("", form.queryParameter("password"));
        assertEquals("8f84323f1e64522d352f6e624c1b39f8edce1598df6d42bc2fafefe321825c7b", form.queryParameter("sign"));

        // await keeps running the main looper, which is where the callbacks are posted.
        await("two answers", () -> answers.size() == 2); // the mock hands out its queued answers in the order it serves
        JYMHttpService.userapi_getattestationstatus(into(answers, "status"));
        await("three answers", () -> answers.size() == 3);
        // assertSame on the main looper's thread shows that the zero code, the nonzero code and
        // the HTTP 500 each ran their callback there.
        for (String key : new String[]{"list:{\"code\":0}", "verify:{\"code\":3}", "status:error"})
            assertSame(key, Looper.getMainLooper().getThread(), answers.get(key));
        mock.shutdown();
    }

    @Test
    public void binaryFramesBecomeRoomEventsAndUnparsableOnesAreDropped() {
        SharedPreferencesUtil.setToken("user-token-9");
        EventBus.getDefault().register(this);
        // Posting COMEIN_ROOM makes the service connect, and the test waits for the connection
        // event before sending the login text.
        EventBus.getDefault().post(new EventBusMessageNotifyService(EventBusMessageNotifyService.COMEIN_ROOM));
        await("the connection", () -> socket.contains(EventBusMessageWebSocket.WebSocketType.WebSocketType_Conn.getWebsocket_type()));
        WebSocketService.getInstance().sendText(WebSocketLoginBean.createInstance("9", 1, "4").toJson());
        await("the head count", () -> frames.size() == 1);
        // The first frame after login has type 7 and content "1".
        assertEquals(7, frames.get(0).getMessageType());
        assertEquals("1", frames.get(0).getMessageContent());
        // Raw bytes that are not a frame go to every connection; they must be dropped without
        // stopping later frames.
        for (WebSocket c : server.hub.getConnections()) c.send("not a frame".getBytes(StandardCharsets.UTF_8));
        server.hub.pushRoom("4", 3, "7", "{\"channel_id\":\"1004\"}");
        await("the pushed frame", () -> frames.size() >= 2);
        // The wait allows two or more events, but exactly two must arrive, so any event made from
        // the raw bytes fails the test.
        assertEquals(2, frames.size());
        assertEquals(3, frames.get(1).getMessageType());
        assertEquals("7", frames.get(1).getUserID());
        assertEquals("{\"channel_id\":\"1004\"}", frames.get(1).getMessageContent());
    }
}
