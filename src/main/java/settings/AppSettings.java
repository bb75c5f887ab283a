/*
 * Gives typed read and write access to one private SharedPreferences file through a single shared
 * instance that getInstance builds on the application context. The static helpers, such as
 * isPremium and setLockScreenEnabled, go through that instance. Each put hands its edit to
 * apply(), so a later get in the same process already sees the new value while the disk write may
 * still be pending.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file, one instance per process.
 */
public class AppSettings {
    private static AppSettings instance;
    /**
     * Package-private so getInstance, and the same-package subclass factory, can compare the
     * stored context against the current application context.
     */
    final Context context;
    private final SharedPreferences prefs;

    AppSettings(Context context, String file) {
        this.context = context;
        prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    static Context appContext(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /** Rebuilt only when the application context changes (a new process or test run). */
    public static synchronized AppSettings getInstance(Context context) {
        Context app = appContext(context);
        // Compares by reference: any other application context object replaces the instance and
        // the preferences it opened.
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app, "app_settings");
        }
        return instance;
    }

    public static AppSettings prefs(Context context) {
        return getInstance(context);
    }

    public static boolean isPremium(Context context) {
        return getInstance(context).getBoolean("is_premium", false);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        getInstance(context).putBoolean("is_lock_screen", enabled);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
