/*
 * Exercises the general screen, which MainActivity shows first: its picked-app list, colour
 * dialog, repeat spinner, brightness slider, switches, admin request and rating prompt. Apps are
 * seeded by installing a launchable package and adding a row through DatabaseHandler; start then
 * builds a new activity and waits for the list. Settings are checked in the "EdgeLighting"
 * preferences and again in the views of a second activity, which must read them back. Intents the
 * screen starts are read from Robolectric's activity shadow, and dialogs from ShadowDialog.
 */
package lite.lighting.edge.edgelightinglite;

import static lite.lighting.edge.edgelightinglite.TestSupport.idleUntil;
import static lite.lighting.edge.edgelightinglite.TestSupport.installLaunchableApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GeneralScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shares the app's table with the screens; rows added here are what the general list loads.
     */
    private final DatabaseHandler dbh = new DatabaseHandler(context);
    private final SharedPreferences preferences = context.getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);

    /** Starts the app on its general screen, after the notification-access request, with the list loaded. */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the notification-access request and any request for a result off their queues, so
        // later intent checks see only what the test's own actions start.
        Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(activity).getNextStartedActivityForResult();
        ListView list = activity.findViewById(R.id.listV);
        // The picked apps load off the main thread, so the adapter is waited for.
        idleUntil(() -> list.getAdapter() != null);
        return activity;
    }

    /**
     * Installs the package and stores a row for it with the given colour, which the general screen
     * then lists as picked.
     */
    private void pick(String packageName, String label, int color) {
        installLaunchableApp(packageName, label);
        dbh.addApp(new Application(0, packageName, label, 0, 1, color));
    }

    @Test
    public void listsPickedInstalledAppsAndDeletesUninstalledOnes() {
        // With no picked apps, the info text shows the select string.
        assertEquals(context.getString(R.string.select), ((TextView) start().findViewById(R.id.info)).getText());

        pick("com.example.one", "One", 0);
        // Gone has a row but no installed package; Idle has both, but its row carries 0 where pick
        // passes 1.
        dbh.addApp(new Application(0, "com.example.gone", "Gone", 0, 1, 0));
        installLaunchableApp("com.example.idle", "Idle");
        dbh.addApp(new Application(0, "com.example.idle", "Idle", 0, 0, 0));
        MainActivity activity = start();

        ListView list = activity.findViewById(R.id.listV);
        // Only One is listed: Gone is not installed and Idle is not picked.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("One", ((Application) list.getAdapter().getItem(0)).get_name());
        assertEquals(context.getString(R.string.select2), ((TextView) activity.findViewById(R.id.info)).getText());
        // Loading the list also deletes the row of the uninstalled app.
        for (Application app : dbh.getAllApps())
            assertNotEquals("com.example.gone", app.get_path());
    }

    @Test
    public void colourDialogPicksFromThePaletteAndSavesOnlyWithItsButton() {
        pick("com.example.one", "One", 0xff336699);
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listV);
        // Rows exist as children only after layout, so the item click waits for a child.
        idleUntil(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Lets the dialog finish showing before its views are read.
        ShadowLooper.idleMainLooper();
        TextView shown = dialog.findViewById(R.id.colorSh);
        View palette = dialog.findViewById(R.id.palette);
        assertTrue(dialog.isShowing());
        // 0xff336699 shows as #336699: six hex digits, with the alpha left out.
        assertEquals("#336699", shown.getText().toString());

        // Only ACTION_DOWN is sent; two points along the palette give two different colours.
        touch(palette, 20, 30);
        String first = shown.getText().toString();
        touch(palette, 100, 30);
        String second = shown.getText().toString();
        assertNotEquals(first, second);
        // A touch past the palette's right edge leaves the last colour as it was.
        touch(palette, palette.getWidth() + 10, 30);
        assertEquals(second, shown.getText().toString());
        // A palette view laid out wider than its bitmap: a touch past the bitmap picks nothing.
        palette.layout(0, 0, palette.getWidth() * 2, palette.getHeight());
        touch(palette, palette.getWidth() - 10, 30);
        assertEquals(second, shown.getText().toString());

        // Cancelling saves nothing: the stored colour is still the one given to pick.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(0xff336699, dbh.getAppByPath("com.example.one").get_color());

        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        touch(palette, 100, 30);
        // The picked colour is read from the sample's background, not from its text.
        int picked = ((android.graphics.drawable.ColorDrawable) shown.getBackground()).getColor();
        // The dialog's button stores the colour in the table, updates the row object in the list
        // and closes the dialog.
        dialog.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(picked, dbh.getAppByPath("com.example.one").get_color());
        assertEquals(picked, ((Application) list.getAdapter().getItem(0)).get_color());

        // The other button opens a store page through an ACTION_VIEW intent.
        dialog.findViewById(R.id.buyn).performClick();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lighting.edge.edgelighting", store.getDataString());
    }

    /**
     * A lone down event at time 0 with no meta state; the palette reacts to it without a move or
     * up.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void leavingWhileThePickedAppsLoadLeavesTheListUnset() {
        pick("com.example.one", "One", 0);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listV);
        controller.pause().stop().destroy();

        background.runAll();
        ShadowLooper.idleMainLooper();
        // The result that arrives after destroy is not applied to the list.
        assertNull(list.getAdapter());
    }

    @Test
    public void repeatBrightnessBatteryAndPulseAreStoredAndShownAgain() {
        MainActivity activity = start();
        Spinner repeat = activity.findViewById(R.id.spinner);
        int[] times = {0, 10000, 30000, 60000};
        // Counting down from 3 changes the selection on every step.
        for (int i = 3; i >= 0; i--) {
            repeat.setSelection(i);
            ShadowLooper.idleMainLooper();
            assertEquals(i, preferences.getInt("spSel", -1));
            // The fallback is the opposite of the expected value, so a missing key fails the
            // check.
            assertEquals(i > 0, preferences.getBoolean("repeat", i == 0));
            if (i > 0)
                assertEquals(times[i], preferences.getInt("repeatT", 0));
        }
        repeat.setSelection(2);
        SeekBar bright = activity.findViewById(R.id.bright);
        bright.setProgress(40);
        // As on the other screens, the slider is stored when its touch ends, so the listener is
        // called directly.
        Shadows.shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        ((Switch) activity.findViewById(R.id.bsw)).performClick();
        ((Switch) activity.findViewById(R.id.psw)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(40, preferences.getInt("bright", 0));
        assertFalse(preferences.getBoolean("bsw", true));
        assertFalse(preferences.getBoolean("psw", true));

        // A second activity must show spinner position 2, brightness 40 and both switches off,
        // read from the stored values.
        MainActivity again = start();
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.bright)).getProgress());
        assertFalse(((Switch) again.findViewById(R.id.bsw)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.psw)).isChecked());
    }

    @Test
    public void lockSwitchAsksOnceForAdminAndTurnsOnWhenGranted() {
        MainActivity activity = start();
        Switch lock = activity.findViewById(R.id.lsw);
        // Counts the dialogs shown so far, since start may already have shown some.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // The first click asks with a dialog and leaves both the switch and lsw off until admin
        // rights are granted.
        lock.performClick();
        assertFalse(lock.isChecked());
        assertFalse(preferences.getBoolean("lsw", true));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        ComponentName admin = new ComponentName(activity, AdminReceiver.class);
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Marks the admin active and returns RESULT_OK, as the system does after a grant; only
        // then does the switch turn on and store true.
        Shadows.shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(lock.isChecked());
        assertTrue(preferences.getBoolean("lsw", false));

        // Turning it off needs no admin and shows no new dialog, so the count stays at one more
        // than before.
        lock.performClick();
        assertFalse(preferences.getBoolean("lsw", true));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sixthOpeningAsksToRateTheApp() {
        // With opened at 4, one start raises it to 5; the next start shows the rate dialog and
        // resets the count to 0.
        preferences.edit().putInt("opened", 4).commit();
        start();
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(5, preferences.getInt("opened", 0));

        MainActivity activity = start();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rate dialog must be a new one, not one left over from the first start.
        assertNotEquals(before, rate);
        assertEquals(0, preferences.getInt("opened", -1));
        // Its positive button opens the app's store page.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=lite.lighting.edge.edgelightinglite", store.getDataString());
    }
}
