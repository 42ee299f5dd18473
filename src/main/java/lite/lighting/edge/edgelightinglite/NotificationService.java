/*
 * Listens for posted notifications and decides whether to start NotificationActivity1. For each
 * notification it reads the battery level, the screen state, the posting app's row through
 * DatabaseHandler and the latest accelerometer z value. It also stores that app's color in the
 * shared "EdgeLighting" preferences for the activity to use. The accelerometer listener is
 * registered once per notification and unregisters after one reading, writing the sign of z into
 * "type". "Notiact" blocks a second launch while the activity is showing, and "stillActive" keeps
 * the activity's repeat going until some notification is removed.
 */
package lite.lighting.edge.edgelightinglite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NotificationService extends NotificationListenerService {
    String s;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    boolean batterySaverOK = true;
    Sensor mAccelerometer;
    SensorManager mSensorManager;
    /**
     * Last z-axis acceleration in m/s²; only accelerometerListener writes it, and the launch check
     * reads it.
     */
    float zAcceleratie = 0.0f;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);


        preferences = getApplicationContext().getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The reading reaches zAcceleratie later through accelerometerListener, which unregisters
        // after one event. The check below can therefore see the value from an earlier
        // notification. The initial 0 passes neither threshold.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(accelerometerListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        int batLevel =  ((BatteryManager) getSystemService(BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        // With "bsw" on (the default), a battery level below 15% blocks the launch: 14 blocks and
        // 15 passes.
        if(preferences.getBoolean("bsw", true)) {
            if (batLevel < 15)
                batterySaverOK = false;
            else batterySaverOK = true;
        }
        else
            batterySaverOK = true;
        DatabaseHandler dbh=new DatabaseHandler(getApplicationContext());
        boolean activ=false;
        //Check if screen is turned off
        boolean isScreenOn = true;

        try {
            isScreenOn = powerManager.isScreenOn();

        } catch (Exception e) {
        }

        Application app;
        try {
            // The app is looked up by package name. A row whose active value is not 1, or any
            // exception from the lookup, marks the notification as coming from an inactive app.
            // For an active app, its color is stored so that NotificationActivity1 reads it as
            // "color".
            app = dbh.getAppByPath(sbn.getPackageName());
            if(app.get_active() == 1){
                editor.putBoolean("altaNotificare", false).apply();
                editor.putInt("color",app.get_color());
                editor.apply();
                activ = true;
            }
            else
                editor.putBoolean("altaNotificare", true).apply();
        }catch(Exception e){editor.putBoolean("altaNotificare", true).apply();}
        dbh.closedb();

        boolean fusw =  preferences.getBoolean("fusw",true);
        boolean fdsw =  preferences.getBoolean("fdsw",true);

        //Check if notification is NOT an ongoing one and notification should trigger.
        if(
                !preferences.getBoolean("Notiact", true) &&
                        batterySaverOK &&
                        !sbn.isOngoing()  && (((zAcceleratie > 7.5f)&&fusw) ||((zAcceleratie < -7.5f)&&fdsw)) && activ && !isScreenOn
                ) {

            // The launch needs all of these: no instance marked showing (a missing "Notiact" key
            // also blocks), the battery check passed, a notification that is not ongoing, an
            // active app, the screen off, and |z| above 7.5 m/s² on an enabled side. For example,
            // z = 9.8 with "fusw" on passes, while z = 3 on a tilted device passes neither side.
            Intent in = new Intent(this,NotificationActivity1.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(in);
            // Both flags are set straight after the start call, so a notification arriving before
            // the activity appears is already blocked.
            editor.putBoolean("Notiact", true).apply();
            editor.putBoolean("stillActive", true).apply();

        }


    }
    /**
     * One-shot listener: it stores z, writes "type" 0 for positive z and 1 otherwise, then
     * unregisters, so each registration gives at most one reading. It writes through the editor
     * field as last set by onNotificationPosted.
     */
    SensorEventListener accelerometerListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {

            if(event.sensor.getType()== Sensor.TYPE_ACCELEROMETER) {
                zAcceleratie=event.values[2];
                if(zAcceleratie > 0)
                    editor.putInt("type",0).apply();
                else editor.putInt("type",1).apply();

                mSensorManager.unregisterListener(accelerometerListener);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        try {
            preferences = getApplicationContext().getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);
            editor = preferences.edit();

            // A removed notification from any app clears "stillActive", which stops the activity's
            // repeat from relaunching it.
            editor.putBoolean("stillActive", false).apply();
        }catch (Exception e){}
    }
}
