/*
 * Binds a list of installed ApplicationInfo entries to checkbox rows and keeps each checkbox in
 * step with the active flag stored through DatabaseHandler. Each bind looks up the stored row by
 * package name to set the check state. Each click reloads that row, then writes a new active value
 * and a fixed color back with updateApp. Turning a row on is refused once four rows are active,
 * and the box is unticked again; a package with no stored row shows error 14 and stays unchecked.
 */
package lite.lighting.edge.edgelightinglite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {

    private List<ApplicationInfo> appsList = null;
    private List<Application> activeApps = null;
    private Context context;
    private PackageManager packageManager;
    SQLiteDatabase db;
    DatabaseHandler dbh;
    LayoutInflater mLayoutInflater;

    public ApplicationAdapter(Context context, int textViewResourceId,
                              List<ApplicationInfo> appsList) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        this.appsList = appsList;
        mLayoutInflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        dbh = new DatabaseHandler(context);
        db = dbh.getWritableDatabase();
    }

    @Override
    public int getCount() {
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById; it is kept as the row
     * view's tag.
     */
    static class ViewHolder {
        CheckBox check;
        TextView text;
        ImageView icon;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_row, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.app_name);
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.check = convertView.findViewById(R.id.swapp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final ViewHolder holderRef = holder;
        final ApplicationInfo data = appsList.get(position);
        if (data != null) {
                holderRef.text.setText(data.loadLabel(packageManager));
                holderRef.icon.setImageDrawable(data.loadIcon(packageManager));
                // The position goes on the checkbox tag so the click handler reads the position
                // this view is bound to now, since a recycled checkbox is rebound to other
                // positions.
                holderRef.check.setTag(position);
                try {
                    // Throws when no stored row matches the package name, because the cursor has
                    // no row to read; the catch then shows error 14 and leaves the box unchecked.
                    Application a = dbh.getAppByPath(data.packageName);
                    if(a.get_active() == 1) {
                        holderRef.check.setChecked(true);
                    }
                    else{
                        holderRef.check.setChecked(false);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Please report error 14", Toast.LENGTH_SHORT).show();
                    holderRef.check.setChecked(false);
                }

            // A new listener is attached on every bind, replacing the one from the view's previous
            // position. By the time onClick runs the checkbox has already toggled, so isChecked
            // gives the state the user asked for.
            holderRef.check.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        ApplicationInfo data = appsList.get((int) holderRef.check.getTag());
                        Application appToUpdate;
                        // As when the row is bound: with no stored row, error 14 and unchecked.
                        try {
                            appToUpdate = dbh.getAppByPath(data.packageName);
                        } catch (Exception e) {
                            Toast.makeText(context, "Please report error 14", Toast.LENGTH_SHORT).show();
                            holderRef.check.setChecked(false);
                            return;
                        }
                        // Set before either branch, so unchecking also overwrites any stored
                        // color; ApplicationAdapter2 shows this same value when a color is 0.
                        appToUpdate.set_color(0xffeafefe);
                        if (holderRef.check.isChecked()) {
                            List<Application> l = dbh.getActiveApps();
                            // With 3 active rows this app becomes the fourth; with 4 active the
                            // request is refused, nothing is written and the box is unticked.
                            if (l.size() < 4) {
                                appToUpdate.set_active(1);
                                dbh.updateApp(appToUpdate);
                            } else {
                                Toast.makeText(getContext(), "Lite version only supports 4 applications", Toast.LENGTH_SHORT).show();
                                holderRef.check.setChecked(false);
                            }
                        } else {
                            appToUpdate.set_active(0);
                            dbh.updateApp(appToUpdate);
                        }
                  }
            });
        }
        return convertView;
    }

}
