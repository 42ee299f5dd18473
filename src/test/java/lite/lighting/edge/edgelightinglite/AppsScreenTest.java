/*
 * Drives the apps screen of a newly built MainActivity through Robolectric and checks its list
 * against the installed launchable apps and the stored table. Each test installs apps, opens the
 * screen and waits for the list adapter. It then reads rows through the adapter's getView rather
 * than the ListView's children, so each row's state comes straight from the adapter. Checkbox taps
 * are checked against the table through DatabaseHandler: the limit of four picked apps, the fixed
 * colour given on picking and the refusal for rows missing from the table. Later tests follow
 * picks onto the general screen and catch the loading view and dialog while a paused executor
 * holds the load.
 */
package lite.lighting.edge.edgelightinglite;

import static lite.lighting.edge.edgelightinglite.TestSupport.idleUntil;
import static lite.lighting.edge.edgelightinglite.TestSupport.installLaunchableApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsScreenTest {

    /**
     * Built on the application context the activities run in, so each test seeds and reads the
     * same data the screens show.
     */
    private final DatabaseHandler dbh = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Builds and starts a new activity on every call and presses the apps button. It then waits,
     * since the list adapter is set only once the app list has been loaded off the main thread.
     */
    private ListView openAppsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.show_apps).performClick();
        ListView list = activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Labels come in adapter order, through the package manager, so the list's sorting can be
     * compared directly.
     */
    private List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add(((ApplicationInfo) list.getAdapter().getItem(i))
                    .loadLabel(list.getContext().getPackageManager()).toString());
        return labels;
    }

    private CheckBox box(ListView list, String label) {
        // A new row is built on each call with no view to reuse, so its checkbox shows the
        // adapter's current state; a label not in the list gives index -1.
        View row = list.getAdapter().getView(labels(list).indexOf(label), null, list);
        return row.findViewById(R.id.swapp);
    }

    @Test
    public void listsLaunchableAppsSortedByLabelWithIconNameAndCheckbox() {
        installLaunchableApp("com.example.zulu", "Zulu");
        installLaunchableApp("com.example.alpha", "Alpha");
        PackageInfo hidden = new PackageInfo();
        hidden.packageName = "com.example.hidden";
        hidden.applicationInfo = new ApplicationInfo();
        hidden.applicationInfo.packageName = hidden.packageName;
        // This package is installed with no launchable activity, so the screen must leave it out.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hidden);

        ListView list = openAppsScreen();

        List<String> labels = labels(list);
        // Sorted by label; Edge Lighting is not installed by this test yet is expected among the
        // rows.
        assertEquals(List.of("Alpha", "Edge Lighting", "Zulu"), labels);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        assertFalse(((CheckBox) row.findViewById(R.id.swapp)).isChecked());
    }

    @Test
    public void checkingPicksUpToFourAppsAndUncheckingClears() {
        String[] names = {"One", "Two", "Three", "Four", "Five"};
        for (String name : names)
            installLaunchableApp("com.example." + name.toLowerCase(), name);
        ListView list = openAppsScreen();
        // The row for One exists only once the screen has loaded, so its colour is changed after
        // opening; the check below shows that picking overwrites it.
        dbh.updateColor(dbh.getAppByPath("com.example.one").get_id(), 0xff123456);

        for (int i = 0; i < 4; i++)
            box(list, names[i]).performClick();
        assertEquals(4, dbh.getActiveApps().size());
        // Picking stores the fixed colour 0xffeafefe, so the 0xff123456 set above is gone.
        assertEquals(0xffeafefe, dbh.getAppByPath("com.example.one").get_color());

        // The fifth pick is refused: the box reads unchecked again, a toast names the limit and
        // the row stays inactive.
        CheckBox fifth = box(list, "Five");
        fifth.performClick();
        assertFalse(fifth.isChecked());
        assertEquals("Lite version only supports 4 applications", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dbh.getAppByPath("com.example.five").get_active());

        // Unchecking a picked app clears its active flag, which leaves 3 of the 4.
        CheckBox first = box(list, "One");
        assertTrue(first.isChecked());
        first.performClick();
        assertEquals(0, dbh.getAppByPath("com.example.one").get_active());
        assertEquals(3, dbh.getActiveApps().size());

        // A row gone from the table while the list shows: the tap is refused as the row shows it.
        dbh.deleteAllApps();
        CheckBox unstored = box(list, "Two");
        unstored.performClick();
        assertFalse(unstored.isChecked());
        assertEquals("Please report error 14", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopeningKeepsEachAppsActiveFlagAndColour() {
        installLaunchableApp("com.example.one", "One");
        installLaunchableApp("com.example.two", "Two");
        // The first activity picks One; its colour is then changed directly in the table, and the
        // reopened screen must leave it alone.
        box(openAppsScreen(), "One").performClick();
        dbh.updateColor(dbh.getAppByPath("com.example.one").get_id(), 0xff00ff00);

        // A second activity loads the list anew from the table and the installed apps.
        ListView list = openAppsScreen();

        assertTrue(box(list, "One").isChecked());
        assertFalse(box(list, "Two").isChecked());
        Application one = dbh.getAppByPath("com.example.one");
        assertEquals(1, one.get_active());
        assertEquals(0xff00ff00, one.get_color());
        assertEquals(0, dbh.getAppByPath("com.example.two").get_active());
    }

    /** Presses General under this root view and reads its rows once there are so many. */
    private static List<String> generalRows(View root, int count) {
        root.findViewById(R.id.show_general).performClick();
        // The general screen loads its rows anew, off the main thread, each time it is shown
        // again. A non-null adapter alone could be the previous list, so the row count is waited
        // for too.
        idleUntil(() -> ((ListView) root.findViewById(R.id.listV)).getAdapter() != null
                && ((ListView) root.findViewById(R.id.listV)).getAdapter().getCount() == count);
        ListView rows = root.findViewById(R.id.listV);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++)
            names.add(((Application) rows.getAdapter().getItem(i)).get_name());
        return names;
    }

    @Test
    public void generalListsTheAppsPickedInTheSameRun() {
        installLaunchableApp("com.example.one", "One");
        installLaunchableApp("com.example.two", "Two");
        ListView list = openAppsScreen();
        // Both screens live in the one activity container, so a single root view reaches the
        // buttons and lists of either.
        View root = list.getRootView();
        box(list, "One").performClick();
        box(list, "Two").performClick();

        assertEquals(List.of("One", "Two"), generalRows(root, 2));

        // Back on the apps screen the same list is reused; unchecking One must drop it from the
        // general screen the next time that screen is shown.
        root.findViewById(R.id.show_apps).performClick();
        // FragmentTransaction.commit runs later on the main looper, so it is run here before the
        // tap.
        ShadowLooper.idleMainLooper();
        box(list, "One").performClick();
        assertEquals(List.of("Two"), generalRows(root, 1));
    }

    @Test
    public void loadingShowsAnimationAndDialogUntilTheListIsReady() {
        // Tasks sent to this executor wait until runAll, so the loading state can be seen before
        // the list arrives.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.show_apps).performClick();
        ShadowLooper.idleMainLooper();
        View loading = activity.findViewById(R.id.loading_view);
        Dialog progress = ShadowDialog.getLatestDialog();
        // While the load is held, both the loading view and a progress dialog are showing.
        assertTrue(loading.isShown());
        assertTrue(progress.isShowing());

        // Running the held load and then the main looper delivers its result: the loading view is
        // hidden, the dialog dismissed and the adapter set.
        background.runAll();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(progress.isShowing());
        assertNotNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
    }
}
