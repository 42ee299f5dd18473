/*
 * Runs NotificationActivity1 with settings written as the service leaves them, and checks its
 * brightness, Lottie animation and colour, closing time, device lock and repeat. Frames are paused
 * and the clock is moved one frame at a time, so timed closing and restarting can be checked to
 * within a frame. A shadow of DevicePolicyManager refuses lockNow without an active admin, which
 * lets a test check closing after the rights are revoked. The repeat tests mark the screen as not
 * interactive and watch for the activity starting itself again once its lighting and its wait have
 * passed.
 */
package lite.lighting.edge.edgelightinglite;

import static lite.lighting.edge.edgelightinglite.TestSupport.idleUntil;
import static lite.lighting.edge.edgelightinglite.TestSupport.lottieValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.KeyPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);

    /**
     * About one frame at 60 frames a second, in milliseconds; a timed action may run this late.
     */
    private static final long FRAME = 17;

    @Before
    public void pauseFrames() {
        // Lottie times its frames by the real clock: unpaused, each idle would draw frames, each
        // moving the test clock on, until the animation ends in real time.
        ShadowChoreographer.setPaused(true);
    }

    /** As the service leaves the settings before it starts the lighting: 30 gives 8 seconds. */
    private SharedPreferences.Editor settings(int type) {
        // Notiact and stillActive are both true: the lighting is running and the notification is
        // still active.
        return preferences.edit().putInt("type", type).putInt("fud", 30).putInt("fdd", 30)
                .putInt("color", 0xff00ff00).putBoolean("Notiact", true).putBoolean("stillActive", true);
    }

    private static LottieAnimationView loaded(NotificationActivity1 activity) {
        LottieAnimationView view = activity.findViewById(R.id.animation_view);
        // The composition loads after the activity starts, so it is waited for.
        idleUntil(() -> view.getComposition() != null);
        return view;
    }

    /**
     * Moves the clock on a frame at a time. A running animation keeps asking for layout passes,
     * and each holds back the looper's other messages until its frame has run: a message may so
     * run up to a frame late.
     */
    private static void advance(long millis) {
        // 40 ms, for example, runs as steps of 17, 17 and 6.
        for (long step; millis > 0; millis -= step) {
            step = Math.min(millis, FRAME);
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void faceUpPlaysTheChosenAnimationInItsColourThenCloses() {
        // fua 1 picks the second face-up animation; bright 40 gives a window brightness of 0.4.
        settings(0).putInt("fua", 1).putInt("bright", 40).commit();
        ActivityController<NotificationActivity1> controller = Robolectric.buildActivity(NotificationActivity1.class).setup();
        NotificationActivity1 activity = controller.get();

        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // With fud at 30 the lighting lasts 8000 ms: the activity is still open at 7999 and
        // finishing one frame later.
        advance(7999);
        assertFalse(activity.isFinishing());
        advance(FRAME);
        assertTrue(activity.isFinishing());
        LottieAnimationView view = loaded(activity);
        assertEquals(0xff00ff00, lottieValue(view, new KeyPath("star_l", "Fill 1"), "colorAnimation"));
        assertEquals(15f, lottieValue(view, new KeyPath("**", "Stroke 1"), "widthAnimation"));
        // Destroying the activity clears Notiact, so the service may start the lighting again.
        controller.destroy();
        assertFalse(preferences.getBoolean("Notiact", true));
    }

    @Test
    public void faceDownPlaysItsAnimationOnTheChosenEdge() {
        // edges 0 lights the left edge: the left stroke takes the colour, the right stays black,
        // and the width is 160.
        settings(1).putInt("fda", 1).putInt("edges", 0).commit();
        NotificationActivity1 activity = Robolectric.buildActivity(NotificationActivity1.class).setup().get();

        LottieAnimationView view = loaded(activity);
        assertEquals(0xff00ff00, lottieValue(view, new KeyPath("left", "Shape 1", "Stroke 1"), "colorAnimation"));
        assertEquals(0xff000000, lottieValue(view, new KeyPath("right", "Shape 1", "Stroke 1"), "colorAnimation"));
        assertEquals(160f, lottieValue(view, new KeyPath("left", "Shape 1", "Stroke 1"), "widthAnimation"));
        // fdd at 30 gives the same 8000 ms as fud.
        advance(8000 + FRAME);
        assertTrue(activity.isFinishing());
    }

    /** lockNow as a device has it: refused while the app holds no active admin rights. */
    @Implements(DevicePolicyManager.class)
    public static class ShadowAdminOnlyDevicePolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        protected void lockNow() {
            // Robolectric's own lockNow does not check admin rights; this one throws without them.
            if (getActiveAdmins().isEmpty())
                throw new SecurityException("no active admin");
            super.lockNow();
        }
    }

    @Test
    @Config(shadows = ShadowAdminOnlyDevicePolicyManager.class)
    public void closingLocksTheDeviceWhenTheLockSwitchIsOn() {
        // Never moved, the duration slider shows 0: 5 seconds.
        settings(0).remove("fud").putBoolean("lsw", true).commit();
        DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        // With the admin active and lsw on, closing is expected to lock the device.
        Shadows.shadowOf(policy).setActiveAdmin(admin);
        NotificationActivity1 activity = Robolectric.buildActivity(NotificationActivity1.class).setup().get();

        advance(5000 + FRAME);
        // After 5000 ms the keyguard is locked and the activity is finishing.
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertTrue(activity.isFinishing());

        // Admin rights revoked in the system settings since: the lighting still closes.
        policy.removeActiveAdmin(admin);
        // lockNow would throw here, and the activity must still finish.
        NotificationActivity1 revoked = Robolectric.buildActivity(NotificationActivity1.class).setup().get();
        advance(5000 + FRAME);
        assertTrue(revoked.isFinishing());
    }

    private NotificationActivity1 repeating() {
        // Repeats every 10000 ms, with Notiact false so that a restart setting it can be seen; the
        // screen is then reported as not interactive.
        settings(0).putBoolean("repeat", true).putInt("repeatT", 10000).putBoolean("Notiact", false).commit();
        NotificationActivity1 activity = Robolectric.buildActivity(NotificationActivity1.class).setup().get();
        Shadows.shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        return activity;
    }

    @Test
    public void repeatStartsAgainWhileTheNotificationIsStillActive() {
        NotificationActivity1 activity = repeating();
        // 8000 ms of lighting plus the 10000 ms repeat makes 18000: nothing has started at 17999,
        // and the restart comes one frame later.
        advance(17999);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        advance(FRAME);
        Intent again = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity1.class.getName(), again.getComponent().getClassName());
        // The restart marks Notiact true again.
        assertTrue(preferences.getBoolean("Notiact", false));

        NotificationActivity1 seen = repeating();
        // Once the notification is no longer active, the repeat starts nothing.
        preferences.edit().putBoolean("stillActive", false).commit();
        advance(18000);
        assertNull(Shadows.shadowOf(seen).getNextStartedActivity());
    }

    @Test
    public void touchOrBackStopsTheLightingAndItsRepeat() {
        NotificationActivity1 touched = repeating();
        // A touch finishes the activity and clears stillActive.
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(touched.isFinishing());
        assertFalse(preferences.getBoolean("stillActive", true));
        // stillActive is set back to true, so the absence of a restart shows the repeat itself was
        // stopped, not just blocked by the flag.
        preferences.edit().putBoolean("stillActive", true).commit();
        advance(18000);
        assertNull(Shadows.shadowOf(touched).getNextStartedActivity());

        NotificationActivity1 backed = repeating();
        // Back closes the activity the same way, and no restart follows within 18000 ms.
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        advance(18000);
        assertNull(Shadows.shadowOf(backed).getNextStartedActivity());
    }
}
