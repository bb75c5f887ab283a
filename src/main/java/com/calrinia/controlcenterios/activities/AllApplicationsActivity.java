/*
 * Shows the device's launcher apps in a grid so one can be assigned to an action slot. A
 * background task queries the launcher activities and publishes each app to the main thread, where
 * it is added to the grid. A tap writes the chosen app into the slot at the "index_click" extra of
 * MainApp's restored list, saves the whole list, updates through SystemUtils and closes the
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrinia.controlcenterios.MainApp;
import com.calrinia.controlcenterios.R;

import java.util.ArrayList;
import java.util.List;

import ads.SystemUtils;

import adapter.AppListAdapter;

import model.AppItem;
import model.AppSlot;

public class AllApplicationsActivity extends Activity  {

    private AppListAdapter adapter;
    private MainApp app;
    private ArrayList<AppItem> restoredItems = new ArrayList<AppItem>();

    private ArrayList<AppSlot> appList = new ArrayList<AppSlot>();

    private GridView gridView;

    private RelativeLayout loadingContainer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_application);

        app = (MainApp) getApplicationContext();

        // Loading first makes the restored list match what is stored before this screen edits one
        // of its slots.
        app.loadSavedList();

        // This is the same list object MainApp holds, so editing it here edits the app's copy too.
        restoredItems = app.getRestoredItems();

        loadingContainer = findViewById(R.id.loading_container);

        final String title = getIntent().getStringExtra("all_app_title");

        // Callers must pass an index inside the restored list; -1 is only the default when the
        // extra is missing.
        final int clickIndex = getIntent().getIntExtra("index_click", -1);

        if(title != null){
            ((TextView)findViewById(R.id.tv_app_title)).setText("Choose " + title + " app");
        }

        gridView = findViewById(R.id.app_app_gv_icon);
        adapter = new AppListAdapter(this, R.layout.custom_action_layout, appList);
        gridView.setAdapter(adapter);

        new LoadAppsTask().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        // Name receives the package name and packageName the activity class name.
                        // For id 2000, restoreItems later reads name back to look up the app.
                        restoredItems.get(clickIndex).setName(appList.get(position).getPackageName());
                        restoredItems.get(clickIndex).setPackageName(appList.get(position).getActivityName());

                        // The whole list is saved, not just the edited slot, because saveItems
                        // overwrites the stored JSON.
                        app.saveItems(restoredItems);

                        SystemUtils.updateData(AllApplicationsActivity.this);

                        AllApplicationsActivity.this.finish();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    class LoadAppsTask extends AsyncTask<Void, AppSlot, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            PackageManager pm = getApplicationContext().getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // One ResolveInfo per launcher activity, so an app with two launcher activities shows
            // up twice.
            List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);

            for (ResolveInfo ri : list) {
                AppSlot appSlot = new AppSlot();

                appSlot.setLabel(ri.loadLabel(pm).toString());
                appSlot.setIcon(ri.loadIcon(pm));
                appSlot.setPackageName(ri.activityInfo.packageName);
                appSlot.setActivityName(ri.activityInfo.name);

                // The slot is added to the grid's list on the main thread, in onProgressUpdate.
                publishProgress(appSlot);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(AppSlot... values) {
            super.onProgressUpdate(values);
            appList.add(values[0]);

            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Called once every app has been published, so the loading overlay stays up for the
            // whole scan.
            loadingContainer.setVisibility(View.GONE);
        }
    }
}
