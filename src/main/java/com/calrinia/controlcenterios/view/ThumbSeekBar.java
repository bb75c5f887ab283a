/*
 * Implements a vertical seek bar. A touch is measured from the bottom edge and turned into
 * progress rounded down to a multiple of 10. Each progress refresh moves the thumb only up or
 * down, while onSizeChanged sets its horizontal place. ACTION_DOWN also schedules a delayed
 * message on a handler; if the finger has not yet moved past the slop when it arrives, the view is
 * marked as dragging and the long-press listener is called. Subclasses get the empty
 * onStartTracking, onStopTracking, onProgressRefresh and onKeyProgressUpdate methods as hooks.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

import ads.DeviceUtils;
import app.attrs.AttributeIndexTable;

public class ThumbSeekBar extends AbstractSeekBar {
    /**
     * How long after ACTION_DOWN the long-press message is delivered, unless UP, CANCEL or a move
     * while dragging removes it first.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * When false, onTouchEvent returns false at once, so touches change nothing and go to other
     * views.
     */
    boolean touchable;
    /**
     * The share of full alpha given to the progress drawable while disabled. The default 0.5 gives
     * an alpha of 127.
     */
    private float disabledAlpha;
    /**
     * Set when a move passes the slop or the long press fires. Once it is set, later moves remove
     * the pending long-press message.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    private int keyProgressIncrement;
    private boolean longPressPending;
    private OnLongPressListener longPressListener;
    private LongPressHandler longPressHandler;
    private Drawable thumb;
    /**
     * Half the thumb's height unless set otherwise. It widens the thumb's travel in positionThumb
     * and shifts the canvas up in onDraw, so the thumb's center is what marks the progress.
     */
    private int thumbOffset;
    /**
     * Added to the scaled progress only when the touch lies inside the padded track, before the
     * value is rounded down to a multiple of 10.
     */
    float stepOffset;
    private float rawX;
    private float rawY;

    /**
     * Holds the seek bar only weakly, so a delayed message cannot keep a discarded view alive.
     * Every message uses what = 0.
     */
    static class LongPressHandler extends Handler {
        private WeakReference<ThumbSeekBar> seekBarRef;

        @Override
        public void handleMessage(Message msg) {
            ThumbSeekBar seekBar = seekBarRef.get();
            if (seekBar == null) {
                // The view is gone, so any other queued long-press messages are dropped.
                removeMessages(0);
                return;
            }
            seekBar.dragging = true;
            seekBar.longPressPending = false;
            if (seekBar.longPressListener != null) {
                seekBar.longPressListener.onLongPress(seekBar);
            }
        }

        LongPressHandler(ThumbSeekBar seekBar) {
            seekBarRef = new WeakReference<>(seekBar);
        }
    }


    public interface OnLongPressListener {

        void onLongPress(ThumbSeekBar seekBar);
    }

    /**
     * Unlike the three-argument constructor, this one reads no thumb or disabled-alpha attributes,
     * so the thumb stays null until setThumb is called, and drawing and placing the thumb are
     * skipped.
     */
    public ThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchable = true;
        keyProgressIncrement = 1;
        longPressHandler = new LongPressHandler(this);
    }

    public ThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchable = true;
        keyProgressIncrement = 1;
        longPressHandler = new LongPressHandler(this);
        // setThumb must run first: it sets the offset to half the thumb's height, and that value
        // is then the default passed to getDimensionPixelOffset, so a value in the XML replaces
        // it.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIndexTable.thumbAttrs, defStyle, 0);
        setThumb(a.getDrawable(0));
        setThumbOffset(a.getDimensionPixelOffset(1, getThumbOffset()));
        a.recycle();
        TypedArray b = context.obtainStyledAttributes(attrs, AttributeIndexTable.disabledAlphaAttrs, 0, 0);
        disabledAlpha = b.getFloat(0, 0.5f);
        b.recycle();
    }

    public int getKeyProgressIncrement() {
        return keyProgressIncrement;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    /**
     * Stops a scrolling parent from taking over the gesture once the finger moves.
     */
    private void requestParentDisallowTouch() {
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Works out thumbTop = (1 - scale) * (available - thumbHeight + 2 * thumbOffset). With height
     * 200, no padding, thumb height 40 and offset 20, a scale of 0.25 gives a top of 150. After
     * onDraw shifts it up by 20, the thumb is drawn from 130 to 170, so its center at 150 is 25%
     * up from the bottom.
     */
    private void positionThumb(int height, Drawable thumb, float scale, int offset) {
        int available = (height - paddingTop) - paddingBottom;
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int thumbTop = (int) ((1.0f - scale) * (available - thumbHeight + thumbOffset * 2));
        int left;
        int right;
        // Integer.MIN_VALUE tells the method to keep the left and right edges from the last
        // layout, so only the vertical position changes.
        if (offset == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = offset;
            right = offset + thumbWidth;
        }
        thumb.setBounds(left, thumbTop, right, thumbTop + thumbHeight);
    }

    /**
     * The y position is measured from the bottom. With height 300, padding of 10 at top and
     * bottom, max 100 and a touch at y = 140: yPosition is 160, scale is 150 / 280 = 0.536, and
     * (0.536 * 100) / 10 truncates to 5, giving progress 50.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        float offset = 0.0f;
        int height = getHeight();
        int available = (height - paddingTop) - paddingBottom;
        int yPosition = height - ((int) event.getY());
        float scale;
        // A touch in the bottom or top padding clamps to 0 or 1 and skips stepOffset. With max 95,
        // the top gives 90 because of the rounding down.
        if (yPosition < paddingBottom) {
            scale = 0.0f;
        } else if (yPosition > height - paddingTop) {
            scale = 1.0f;
        } else {
            offset = stepOffset;
            scale = (float) (yPosition - paddingBottom) / available;
        }
        // Snap the progress to a multiple of 10.
        updateProgress((int) ((offset + scale * getMax()) / 10.0f) * 10, true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            int alpha;
            if (isEnabled()) {
                alpha = 255;
            } else {
                // The fraction is turned into an int by truncating, so 0.5 gives 127.
                alpha = (int) (255.0f * disabledAlpha);
            }
            progressDrawable.setAlpha(alpha);
        }
        // Lets the thumb show pressed, enabled and other states just as the view does.
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(getDrawableState());
        }
    }

    /**
     * Runs on ACTION_DOWN before the touch position is applied. It does nothing here, and
     * subclasses override it.
     */
    void onStartTracking() {
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        if (thumb != null) {
            positionThumb(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    void onStopTracking() {
        // Rounds the progress down to a multiple of 10, so 57 becomes 50, and then updates the
        // drawable state.
        setProgress((getProgress() / 10) * 10);
        refreshDrawableState();
        System.out.println(getProgress());
    }

    /**
     * Runs after each handled DPAD step. It does nothing here.
     */
    void onKeyProgressUpdate() {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumb != null) {
            canvas.save();
            // Moving up by thumbOffset puts the thumb's center, not its top edge, on the point
            // positionThumb worked out.
            canvas.translate(paddingLeft, paddingTop - thumbOffset);
            thumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Up steps by keyProgressIncrement only while progress is below max. The handled keys
        // return true, and at either end the event goes to super.
        int progress = getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (progress < getMax()) {
                    updateProgress(progress + keyProgressIncrement, true);
                    onKeyProgressUpdate();
                    return true;
                }
                break;
            // DPAD_DOWN lowers progress by keyProgressIncrement while progress is above 0.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0) {
                    updateProgress(progress - keyProgressIncrement, true);
                    onKeyProgressUpdate();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();
        Drawable thumb = this.thumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        int dw = 0;
        int dh = 0;
        if (d != null) {
            dw = Math.max(thumbWidth, 0);
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
        }
        setMeasuredDimension(View.resolveSize(dw + (paddingLeft + paddingRight), widthMeasureSpec), View.resolveSize(dh + (paddingTop + paddingBottom), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int available;
        int max;
        int gapForCenteringThumb;
        float scale;
        Drawable d = getCurrentDrawable();
        Drawable thumb = this.thumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        int trackWidth = w - paddingRight - paddingLeft;
        int bottom = h - paddingBottom - paddingTop;
        available = Math.min(maxWidth, trackWidth);
        max = getMax();
        // A max of 0 gives a scale of 0 and avoids dividing by zero.
        scale = max > 0 ? (float) getProgress() / max : 0.0f;
        // If the thumb is wider than the space, it moves left by half the excess, and the track is
        // pulled in by the same amount on each side.
        if (thumbWidth > available) {
            gapForCenteringThumb = (thumbWidth - available) / 2;
            if (thumb != null) {
                positionThumb(h, thumb, scale, gapForCenteringThumb * -1);
            }
            if (d != null) {
                d.setBounds(gapForCenteringThumb, 0, trackWidth - gapForCenteringThumb, bottom);
            }
            return;
        }
        if (d != null) {
            d.setBounds(0, 0, trackWidth, bottom);
        }
        gapForCenteringThumb = (available - thumbWidth) / 2;
        if (thumb != null) {
            positionThumb(h, thumb, scale, gapForCenteringThumb);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled()) {
            return false;
        }
        // Screen coordinates are used for the slop test, so the movement is measured against the
        // screen and not against the view.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTracking();
                updateProgressFromTouch(event);
                downX = rawX;
                downY = rawY;
                dragging = false;
                longPressPending = false;
                // Any earlier message is removed first, so only one long press is ever pending.
                longPressHandler.removeMessages(0);
                longPressHandler.sendEmptyMessageDelayed(0, LONG_PRESS_TIMEOUT);
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied before onStopTracking, so the rounding and any
                // listener see it.
                updateProgressFromTouch(event);
                onStopTracking();
                setPressed(false);
                invalidate();
                longPressPending = false;
                longPressHandler.removeMessages(0);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event);
                requestParentDisallowTouch();
                // This check runs before dragging is set below, so the move that first passes the
                // slop still leaves the long-press message queued until the next move.
                if (dragging) {
                    longPressPending = false;
                    longPressHandler.removeMessages(0);
                }
                // The slop is 8 dp. A move of at least that much on either axis from the down
                // point marks the gesture as dragging.
                float slop = DeviceUtils.dpToPx(getContext(), 8.0f);
                if (dragging || Math.abs(rawX - downX) >= slop || Math.abs(rawY - downY) >= slop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_UP, the event's position is not applied, so the progress stays at
                // its last value before tracking stops.
                onStopTracking();
                setPressed(false);
                invalidate();
                longPressPending = false;
                longPressHandler.removeMessages(0);
                break;
        }
        // While the view is enabled and touchable, every event is consumed, including actions not
        // handled above.
        return true;
    }

    public void setKeyProgressIncrement(int increment) {
        // A negative increment is stored as its absolute value, so -5 becomes 5.
        this.keyProgressIncrement = increment < 0 ? -increment : increment;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // Keeps about 20 key steps at most. Max 100 with an increment of 1 gives 100 / 1 > 20, so
        // the increment becomes round(5) = 5. An increment of 0, the field's default before the
        // constructor sets it, is also replaced.
        if (keyProgressIncrement == 0 || getMax() / keyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round(getMax() / 20.0f)));
        }
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    /**
     * Registers this view as the callback so the thumb's redraws reach it, which verifyDrawable
     * allows. A non-null thumb resets the offset to half its height, so any offset set before is
     * lost. The thumb's bounds are set only at the next size change or progress refresh.
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            thumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        this.thumb = thumb;
        invalidate();
    }

    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == thumb || super.verifyDrawable(who);
    }
}
