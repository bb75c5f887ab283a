/*
 * Bridges MediaController callbacks for the tracked session into the controller's play flag and
 * metadata.
 */
package callback;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import app.controls.MediaSessionController;

/**
 * Passes the tracked session's play state and metadata changes to the controller.
 */
public class MediaSessionCallback extends MediaController.Callback {
    private final MediaSessionController controller;

    public MediaSessionCallback(MediaSessionController controller) {
        this.controller = controller;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        // A null state counts as not playing, as does every state other than STATE_PLAYING, such
        // as paused or buffering.
        controller.setPlaying(state != null && state.getState() == PlaybackState.STATE_PLAYING);
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        controller.updateMetadata(metadata);
    }
}
