/*
 * Checks the state the application sets up at start: its instance is the Robolectric application,
 * preferences hold no user type and version "1.0.0", and the WebSocket service is registered on
 * the default EventBus.
 */
package com.velrenix.app;

import com.velrenix.app.services.WebSocketService;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void applicationStartsFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), DNCGApplication.getInstance());
        assertEquals("", SharedPreferencesUtil.getUserType());
        assertEquals("1.0.0", SharedPreferencesUtil.getVersion());
        assertTrue(EventBus.getDefault().isRegistered(WebSocketService.getInstance()));
    }
}
