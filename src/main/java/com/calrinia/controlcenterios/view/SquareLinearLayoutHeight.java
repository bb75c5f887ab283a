/*
 * Makes the linear layout square by setting its measured width to the height it measured.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutHeight extends LinearLayout {
    public SquareLinearLayoutHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The children were measured by the super call with the original width spec and are not
        // measured again at the new width.
        setMeasuredDimension(height, height);
    }
}
