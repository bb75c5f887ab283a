package com.calrinia.controlcenterios.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import listener.BackButtonCallback;

/**
 * Puts handles in overlay windows. Beside them it keeps a thin, untouchable window that is told when
 * the status bar hides for a full-screen app, so the handles can hide then.
 */
public class FloatingViewManager {

    public static class ViewConfig {
        public float shape;
    }

    private final WindowManager windowManager;
    private final View fullScreenObserver;
    private final ArrayList<FloatingView> views = new ArrayList<>();
    private int visibilityState = 1;
    private int systemUiVisibility;

    /** The handle windows never take focus: the back key reaches the callback through the panel. */
    public FloatingViewManager(Context context, BackButtonCallback backButtonCallback) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        fullScreenObserver = new View(context);
        fullScreenObserver.setOnSystemUiVisibilityChangeListener(visibility -> {
            systemUiVisibility = visibility;
            updateVisibility();
        });
    }

    /** Throws IllegalStateException when the view is already added. */
    public void addView(FloatingView view, ViewConfig config) {
        if (views.contains(view)) {
            throw new IllegalStateException("The view is already added");
        }
        if (views.isEmpty()) {
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.alpha = 0f;
            windowManager.addView(fullScreenObserver, params);
        }
        windowManager.addView(view, view.getWindowParams());
        views.add(view);
        updateVisibility();
    }

    public void removeViews() {
        for (FloatingView view : views) {
            windowManager.removeViewImmediate(view);
        }
        if (!views.isEmpty()) {
            windowManager.removeViewImmediate(fullScreenObserver);
        }
        views.clear();
    }

    /** 1 shows the handles always, 3 hides them while an app is full screen. */
    public void setVisibilityState(int state) {
        visibilityState = state;
        updateVisibility();
    }

    private void updateVisibility() {
        boolean fullScreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        for (FloatingView view : views) {
            view.setVisibility(visibilityState == 3 && fullScreen ? View.GONE : View.VISIBLE);
        }
    }
}
