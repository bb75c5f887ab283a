/*
 * Checks which screen the manifest's launcher activity forwards to: the language picker until a
 * language_key is stored in PreferenceHelper, and the main screen after that.
 */
package com.calrinia.controlcenterios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.calrinia.controlcenterios.activities.MainActivity;
import com.calrinia.controlcenterios.activities.SelectLanguageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Application app;

    @Before
    public void setUp() {
        // Sets up the androidx process lifecycle initializer under its authority before any
        // activity is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.calrinia.controlcenterios.lifecycle-process");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves the first launcher activity declared for the package, runs it through setup and
     * returns the class name of the first activity it starts. It throws if nothing is resolved or
     * started. Both launches share one application, so a preference written between them is seen
     * by the second.
     */
    private String launchAndFollow() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent started = shadowOf(Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class)).setup().get())
                .getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheLanguageScreenAndLaterRunsTheMainScreen() throws Exception {
        assertEquals(SelectLanguageActivity.class.getName(), launchAndFollow());
        PreferenceHelper.getInstance(app).putString("language_key", "fr");
        assertEquals(MainActivity.class.getName(), launchAndFollow());
    }
}
