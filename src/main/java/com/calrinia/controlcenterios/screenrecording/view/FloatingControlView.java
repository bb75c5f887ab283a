package com.calrinia.controlcenterios.screenrecording.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calrinia.controlcenterios.R;

import state.RecordingState;

/**
 * The floating record/stop control. It takes every touch of its children: a tap on the visible
 * close area (iv_close_container) is a quit, any other tap a record tap. It only reports taps;
 * the state it shows is set from outside.
 */
public class FloatingControlView extends FrameLayout {

    public interface ItemClickListener {
        void onQuitClicked(FloatingControlView view);

        void onRecordClicked(FloatingControlView view);
    }

    private ItemClickListener itemClickListener;
    private RecordingState recordingState = RecordingState.STOPPED;

    public FloatingControlView(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setRecordingState(RecordingState state) {
        recordingState = state;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && itemClickListener != null) {
            if (isOnCloseArea(event)) {
                itemClickListener.onQuitClicked(this);
            } else {
                itemClickListener.onRecordClicked(this);
            }
        }
        return true;
    }

    private boolean isOnCloseArea(MotionEvent event) {
        View close = findViewById(R.id.iv_close_container);
        if (close == null || !close.isShown()) {
            return false;
        }
        Rect area = new Rect();
        close.getDrawingRect(area);
        offsetDescendantRectToMyCoords(close, area);
        return area.contains((int) event.getX(), (int) event.getY());
    }
}
