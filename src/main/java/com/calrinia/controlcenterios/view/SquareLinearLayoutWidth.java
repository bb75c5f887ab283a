/*
 * Makes the linear layout square by setting its measured height to the width it measured.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutWidth extends LinearLayout {
    public SquareLinearLayoutWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The children keep the measurements they got from the original height spec and are not
        // measured again.
        setMeasuredDimension(width, width);
    }

}
