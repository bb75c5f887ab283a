/*
 * Base view for the seek bars that keeps a progress value within 0..max, turns it into the level
 * of a progress drawable, and draws that drawable inside the padding. Subclasses move progress
 * through updateProgress and hear of each real change through onProgressRefresh, as a 0..1
 * fraction plus whether the user caused it. Padding is cached in fields and refreshed whenever it
 * is set and on attach, so drawing code reads the fields. The three-argument constructor also
 * reads the size limits, drawable, max and progress from the style attributes.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import app.attrs.AttributeIndexTable;

/**
 * Progress, max and the progress drawable of the vertical seek bars. The drawable's level follows
 * the progress (the layer with id android.R.id.progress when it is a layer list).
 */
public abstract class AbstractSeekBar extends View {
    /**
     * Cached copies of the view padding, read by onDraw and subclasses and kept in step by
     * updatePaddingFields.
     */
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * The maxima default to Integer.MAX_VALUE, meaning no limit, when the style gives none.
     */
    int minWidth, maxWidth = Integer.MAX_VALUE, minHeight, maxHeight = Integer.MAX_VALUE;
    /**
     * The parent is captured on attach and cleared on detach, so it is null whenever the view is
     * not in a window.
     */
    ViewParent viewParent;
    private int progress;
    private int max = 100;
    private Drawable progressDrawable;

    public AbstractSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        updatePaddingFields();
    }

    public AbstractSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updatePaddingFields();
        // The styled-array indices follow the order of AttributeIndexTable.progressAttrs: 0 max
        // width, 1 max height, 2 max, 3 progress, 4 drawable, 5 min width, 6 min height.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIndexTable.progressAttrs, defStyle, 0);
        maxWidth = a.getDimensionPixelSize(0, maxWidth);
        maxHeight = a.getDimensionPixelSize(1, maxHeight);
        minWidth = a.getDimensionPixelSize(5, 0);
        minHeight = a.getDimensionPixelSize(6, 0);
        setProgressDrawable(a.getDrawable(4));
        // Max is set before progress, so setProgress clamps against the styled max rather than the
        // default 100.
        setMax(a.getInt(2, 100));
        setProgress(a.getInt(3, 0));
        a.recycle();
    }

    abstract void onProgressRefresh(float scale, boolean fromUser);

    private void updatePaddingFields() {
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updatePaddingFields();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updatePaddingFields();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewParent = getParent();
        updatePaddingFields();
    }

    @Override
    protected void onDetachedFromWindow() {
        viewParent = null;
        super.onDetachedFromWindow();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    /**
     * A negative max becomes 0, and any progress above the new max is cut down to it. For example,
     * progress 80 followed by setMax(50) leaves progress at 50. The refresh runs even when nothing
     * changed.
     */
    public synchronized void setMax(int max) {
        this.max = Math.max(0, max);
        progress = Math.min(progress, this.max);
        refreshProgress(false);
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Clamps to 0..max and refreshes only on a real change, so repeating the same value calls
     * onProgressRefresh once. For example, with max 100, a value of 150 stores 100.
     */
    void updateProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(max, progress));
        if (progress != this.progress) {
            this.progress = progress;
            refreshProgress(fromUser);
        }
    }

    private void refreshProgress(boolean fromUser) {
        // The fraction is 0 when max is 0, which avoids dividing by zero. Progress 25 of 100 gives
        // 0.25 and a drawable level of 2500 out of the 10000 range.
        float scale = max > 0 ? progress / (float) max : 0f;
        Drawable d = progressDrawable;
        // In a layer list only the progress layer gets the level, so the other layers keep theirs;
        // any other drawable takes the level as a whole.
        if (d instanceof LayerDrawable && ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress) != null) {
            d = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
        }
        if (d != null) {
            d.setLevel((int) (scale * 10000));
        }
        onProgressRefresh(scale, fromUser);
        invalidate();
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public Drawable getCurrentDrawable() {
        return progressDrawable;
    }

    /**
     * Unhooks the old drawable's callback and hooks the new one; together with verifyDrawable,
     * this lets the new drawable's own invalidations redraw this view.
     */
    public void setProgressDrawable(Drawable d) {
        if (progressDrawable != null) {
            progressDrawable.setCallback(null);
        }
        progressDrawable = d;
        if (d != null) {
            d.setCallback(this);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) {
            canvas.save();
            // Moves the origin to the top-left of the content area, so the drawable draws inside
            // the padding.
            canvas.translate(paddingLeft, paddingTop);
            progressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes states such as pressed or focused on to the drawable, so a state-list drawable
        // can switch images.
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }
}
