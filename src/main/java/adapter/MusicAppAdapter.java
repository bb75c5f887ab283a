/*
 * Adds one highlighted row to AppListAdapter's cells by setting a background after the parent has
 * bound the icon and label.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calrinia.controlcenterios.R;

import java.util.ArrayList;

import model.AppSlot;

/* Rows of the apps with media-button receivers; the selected row is highlighted. */
public class MusicAppAdapter extends AppListAdapter {
    /**
     * -1 selects no row. setSelectedPosition does not notify, so the caller refreshes the list to
     * show the change.
     */
    private int selectedPosition = -1;

    public MusicAppAdapter(Context context, int layoutRes, ArrayList<AppSlot> apps) {
        super(context, layoutRes, apps);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(position == selectedPosition ? R.color.setup_selected_row : android.R.color.transparent);
        return view;
    }
}
