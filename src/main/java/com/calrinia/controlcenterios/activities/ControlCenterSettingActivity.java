/*
 * Lets the user choose and order the control center items: enabled items come first, then a null
 * separator, then the items still available. onCreate restores the saved enabled list from MainApp
 * and starts LoadInstalledAppsTask. That task collects launcher apps in the background, then on
 * the UI thread adds ActionCatalog items, sorts them and fills displayItems. Taps go through
 * toggleItem and drags through ItemTouchHelper, both on the shared displayItems list.
 * refreshEnabledItems then reads the enabled part back from that list, saves it and calls
 * SystemUtils.updateData.
 */
package com.calrinia.controlcenterios.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.controlcenterios.MainApp;
import com.calrinia.controlcenterios.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import adapter.ItemAdapter;
import settings.ActionCatalog;
import adapter.ItemTouchCallback;
import adapter.OnStartDragListener;
import model.AppItem;
import ads.SystemUtils;

public class ControlCenterSettingActivity extends Activity implements OnStartDragListener {
    private MainApp app;
    /**
     * The same list object is handed to ItemAdapter, so it is always rebuilt in place and never
     * replaced.
     */
    private ArrayList<AppItem> displayItems = new ArrayList<>();
    /**
     * Loaded from MainApp in onCreate before the task starts, because the task reads it to leave
     * enabled items out of the available list.
     */
    private ArrayList<AppItem> enabledItems;
    private RelativeLayout loadingContainer;
    private ArrayList<AppItem> availableItems = new ArrayList<>();

    /* Items of group 2000 (launcher apps) sort after all others, then by label. */
    class AppComparator implements Comparator<AppItem> {
        @Override
        public int compare(AppItem appItem, AppItem appItem2) {
            // Example: a catalog item against a launcher app (group 2000) returns -1 here. Two
            // catalog items, or two apps, fall through to the label comparison. An app against a
            // catalog item reaches the final 1.
            if (!(appItem.getGroup() == 2000 || appItem2.getGroup() != 2000)) {
                return -1;
            }
            if (appItem.getGroup() != 2000 || appItem2.getGroup() == 2000) {
                return appItem.getLabel().compareTo(appItem2.getLabel());
            }
            return 1;
        }
    }

