package com.velrenix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseLongArray;

import com.velrenix.app.services.WebSocketService;
import com.velrenix.app.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app starts from its manifest (DNCGApplication) as on a device, and talks to a fresh
 * backend stand-in (stubs/server) on a free port. Robolectric keeps one class loader for all tests, so the process-wide
 * singletons that a device would lose with its process are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;

    @Before
    public void startBackend() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("velrenix.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void endProcess() throws Exception {
        WebSocketService ws = WebSocketService.getInstance();
        Method destroy = WebSocketService.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(ws);
        ws.stop();
        staticField(WebSocketService.class, "instance").set(null, null);
        staticField(EventBus.class, "defaultInstance").set(null, null);
        ((SparseLongArray) staticField(ClickUtils.class, "sLastClick").get(null)).clear();
        server.stop();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive there from OkHttp's threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one starts (skipping intents without a component, such as the permission request). */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        await("an activity started by " + from.getClass().getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
