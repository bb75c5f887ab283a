package listener;

/**
 * Receives the back key while an overlay window of the app has focus.
 */
public interface BackButtonCallback {
    void onBackPressed();
}
