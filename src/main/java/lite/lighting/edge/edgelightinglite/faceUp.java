/*
 * Builds a settings screen that saves keys starting with "fu" in the private "EdgeLighting"
 * preferences file and plays a Lottie preview of the chosen animation. onViewCreated looks up the
 * widgets, restores them from the saved values, calls previewUpdate once, and then attaches the
 * slider and radio listeners. previewUpdate reads the animation index and stroke width back from
 * the preferences, not from the widgets. For that reason, every listener that changes one of those
 * two values applies the edit first and only then refreshes the preview. Nine radio buttons are
 * kept to a single choice by hand, and each one's index picks a case in previewUpdate's switch.
 */
package lite.lighting.edge.edgelightinglite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

public class faceUp extends Fragment {
    SharedPreferences preferences;
    /**
     * The preview widget. previewUpdate reloads and restyles it every time the animation choice or
     * the stroke width changes.
     */
    LottieAnimationView animationView;
    SharedPreferences.Editor editor;
    /**
     * Nine animation choices. A button's index is the value stored under "fua" and the case that
     * previewUpdate plays.
     */
    RadioButton[] fua;
    int j;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fup, container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Seekbar initialized
        SeekBar fus = getView().findViewById(R.id.fus);
        SeekBar fud = getView().findViewById(R.id.fud);
        SeekBar fut = getView().findViewById(R.id.fut);
        Switch fusw = getView().findViewById(R.id.fusw);
        //Shared Preference initialized
        preferences = getActivity().getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // This listener is attached before the switch is restored below. If the restored state
        // differs from the layout's initial state, the listener fires and saves back the value
        // that was just read, or true when nothing was saved.
        fusw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean("fusw", b);
                editor.apply();
            }
        });
        //Radio buttons initialized
        fua = new RadioButton[]{
                getView().findViewById(R.id.fua1),
                getView().findViewById(R.id.fua2),
                getView().findViewById(R.id.fua3),
                getView().findViewById(R.id.fua4),
                getView().findViewById(R.id.fua5),
                getView().findViewById(R.id.fua6),
                getView().findViewById(R.id.fua7),
                getView().findViewById(R.id.fua8),
                getView().findViewById(R.id.fua9)
        };
        //Animation Initialized
        animationView = getView().findViewById(R.id.preview_view);
        //Preferences assigned
        fusw.setChecked(preferences.getBoolean("fusw",true));
        // Sliders show 0 when nothing was saved, the width 20 that the preview and lighting use.
        fus.setProgress(preferences.getInt("fus", 0));
        fud.setProgress(preferences.getInt("fud", 0));

        fut.setProgress(preferences.getInt("fut", 20));

        int anim = preferences.getInt("fua", 0);
        // Runs before the radio listeners are attached, so restoring the checked button saves
        // nothing and does not refresh the preview. Only the button matching the saved index gets
        // checked, and a value outside 0..8 leaves all nine unchecked.
        for (int i = 0; i < 9; i++) {
            if (i == anim) {
                fua[i].setChecked(true);
            } else {
                fua[i].setChecked(false);
            }
        }
        // Plays the first preview from the values stored in preferences. On first use those are
        // index 0 and width 20.
        previewUpdate();
        // The "fus" and "fud" sliders only save their value when the drag ends. previewUpdate does
        // not read either key, so they do not refresh the preview.
        fus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("fus", seekBar.getProgress());
                editor.apply();

            }
        });
        fud.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("fud", seekBar.getProgress());
                editor.apply();

            }
        });
        // When a drag ends, the width is saved first and then the preview is refreshed. apply
        // updates the in-memory preferences straight away, so previewUpdate's read of "fut"
        // already sees the new value.
        fut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("fut", seekBar.getProgress());
                editor.apply();
                previewUpdate();
            }
        });
        // Checking a button unchecks the other eight, whose listeners ignore isChecked false. It
        // then saves the index and redraws the preview. For example, checking fua[4] stores "fua"
        // = 4, and previewUpdate loads R.raw.smooth with a stroke of 20 * 4 + 5 = 85 when "fut" is
        // 20.
        fua[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 0)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua",0);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 1)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua",1);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[2].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 2)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua",2);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[3].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 3)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua",3);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[4].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 4)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua",4);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[5].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 5)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua",5);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[6].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 6)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua", 6);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[7].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 7)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua",7);
                    editor.apply();
                    previewUpdate();
                }
            }
        });
        fua[8].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < 9; i++) {
                        if (i != 8)
                            fua[i].setChecked(false);
                    }
                    editor.putInt("fua", 8);
                    editor.apply();
                    previewUpdate();
                }
            }
        });

    }
    /**
     * Reads the saved index and width, loads the matching raw animation and overrides its stroke
     * color and width through Lottie value callbacks. The "**" in each key path matches any depth
     * of layers. It must run only after the values it needs have been applied.
     */
    @SuppressLint("RestrictedApi")
    private void previewUpdate() {
        // The tint always comes from the app's accent color resource. No setting on this screen
        // changes it.
        int color = ContextCompat.getColor(getActivity(), R.color.colorAccent);
        int width_fromprefs = preferences.getInt("fut", 20);
        int fua_code = preferences.getInt("fua", 0);
        // The width is boxed as a Float so it can be passed as the value of a stroke-width
        // callback. It also makes the divisions below floating point.
        Float width = (float) width_fromprefs;

        // Load the selected animation and tint it with the accent color and stored stroke width
        switch (fua_code) {
            case 0:

                // Scales the saved width for this file. For example, a width of 20 gives a stroke
                // of 20 * 3 + 5 = 65, and 0 gives 5.
                width = (width * 3) + 5;
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.path);
                animationView.addValueCallback(new KeyPath("**", "shape", "Stroke 1"),LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**", "shape", "Stroke 1"),LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));
                animationView.playAnimation();
                break;
            ///Star
            case 1:

                // Halves the width before adding 5, so a width of 20 gives 15.0 and 0 gives 5.0.
                width = (width / 2) + 5;
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.star);
                animationView.addValueCallback(new KeyPath ("**", "Stroke 1"),LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                // The "star_l" layer's fill is tinted along with the strokes, so the filled shape
                // matches the outline color.
                animationView.addValueCallback(new KeyPath ("star_l", "Fill 1"),LottieProperty.COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath ("**","Stroke 1"),LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));
                animationView.playAnimation();
                break;
            ///Line-Up-Down
            case 2:
                // A width of 20 gives 85. The width is applied to both the "Shape 1" and "shapeW"
                // strokes, while only "Shape 1" receives the color.
                width = (width * 4) + 5;
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.lupdown);
                animationView.addValueCallback(new KeyPath("**","Shape 1","Stroke 1"),LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**","Shape 1","Stroke 1"),LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));
                animationView.addValueCallback(new KeyPath("**","shapeW","Stroke 1"),LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));

                animationView.playAnimation();
                break;
            ///Up-Down
            case 3:

                width = (width * 4) + 5;
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.updown);
                animationView.addValueCallback(new KeyPath("**","Shape 1","Stroke 1"),LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**","Shape 1","Stroke 1"),LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));
                animationView.playAnimation();
                break;
            case 4:

                width = (width * 4) + 5;
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.smooth);
                animationView.addValueCallback(new KeyPath("**","Stroke 1"), LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**","Stroke 1"), LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));
                animationView.playAnimation();
                break;
            ///Envelope
            case 5:

                // Uses the same halving as case 1, so a width of 20 gives a stroke of 15.
                width = (width / 2) + 5;
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.mail);
                animationView.addValueCallback(new KeyPath("**","Stroke 1"),LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**","Stroke 1"), LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));
                animationView.playAnimation();
                break;
            ///Balloon
            case 6:
                // A width of 20 gives 15. This width goes only to the "Shape Layer 1" stroke, and
                // every "Fill 1" gets the accent color.
                width = (width / 2) + 5;
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.baloon);
               animationView.addValueCallback(new KeyPath("**","Shape Layer 1","Stroke 1"),LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**","Fill 1"),LottieProperty.COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**","Shape Layer 1","Stroke 1"),LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(width));

                animationView.playAnimation();
                break;
            // Only the stroke color is overridden here, so the saved width does not change this
            // preview.
            case 7:
                Float length =100+(width*3);
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.frame);
                animationView.addValueCallback(new KeyPath("**","Stroke 1"), LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.playAnimation();
                break;
            case 8:
                // A width of 20 gives 100 + 20 * 3 = 160, which is passed as the stroke width for
                // every "Stroke 1".
                length =100+(width*3);
                animationView.pauseAnimation();
                animationView.setAnimation(R.raw.framerun);
                animationView.addValueCallback(new KeyPath("**","Stroke 1"), LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
                animationView.addValueCallback(new KeyPath("**","Stroke 1"), LottieProperty.STROKE_WIDTH, new LottieValueCallback<>(length));

                animationView.playAnimation();
                break;
        }
                }

    }
