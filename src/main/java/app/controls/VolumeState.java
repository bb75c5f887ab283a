/*
 * Wraps an AudioManager to report the current volume index of any stream, and stores the music and
 * ring maximums once when it is built.
 */
package app.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

public class VolumeState {

    private AudioManager audioManager;
    private int maxMusicVolume;
    private int maxRingVolume;

    @SuppressLint("WrongConstant")
    public VolumeState(final Context context) {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    /**
     * Returns the raw AudioManager index for the stream, from 0 up to that stream's maximum, not a
     * percentage.
     */
    public int getVolume(int stream){
        return audioManager.getStreamVolume(stream);
    }
}
