package lite.lighting.edge.edgelightinglite;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher activity. It holds the four settings screens in one container, shows one at a time and
 * switches between them with the buttons above.
 */
public class MainActivity extends AppCompatActivity {

    private static final int[] BUTTONS = {R.id.show_general, R.id.show_apps, R.id.show_face_up, R.id.show_face_down};
    Fragment[] screens = {new general(), new appsView(), new faceUp(), new faceDown()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // NotificationService starts the lighting only while "Notiact" is false, and only
        // NotificationActivity1 clears it, so it is cleared here on every start.
        getSharedPreferences("EdgeLighting", MODE_PRIVATE).edit().putBoolean("Notiact", false).apply();
        // The service hears no notification until the user grants notification access.
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName()))
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < screens.length; i++) {
            // After a restart the fragment manager brings the screens back itself.
            Fragment restored = manager.findFragmentByTag("screen" + i);
            if (restored != null)
                screens[i] = restored;
            else
                transaction.add(R.id.screens, screens[i], "screen" + i);
            final int index = i;
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(index);
                }
            });
        }
        transaction.commitNow();
        if (savedInstanceState == null)
            show(0);
    }

    /**
     * Shows the screen at this index and hides the other three. The general screen loads its list
     * of picked apps when its view is made, so coming back to it makes its view again.
     */
    void show(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < screens.length; i++) {
            if (i == index && i == 0 && screens[0].isHidden())
                transaction.detach(screens[0]).attach(screens[0]).show(screens[0]);
            else if (i == index)
                transaction.show(screens[i]);
            else
                transaction.hide(screens[i]);
        }
        transaction.commit();
    }
}
