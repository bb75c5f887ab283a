/*
 * Robolectric tests of the setup screens: the control-center item list with its toggles and drag
 * reordering, the app picker, the music-app picker, the background picker and the
 * storage-permission screen. Shared helpers register fake components in the package manager
 * (addApp) and parse the saved item list from the "list_key_app" setting with Gson (saved,
 * savedIds). Other helpers read the next recorded service start (nextServiceAction) and advance
 * the paused main looper's clock (idle). setUp makes AsyncTask bodies run inline on the calling
 * thread, which one test replaces with its own queue.
 */
package com.calrinia.controlcenterios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.controlcenterios.MainApp;
import com.calrinia.controlcenterios.R;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import adapter.ItemTouchCallback;
import model.SavedItem;
import settings.AppSettings;
import settings.WallpaperStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2000dp")
public class SetupScreensTest {
    private Application app;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.calrinia.controlcenterios.lifecycle-process");
        // Runs each AsyncTask body directly on the thread that executes it, so background loads
        // finish before setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the component pkg/pkg.Main with a filter for the action, plus the category if it
     * is not null. The receiver flag chooses between a broadcast receiver and an activity.
     * Media-button receivers are registered with a null category, giving an action-only filter.
     */
    private void addApp(String pkg, String action, String category, boolean receiver) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        if (category != null) {
            filter.addCategory(category);
        }
        if (receiver) {
            shadowOf(app.getPackageManager()).addReceiverIfNotPresent(cn);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(cn, filter);
        } else {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<SavedItem> saved() {
        // With nothing stored the default "[]" parses to an empty list; Arrays.asList gives a
        // fixed-size view.
        return Arrays.asList(new Gson().fromJson(AppSettings.getInstance(app).getString("list_key_app", "[]"), SavedItem[].class));
    }

    private List<Integer> savedIds() {
        List<Integer> ids = new ArrayList<>();
        for (SavedItem item : saved()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private String nextServiceAction() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Returns null once no more service starts are recorded.
        return intent == null ? null : intent.getAction();
    }

    private void tapToggle(RecyclerView list, int position) {
        // Throws a NullPointerException if the row at position is not laid out. The 50 ms idle
        // lets the work the click posted finish before the saved list is read.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_toggle).performClick();
        idle(50);
    }

    @Test
    public void itemListTogglesWithinFourToEightAndDragReordersTheSavedList() {
        for (String pkg : new String[]{"com.example.a", "com.example.b", "com.example.c"}) {
            addApp(pkg, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, false);
        }
        ControlCenterSettingActivity activity = Robolectric.buildActivity(ControlCenterSettingActivity.class).setup().get();
        idle(50);
        RecyclerView list = activity.findViewById(R.id.cc_setting_recyclerview);
        // Opening the screen stores the six defaults.
        assertEquals(Arrays.asList(1010, 1000, 1001, 1028, 1032, 1021), savedIds());

        // Each tap hits the row just past the enabled count. Starting from 6 enabled items, the
        // first tap saves 7, the second 8, and the third leaves 8, because the list stops at
        // eight.
        int[] expected = {7, 8, 8};
        for (int count : expected) {
            tapToggle(list, activity.getEnabledCount() + 1);
            assertEquals(count, saved().size());
        }
        // The first recorded service start after the toggles is the update-data action.
        assertEquals("com.calrinia.controlcenterios.action.updatedata", nextServiceAction());
        // Tapping row 0 removes an enabled item: 8 goes to 7, 6, 5 and 4, and a fifth tap leaves
        // 4, because the list stops at four.
        for (int count : new int[]{7, 6, 5, 4, 4}) {
            tapToggle(list, 0);
            assertEquals(count, saved().size());
        }
        List<Integer> before = savedIds();
        // At least one launcher app added by the earlier taps is stored under id 2000.
        assertTrue(before.contains(2000));
        MainApp mainApp = (MainApp) app;
        // A reload through MainApp restores the same four items the screen saved.
        mainApp.loadSavedList();
        assertEquals(4, mainApp.getRestoredItems().size());

        // The drag is driven through the touch callback's methods directly, without a touch
        // gesture.
        ItemTouchCallback callback = new ItemTouchCallback((adapter.ItemAdapter) list.getAdapter());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        // Row 6 gets no movement flags, so it cannot be dragged.
        assertEquals(0, callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(6)));
        // A move from row 3 to row 5 is refused.
        assertFalse(callback.onMove(list, list.findViewHolderForAdapterPosition(3), list.findViewHolderForAdapterPosition(5)));
        // Moving the first row to the third and then ending the drag with clearView saves the new
        // order. For example, [b0, b1, b2, b3] becomes [b1, b2, b0, b3].
        assertTrue(callback.onMove(list, first, third));
        callback.clearView(list, first);
        assertEquals(Arrays.asList(before.get(1), before.get(2), before.get(0), before.get(3)), savedIds());
    }

    @Test
    public void pickingAnAppFillsTheClickedSlotAndSaves() throws InterruptedException {
        addApp("com.example.old", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, false);
        addApp("com.example.tunes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, false);
        // Seeds two saved items, so slot 1 (the index_click passed below) holds the old app.
        AppSettings.getInstance(app).putString("list_key_app", new Gson().toJson(Arrays.asList(
                new SavedItem(1010, "", ""), new SavedItem(2000, "com.example.old", "com.example.old.Main"))));
        Intent intent = new Intent(app, AllApplicationsActivity.class).putExtra("all_app_title", "Old").putExtra("index_click", 1);
        List<Runnable> loads = new ArrayList<>();
        // Collects the AsyncTask bodies instead of running them, so the app load can run on a real
        // worker thread.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AllApplicationsActivity activity = Robolectric.buildActivity(AllApplicationsActivity.class, intent).setup().get();
        android.widget.GridView grid = activity.findViewById(R.id.app_app_gv_icon);
        // The apps load on a worker thread; the grid's list grows on the main thread only.
        Thread worker = new Thread(loads.get(0));
        worker.start();
        worker.join();
        // Even after the worker has finished, the grid is still empty: its list grows only when
        // the main looper runs.
        assertEquals(0, grid.getAdapter().getCount());
        idle(50);
        int position = -1;
        // Finds the position of com.example.tunes; position stays -1 if the app is absent.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("com.example.tunes".equals(((model.AppSlot) grid.getAdapter().getItem(i)).getPackageName())) {
                position = i;
            }
        }
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);

