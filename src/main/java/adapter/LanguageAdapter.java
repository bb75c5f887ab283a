/*
 * Holds one selected index and marks that row. setSelectedPosition stores the index and calls
 * notifyDataSetChanged, so the list redraws with the mark on the new row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrinia.controlcenterios.R;

import java.util.List;

/**
 * Language rows; only the chosen row shows its mark.
 */
public class LanguageAdapter extends ArrayAdapter<String> {
    private final int layoutRes;
    /**
     * -1, or any index outside the list, leaves every row unmarked.
     */
    private int selectedPosition;

    public LanguageAdapter(Context context, int layoutRes, List<String> names, int selectedPosition) {
        super(context, layoutRes, names);
        this.layoutRes = layoutRes;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ((TextView) view.findViewById(R.id.tv_language_name)).setText(getItem(position));
        // Visibility is set both ways on every bind because recycled views keep the previous row's
        // state; INVISIBLE keeps the mark's space, so the names stay aligned.
        view.findViewById(R.id.iv_language_selected).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
