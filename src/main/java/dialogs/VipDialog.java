package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.calrinia.controlcenterios.R;

/**
 * Shows what PRO unlocks. It only informs: closing it changes nothing.
 */
public class VipDialog extends AlertDialog {

    public VipDialog(Context context, int themeResId) {
        super(context, themeResId);
        setTitle(R.string.str_go_pro);
        setMessage(context.getString(R.string.str_pro_features));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.str_close), (OnClickListener) null);
    }
}
