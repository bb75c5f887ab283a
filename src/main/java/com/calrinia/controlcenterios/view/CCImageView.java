/*
 * Makes the image view's measured height follow its measured width at a fixed 600:1050 ratio,
 * whatever height the layout asked for.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CCImageView extends ImageView {


    public CCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer math truncates, so a width of 700 gives a height of 420000 / 1050 = 400, and a
        // width of 1000 gives 571.
        setMeasuredDimension(width, width * 600 / 1050);
    }
}
