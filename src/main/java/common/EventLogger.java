/*
 * A plain mutable holder: each field has one getter and one setter, none of them checks its input,
 * and the strings stay null and playing stays false until something sets them.
 */
package common;

/**
 * The media state last reported by the tracked media session.
 */
public class EventLogger {
    private String title;
    private String artist;
    private String packageName;
    private boolean playing;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
