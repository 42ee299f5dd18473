/*
 * Builds a settings screen whose switch, three sliders and two rows of radio buttons read and
 * write keys starting with "fd", plus "edges", in the private preferences file "EdgeLighting".
 * onCreateView only inflates the layout, and onViewCreated does the rest: it looks up the widgets,
 * restores each one from the saved values, and only then attaches the listeners. Because restoring
 * comes before the listeners exist, opening the screen never writes anything. After that, each
 * listener saves its own key through the shared editor and applies it at once. The radio buttons
 * are kept to one choice per row by hand, with each checked button unchecking the others in its
 * array.
 */
package lite.lighting.edge.edgelightinglite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

public class faceDown extends Fragment {
    SharedPreferences preferences;
    /**
     * Six animation choices, where a button's position in the array is the value stored under
     * "fda".
     */
    RadioButton[] fda;
    /**
     * Three edge choices, where a button's position in the array is the value stored under
     * "edges".
     */
    RadioButton[] edges;
    /**
     * A single editor made in onViewCreated and shared by every listener, each of which puts one
     * value and calls apply right after it.
     */
    SharedPreferences.Editor editor;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fdown, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Seekbar initialized
        SeekBar fds = getView().findViewById(R.id.fds);
        SeekBar fdd = getView().findViewById(R.id.fdd);
        SeekBar fdt = getView().findViewById(R.id.fdt);
        Switch fdsw = getView().findViewById(R.id.fdsw);

        // The same file name is used by faceUp, which keeps to its own "fu" keys, so both screens
        // write to one store without overwriting each other.
        preferences = getActivity().getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);
        editor = preferences.edit();
        //Radio buttons initialized
        fda = new RadioButton[]{
                getView().findViewById(R.id.fda1),
                getView().findViewById(R.id.fda2),
                getView().findViewById(R.id.fda3),
                getView().findViewById(R.id.fda4),
                getView().findViewById(R.id.fda5),
                getView().findViewById(R.id.fda6)
        };
        edges = new RadioButton[]{
                getView().findViewById(R.id.le),
                getView().findViewById(R.id.re),
                getView().findViewById(R.id.be)
        };

        // Without a saved value the switch starts on. It is set before its listener is attached,
        // so this restore does not save anything.
        fdsw.setChecked(preferences.getBoolean("fdsw", true));
        fdsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean("fdsw", b);
                editor.apply();
            }
        });
        // Sliders show 0 when nothing was saved, the width 20 that the lighting uses. Restoring
        // them never writes back, because the slider listeners are attached later and save only
        // when a drag ends.
        fds.setProgress(preferences.getInt("fds", 0));
        fdd.setProgress(preferences.getInt("fdd", 0));
        fdt.setProgress(preferences.getInt("fdt", 20));
        // With nothing saved, the first animation button (index 0) and the third edge button
        // (index 2) start checked.
        int anim = preferences.getInt("fda", 0);
        int egs = preferences.getInt("edges", 2);
        // Only the button whose index equals the saved value ends up checked. A stored value
        // outside 0..5 leaves every button in the row unchecked.
        for (int i = 0; i < 6; i++) {
            if (i == anim) {
                fda[i].setChecked(true);
            } else {
                fda[i].setChecked(false);
            }
        }
        for (int i = 0; i < 3; i++) {
            if (i == egs) {
                edges[i].setChecked(true);
            } else {
                edges[i].setChecked(false);
            }
        }
        // Nothing is saved while the thumb moves. The value is written only in
        // onStopTrackingTouch, so each drag produces a single write of where the thumb stopped.
        fds.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("fds", seekBar.getProgress());
                editor.apply();

            }
        });
        fdd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("fdd", seekBar.getProgress());
                editor.apply();
            }
        });
        fdt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("fdt", seekBar.getProgress());
                editor.apply();
            }
        });
        //Radio buttons onclicks
        fda[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i <6; i++) {
                        if (i != 0) {
                            fda[i].setChecked(false);
                        }

                    }
                    editor.putInt("fda", 0);
                    editor.apply();
                }
            }
        });
        // Works the same way for index 1, with the five other buttons named one by one. The order
        // in which they are cleared does not matter, because unchecking saves nothing.
        fda[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fda[0].setChecked(false);
                    fda[2].setChecked(false);
                    fda[4].setChecked(false);
                    fda[5].setChecked(false);
                    fda[3].setChecked(false);
                    editor.putInt("fda", 1);
                    editor.apply();
                }
            }
        });
        fda[2].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fda[1].setChecked(false);
                    fda[0].setChecked(false);
                    fda[4].setChecked(false);
                    fda[5].setChecked(false);
                    fda[3].setChecked(false);
                    editor.putInt("fda", 2);
                    editor.apply();
                }
            }
        });
        fda[3].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fda[1].setChecked(false);
                    fda[4].setChecked(false);
                    fda[2].setChecked(false);
                    fda[5].setChecked(false);
                    fda[0].setChecked(false);
                    editor.putInt("fda", 3);
                    editor.apply();
                }
            }
        });
        fda[4].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fda[1].setChecked(false);
                    fda[3].setChecked(false);
                    fda[0].setChecked(false);
                    fda[2].setChecked(false);
                    fda[5].setChecked(false);
                    editor.putInt("fda", 4);
                    editor.apply();
                }
            }
        });
        fda[5].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fda[1].setChecked(false);
                    fda[3].setChecked(false);
                    fda[4].setChecked(false);
                    fda[0].setChecked(false);
                    fda[2].setChecked(false);
                    editor.putInt("fda", 5);
                    editor.apply();
                }
            }
        });
        // The edge row follows the same pattern with three buttons. For example, tapping edges[0]
        // clears edges[1] and edges[2] and stores "edges" = 0, which the loop above then restores
        // as the checked button the next time the screen opens.
        edges[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edges[1].setChecked(false);
                    edges[2].setChecked(false);
                    editor.putInt("edges", 0);
                    editor.apply();
                }
            }
        });
        edges[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edges[0].setChecked(false);
                    edges[2].setChecked(false);
                    editor.putInt("edges", 1);
                    editor.apply();
                }
            }
        });
        edges[2].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edges[1].setChecked(false);
                    edges[0].setChecked(false);
                    editor.putInt("edges", 2);
                    editor.apply();
                }
            }
        });

    }

}
