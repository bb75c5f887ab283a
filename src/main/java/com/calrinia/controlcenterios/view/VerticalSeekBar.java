/*
 * Extends the thumb seek bar by passing its progress, start and stop hooks to one listener. With
 * no listener set, the hooks do nothing beyond moving the thumb.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends ThumbSeekBar {
    private OnSeekBarChangeListener seekListener;

    public interface OnSeekBarChangeListener {
        
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        // Goes through the three-argument constructor, which reads the thumb and disabled-alpha
        // attributes using the platform's seekBarStyle.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        // The super call moves the thumb first, so the listener sees the thumb already in place.
        super.onProgressRefresh(scale, fromUser);
        if (this.seekListener != null) {
            this.seekListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    void onStartTracking() {
        if (this.seekListener != null) {
            this.seekListener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onStopTracking() {
        if (this.seekListener != null) {
            this.seekListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old, and null turns off the
     * callbacks.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.seekListener = l;
    }
}
