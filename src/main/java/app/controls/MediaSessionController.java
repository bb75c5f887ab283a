/*
 * Follows the first active media session the system reports and copies its package, title, artist
 * and playing state into the service's event logger, refreshing the control center view only while
 * it is shown. register adds a session listener bound to the NotificationListener component,
 * processes the sessions already active, and registers the given broadcast receiver.
 * handleSessions moves the single MediaSessionCallback from the old controller to the new one, so
 * one controller at a time has it. sendMediaKey sends key presses to that controller, and
 * unregister removes the listener and callback and then the receiver.
 */
package app.controls;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import callback.MediaSessionCallback;

import com.calrinia.controlcenterios.receiver.NotificationListener;
import com.calrinia.controlcenterios.service.ControlCenterService;

import java.util.List;

public class MediaSessionController  {

    private MediaSessionManager sessionManager;
    private MediaController controller;
    private AudioManager audioManager;
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    /**
     * Guards register and unregister so the session listener is added and removed at most once per
     * pairing.
     */
    private boolean registered = false;
    /**
     * Created on the first handleSessions call and reused for every later session, which lets
     * unregisterCallback find the same instance that was registered.
     */
    private MediaSessionCallback callback;
    /**
     * The session manager only returns sessions to a caller that names an enabled notification
     * listener component, so this component is passed to both the listener and getActiveSessions.
     */
    private ComponentName listenerComponent;
    private String packageName;

    private ControlCenterService service;

    @SuppressLint("WrongConstant")
    public MediaSessionController(final ControlCenterService service) {
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    /**
     * An empty list leaves the tracked controller unchanged. Any Throwable raised while switching
     * is caught and dropped, so the earlier state stays as far as it got.
     */
    public void handleSessions(List<MediaController> controllers) {
        try {
            if(callback==null)
                callback = new MediaSessionCallback(this);
            // Only the first active session is tracked
            for (MediaController controller : controllers) {
                Log.d("TEST","getActiveSessions "+controllers.size()+" "+controller.getPackageName());
                // The callback leaves the previously tracked session first, so its events stop
                // updating the state, and the same callback is not added twice when the same
                // session is reported again.
                if (this.controller != null)
                    this.controller.unregisterCallback(callback);
                this.controller = controller;
                // A session that is not playing does not reset the flag here; the playing flag
                // only changes to false through setPlaying.
                final PlaybackState state = controller.getPlaybackState();
                if (state != null && state.getState() == PlaybackState.STATE_PLAYING)
                    service.getEventLogger().setPlaying(true);

                if (this.controller != null) {
                    this.packageName = this.controller.getPackageName();
                    service.getEventLogger().setPackageName(this.packageName);
                    updateMetadata(this.controller.getMetadata());
                    this.controller.registerCallback(callback);
                }
                break;
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Null metadata leaves the logger untouched. An empty title is stored as "UNKNOWN" and an
     * empty artist as "Unknown", so the logger never receives empty strings from here.
     */
    public void updateMetadata(MediaMetadata metadata) {

        if (metadata != null) {
            try {
                CharSequence titleString = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                CharSequence artistString = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

                if (TextUtils.isEmpty(artistString)) {
                    artistString = "Unknown";
                }
                if (TextUtils.isEmpty(titleString)) {
                    titleString = "UNKNOWN";
                }

                service.getEventLogger().setTitle(titleString.toString());
                service.getEventLogger().setArtist(artistString.toString());

                // The view is only refreshed when it exists and is showing; otherwise it reads the
                // logger the next time it is shown.
                if (service.getControlCenterView() != null && service.getControlCenterView().isShowed()) {
                    service.getControlCenterView().updateMediaInfo();
                }
            } catch (Throwable e) {
                e.getMessage();
            }
        }
    }

    /**
     * Later calls do nothing until unregister clears the flag, including registering the broadcast
     * receiver.
     */
    public void register(BroadcastReceiver broadcastReceiver) {
        if (!registered) {
            sessionManager = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);
            listenerComponent = new ComponentName(service, NotificationListener.class);
            sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    // A null list is ignored rather than treated as "no sessions", so the tracked
                    // controller stays as it was.
                    if (controllers != null)
                        handleSessions(controllers);
                }
            };
            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, listenerComponent);
            // Reading the current sessions right after adding the listener fills the state at once
            // instead of waiting for the next change.
            handleSessions(sessionManager.getActiveSessions(listenerComponent));
            service.registerReceiver(broadcastReceiver, control.ControlReceiver.createFilter());
            registered = true;
        }
    }

    /**
     * Sends a down event and then an up event, each stamped with the current uptime, so the
     * session sees one complete press. It does nothing when no session is tracked.
     */
    public void sendMediaKey(int keycode) {
        long eventtime = SystemClock.uptimeMillis();

        if (controller != null) {
            eventtime = SystemClock.uptimeMillis();
            controller.dispatchMediaButtonEvent(new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, keycode, 0));
            eventtime = SystemClock.uptimeMillis();
            controller.dispatchMediaButtonEvent(new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, keycode, 0));
        }
    }

    /**
     * Stores the flag first, so the view reads the new value when updatePlayState runs.
     */
    public void setPlaying( final boolean isPlaying) {
        service.getEventLogger().setPlaying(isPlaying);
        if (service.getControlCenterView() != null && service.getControlCenterView().isShowed()) {
            service.getControlCenterView().updatePlayState();
        }
    }

    public void unregister(Context context,BroadcastReceiver broadcastReceiver){
        if (registered) {
            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            if (controller != null)
                controller.unregisterCallback(callback);
            registered = false;
        }
        // This step is outside the registered check, so it runs on every call.
        context.unregisterReceiver(broadcastReceiver);
    }

}
