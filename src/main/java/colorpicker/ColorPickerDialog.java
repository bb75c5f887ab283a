/*
 * Shows a dialog holding a four-column GridView whose adapter builds one square TextView for each
 * entry of COLORS. Each swatch picks black or white text from the brightness of its own colour, so
 * the tick over the initial colour stays readable. A tap hands the chosen colour to the listener
 * and then dismisses the dialog.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calrinia.controlcenterios.R;

/**
 * A grid of colour swatches; the initial colour is ticked. A tap reports the colour and closes.
 */
public class ColorPickerDialog extends AlertDialog {
    static final int[] COLORS = {
            0xFFFFFFFF, 0xFF9E9E9E, 0xFF000000, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFFFF5722, 0xFF795548};

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(final Context context, final int initialColor, final OnColorSelectedListener listener) {
        super(context);
        setTitle(R.string.str_pick_color);
        // 48dp in pixels. At density 2.0 a swatch is 96px square, and the gap below is 96 / 8 =
        // 12px.
        final int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        // A light grey behind the grid shows between the swatches, so the white one stands out.
        final int gap = size / 8;
        grid.setBackgroundColor(0xFFE0E0E0);
        grid.setPadding(gap, gap, gap, gap);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                return COLORS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so each call builds a new swatch view.
                TextView swatch = new TextView(context);
                swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
                swatch.setGravity(Gravity.CENTER);
                swatch.setBackgroundColor(COLORS[position]);
                int c = COLORS[position];
                // Weighted sum of the three channels, at most 255 * 1000 = 255000. A grey with
                // every channel at 128 gives 128 * 1000 = 128000, which is below 150000, so its
                // tick is white. Colours above the threshold get a black tick.
                boolean light = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 > 150000;
                swatch.setTextColor(light ? Color.BLACK : Color.WHITE);
                // The tick needs an exact ARGB match, so an initial colour that is not in COLORS
                // leaves every swatch blank.
                swatch.setText(COLORS[position] == initialColor ? "\u2713" : "");
                return swatch;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so it must be non-null.
                listener.onColorSelected(COLORS[position]);
                dismiss();
            }
        });
        setView(grid);
    }
}
