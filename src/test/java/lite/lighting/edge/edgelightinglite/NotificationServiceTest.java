/*
 * Checks under Robolectric how a notification listener service chooses whether to start the
 * lighting activity, and what it writes to the "EdgeLighting" preferences when it does. setUp
 * stores two app records, starts the service, and then reaches the sensor, power and battery
 * managers through that service, so the service sees every value a test sets on their shadows.
 * Tests must send an accelerometer reading through lie() before they post. Each post() then
 * returns the activity that one post started, or null.
 */
package lite.lighting.edge.edgelightinglite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the service writes, so assertions read what it stored.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);
    private final DatabaseHandler dbh = new DatabaseHandler(context);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private NotificationService service;
    private ShadowSensorManager sensors;
    private ShadowPowerManager power;

    @Before
    public void setUp() {
        // As the launcher activity leaves it, with one app picked and one not.
        preferences.edit().putBoolean("Notiact", false).commit();
        // This record's colour 0xff112233 is what the first test expects under "color". Posts from
        // the second record start nothing.
        dbh.addApp(new Application(0, "com.example.one", "One", 0, 1, 0xff112233));
        dbh.addApp(new Application(0, "com.example.two", "Two", 0, 0, 0));
        // setupService creates the service and runs its onCreate before the shadows are taken.
        service = Robolectric.setupService(NotificationService.class);
        sensors = Shadows.shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        power = Shadows.shadowOf((PowerManager) service.getSystemService(Context.POWER_SERVICE));
        // A non-interactive screen is required. eachRefusalStartsNothing shows that turning it on
        // blocks the start.
        power.setIsInteractive(false);
        // 80 percent is above the cutoff that eachRefusalStartsNothing finds between 14 and 15.
        battery(80);
    }

    private void battery(int percent) {
        Shadows.shadowOf((BatteryManager) service.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * Setting the ongoing flag yields a notification the service refuses.
     */
    private static StatusBarNotification notification(String packageName, boolean ongoing) {
        Notification notification = new Notification();
        if (ongoing)
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
    }

    /** A notification makes the service listen; this reading then reaches it. */
    private void lie(float z) {
        // Uses the refused app, so this preparatory post queues no activity that a later post()
        // would return.
        service.onNotificationPosted(notification("com.example.two", false));
        // The z value picks the lighting type: +9.8 gives type 0 and -9.8 gives type 1.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
    }

    private Intent post(String packageName, boolean ongoing) {
        service.onNotificationPosted(notification(packageName, ongoing));
        // getNextStartedActivity removes the intent it returns and gives null when none is queued.
        return Shadows.shadowOf(service).getNextStartedActivity();
    }

    @Test
    public void pickedAppFaceUpStartsTheLightingOnce() {
        lie(9.8f);
        Intent started = post("com.example.one", false);

        assertNotNull(started);
        assertEquals(NotificationActivity1.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0xff112233, preferences.getInt("color", 0));
        assertEquals(0, preferences.getInt("type", -1));
        assertTrue(preferences.getBoolean("Notiact", false));
        assertTrue(preferences.getBoolean("stillActive", false));
        // stillActive is now true, so a repeat post from the same app starts nothing.
        assertNull(post("com.example.one", false));
    }

    @Test
    public void pickedAppFaceDownStartsTheLightingAsTypeOne() {
        lie(-9.8f);
        assertNotNull(post("com.example.one", false));
        assertEquals(1, preferences.getInt("type", -1));
    }

    @Test
    public void eachRefusalStartsNothing() {
        lie(9.8f);
        // Refused in turn: an unpicked app, an unknown package, and an ongoing notification.
        assertNull(post("com.example.two", false));
        assertNull(post("com.example.unknown", false));
        assertNull(post("com.example.one", true));

        power.setIsInteractive(true);
        assertNull(post("com.example.one", false));
        power.setIsInteractive(false);

        // With "fusw" false the picked app is refused.
        preferences.edit().putBoolean("fusw", false).commit();
        assertNull(post("com.example.one", false));
        preferences.edit().putBoolean("fusw", true).commit();

        // The battery switch is on while never touched, as the general screen shows it.
        battery(14);
        // 14 percent is refused while 15 starts the lighting, so the cutoff lies between them.
        assertNull(post("com.example.one", false));
        battery(15);
        assertNotNull(post("com.example.one", false));
    }

    @Test
    public void removingANotificationClearsStillActive() {
        preferences.edit().putBoolean("stillActive", true).commit();
        // A notification from the unpicked app also clears stillActive.
        service.onNotificationRemoved(notification("com.example.two", false));
        assertFalse(preferences.getBoolean("stillActive", true));
    }
}
