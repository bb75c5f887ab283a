/*
 * Prompt that sends the user to the store listing of the running app, found by its own package
 * name. Later is a plain dismiss with no listener.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calrinia.controlcenterios.R;

/**
 * Shows itself on construction. "Rate" opens this app's store page, "Later" closes.
 */
public class RatingDialog extends AlertDialog {

    public RatingDialog(final Context context) {
        super(context);
        setTitle(R.string.str_rate_title);
        setMessage(context.getString(R.string.str_rate_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String id = context.getPackageName();
                // Tries the store app's market scheme first. When no activity can handle that, it
                // falls back to the store's web page for the same id, opened by whatever handles
                // web links.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.str_later), (OnClickListener) null);
        // Constructing it is the only step needed to display it, so callers need not call show.
        show();
    }
}
