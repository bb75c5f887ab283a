/*
 * Lets the user choose the app used for music. LoadAppsTask finds every receiver of
 * ACTION_MEDIA_BUTTON on a background thread, then on the main thread sorts them by label, copies
 * them into the adapter's list and highlights the package saved earlier. Tapping an entry writes
 * its label, package and class name to AppSettings under the music_app_* keys and closes the
 * screen.
 */
package com.calrinia.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrinia.controlcenterios.MainApp;
import com.calrinia.controlcenterios.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapter.MusicAppAdapter;

import settings.AppSettings;

import model.AppSlot;

public class SelectMusicAppActivity extends Activity {

    private ListView listView;

    private MusicAppAdapter appAdapter;
    /**
     * apps backs the adapter and is filled only on the main thread in onPostExecute. allApps is
     * filled by the background work.
     */
    private ArrayList<AppSlot> apps = new ArrayList<>();
    private ArrayList<AppSlot> allApps = new ArrayList<>();
    private MainApp mainApp;

    private RelativeLayout loadingContainer;

    private String appName;
    private String packageName;
    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music_app);
        mainApp = ((MainApp)getApplicationContext());
        mainApp.loadSavedList();

        loadingContainer = findViewById(R.id.loading_container);
        TextView tvTitle = findViewById(R.id.tv_app_title);
        tvTitle.setText("Choose music app");

        listView = findViewById(R.id.app_app_gv_icon);
        appAdapter = new MusicAppAdapter(SelectMusicAppActivity.this, R.layout.custom_music_app_layout, apps);
        listView.setAdapter(appAdapter);

        // onPostExecute runs on the main thread after onCreate returns, so packageName, read
        // below, is set before it is compared.
        new LoadAppsTask().execute();

        appName = AppSettings.getInstance(this).getString("music_app_name", "");
        packageName = AppSettings.getInstance(this).getString("music_app_package", "");
        activityName = AppSettings.getInstance(this).getString("music_app_activity", "");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes apps, which stays empty until loading finishes, so no row can
                // be tapped before then.
                AppSettings.getInstance(SelectMusicAppActivity.this).putString("music_app_name", apps.get(position).getLabel());
                AppSettings.getInstance(SelectMusicAppActivity.this).putString("music_app_package", apps.get(position).getPackageName());
                // For a broadcast receiver, activityInfo.name is the receiver's class name, not an
                // activity's.
                AppSettings.getInstance(SelectMusicAppActivity.this).putString("music_app_activity", apps.get(position).getActivityName());
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * String.compareTo is case-sensitive, so every label starting with an uppercase letter sorts
     * before every lowercase one, for example "Zed" before "apple".
     */
    class AppNameComparator implements Comparator<AppSlot> {
        @Override
        public int compare(AppSlot a, AppSlot b) {
            return a.getLabel().compareTo(b.getLabel());
        }
    }

    class LoadAppsTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the background fill, so starting the task again
            // does not duplicate entries in allApps.
            allApps.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager pm = getApplicationContext().getPackageManager();
            // One entry is made per receiver, so an app that declares two media-button receivers
            // appears twice.
            List<ResolveInfo> resolveList = getApplicationContext().getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON),0);
            for (ResolveInfo info : resolveList) {
                AppSlot appSlot = new AppSlot();
                appSlot.setLabel(info.loadLabel(pm).toString());
                appSlot.setIcon(info.loadIcon(pm));
                appSlot.setPackageName(info.activityInfo.packageName);
                appSlot.setActivityName(info.activityInfo.name);

                allApps.add(appSlot);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Collections.sort(allApps, new AppNameComparator());

            for (int i = 0; i < allApps.size(); i++) {
                AppSlot tmpApp = allApps.get(i);
                apps.add(tmpApp);
                // apps starts empty, so i is also the row index in the adapter. If several entries
                // share the saved package, the last one stays highlighted.
                if (packageName.equals(tmpApp.getPackageName()))
                    appAdapter.setSelectedPosition(i);
            }

            appAdapter.notifyDataSetChanged();
            // Hides the loading overlay only once the list is filled.
            loadingContainer.setVisibility(View.GONE);
        }
    }
}
