/*
 * Gives the grandparent view a plain background at image level 0 and a white background at any
 * other level.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calrinia.controlcenterios.R;

public class ImageViewRote extends ImageView {
  public ImageViewRote(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setImageLevel(int level) {
    super.setImageLevel(level);
    // The background goes two levels up, so this view must sit inside a parent that is itself
    // inside a View.
    if (level == 0) {
      ((View) getParent().getParent()).setBackgroundResource(R.drawable.control_item_bg);
    } else {
      ((View) getParent().getParent()).setBackgroundResource(R.drawable.control_item_bg_white);
    }
  }
}
