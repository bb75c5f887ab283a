/*
 * Keeps the user's list of actions and decides when to show an app-open ad. loadSavedList reads
 * the JSON list stored under "list_key_app" in AppSettings, or seeds a default list when none is
 * stored. restoreItems then turns each SavedItem into an AppItem in restoredItems, and saveItems
 * writes a new list back under the same key. The activity lifecycle callbacks record the last
 * activity that started. When the whole process returns to the foreground, onMoveToForeground asks
 * adController to show an ad in that activity unless an excluded screen is involved.
 */
package com.calrinia.controlcenterios;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ads.AdmobUtils;
import ads.AppOpenAdManager;
import ads.DeviceUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import settings.ActionCatalog;
import settings.AppSettings;

import model.AppItem;
import model.SavedItem;

import androidx.lifecycle.LifecycleObserver;

public class MainApp extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
  private AppOpenAdManager adController;
  private Activity currentActivity;
  private PackageManager packageManager;

  /**
   * Only this one list object is ever used: loading and restoring clear it and refill it. Anyone
   * holding the reference from getRestoredItems sees each reload.
   */
  private ArrayList<AppItem> restoredItems = new ArrayList<AppItem>();

  /**
   * Replaced by a new list parsed from JSON on each loadSavedList; before that it holds only
   * entries seeded by resetDefaultList.
   */
  private ArrayList<SavedItem> savedItems = new ArrayList<SavedItem>();

  /**
   * Callback handed to adController.showAdIfAvailable through showAd.
   */
  public interface AdCallback {
    void onClosed();
  }

  /**
   * Matches this process's pid against the running processes and returns that entry's name, or
   * null when no entry matches.
   */
  public static String getProcessName(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
    for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
      if (process.pid == android.os.Process.myPid()) {
        return process.processName;
      }
    }
    return null;
  }

  /**
   * Asks for at most one running task and returns its top activity's class name; an empty task
   * list or any exception gives "".
   */
  private String getTopActivityClassName() {
    String currentClassName = "";
    try {
      ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
      if (tasks.size() > 0) {
        currentClassName = tasks.get(0).topActivity.getClassName();
      }
    }catch (Exception ignored){
    }
    return currentClassName;
  }

  /**
   * Seeds six entries with empty name and package and stores them at once, so the next load finds
   * the key; the order of the adds is the stored order.
   */
  private void resetDefaultList() {
    savedItems.clear();

    savedItems.add(new SavedItem(1010, "", ""));
    savedItems.add(new SavedItem(1000, "", ""));
    savedItems.add(new SavedItem(1001, "", ""));
    savedItems.add(new SavedItem(1028, "", ""));
    savedItems.add(new SavedItem(1032, "", ""));
    savedItems.add(new SavedItem(1021, "", ""));

    AppSettings.getInstance(this).putString("list_key_app", new Gson().toJson(this.savedItems));
  }

  public void loadSavedList() {
    restoredItems.clear();

    Type type = new TypeToken<ArrayList<SavedItem>>() {
    }.getType();
    // A null result means nothing has ever been stored, which is the only case that reseeds the
    // defaults.
    String savedListString = AppSettings.getInstance(this).getString("list_key_app", null);
    if (savedListString == null) {
      Log.d("TEST", "INIT List Action");

      resetDefaultList();
    } else {
      // The parsed list replaces savedItems rather than filling it, and restoreItems reads
      // whichever list is current.
      this.savedItems = new Gson().fromJson(savedListString, type);
      Log.d("TEST", "GET List Action KEY " + this.savedItems.size());
    }

    restoreItems();
  }

  /**
   * Builds restoredItems in savedItems order. Ids with no matching branch are left out, and so are
   * 2000 entries whose app cannot be found.
   */
  public void restoreItems() {
    restoredItems.clear();

    for (SavedItem item : savedItems) {
      int id = item.getId();
      String name = item.getName();

      String packageName = item.getPackageName();
      AppItem action = null;

      Log.d("TEST", "Restore " + id + " name: " + name + " " + packageName);

      // These ids reuse the shared ActionCatalog objects instead of copies, so setName changes
      // that shared object. If an id appears twice, the same object is added twice and carries the
      // last name.
      if (id == 1000) {
        action = ActionCatalog.action1000;
        action.setName(name);
      } else if (id == 1001) {
        action = ActionCatalog.action1001;
        action.setName(name);
      } else if (id == 1010) {
        action = ActionCatalog.action1010;
        action.setName(name);
      } else if (id == 1021) {
        action = ActionCatalog.action1021;
        action.setName(name);
      } else if (id == 1028) {
        action = ActionCatalog.action1028;
        action.setName(name);
      } else if (id == 1032) {
        action = ActionCatalog.action1032;
        action.setName(name);
      } else if (id == 2000) {
        // For id 2000, name holds a package name, the one AllApplicationsActivity stores. It is
        // looked up to get the app's label and icon.
        if (name != null && !name.equals("")) {
          PackageItemInfo appInfo = null;
          try {
            appInfo = packageManager.getApplicationInfo(name, 0);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
          // An app that is no longer installed leaves appInfo null, so its entry is silently left
          // out of restoredItems.
          if (appInfo != null) {
            action = new AppItem(2000, appInfo.loadLabel(packageManager).toString(), DeviceUtils.getAppIcon(this, name, item.getPackageName()), true, name);
          }
        }
      }

      // Every restored action gets the saved packageName and is enabled, whatever the catalog
      // object held before.
      if (action != null) {
        action.setPackageName(packageName);
        action.setEnabled(true);
        restoredItems.add(action);

      }
    }

    Log.d("TEST", "Restore Action " + restoredItems.size());
  }

  /**
   * Writes only to storage; savedItems and restoredItems stay as they are until loadSavedList
   * reads the new JSON back.
   */
  public void saveItems(ArrayList<AppItem> items) {
    ArrayList<SavedItem> savedList = new ArrayList<SavedItem>();
    for (AppItem item : items) {
      Log.d("TEST", "Save: " + item.getId() + " " + item.getName());
      savedList.add(new SavedItem(item.getId(), item.getName(), item.getPackageName()));
    }

    Log.d("TEST", "Save list size: " + savedList.size());
    AppSettings.getInstance(this).putString("list_key_app", new Gson().toJson(savedList));
  }

  // ACTIVITY LIFECYCLE
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

    // While an ad is showing, an activity that starts is not recorded, so currentActivity stays
    // the screen the ad returns to.
    if (!adController.showing) {
      currentActivity = activity;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registered first so activity starts are tracked from the first activity on.
    this.registerActivityLifecycleCallbacks(this);
    ActionCatalog.init(this);

    packageManager = getPackageManager();


    // From Android P on, WebView data directories cannot be shared between processes, so any
    // process other than the main one uses its own process name as a suffix.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      String processName = getProcessName(this);
      if (!getPackageName().equals(processName)) {
        WebView.setDataDirectorySuffix(processName);
      }
    }

    AdmobUtils.initialize(this);

    // Process-wide ON_START reaches onMoveToForeground through MainApp_LifecycleAdapter.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    adController = new AppOpenAdManager();

  }

  /**
   * The checks are substring tests on class names. For example, a current activity named
   * "SplashActivity" contains "Splash", so no ad is shown.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  protected void onMoveToForeground() {
    // No ad appears before any activity has started, or while an ad activity is already on top.
    if (currentActivity != null && !getTopActivityClassName().contains("AdActivity")) {
      if (!currentActivity.getComponentName().getClassName().contains("Splash")
        && !currentActivity.getComponentName().getClassName().contains("ScreenCaptureActivity")
        && !currentActivity.getComponentName().getClassName().contains("RequestPermissionActivity")
        && !currentActivity.getComponentName().getClassName().contains("ScreenCaptureWallpaperActivity")
        && !currentActivity.getComponentName().getClassName().contains("ScreenRecordRequestActivity")
      ) {
        // The same exclusions are checked again against the task's top activity, which can differ
        // from the last recorded one.
        if (!getTopActivityClassName().contains("Splash") && !getTopActivityClassName().contains("ScreenCaptureActivity")
          && !getTopActivityClassName().contains("RequestPermissionActivity")
          && !getTopActivityClassName().contains("ScreenCaptureWallpaperActivity")
          && !getTopActivityClassName().contains("ScreenRecordRequestActivity")
        ) {
          adController.showAd(currentActivity);
        }
      }
    }
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<AppItem> getRestoredItems() {
    return restoredItems;
  }

  public void showAd(Activity act, final MainApp.AdCallback callback) {
    adController.showAdIfAvailable(act, callback);
  }
}
