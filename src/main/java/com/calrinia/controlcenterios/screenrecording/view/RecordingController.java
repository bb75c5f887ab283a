/*
 * Puts a FloatingControlView into a WindowManager overlay window and takes it out again. attach
 * builds wrap-content layout params pinned to the end edge and centred vertically, applies the
 * config's scale to the view, adds it, and remembers it. detach removes the remembered view and
 * forgets it. Only the view from the last attach is remembered, so detach removes that one.
 */
package com.calrinia.controlcenterios.screenrecording.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import listener.FloatingViewListener;

/**
 * Shows a FloatingControlView in its own overlay window at the right edge of the screen.
 * attach throws when the view is already in a window; detach does nothing when none is attached.
 */
public class RecordingController {

    /**
     * Per-attach settings; the scale is applied to both axes of the view before it is added, and 1
     * keeps its size.
     */
    public static class ViewConfig {
        public float scale = 1f;
    }

    private final WindowManager windowManager;
    /**
     * The view added by the last attach, or null once detach has run; detach uses it to know what
     * to remove.
     */
    private FloatingControlView attachedView;

    public RecordingController(Context context, FloatingViewListener listener) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public void attach(FloatingControlView view, ViewConfig config) {
        // From Android O on the window uses the app overlay type, and before that the older phone
        // type. It never takes key focus, so keys go to the window below, and it may extend past
        // the screen edges.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        view.setScale(config.scale);
        windowManager.addView(view, params);
        attachedView = view;
    }

    public void detach() {
        if (attachedView != null) {
            // removeViewImmediate takes the view out of the window at once rather than later, so
            // the view can be attached again straight after.
            windowManager.removeViewImmediate(attachedView);
            attachedView = null;
        }
    }
}
