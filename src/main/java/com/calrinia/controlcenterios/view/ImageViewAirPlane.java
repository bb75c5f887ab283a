/*
 * Gives the parent view an off background at image level 0 and an orange background at any other
 * level.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calrinia.controlcenterios.R;

public class ImageViewAirPlane extends ImageView {
  public ImageViewAirPlane(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setImageLevel(int level) {
    super.setImageLevel(level);
    // Only 0 counts as off, so any other level, negative ones too, gives orange. The parent must
    // be a View for this cast to work.
    if (level == 0) {
      ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_off);
    } else {
      ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_orange);
    }
  }
}
