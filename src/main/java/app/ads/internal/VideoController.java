/*
 * Binder interface for playback control and state: play, pause, stop and mute, a
 * VideoEventListener slot, float timing values and an int playback state.
 */
package app.ads.internal;

import android.os.IInterface;

public interface VideoController extends IInterface {

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    boolean isPaused();

    void setMuted(boolean muted);

    void setVideoEventListener(VideoEventListener listener);

    VideoEventListener getVideoEventListener();

    float getCurrentTime();

    float getDuration();

    float getAspectRatio();

    int getPlaybackState();

    boolean isMuted();
}
