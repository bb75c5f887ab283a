/*
 * Makes a check box whose button shows one of two tinted icons, swapped each time the checked
 * state changes.
 */
package com.calrinia.controlcenterios.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.calrinia.controlcenterios.R;

public class ExtendCheckBox extends CheckBox {
  /**
   * Created once in the constructor and reused on every state change.
   */
  private Drawable checkedDrawable;
  private Drawable uncheckedDrawable;

  public ExtendCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupDrawables(context);
  }

  private void setupDrawables(Context context) {
    this.checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_box_white_24dp);
    this.uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_box_outline_blank_white_24dp);
    // SRC_ATOP keeps each icon's own shape and alpha and paints it in the given color, so the two
    // icons can use different colors.
    this.checkedDrawable.setColorFilter(getResources().getColor(R.color.color_setting_label), PorterDuff.Mode.SRC_ATOP);
    this.uncheckedDrawable.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);
    setButtonDrawable(this.checkedDrawable);
    // Runs after the super constructor, so every instance starts unchecked even if its XML says it
    // is checked, and the unchecked icon is shown.
    setChecked(false);
  }

  @Override
  public void setChecked(boolean checked) {
    // The icon is swapped before the super call, so the new state never shows with the old icon.
    if (checked) {
      setButtonDrawable(this.checkedDrawable);
    } else {
      setButtonDrawable(this.uncheckedDrawable);
    }
    super.setChecked(checked);
  }
}
