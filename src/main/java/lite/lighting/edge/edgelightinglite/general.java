/*
 * A settings screen that restores its switches, brightness bar and repeat spinner from the
 * "EdgeLighting" preferences and writes every change straight back. A background task loads the
 * active apps from DatabaseHandler, deletes those whose package is no longer installed, and fills
 * the list. Tapping a row opens a color-picker dialog that is built once in setupDialog; the
 * item-click, show, touch and dismiss listeners pass the chosen row and color through shared
 * fields. On confirm, the row's animation is recolored and the color is saved to the database. The
 * lock-screen switch only turns on once device-admin rights are active.
 */
package lite.lighting.edge.edgelightinglite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.List;

public class general extends Fragment {

    /**
     * The array index is the spinner position that onItemSelected switches on: position 0 turns
     * repeating off, and positions 1 to 3 store the interval in milliseconds.
     */
    private static final String[] repeatLabels = {"Do not repeat", "10 seconds", "30 Seconds", "1 Minute"};
    /**
     * Request code for the device-admin screen; onActivityResult only acts on results that carry
     * it.
     */
    private static final int ADMIN_INTENT = 15;
    /**
     * Shown both in the in-app prompt and as the explanation extra on the system device-admin
     * screen.
     */
    private static final String description = "In order to use lock screen function, you need to give Edge Lighting Admin rights. Want to do this now ?";
    int appPosition;
    /**
     * inverse maps touch points on the palette view back to bitmap pixels; setupDialog fills it.
     */
    Matrix inverse, matrix;
    /**
     * Stored color of the tapped app, read on item click so the show listener can display it.
     */
    int selectedColor = 0;
    /**
     * Set true only by the dialog's confirm button; the dismiss listener reads it and resets it,
     * so closing the dialog any other way discards the pick.
     */
    Boolean colorSelected = false;
    Bitmap bitmap;
    /**
     * Color currently picked in the dialog: seeded from selectedColor on show, changed by each
     * palette touch, and saved on confirm.
     */
    Integer colorSelection = 1;
    /**
     * The list row last tapped; the dismiss listener recolors it and reads its app name.
     */
    View selectedView;
    Dialog dialog;
    public ListView apps_lv;
    Switch lsw;
    TextView tv;
    Spinner rep;
    private List<Application> applist = null;
    /**
     * Built on the background thread by LoadApplications and null until that finishes.
     */
    private ApplicationAdapter2 listadaptor = null;
    SharedPreferences preferences;
    /**
     * One shared editor; every put is followed by apply so each change is saved at once.
     */
    SharedPreferences.Editor editor;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;

