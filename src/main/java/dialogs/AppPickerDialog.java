/*
 * Builds a one-column list of launcher activity labels in the order PackageManager returns them. A
 * tapped position indexes the same query result, so the label and the saved app always line up.
 * The dialog closes after every tap, whether or not anything was saved.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrinia.controlcenterios.R;

import java.util.ArrayList;
import java.util.List;

import ads.ActionSettingsController;
import settings.AppSettings;

/**
 * Lists the launcher apps. The pick is stored for the gesture row in
 * ActionSettingsController.pendingAction under the keys loadSettings reads.
 */
public class AppPickerDialog extends AlertDialog {
    /**
     * Key suffixes by row: row 1 is up, 2 down, 3 left, 4 long; row n uses SUFFIXES[n - 1].
     */
    private static final String[] SUFFIXES = {"up", "down", "left", "long"};

    public AppPickerDialog(final Context context) {
        super(context);
        setTitle(R.string.str_pick_app);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        ArrayList<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo info : apps) {
            labels.add(info.loadLabel(pm));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int row = ActionSettingsController.pendingAction;
                // Rows outside 1..4 save nothing. For example, row 2 writes app_down and
                // app_activity_down.
                if (row >= 1 && row <= 4) {
                    ResolveInfo info = apps.get(position);
                    // Both keys are written for the row, so the package and its launcher activity
                    // class are stored together.
                    AppSettings.getInstance(context).putString("app_" + SUFFIXES[row - 1], info.activityInfo.packageName);
                    AppSettings.getInstance(context).putString("app_activity_" + SUFFIXES[row - 1], info.activityInfo.name);
                }
                dismiss();
            }
        });
        setView(list);
    }
}
