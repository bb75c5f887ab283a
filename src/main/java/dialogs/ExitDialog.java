package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calrinia.controlcenterios.R;

/* Asks before leaving a screen with unsaved changes: Leave finishes the screen, Stay closes the dialog. */
public class ExitDialog extends AlertDialog {

    public ExitDialog(final Context context) {
        super(context);
        setMessage(context.getString(R.string.str_exit_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_leave), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.str_stay), (OnClickListener) null);
    }
}
