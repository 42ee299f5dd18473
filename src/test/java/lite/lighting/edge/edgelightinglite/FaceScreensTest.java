/*
 * Checks that the face-up and face-down screens write their switch, three sliders and radio groups
 * to the "EdgeLighting" preferences, and that a newly built activity shows the stored values
 * again. The tests expect a slider to be stored once its touch ends, so they set the progress and
 * then call the bar's listener by hand. The face-up test also follows the Lottie preview, reading
 * the colour and stroke width applied to the loaded composition after each change. Stored indices
 * past the end of each group are expected to leave every button unchecked and the preview empty.
 */
package lite.lighting.edge.edgelightinglite;

import static lite.lighting.edge.edgelightinglite.TestSupport.idleUntil;
import static lite.lighting.edge.edgelightinglite.TestSupport.lottieValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.KeyPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

    /**
     * Button ids in index order; the stored "fua", "fda" and "edges" values are positions in these
     * arrays.
     */
    private static final int[] FACE_UP = {R.id.fua1, R.id.fua2, R.id.fua3, R.id.fua4, R.id.fua5,
            R.id.fua6, R.id.fua7, R.id.fua8, R.id.fua9};
    private static final int[] FACE_DOWN = {R.id.fda1, R.id.fda2, R.id.fda3, R.id.fda4, R.id.fda5, R.id.fda6};
    private static final int[] EDGES = {R.id.le, R.id.re, R.id.be};

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);

    private MainActivity open(int button) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(button).performClick();
        return activity;
    }

    /**
     * setProgress from code does not call onStopTrackingTouch, so the listener is called here as a
     * lifted finger would call it.
     */
    private static void release(MainActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Passing -1 asserts that no button of the group is checked.
     */
    private static void assertOnlyChecked(MainActivity activity, int[] group, int index) {
        for (int i = 0; i < group.length; i++)
            assertEquals("button " + i, i == index, ((CompoundButton) activity.findViewById(group[i])).isChecked());
    }

    /**
     * Checks that the unset width slider shows 20, turns the switch off and releases the three
     * sliders at 11, 22 and 33; checks what is stored.
     */
    private MainActivity storeSwitchAndSliders(int screen, int[] ids, String[] keys) {
        MainActivity activity = open(screen);
        // ids[3] is the width slider, which starts at 20 with nothing stored.
        assertEquals(20, ((SeekBar) activity.findViewById(ids[3])).getProgress());
        // One click turns the switch off; the check below falls back to true, so a missing key
        // fails it.
        activity.findViewById(ids[0]).performClick();
        for (int i = 1; i < 4; i++)
            release(activity, ids[i], 11 * i);
        assertFalse(preferences.getBoolean(keys[0], true));
        for (int i = 1; i < 4; i++)
            assertEquals(11 * i, preferences.getInt(keys[i], 0));
        return activity;
    }

    private static void assertSwitchAndSlidersShown(MainActivity activity, int[] ids) {
        assertFalse(((CompoundButton) activity.findViewById(ids[0])).isChecked());
        for (int i = 1; i < 4; i++)
            assertEquals(11 * i, ((SeekBar) activity.findViewById(ids[i])).getProgress());
    }

    @Test
    public void faceUpSettingsAreStoredAndShownAgain() {
        int[] ids = {R.id.fusw, R.id.fus, R.id.fud, R.id.fut};
        MainActivity activity = storeSwitchAndSliders(R.id.show_face_up, ids, new String[]{"fusw", "fus", "fud", "fut"});
        // The group is exclusive: after fua3 and then fua8, only index 7 is checked and 7 is
        // stored.
        activity.findViewById(R.id.fua3).performClick();
        activity.findViewById(R.id.fua8).performClick();
        assertOnlyChecked(activity, FACE_UP, 7);
        assertEquals(7, preferences.getInt("fua", 0));

        // A new activity must read the stored preferences back into its views.
        MainActivity again = open(R.id.show_face_up);
        assertSwitchAndSlidersShown(again, ids);
        assertOnlyChecked(again, FACE_UP, 7);
    }

    @Test
    public void faceUpPreviewPlaysTheChosenAnimationInTheAccentColourAtItsWidth() {
        MainActivity activity = open(R.id.show_face_up);
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        LottieAnimationView preview = activity.findViewById(R.id.preview_view);
        // With nothing chosen the first animation plays, its stroke in the accent colour and at
        // width 65 for the width slider's default of 20.
        LottieComposition first = waitForComposition(preview, null);
        KeyPath pathStroke = new KeyPath("**", "shape", "Stroke 1");
        assertEquals(accent, lottieValue(preview, pathStroke, "colorAnimation"));
        assertEquals(65f, lottieValue(preview, pathStroke, "widthAnimation"));

        // Choosing the second animation loads a new composition. At the same slider value its
        // stroke is 15, and both its fill and its stroke take the accent colour.
        activity.findViewById(R.id.fua2).performClick();
        waitForComposition(preview, first);
        assertEquals(accent, lottieValue(preview, new KeyPath("star_l", "Fill 1"), "colorAnimation"));
        assertEquals(accent, lottieValue(preview, new KeyPath("**", "Stroke 1"), "colorAnimation"));
        assertEquals(15f, lottieValue(preview, new KeyPath("**", "Stroke 1"), "widthAnimation"));
        // Either check holds once playback has begun, whether or not it is still running when
        // read.
        assertTrue(preview.isAnimating() || preview.getProgress() > 0);

        // Releasing the width slider at 30 reloads the preview, and the stroke there becomes 20.
        release(activity, R.id.fut, 30);
        idleUntil(() -> preview.getComposition() != null
                && Float.valueOf(20f).equals(lottieValue(preview, new KeyPath("**", "Stroke 1"), "widthAnimation")));
    }

    /**
     * Waits past the composition given as old, so a changed choice is not judged on the previous
     * animation still in place.
     */
    private static LottieComposition waitForComposition(LottieAnimationView view, LottieComposition old) {
        idleUntil(() -> view.getComposition() != null && view.getComposition() != old);
        return view.getComposition();
    }

    @Test
    public void faceDownSettingsAreStoredAndShownAgain() {
        int[] ids = {R.id.fdsw, R.id.fds, R.id.fdd, R.id.fdt};
        MainActivity activity = storeSwitchAndSliders(R.id.show_face_down, ids, new String[]{"fdsw", "fds", "fdd", "fdt"});
        // With nothing stored, the third edge button, be, is checked.
        assertOnlyChecked(activity, EDGES, 2);
        activity.findViewById(R.id.fda2).performClick();
        activity.findViewById(R.id.fda6).performClick();
        // fda6 stores 5 and re stores 1.
        activity.findViewById(R.id.re).performClick();
        assertOnlyChecked(activity, FACE_DOWN, 5);
        assertOnlyChecked(activity, EDGES, 1);
        assertEquals(5, preferences.getInt("fda", 0));
        assertEquals(1, preferences.getInt("edges", 0));

        MainActivity again = open(R.id.show_face_down);
        assertSwitchAndSlidersShown(again, ids);
        assertOnlyChecked(again, FACE_DOWN, 5);
        assertOnlyChecked(again, EDGES, 1);
    }

    @Test
    public void storedChoicesOutOfRangeCheckNothingAndPlayNoPreview() {
        // 9, 6 and 3 are each one past the last index of their groups of 9, 6 and 3 buttons.
        preferences.edit().putInt("fua", 9).putInt("fda", 6).putInt("edges", 3).commit();
        MainActivity activity = open(R.id.show_face_up);
        idleUntil(() -> true);
        assertOnlyChecked(activity, FACE_UP, -1);
        assertOnlyChecked(activity, FACE_DOWN, -1);
        assertOnlyChecked(activity, EDGES, -1);
        LottieAnimationView preview = activity.findViewById(R.id.preview_view);
        // No composition is loaded and nothing plays.
        assertNull(preview.getComposition());
        assertFalse(preview.isAnimating());
    }
}