    public general() {
        matrix = new Matrix();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fgeneral, container, false);
        // Admin component checked by the lock-screen switch and passed to the add-admin request.
        mComponentName = new ComponentName(getActivity(), AdminReceiver.class);
        mDevicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        preferences = getActivity().getSharedPreferences("EdgeLighting", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Runs here because onCreateView comes before onViewCreated, which attaches show and
        // dismiss listeners to this dialog and reads the preferences set above.
        setupDialog();
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADMIN_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Turning the switch on here triggers its listener, which now finds admin active
                // and saves true as well.
                lsw.setChecked(true);
                editor.putBoolean("lsw", true).apply();
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lsw = getView().findViewById(R.id.lsw);
        Switch psw = getView().findViewById(R.id.psw);
        Switch bsw = getView().findViewById(R.id.bsw);

        SeekBar bright = this.getView().findViewById(R.id.bright);
        rep = this.getView().findViewById(R.id.spinner);
        // Defaults when nothing is stored: lock screen off, the other two switches on.
        lsw.setChecked(preferences.getBoolean("lsw", false));
        psw.setChecked(preferences.getBoolean("psw", true));
        bsw.setChecked(preferences.getBoolean("bsw", true));
        this.apps_lv = getView().findViewById(R.id.listV);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item, repeatLabels);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        rep.setAdapter(adapter);
        // Restores the saved position before the listener is attached.
        rep.setSelection(preferences.getInt("spSel", 0));
        rep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                // Example: picking "30 Seconds" (position 2) stores repeat=true, repeatT=30000 and
                // spSel=2.
                switch (position) {
                    case 0:
                        editor.putBoolean("repeat", false).apply();
                        editor.putInt("spSel", 0).apply();
                        break;
                    case 1:
                        editor.putBoolean("repeat", true).apply();
                        editor.putInt("repeatT", 10000).apply();
                        editor.putInt("spSel", 1).apply();
                        break;
                    case 2:
                        editor.putBoolean("repeat", true).apply();
                        editor.putInt("repeatT", 30000).apply();
                        editor.putInt("spSel", 2).apply();
                        break;
                    case 3:
                        editor.putBoolean("repeat", true).apply();
                        editor.putInt("repeatT", 60000).apply();
                        editor.putInt("spSel", 3).apply();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Launch counter: values 0 to 4 are incremented, and at 5 it resets to 0 and asks for a
        // rating, so the prompt appears on every sixth view creation.
        if (preferences.getInt("opened", 0) == 5) {
            editor.putInt("opened", 0).apply();

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Only the positive button opens the store page; "Not now" just closes
                            // the prompt.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=lite.lighting.edge.edgelightinglite"));
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.rate_app)).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("Not now", dialogClickListener).show();

        } else {
            editor.putInt("opened", preferences.getInt("opened", 0) + 1).apply();
        }
        // Assigned before the task starts because onPostExecute writes its status text here.
        this.tv = getView().findViewById(R.id.info);

        // Fills applist and listadaptor off the UI thread; the list stays empty until
        // onPostExecute sets the adapter.
        new LoadApplications().execute();
        // Default brightness is 100; it is saved only when the drag ends, not on every progress
        // step.
        bright.setProgress(preferences.getInt("bright", 100));
        bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("bright", seekBar.getProgress()).apply();
            }
        });
        // Set before the listener is attached, so restoring the state does not write it back.
        bsw.setChecked(preferences.getBoolean("bsw", true));
        bsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean("bsw", b).apply();
            }
        });

        psw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean("psw", b).apply();
            }
        });
        lsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without admin rights the switch is forced off and saved false, and a prompt
                // offers the system add-admin screen; if that returns RESULT_OK, onActivityResult
                // turns the switch on.
                boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
                if (isAdmin) {

                    editor.putBoolean("lsw", b).apply();

                } else {
                    lsw.setChecked(false);
                    editor.putBoolean("lsw", false).apply();
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
                                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, description);
                                    // Started for a result with ADMIN_INTENT so onActivityResult
                                    // can recognise the reply.
                                    startActivityForResult(intent, ADMIN_INTENT);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(description).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                }
            }
        });

        // Same list view as apps_lv.
        ListView lv = this.getView().findViewById(R.id.listV);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's label text is the key for the database lookup, and selectedColor must
                // be set before dialog.show so the show listener displays that app's stored color.
                appPosition = position;
                selectedView = view;
                TextView tv = selectedView.findViewById(R.id.tvList);
                DatabaseHandler dbh = new DatabaseHandler(getActivity());
                Application app = dbh.getAppByName(tv.getText().toString());
                selectedColor = app.get_color();
                // Each handler opens its own DatabaseHandler and closes it after use.
                dbh.closedb();
                dialog.show();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // True only when the confirm button closed the dialog.
                if (colorSelected) {
                    LottieAnimationView animationView = selectedView.findViewById(R.id.llList);
                    // Overrides the fill color of the "Shape Layer 1"/"Fill 1" layer in the row's
                    // animation, so the row shows the new color without waiting for the list to
                    // reload.
                    animationView.addValueCallback(
                            new KeyPath("Shape Layer 1", "Fill 1"),
                            LottieProperty.COLOR,
                            new LottieValueCallback<>(colorSelection)
                    );


                    TextView tv = selectedView.findViewById(R.id.tvList);

                    DatabaseHandler dbh = new DatabaseHandler(getActivity());
                    Application app = dbh.getAppByName(tv.getText().toString());
                    // Saves by the app's id, then reloads the active apps and hands them to the
                    // adapter so the list matches the database.
                    dbh.updateColor(app.get_id(), colorSelection);
                    applist = dbh.getActiveApps();
                    dbh.closedb();
                    listadaptor.updateData(applist);
                }
                // Reset in both branches so the next dismissal saves nothing unless it is
                // confirmed again.
                colorSelected = false;
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                TextView textView = dialog.findViewById(R.id.colorSh);
                textView.setBackgroundColor(selectedColor);

                // The mask drops alpha before formatting: for example, 0xFF3366CC is shown as
                // "#3366CC".
                String hexColor = String.format("#%06X", (0xFFFFFF & selectedColor));
                textView.setText(hexColor);
                // Seeding the pick with the stored color means confirming without touching the
                // palette saves the same color.
                colorSelection = selectedColor;
            }
        });

    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setupDialog() {
        // Built once per view creation; the listeners below close over the views and fields they
        // use.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.colorpicker1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView imageView = dialog.findViewById(R.id.palette);
        final TextView textView = dialog.findViewById(R.id.colorSh);
        final Button button = dialog.findViewById(R.id.button);
        final Button buy = dialog.findViewById(R.id.buyn);
        inverse = new Matrix();

        // The pixels are sampled from the palette drawable's own bitmap, so coordinates must be in
        // bitmap space.
        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();  /* bitmap comes from the palette imageView */
        // The inverse of the image matrix is taken once, here, and reused by every touch.
        imageView.getImageMatrix().invert(inverse);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens a store page for a different package from the rating prompt's.
                intent.setData(Uri.parse("market://details?id=com.lighting.edge.edgelighting"));
                startActivity(intent);

            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                // Sampling on both down and move updates the preview while the finger drags;
                // returning true keeps the move events coming.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        pickColor(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        pickColor(event.getX(), event.getY());
                        break;
                }
                return true;
            }

            void pickColor(float x, float y) {
                float[] touchPoint = new float[]{x, y};
                // Converts view coordinates into bitmap pixel coordinates using the inverse
                // matrix.
                inverse.mapPoints(touchPoint);
                int xCoord = (int) touchPoint[0];
                int yCoord = (int) touchPoint[1];

                // Out of bitmap's bounds?
                if (xCoord <= 0 || yCoord <= 0 || xCoord >= bitmap.getWidth() || yCoord >= bitmap.getHeight())
                    return;

                int touchedRGB = bitmap.getPixel(xCoord, yCoord);
                int redValue = Color.red(touchedRGB);
                int greenValue = Color.green(touchedRGB);
                int blueValue = Color.blue(touchedRGB);
                int alphaValue = Color.alpha(touchedRGB);
                // Recombining the channels yields the same ARGB value as touchedRGB, alpha
                // included.
                int colorValue = Color.argb(alphaValue, redValue, greenValue, blueValue);
                textView.setBackgroundColor(colorValue);
                String hexColor = String.format("#%06X", (0xFFFFFF & colorValue));
                textView.setText(hexColor);
                // Only the preview and colorSelection change here; nothing is saved until confirm
                // and dismiss.
                colorSelection = colorValue;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only place that sets colorSelected, marking the dismissal as a confirmed
                // pick.
                colorSelected = true;
                dialog.dismiss();
            }
        });
    }

    /**
     * Background loader: it reads the active apps, deletes the uninstalled ones, rereads the list
     * and builds the adapter; onPostExecute attaches it on the UI thread.
     */
    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task is constructed, on the UI thread, using the activity at that
         * moment.
         */
        DatabaseHandler dbh = new DatabaseHandler(getActivity());
        SQLiteDatabase db;

        @Override
        protected Void doInBackground(Void... voids) {
            db = dbh.getWritableDatabase();
            applist = dbh.getActiveApps();
            // Remove apps that are no longer installed
            // A fragment that has lost its activity skips what needs it, as in appsView.
            for (int i = 0; i < applist.size(); i++) {
                // appInstalledOrNot needs getActivity(), so a row is checked and deleted only
                // while the fragment is attached; the rows are removed from the database, not from
                // the list being looped over.
                if (getActivity() != null && !appInstalledOrNot((applist.get(i).get_path()))) {
                    dbh.deleteApp(applist.get(i));
                }
            }
            // Reread so the list reflects the deletions above.
            applist = dbh.getActiveApps();
            dbh.close();
            // When the fragment has detached, no adapter is built and listadaptor stays as it was.
            if (getActivity() != null)
                listadaptor = new ApplicationAdapter2(getActivity(), R.layout.list_row2,
                        applist);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // A detached fragment has no views or resources to update, so the result is dropped.
            if (getActivity() == null)
                return;
            apps_lv.setAdapter(listadaptor);
            // The hint text depends on whether any active apps remain after pruning.
            if (applist.size() > 0) {
                tv.setText(getString(R.string.select2));
            } else {
                tv.setText(getString(R.string.select));
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * The argument is looked up as a package name; getPackageInfo throws NameNotFoundException
     * when it is not installed, which becomes false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_PERMISSIONS);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
