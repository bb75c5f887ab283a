/*
 * Robolectric tests of how MainApp builds, stores and restores its list of control-center items. A
 * first loadSavedList fills getRestoredItems with six default catalog items and writes them as
 * JSON under the "list_key_app" setting. Later loads read that stored list back. saveItems
 * replaces the stored list with an edited one, and the next loadSavedList restores it, keeping
 * launcher apps that are installed and dropping those that are not. Both tests read the restored
 * list through ids().
 */
package com.calrinia.controlcenterios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.AppItem;
import settings.ActionCatalog;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SavedListTest {
    private MainApp app;

    @Before
    public void setUp() {
        // Registers the AndroidX ProcessLifecycleOwner initializer under the app's authority
        // before the application is fetched, so the process lifecycle is set up as it would be on
        // a device.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.calrinia.controlcenterios.lifecycle-process");
        app = (MainApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Joins the restored item ids with single spaces and trims the trailing one. For example,
     * items 1010 and 1000 give "1010 1000", and an empty list gives "".
     */
    private String ids() {
        StringBuilder sb = new StringBuilder();
        for (AppItem item : app.getRestoredItems()) {
            sb.append(item.getId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void firstLoadStoresTheSixDefaults() {
        app.loadSavedList();

        assertEquals("1010 1000 1001 1028 1032 1021", ids());
        // assertSame checks that the first restored item is the catalog's own action1010 object,
        // not an equal copy.
        assertSame(ActionCatalog.action1010, app.getRestoredItems().get(0));
        assertEquals("Screenshot", app.getRestoredItems().get(0).getLabel());
        String stored = AppSettings.getInstance(app).getString("list_key_app", null);
        // Splitting the stored JSON around each "id" key gives one more piece than there are keys,
        // so seven pieces mean six stored items.
        assertEquals(6, stored.split("\"id\"").length - 1);

        // A reload reads the stored list back unchanged.
        app.loadSavedList();
        assertEquals("1010 1000 1001 1028 1032 1021", ids());
    }

    @Test
    public void enabledLauncherAppSurvivesReloadAndUninstalledAppIsDropped() {
        // Only com.example.music is installed, with the label "Music"; com.example.gone is never
        // installed.
        PackageInfo music = new PackageInfo();
        music.packageName = "com.example.music";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = music.packageName;
        music.applicationInfo.nonLocalizedLabel = "Music";
        shadowOf(app.getPackageManager()).installPackage(music);

        app.loadSavedList();
        ArrayList<AppItem> items = new ArrayList<>(app.getRestoredItems());
        // Dropping the first default (1010) shows that a saved edit, not the defaults, is what the
        // reload restores.
        items.remove(0);
        // Built as the settings screen's app scan builds a launcher entry.
        for (String pkg : new String[]{"com.example.music", "com.example.gone"}) {
            AppItem launcher = new AppItem();
            launcher.setGroup(2000);
            // The label is set to the package name here; after reload the test expects the
            // installed app's own label, "Music", instead.
            launcher.setLabel(pkg);
            launcher.setName(pkg);
            launcher.setPackageName(pkg);
            launcher.setActivityName(pkg + ".Main");
            launcher.setEnabled(true);
            items.add(launcher);
        }
        app.saveItems(items);

        app.loadSavedList();

        // Only one 2000 entry comes back: the installed music app is kept at the end and the
        // uninstalled one is gone.
        assertEquals("1000 1001 1028 1032 1021 2000", ids());
        AppItem restored = app.getRestoredItems().get(5);
        assertEquals("com.example.music", restored.getName());
        assertEquals("Music", restored.getLabel());
        // Apps are told apart by package, so the settings screen can remove the right one.
        assertEquals(items.get(5), restored);
        assertFalse(items.get(6).equals(restored));
    }
}
