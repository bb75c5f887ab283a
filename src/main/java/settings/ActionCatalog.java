/*
 * Static registry built by init. It keeps the application context, rebuilds the panel item list in
 * a fixed order, and publishes each item in its actionNNNN field, so the fields and getAllItems
 * share the same objects. Labels come from string resources through labels, so init must run
 * before item or labels use the context. Calling init again clears the list and replaces all six
 * fields.
 */
package settings;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.calrinia.controlcenterios.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.AppItem;

/**
 * The actions: panel items (one shared AppItem per id) and gesture actions, in one id space.
 */
public class ActionCatalog {
    /**
     * Set only by init, and null until it has run.
     */
    public static AppItem action1000, action1001, action1010, action1021, action1028, action1032;

    /** Gesture actions in picker order; 1029 is no action. */
    public static int[] actionIds = {1029, 1026, 1021, 1022, 1019, 1018, 1031, 1023, 1030};

    /**
     * Pairs of action id and string resource. Each id in actionIds and each panel item has a row
     * here, so labels().get finds a label for it.
     */
    private static final int[][] LABELS = {
            {1010, R.string.action_screenshot}, {1000, R.string.action_flashlight},
            {1001, R.string.action_camera}, {1028, R.string.action_screen_recording},
            {1032, R.string.action_lock_screen}, {1021, R.string.action_home},
            {1029, R.string.action_none}, {1026, R.string.action_control_center},
            {1022, R.string.action_back}, {1019, R.string.action_recent_apps},
            {1018, R.string.action_notifications}, {1031, R.string.action_quick_settings},
            {1023, R.string.action_power_dialog}, {1030, R.string.action_next_song}};

    private static Context context;
    private static final ArrayList<AppItem> allItems = new ArrayList<>();

    public static void init(Context ctx) {
        // The application context is kept rather than the one passed in, because it lives in a
        // static field that can outlast any activity.
        context = ctx.getApplicationContext();
        allItems.clear();
        action1010 = item(1010, R.drawable.ic_action_screenshot);
        action1000 = item(1000, R.drawable.ic_action_flashlight);
        action1001 = item(1001, R.drawable.ic_action_camera);
        action1028 = item(1028, R.drawable.ic_action_screen_recording);
        action1032 = item(1032, R.drawable.ic_action_lock_screen);
        action1021 = item(1021, R.drawable.ic_action_home);
    }

    private static AppItem item(int id, int iconRes) {
        // Builds the whole label map again for each item; every item starts disabled with an empty
        // name.
        AppItem item = new AppItem(id, labels().get(id), ContextCompat.getDrawable(context, iconRes), false, "");
        allItems.add(item);
        return item;
    }

    public static ArrayList<AppItem> getAllItems() {
        return allItems;
    }

    /** Id -> label for every id above, in the current language. */
    public static Map<Integer, String> labels() {
        // A fresh map is read from resources on each call, so a language change shows up on the
        // next call.
        Map<Integer, String> labels = new HashMap<>();
        for (int[] entry : LABELS) {
            labels.put(entry[0], context.getString(entry[1]));
        }
        return labels;
    }
}
