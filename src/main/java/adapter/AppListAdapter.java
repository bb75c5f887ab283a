/*
 * Binds each AppSlot to a grid cell by reusing the recycled view or inflating the layout given to
 * the constructor, then setting its icon and label. The caller's ArrayList is handed to
 * ArrayAdapter as its backing list, so new entries appear once the adapter is notified.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.controlcenterios.R;

import java.util.ArrayList;

import model.AppSlot;

/* Grid cells (icon over label) for the launcher apps; shows the caller's list as it grows. */
public class AppListAdapter extends ArrayAdapter<AppSlot> {
    private final int layoutRes;

    public AppListAdapter(Context context, int layoutRes, ArrayList<AppSlot> apps) {
        super(context, layoutRes, apps);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; both child views are rewritten below, so no stale
        // icon or label stays.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        AppSlot app = getItem(position);
        ((ImageView) view.findViewById(R.id.item_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.item_app_label)).setText(app.getLabel());
        return view;
    }
}
