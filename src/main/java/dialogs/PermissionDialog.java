/*
 * Themed dialog with a title, a message and one positive button that hands off to
 * MainActivity.requestOverlayPermissions. The context must be a MainActivity, because the button
 * casts it. No other button is set.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.MainActivity;

/**
 * Says that overlay and write-settings access are needed; its button opens both settings screens.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(final Context context, int themeResId) {
        super(context, themeResId);
        setTitle(R.string.str_permission_title);
        setMessage(context.getString(R.string.str_permission_message));
        // Opening the settings screens is left to the activity; the dialog itself stores nothing.
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) context).requestOverlayPermissions();
            }
        });
    }
}
