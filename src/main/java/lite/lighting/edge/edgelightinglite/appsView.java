/*
 * Lists the installed apps that can be launched and rebuilds the app table in DatabaseHandler,
 * which NotificationService reads. onAttach creates the handler, and onCreate opens the writable
 * database and starts LoadApplications. On a background thread, that task filters and sorts the
 * apps, rewrites the table while keeping saved colors and active flags, and builds the adapter;
 * onPostExecute then shows the list. app_list_status is 0 before the load, 1 while it runs and 2
 * once the adapter is set, and it controls the loading animation and the progress dialog.
 */
package lite.lighting.edge.edgelightinglite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class appsView extends ListFragment {

    private PackageManager packageManager = null;
    private List<ApplicationInfo> applist = null;
    private ApplicationAdapter listadaptor = null;
    View v;
    public int app_list_status = 0;
    LottieAnimationView lottieAnimationView;
    public ProgressDialog progress = null;
    SQLiteDatabase db;
    DatabaseHandler dbh;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getActivity().getPackageManager();
        // This relies on onAttach having already set dbh, which the fragment lifecycle ensures by
        // calling onAttach before onCreate.
        db=dbh.getWritableDatabase();
        new LoadApplications().execute();
        app_list_status=1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dbh=new DatabaseHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fapps, container, false);
        lottieAnimationView=rootView.findViewById(R.id.loading_view);
        // A view rebuilt after loading has finished (status 2) keeps the loading animation hidden.
        if(app_list_status!=2)
            lottieAnimationView.setVisibility(View.VISIBLE);
        v=rootView;
        return rootView;
    }


    /**
     * Runs on the background thread. The rows from getActiveApps are read before onUpgrade is
     * called on the database, and then every listed app is added. An app found in those saved rows
     * keeps its color and active flag; any other gets 0 for both. A saved package that is no
     * longer in applist is not added back.
     */
    protected void dbUpdate(){

        Application app = new Application();
        boolean active=false;
        List<Application> lista=dbh.getActiveApps();
        dbh.onUpgrade(db,0,0);
        for(int i=0;i<applist.size();i++){
            app.set_name(applist.get(i).loadLabel(packageManager).toString());
            app.set_path(applist.get(i).packageName);
            for(int j=0;j<lista.size();j++)
                if(lista.get(j).get_path().equals(app.get_path())){
                    app.set_color(lista.get(j).get_color());
                    app.set_active(lista.get(j).get_active());
                    active=true;
                }
            if(!active) {
                app.set_color(0);
                app.set_active(0);
            }
            // The flag is reset for each app, so one match does not carry over to the next
            // package.
            active = false;
            dbh.addApp(app);
        }
        dbh.closedb();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The dialog is shown only while the load is still running, and onPostExecute dismisses
        // it; if the fragment becomes visible after loading, no dialog appears.
        if(!hidden && app_list_status==1)
            progress = ProgressDialog.show(getActivity(), null, "Loading application info...");

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Keeps only packages that have a launch intent; a package whose lookup throws is logged and
     * skipped. The local list shadows the applist field.
     */
    private
    List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : list) {
            try {
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                    applist.add(info);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }


    private class LoadApplications extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // getActivity returns null once the fragment is detached; in that case the list and
            // adapter are not built and onPostExecute does nothing.
            if(getActivity() != null) {
                applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
                Collections.sort(applist, new ApplicationInfo.DisplayNameComparator(packageManager));
                dbUpdate();
            }
            if(getActivity() != null)
                listadaptor = new ApplicationAdapter(getActivity(), R.layout.list_row, applist);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Hides the loading animation when the task is cancelled instead of completing.
            lottieAnimationView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(getActivity() != null) {
                lottieAnimationView.setVisibility(View.GONE);
                setListAdapter(listadaptor);
                if (progress != null)
                    progress.dismiss();
                // Status 2 also stops onHiddenChanged from opening any more progress dialogs.
                app_list_status = 2;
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
}
