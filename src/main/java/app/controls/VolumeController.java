/*
 * Reads and sets stream volumes through AudioManager. The setters map a 0-200 value onto the
 * stream's maximum and cut off any fraction, with flag 0 so no volume panel or sound is shown.
 */
package app.controls;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and sets stream volumes.
 */
public class VolumeController {
    private AudioManager audioManager;
    private int maxMusicVolume;
    private int maxRingVolume;

    public VolumeController(final Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // These maximums are read once here, while both setters ask AudioManager for the maximum
        // on each call.
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }


    public int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public int getMaxVolume(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    /**
     * @param percent value from 0-200 percent
     */
    public void setVolumePercent(int stream, int percent) {
        // For example, percent 100 with a maximum of 15 gives 1500 / 200.0 = 7.5, which is set as
        // 7. Percent 200 gives the full maximum.
        float volume = (percent * audioManager.getStreamMaxVolume(stream)) / 200.0f;
        audioManager.setStreamVolume(stream, (int) volume, 0);
    }

    // Sets the music stream volume from a 0-200 percent value
    public void setMusicVolumePercent(int percent) {
        float volume = (percent * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 200.0f;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
    }

}