        // Slot 1 now holds the new app. name carries the package and packageName carries the
        // activity class.
        SavedItem slot = saved().get(1);
        assertEquals(2000, slot.getId());
        assertEquals("com.example.tunes", slot.getName());
        assertEquals("com.example.tunes.Main", slot.getPackageName());
        assertEquals("com.calrinia.controlcenterios.action.updatedata", nextServiceAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicAppListMarksTheSavedAppAndStoresThePick() {
        // Two media-button receivers make two candidate music apps, and com.example.b is stored as
        // the current pick.
        addApp("com.example.a", Intent.ACTION_MEDIA_BUTTON, null, true);
        addApp("com.example.b", Intent.ACTION_MEDIA_BUTTON, null, true);
        AppSettings.getInstance(app).putString("music_app_package", "com.example.b");
        SelectMusicAppActivity activity = Robolectric.buildActivity(SelectMusicAppActivity.class).setup().get();
        idle(50);
        ListView list = activity.findViewById(R.id.app_app_gv_icon);
        int selected = ContextCompat.getColor(app, R.color.setup_selected_row);
        int a = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String pkg = ((model.AppSlot) list.getAdapter().getItem(i)).getPackageName();
            android.graphics.drawable.Drawable bg = list.getAdapter().getView(i, null, list).getBackground();
            // A row counts as marked only if its background is a ColorDrawable of the
            // setup_selected_row color.
            boolean marked = bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == selected;
            // Only the stored app's row is marked.
            assertEquals(pkg.equals("com.example.b"), marked);
            if (pkg.equals("com.example.a")) {
                a = i;
            }
        }
        list.performItemClick(null, a, a);

        AppSettings settings = AppSettings.getInstance(app);
        // The pick is stored as three settings: package, activity and a non-empty name.
        assertEquals("com.example.a", settings.getString("music_app_package", ""));
        assertEquals("com.example.a.Main", settings.getString("music_app_activity", ""));
        assertFalse(settings.getString("music_app_name", "").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedImageIsSavedBlurredAndTheServiceReloadsIt() throws Exception {
        // A 280 by 280 image with a black left half (x below 140) and a white right half.
        Bitmap picked = Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLACK);
        for (int x = 140; x < 280; x++) {
            for (int y = 0; y < 280; y++) {
                picked.setPixel(x, y, Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://images/picked");
        // The PNG bytes are served for this content URI, standing for the image the picker
        // returns.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        ChangeBackgroundActivity activity = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        // Opening the screen starts a GET_CONTENT picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        idle(50);
        // The blur button stores is_blur as true.
        activity.findViewById(R.id.bt_blur_container).performClick();
        assertTrue(AppSettings.getInstance(app).getBoolean("is_blur", false));
        activity.findViewById(R.id.bt_save_container).performClick();
        // 500 ms of looper time lets the save work finish before the stored results are read.
        idle(500);

        assertEquals(2, AppSettings.getInstance(app).getInt("wallpaper_type", 0));
        // Both a plain and a blurred wallpaper are stored; the plain one keeps the picked width of
        // 280.
        Bitmap plain = ChangeBackgroundActivity.decodeBitmap(WallpaperStore.getWallpaper(app, false));
        Bitmap blurred = ChangeBackgroundActivity.decodeBitmap(WallpaperStore.getWallpaper(app, true));
        assertEquals(280, plain.getWidth());
        // The center pixel lies on the black-white boundary. Unblurred, its red value would be 0
        // or 255; a blur mixes the two halves, so a value between 40 and 215 shows the blur took
        // effect. The center is taken from the blurred bitmap's own size.
        int edge = Color.red(blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));
        assertTrue("blurred edge " + edge, edge > 40 && edge < 215);
        assertEquals("com.calrinia.controlcenterios.action.updatewallapper", nextServiceAction());
        assertEquals(activity.getString(R.string.str_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeavingTheBackgroundScreen() {
        ChangeBackgroundActivity activity = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog; the positive one, on a second back press,
        // finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedReadStorageStoresWallpaperTypeOneAndDenialSaysSo() {
        String read = "android.permission.READ_EXTERNAL_STORAGE";
        Intent intent = new Intent(app, RequestPermissionActivity.class).putExtra("permission_extra", read);
        RequestPermissionActivity denied = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        assertEquals(read, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 15 with result -1 (PERMISSION_DENIED) shows the denial toast and leaves
        // wallpaper_type at its default of 0.
        denied.onRequestPermissionsResult(15, new String[]{read}, new int[]{-1});
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppSettings.getInstance(app).getInt("wallpaper_type", 0));

        RequestPermissionActivity granted = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        // Result 0 (PERMISSION_GRANTED) stores wallpaper_type 1, finishes the screen and starts
        // NotificationShowIconActivity.
        granted.onRequestPermissionsResult(15, new String[]{read}, new int[]{0});
        assertEquals(1, AppSettings.getInstance(app).getInt("wallpaper_type", 0));
        assertTrue(granted.isFinishing());
        assertEquals(NotificationShowIconActivity.class.getName(),
                shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }
}
