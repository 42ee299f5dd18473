/*
 * Starts MainActivity and checks that it clears "Notiact", sends the user to the
 * notification-access settings, and shows only the matching screen for each of its four buttons.
 * One view from each screen stands for that screen, and isShown is true only while both the view
 * and the fragment holding it are visible.
 */
package lite.lighting.edge.edgelightinglite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEachScreenByItsButtonAndClearsNotiact() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(activity.getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE).getBoolean("Notiact", true));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                Shadows.shadowOf(activity).getNextStartedActivity().getAction());

        int[] buttons = {R.id.show_general, R.id.show_apps, R.id.show_face_up, R.id.show_face_down};
        // views[j] belongs to the screen of buttons[j], so only the pair i == j may be shown.
        int[] views = {R.id.lsw, android.R.id.list, R.id.fusw, R.id.fdsw};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // commit applies the hide and show later on the main looper.
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < views.length; j++) {
                View view = activity.findViewById(views[j]);
                assertEquals("screen " + i + ", view of screen " + j, i == j, view.isShown());
            }
        }
    }
}
