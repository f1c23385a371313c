/*
 * Stand-in of the Android device that hosts the app: Robolectric boots DNCGApplication from the manifest and launches the
 * launcher activity, GuideActivity, against the backend stand-in (stubs/server, started first with `mvn -q test-compile exec:java`).
 * It prints each screen it reaches (activity and visible texts), taps Enter, and follows the screen that opens.
 * Start: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dvelrenix.token=TOKEN]
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrenix.app.GuideActivity;
import com.velrenix.app.R;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String token = System.getProperty("velrenix.token", "");
        if (!token.isEmpty()) SharedPreferencesUtil.setToken(token);
        Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        print(screen);
        screen.findViewById(R.id.ac_guide_enter_btn).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() == null) next = null; // the permission request
            if (next == null) Thread.sleep(20);
        }
        if (next == null) {
            System.out.println("Enter led nowhere (is the backend stand-in running on " + System.getProperty("velrenix.server") + "?)");
            return;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity reached = Robolectric.buildActivity(type, next).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(reached);
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getName() + "\n  texts:" + texts);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
