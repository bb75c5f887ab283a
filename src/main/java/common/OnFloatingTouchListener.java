package common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports the start of every touch on the handle. It never consumes the event, so the handle's own
 * gesture detection still runs.
 */
public class OnFloatingTouchListener implements View.OnTouchListener {

    public OnFloatingTouchListener(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchDown();
        }
        return false;
    }

    public void onTouchDown() {
    }
}
