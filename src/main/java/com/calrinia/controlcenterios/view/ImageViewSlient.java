/*
 * Gives the parent view a plain background at image level 0 and a white background at any other
 * level.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calrinia.controlcenterios.R;

public class ImageViewSlient extends ImageView {


    public ImageViewSlient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Only level 0 counts as off, and the parent must be a View for this cast to work.
        if (level == 0) {
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_bg);
        } else {
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_bg_white);
        }
    }
}
