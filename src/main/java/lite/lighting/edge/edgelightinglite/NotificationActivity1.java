/*
 * Shows a full-screen Lottie edge animation over the lock screen for a notification, styled from
 * the "EdgeLighting" preferences, then closes itself after a set time. onCreate reads brightness,
 * color and the stored "type" to pick one of two animation sets. It loads and recolors the chosen
 * clip, then posts runnable to finish after the computed duration. When "repeat" is on it also
 * posts repeat, which runs after the activity is gone and relaunches it while the screen stays off
 * and "stillActive" is still true. A touch or back press cancels both callbacks, and onDestroy
 * clears "Notiact", the flag NotificationService checks before starting another instance.
 */
package lite.lighting.edge.edgelightinglite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

public class NotificationActivity1 extends Activity {
    /**
     * preferences and editor use the same "EdgeLighting" file as NotificationService, which writes
     * the "color", "type", "Notiact" and "stillActive" keys this activity reads.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Delay in ms before repeat runs, counted after the animation duration; the default is 10000.
     */
    int repeat_time;
    /**
     * handler carries the close runnable and h1 carries the repeat runnable, so each can be
     * cancelled on its own.
     */
    Handler h1, handler;
    Runnable runnable, repeat;
    /**
     * stopNotTriggered turns false once lockNow has succeeded, so onDestroy skips removing a
     * runnable that has already run; actEnded is set only by onDestroy.
     */
    boolean stopNotTriggered=true, actEnded=false;
    private DevicePolicyManager mDevicePolicyManager;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.noti_act);
        // These flags wake the screen, show the activity above the lock screen and keep the
        // display on for the whole animation; onDestroy clears only the keep-on flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        preferences = NotificationActivity1.this.getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);
        editor = preferences.edit();

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The stored brightness is a percentage, scaled to the 0..1 range that screenBrightness
        // takes: 60 gives 0.6 and the default 100 gives 1.0. Dividing as a Float avoids integer
        // division, which would give 0 for every value below 100.
        Float i = (float)preferences.getInt("bright",100);
        i = i/100;
        layout.screenBrightness = i;
        getWindow().setAttributes(layout);
        final LottieAnimationView animationView = findViewById(R.id.animation_view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        //Runnable used to close activity in order to stop animation

        handler = new Handler();

        // Closes the activity once the animation time is up. With "lsw" set, the device is locked
        // first. lockNow throws SecurityException unless the app is an active device admin; with
        // the rights revoked since, the activity closes without locking.
        runnable = new Runnable() {
            @Override
            public void run() {
                if(preferences.getBoolean("lsw", false)) {
                    try {
                        mDevicePolicyManager.lockNow();
                        stopNotTriggered = false;
                    } catch (SecurityException e) {
                    }
                }

                // If onDestroy has already run, any further post of this runnable is dropped
                // before finishing.
                if(actEnded) handler.removeCallbacks(this);
                finish();
            }
        };

        //Runnable used to repeat animation
        repeat_time = preferences.getInt("repeatT", 10000);
        h1 = new Handler();
        // This runnable fires after the activity has normally closed, because onDestroy leaves it
        // queued on h1. With the screen off and "stillActive" still true, it starts a new
        // instance, which posts its own repeat. That gives a chain of replays until a touch, a
        // removed notification or the screen turning on ends it. The runnable never re-posts
        // itself.
        repeat = new Runnable() {
            @Override
            public void run() {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // The screen counts as on by default, so if the query throws, the animation is not
                // relaunched.
                boolean isScreenOn = true;

                try {
                    isScreenOn = powerManager.isScreenOn();
                } catch (Exception e) {
                }

                if(!isScreenOn) {
                    if(preferences.getBoolean("stillActive", false)) {
                        Intent intent = new Intent(getApplicationContext(), NotificationActivity1.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        // Marks an instance as showing, so NotificationService does not start a
                        // second one in the meantime.
                        editor.putBoolean("Notiact", true).apply();
                    }
                    else
                        try {
                            h1.removeCallbacks(repeat);
                        }catch (Exception e){}
                }
            }
        };

        animationView.enableMergePathsForKitKatAndAbove(true);//enable merge paths on KitKat and above
        int color;

        // NotificationService stores this color from the database row of the app that posted the
        // notification; the default applies only while no app color has been stored.
        color = preferences.getInt("color", 0xFFFAC567);

        int duration;
        // NotificationService's accelerometer listener writes "type": 0 when the last z reading
        // was positive and 1 otherwise. The default 2, like 1, takes the second branch, which
        // reads the "fd" keys instead of the "fu" ones.
        if (preferences.getInt("type", 2) == 0) {
            // Base thickness, default 20, from which each clip's stroke width is derived below.
            int base = preferences.getInt("fut", 20);
            duration = preferences.getInt("fud", 0);
            int animation = preferences.getInt("fua", 0);

            // The stored value is scaled as value x 100 ms + 5000 ms, e.g. 30 gives 8000 ms. A
            // missing key gives 0, which becomes 5000 ms, as the unmoved slider shows.
            duration *= 100;
            duration += 5000;

            // Stroke widths for the clips in this set: with base 20, f2 = 65, f3 = 15 and f4 = 85.
            Float f1 = (float) base;
            Float f2 = f1 * 3 + 5;
            Float f3 = f1 / 2 + 5;
            Float f4 = f1 * 4 + 5;
            // Each case stops playback, loads a raw Lottie clip, then overrides color and width
            // through KeyPaths that have to match layer names inside that clip. A path that
            // matches no layer changes nothing. An index outside 0..8 loads no clip here, but the
            // close timer is still posted.
            switch (animation) {
                case 0:

                    animationView.pauseAnimation();

                    animationView.setAnimation(R.raw.path);
                    animationView.addValueCallback(
                            new KeyPath("**", "shape", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );

                    animationView.addValueCallback(
                            new KeyPath("**", "shape", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f2)
                    );
                    animationView.playAnimation();
                    break;
                case 1:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.star);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    // This clip also has a filled layer, and it is recolored to match the stroke.
                    animationView.addValueCallback(
                            new KeyPath("star_l", "Fill 1"),
                            LottieProperty.COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f3)
                    );
                    animationView.playAnimation();
                    break;
                case 2:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.lupdown);
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f4)
                    );
                    // The "shapeW" layer gets the same width but keeps its own color, since only
                    // "Shape 1" strokes are recolored.
                    animationView.addValueCallback(
                            new KeyPath("**", "shapeW", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f4)
                    );
                    animationView.playAnimation();
                    break;
                case 3:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.updown);
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f4)
                    );
                    animationView.playAnimation();
                    break;
                case 4:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.smooth);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f4)
                    );
                    animationView.playAnimation();
                    break;
                case 5:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.mail);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f3)
                    );
                    animationView.playAnimation();
                    break;
                case 6:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.baloon);
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape Layer 1", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    // Every fill layer in this clip takes the notification color as well.
                    animationView.addValueCallback(
                            new KeyPath("**", "Fill 1"),
                            LottieProperty.COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape Layer 1", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f3)
                    );
                    animationView.playAnimation();
                    break;
                case 7:

                    // Clip 7 sets only the color and keeps the stroke width built into the clip.
                    Float f5 = f1 * 3 + 100;
                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.frame);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.playAnimation();
                    break;
                case 8:

                    // f5 is declared in the switch block scope under case 7 and is assigned here:
                    // base 20 gives 20 × 3 + 100 = 160.
                    f5 = f1 * 3 + 100;
                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.framerun);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f5)
                    );
                    animationView.playAnimation();
                    break;
            }
            // runnable finishes the activity duration ms after this point, wherever the animation
            // happens to be.
            handler.postDelayed(runnable, duration);
        }
        else {
            // The second set reads its own keys, with the same defaults and the same duration
            // scaling as the first.
            int base = preferences.getInt("fdt", 20);
            duration = preferences.getInt("fdd", 0);
            int animation = preferences.getInt("fda", 0);

            duration *= 100;
            duration += 5000;

            Float f1 = (float) base;
            // Both widths are base × 3 + 100, for example 160 for the default 20; cases 2 to 4
            // recompute f2 with the same formula.
            Float f2 = f1 * 3 + 100;
            Float f3 = f1 * 3 + 100;
            // This set has clips 0..4; any other index loads nothing.
            switch (animation) {
                case 0:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.smooth);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f2)
                    );
                    animationView.playAnimation();
                    break;
                case 1:

                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.lupdown);
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f3)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "shapeW", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f3)
                    );
                    animationView.playAnimation();
                    break;
                case 2:
                    f2 = f1 * 3 + 100;
                    animationView.pauseAnimation();

                    animationView.setAnimation(R.raw.updown);
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f2)
                    );
                    animationView.playAnimation();

                    break;
                case 3:
                    f2 = f1 * 3 + 100;
                    animationView.pauseAnimation();

                    animationView.setAnimation(R.raw.frame);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.playAnimation();
                    break;
                case 4:
                    f2 = f1 * 3 + 100;
                    animationView.pauseAnimation();
                    animationView.setAnimation(R.raw.framerun);
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(color)
                    );
                    animationView.addValueCallback(
                            new KeyPath("**", "Stroke 1"),
                            LottieProperty.STROKE_WIDTH,
                            new LottieValueCallback<Float>(f2)
                    );
                    animationView.playAnimation();
                    break;
            }
            // "edges" (default 2) paints the stroke of the layer named "right" black for 0, or the
            // one named "left" for 1; 2 or any other value keeps both sides. It runs after the
            // clip is loaded so the KeyPath targets that composition, and only clips with those
            // layer names are affected.
            switch(preferences.getInt("edges", 2)){
                case 0:
                    animationView.addValueCallback(
                            new KeyPath("right", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(Color.BLACK)
                    );
                    break;
                case 1:
                    animationView.addValueCallback(
                            new KeyPath("left", "Shape 1", "Stroke 1"),
                            LottieProperty.STROKE_COLOR,
                            new LottieValueCallback<Integer>(Color.BLACK)
                    );
                    break;
                case 2:
                    break;
            }

            handler.postDelayed(runnable, duration);
        }
        // Any earlier post is cancelled first, so one instance never has two repeats queued. With
        // the defaults, repeat fires 5000 + 10000 = 15000 ms after onCreate, which is 10 s after
        // the close timer.
        if(preferences.getBoolean("repeat", false)) {
            try {
                h1.removeCallbacks(repeat);
            } catch (Exception e) {
            }
            h1.postDelayed(repeat, duration + repeat_time);

        }

    }

    //Cleans up pending callbacks and state when the activity is closed.
    @Override
    protected void onDestroy() {
        // actEnded is read by the close runnable. Clearing "Notiact" lets NotificationService
        // start the activity again on the next qualifying notification.
        actEnded = true;
        editor.putBoolean("Notiact", false).apply();
        // This removal is skipped after a successful lockNow, when the close runnable has already
        // run. The repeat callback on h1 is not removed here, and that is what lets it fire after
        // the activity has closed.
        if(stopNotTriggered)
            handler.removeCallbacks(runnable);

        //Stop keeping the screen on
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        editor.apply();
        System.gc();
        super.onDestroy();
    }


    //Touching the screen stops the animation and its repeat
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch clears "stillActive" so no later repeat relaunches the animation, then cancels
        // both timers and closes. Returning true consumes every touch, including the first down
        // event.
        super.onTouchEvent(event);
        editor.putBoolean("stillActive", false).apply();
        handler.removeCallbacks(runnable);
        h1.removeCallbacks(repeat);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Unlike a touch, a back press leaves "stillActive" set, but it still cancels this
        // instance's repeat. super.onBackPressed already finishes the activity, so the later
        // finish call does so again.
        super.onBackPressed();
        handler.removeCallbacks(runnable);
        h1.removeCallbacks(repeat);
        finish();
    }
}
