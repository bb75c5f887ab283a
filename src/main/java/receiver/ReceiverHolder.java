package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.controlpanel.ControlCenterView;

/**
 * The receiver the panel registers while it is in its window: screen off and closing system
 * dialogs (the Home key) close the panel.
 */
public class ReceiverHolder {
    private static BroadcastReceiver receiver;

    public static BroadcastReceiver getReceiver() {
        return receiver;
    }

    public static BroadcastReceiver create(final ControlCenterView view) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (view.isShowed()) {
                    view.collapseOrDismiss();
                }
            }
        };
        return receiver;
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        return filter;
    }
}
