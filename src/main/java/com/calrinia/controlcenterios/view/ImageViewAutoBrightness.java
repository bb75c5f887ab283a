/*
 * Gives this view an off circle background at image level 0 and an orange background at any other
 * level.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrinia.controlcenterios.R;

public class ImageViewAutoBrightness extends ImageView {

    public ImageViewAutoBrightness(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // The background goes on this view itself, not on its parent, and only level 0 counts as
        // off.
        if (level == 0) {
            setBackgroundResource(R.drawable.control_item_setting_bg_off_cricle);
        } else {
            setBackgroundResource(R.drawable.control_item_setting_bg_orange);
        }
    }
}
