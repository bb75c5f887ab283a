/*
 * Keeps one shared DataManager whose fields are refreshed by every getInstance call. Player is an
 * inner class, so each command reads whatever context and service the singleton holds at that
 * moment. Media keys go to the service's media session controller when a session is known, and
 * otherwise become MEDIA_BUTTON broadcasts addressed to the saved music app.
 */
package app.controls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.calrinia.controlcenterios.service.ControlCenterService;

import settings.AppSettings;

/**
 * Media commands of the handle and the panel. A key goes to the media session the service tracks;
 * with no session seen yet it is broadcast to the music app chosen on the music app screen.
 */
public class DataManager {

    private static DataManager instance;

    private Context context;
    private ControlCenterService service;
    private final Player player = new Player();

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager();
        }
        // The application context is stored rather than the caller's, so the static instance does
        // not hold on to an activity.
        instance.context = context.getApplicationContext();
        // Only a call made with the service itself sets this field. Calls from other contexts
        // leave an earlier value in place, and nothing here clears it.
        if (context instanceof ControlCenterService) {
            instance.service = (ControlCenterService) context;
        }
        return instance;
    }

    public Player getPlayer() {
        return player;
    }

    public class Player {

        public void playNext() {
            sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        }

        private void sendKey(int keyCode) {
            // A known session means the event logger has a package name. Without the service, its
            // logger or that name, the broadcast fallback below runs.
            if (service != null && service.getEventLogger() != null
                    && service.getEventLogger().getPackageName() != null) {
                service.getMediaSessionController().sendMediaKey(keyCode);
                return;
            }
            String pkg = AppSettings.getInstance(context).getString("music_app_package", "");
            // With no music app saved, the key is dropped.
            if (pkg.isEmpty()) {
                return;
            }
            String receiver = AppSettings.getInstance(context).getString("music_app_activity", "");
            // A button press is sent as a down event followed by an up event, each in its own
            // intent with its own uptime timestamp.
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                long time = SystemClock.uptimeMillis();
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                // An empty receiver name addresses the whole package; otherwise the broadcast goes
                // to that one component.
                if (receiver.isEmpty()) {
                    intent.setPackage(pkg);
                } else {
                    intent.setComponent(new ComponentName(pkg, receiver));
                }
                intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, keyCode, 0));
                context.sendBroadcast(intent);
            }
        }
    }
}
