/*
 * Gives the parent view an off background at image level 0 and a blue background at any other
 * level.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calrinia.controlcenterios.R;

public class ImageViewWifi extends ImageView {


    public ImageViewWifi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Only 0 counts as off, so any other level gives blue. The parent must be a View for this
        // cast to work.
        if (level == 0) {
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_off);
        } else {
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_blue);
        }
    }
}
