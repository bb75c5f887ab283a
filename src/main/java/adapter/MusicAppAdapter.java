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

import s2.AppSlot;

/* Rows of the apps with media-button receivers; the selected row is highlighted. */
public class MusicAppAdapter extends ArrayAdapter<AppSlot> {
    private final int layoutRes;
    private int selectedPosition = -1;

    public MusicAppAdapter(Context context, int layoutRes, ArrayList<AppSlot> apps) {
        super(context, layoutRes, apps);
        this.layoutRes = layoutRes;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        AppSlot app = getItem(position);
        ((ImageView) view.findViewById(R.id.item_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.item_app_label)).setText(app.getLabel());
        view.setBackgroundResource(position == selectedPosition ? R.color.setup_selected_row : android.R.color.transparent);
        return view;
    }
}