    class LoadInstalledAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PackageManager packageManager = ControlCenterSettingActivity.this.getApplicationContext().getPackageManager();
            ArrayList<AppItem> arrayList = new ArrayList<>();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo resolveInfo : ControlCenterSettingActivity.this.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0)) {
                AppItem appItem = new AppItem();
                appItem.setGroup(2000);
                appItem.setLabel(resolveInfo.loadLabel(packageManager).toString());
                appItem.setIcon(resolveInfo.loadIcon(packageManager));
                appItem.setName(resolveInfo.activityInfo.packageName);
                appItem.setPackageName(resolveInfo.activityInfo.packageName);
                appItem.setActivityName(resolveInfo.activityInfo.name);
                appItem.setEnabled(false);
                // Uses AppItem's own equality, so apps already enabled are not offered again.
                // publishProgress only reaches the default, empty progress update.
                if (!ControlCenterSettingActivity.this.enabledItems.contains(appItem)) {
                    ControlCenterSettingActivity.this.availableItems.add(appItem);
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Catalog actions are added on the UI thread after the app scan. The sort then places
            // them ahead of all launcher apps.
            for (AppItem appItem : ActionCatalog.getAllItems()) {
                if (!ControlCenterSettingActivity.this.enabledItems.contains(appItem)) {
                    ControlCenterSettingActivity.this.availableItems.add(appItem);
                }
            }
            Collections.sort(ControlCenterSettingActivity.this.availableItems, new AppComparator());
            // The list has to be rebuilt before notifyItemsChanged so the adapter sees the filled
            // list.
            ControlCenterSettingActivity.this.rebuildDisplayList();
            ControlCenterSettingActivity.this.adapter.notifyItemsChanged();
            // Hides the loading overlay once the list is filled.
            ControlCenterSettingActivity.this.loadingContainer.setVisibility(View.GONE);
            ControlCenterSettingActivity.this.requestNotificationPermission();
        }
    }

    private ItemTouchHelper touchHelper;
    private ItemAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * position is a displayItems position. With 3 enabled, the separator sits at 3, so position 5
     * is the second available item.
     */
    public void toggleItem(int position) {
        AppItem appItem = this.displayItems.get(position);
        // Index getEnabledCount() holds the separator, so only larger positions are available
        // items.
        if (position > getEnabledCount()) {
            // Enabling stops once 8 items are enabled, and disabling needs more than 4. A refused
            // toggle returns without notifying the adapter or saving.
            if (this.enabledItems.size() < 8) {
                appItem.setEnabled(true);
                this.enabledItems.add(appItem);
                this.availableItems.remove(appItem);
                rebuildDisplayList();
            } else {
                return;
            }
        } else if (this.enabledItems.size() > 4) {
            appItem.setEnabled(false);
            this.availableItems.add(appItem);
            this.enabledItems.remove(appItem);
            // Re-sorting puts the returned item back in its group and label place instead of at
            // the end.
            Collections.sort(this.availableItems, new AppComparator());
            for (AppItem appItem2 : this.availableItems) {
                Log.d("TEST", "Remove: " + appItem2.getGroup() + " " + appItem2.getLabel());
            }
            rebuildDisplayList();
        } else {
            return;
        }
        // refreshEnabledItems then reads the new order back from displayItems and saves it.
        this.adapter.notifyItemsChanged();
        refreshEnabledItems();
    }

    /* Enabled items, then a null separator, then the available items. */
    public void rebuildDisplayList() {
        this.displayItems.clear();
        Iterator<AppItem> it = this.enabledItems.iterator();
        while (it.hasNext()) {
            this.displayItems.add(it.next());
        }
        // collectEnabledItems relies on this null entry to split the two sections.
        this.displayItems.add(null);
        it = this.availableItems.iterator();
        while (it.hasNext()) {
            this.displayItems.add(it.next());
        }
    }

    /**
     * Asks only on Android 13 and later, with request code 1999. Returns true only when the
     * permission is already granted, and false when it asks or on older versions.
     */
    public boolean requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1999);
        }
        return false;
    }

    public void refreshEnabledItems() {
        // Rebuilding from displayItems picks up drag reordering. The same list is then saved and
        // pushed to SystemUtils.
        this.enabledItems = collectEnabledItems();
        this.app.saveItems(this.enabledItems);
        SystemUtils.updateData(this);
    }

    /* Items above the null separator become enabled, the rest disabled. */
    public ArrayList<AppItem> collectEnabledItems() {
        ArrayList<AppItem> collectEnabledItems = new ArrayList<>();
        boolean beforeSeparator = true;
        for (AppItem appItem : this.displayItems) {
            // Everything after the first null counts as available, and each item's enabled flag is
            // rewritten to match its side.
            if (appItem == null) {
                beforeSeparator = false;
            } else if (beforeSeparator) {
                appItem.setEnabled(true);
                collectEnabledItems.add(appItem);
            } else {
                appItem.setEnabled(false);
            }
        }
        Log.d("TEST", "SPLIT : " + collectEnabledItems.size());
        return collectEnabledItems;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_control_center_setting);
        this.loadingContainer = findViewById(R.id.loading_container);
        this.app = (MainApp) getApplicationContext();
        this.app.loadSavedList();
        this.enabledItems = this.app.getRestoredItems();
        this.adapter = new ItemAdapter(this, this, this.displayItems);
        this.recyclerView = findViewById(R.id.cc_setting_recyclerview);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.touchHelper = new ItemTouchHelper(new ItemTouchCallback(this.adapter));
        this.touchHelper.attachToRecyclerView(this.recyclerView);
        // Runs last, so enabledItems, the adapter and loadingContainer already exist when the
        // task's callbacks use them.
        new LoadInstalledAppsTask().execute();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts an ItemTouchHelper drag for the given row when the listener is asked to.
        this.touchHelper.startDrag(viewHolder);
    }

    public int getEnabledCount() {
        return this.enabledItems.size();
    }
}
