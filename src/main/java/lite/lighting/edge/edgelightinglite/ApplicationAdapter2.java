/*
 * Shows stored Application records as rows with the name, the package's icon and a Lottie
 * animation tinted with the record's color. The list comes from the caller and can be swapped with
 * updateData; count, items and ids all read that current list rather than the one given to the
 * ArrayAdapter constructor.
 */
package lite.lighting.edge.edgelightinglite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.List;

public class ApplicationAdapter2 extends ArrayAdapter<Application> {

    private List<Application> appsList = null;
    private Context context;
    private PackageManager packageManager;

    public ApplicationAdapter2(Context context, int textViewResourceId,
                               List<Application> appsList) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        this.appsList = appsList;
        packageManager = context.getPackageManager();
    }

    /**
     * Only replaces the reference; rows change once the caller calls notifyDataSetChanged.
     * ArrayAdapter methods such as add or remove still act on the list passed to the constructor.
     */
    public void updateData( List<Application> apps ){
        this.appsList = apps;

    }

    @Override
    public int getCount() {
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public Application getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row when given one; with no holder cached, child views are looked up
        // by id on every bind.
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the inflater does not apply layout parameters from the
            // row's root element.
            view = layoutInflater.inflate(R.layout.list_row2, null);
        }

        Application data = appsList.get(position);

        if (null != data) {
            TextView appName = view.findViewById(R.id.tvList);
            ImageView iconview = view.findViewById(R.id.ivList);
            LottieAnimationView llList = view.findViewById(R.id.llList);
            appName.setText(data.get_name());
            Log.d("dssdfs",Integer.toString(data.get_color()));
            // Both branches set the fill color, so a recycled row never keeps the previous row's
            // tint; a stored color of 0 is treated as unset and replaced by the default value.
            if(data.get_color()!=0) { llList.addValueCallback(new KeyPath("Shape Layer 1", "Fill 1"), LottieProperty.COLOR,
                        new LottieValueCallback<Integer>(data.get_color()));}
            else{
                llList.addValueCallback(new KeyPath("Shape Layer 1", "Fill 1"), LottieProperty.COLOR,
                        new LottieValueCallback<Integer>(0xffeafefe));
            }
            // The stored path is used as the package name. If that package is gone, the row shows
            // the default icon rather than the one a recycled row showed before.
            try {
                iconview.setImageDrawable(packageManager.getApplicationIcon(data.get_path()));
            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                iconview.setImageDrawable(packageManager.getDefaultActivityIcon());
            }
        }
        return view;
    }

}
