package settings;

import android.content.Context;

/**
 * The second settings store (language, lock-screen flag, ads flag), in its own file.
 */
public class PreferenceHelper extends AppSettings {
    private static PreferenceHelper instance;

    private PreferenceHelper(Context context) {
        super(context, "preference_helper");
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        Context app = appContext(context);
        if (instance == null || instance.context != app) {
            instance = new PreferenceHelper(app);
        }
        return instance;
    }
}
