/*
 * Callback pair for a FloatingView that tells a single tap apart from a double tap.
 */
package common;

import com.calrinia.controlcenterios.floatingview.FloatingView;

public interface OnFloatingClickListener {
    void onSingleClick(FloatingView view);

    void onDoubleClick(FloatingView view);
}
