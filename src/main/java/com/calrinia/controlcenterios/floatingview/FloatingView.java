/*
 * Turns raw touches on an overlay handle into tap, double-tap, long-press and drag-out callbacks,
 * and sizes its own window from style settings. Timing runs through one main-thread Handler. A
 * press posts the long-press runnable, and a clean release posts the single-click runnable for the
 * double-tap timeout; a new press during that wait turns it into a double click. Gesture flags are
 * reset on each ACTION_DOWN. setStyle fills windowParams, which FloatingViewManager passes to
 * WindowManager.addView, and pushes later changes to a window that is already attached.
 */
package com.calrinia.controlcenterios.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import common.OnFloatingClickListener;

/**
 * The handle: a bar at one screen edge that reports taps, double taps, long presses and a drag away
 * from its edge.
 */
public class FloatingView extends FrameLayout {

    public interface OnLongPressListener {
        void onLongPress(FloatingView view);
    }

    public interface OnMoveAcceptedListener {
        void onMoveAccepted(MotionEvent event);
    }

    /**
     * Posting and removing the runnables must use this same handler; on the main looper they run
     * on the thread that delivers touches.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final WindowManager.LayoutParams windowParams;

    private OnFloatingClickListener clickListener;
    private OnLongPressListener longPressListener;
    private OnMoveAcceptedListener moveAcceptedListener;

    /**
     * Stays 0 (bottom) until setStyle runs. It selects both the window gravity and the drag
     * direction used by awayFromEdge.
     */
    private int barPosition;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean moveAccepted;
    private boolean isLongPressed;
    private boolean doubleTapped;
    private boolean clickPending;

    /**
     * Firing does not set isLongPressed. The listener has to call setIsLongPressed(true) to keep
     * the release from also counting as a tap.
     */
    private final Runnable longPress = () -> {
        if (longPressListener != null) {
            longPressListener.onLongPress(this);
        }
    };

    private final Runnable singleClick = () -> {
        clickPending = false;
        if (clickListener != null) {
            clickListener.onSingleClick(this);
        }
    };

    public FloatingView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE before it.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
    }

    WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public void setOnClickListener(OnFloatingClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setOnMoveAcceptedListener(OnMoveAcceptedListener listener) {
        moveAcceptedListener = listener;
    }

    /** Set by a long-press listener that ran an action, so the release is not also a click. */
    public void setIsLongPressed(boolean longPressed) {
        isLongPressed = longPressed;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Width: percent of the screen side along the edge; height and margin: percent of 100dp;
     * opacity: percent; bar: 0 bottom, 1 left, 2 right, 3 top; position: 0 start to 100 end.
     */
    public void setStyle(int width, int height, int margin, int opacity, int barPosition, int positionPercent) {
        this.barPosition = barPosition;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean vertical = barPosition == 1 || barPosition == 2;
        int side = vertical ? metrics.heightPixels : metrics.widthPixels;
        // Worked example for a bottom bar on a 1080px-wide screen at density 3: width 50 gives a
        // length of 540, height 10 gives 30px of thickness, and position 50 gives along = 540 * 50
        // / 100 = 270, which centres the bar. Position 0 puts it at the start, and 100 puts it
        // flush with the end.
        int length = side * width / 100;
        int thickness = Math.round(metrics.density * height);
        int gap = Math.round(metrics.density * margin);
        int along = (side - length) * positionPercent / 100;

        windowParams.width = vertical ? thickness : length;
        windowParams.height = vertical ? length : thickness;
        // x and y are measured from the edges named by the gravity below. gap is the distance from
        // the bar's own screen edge, and along is the offset from the left or the top.
        windowParams.x = vertical ? gap : along;
        windowParams.y = vertical ? along : gap;
        if (barPosition == 1 || barPosition == 3) {
            windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else if (barPosition == 2) {
            windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            windowParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        }
        setAlpha(opacity / 100f);
        // Before the view is attached, these params are only read by addView; after that, a change
        // has to be pushed to the window.
        if (getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, windowParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates keep press and move positions comparable.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                moveAccepted = false;
                isLongPressed = false;
                // A tap that starts while the previous tap still waits for its double-tap
                // timeout is the second tap of a double click.
                doubleTapped = clickPending;
                // The second press cancels the pending single click and reports a double click at
                // once. It posts no long press, and doubleTapped keeps its release from starting a
                // new click.
                if (clickPending) {
                    handler.removeCallbacks(singleClick);
                    clickPending = false;
                    if (clickListener != null) {
                        clickListener.onDoubleClick(this);
                    }
                } else {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving more than the touch slop from the press point cancels the long press.
                // moved stays set until the next press, so the release is not a tap.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                // Checked apart from moved and reported at most once per gesture. Only travel away
                // from the bar's edge counts, so a drag along or toward the edge never qualifies.
                if (!moveAccepted && awayFromEdge(x, y) > touchSlop) {
                    moveAccepted = true;
                    if (moveAcceptedListener != null) {
                        moveAcceptedListener.onMoveAccepted(event);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                // A release becomes a tap candidate only when the finger stayed within the slop,
                // no long-press action claimed it, and it was not the second tap of a double
                // click.
                if (!moved && !isLongPressed && !doubleTapped) {
                    clickPending = true;
                    handler.postDelayed(singleClick, ViewConfiguration.getDoubleTapTimeout());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture posts no click.
                handler.removeCallbacks(longPress);
                return true;
            default:
                return true;
        }
    }

    /**
     * Signed distance the finger has moved away from the bar's edge since the press. For a left
     * bar (1), moving 30px right gives 30 and moving 30px left gives -30. Position 0 and any
     * unknown value measure upward travel, as for a bottom bar.
     */
    private float awayFromEdge(float x, float y) {
        switch (barPosition) {
            case 1:
                return x - downX;
            case 2:
                return downX - x;
            case 3:
                return y - downY;
            default:
                return downY - y;
        }
    }
}
