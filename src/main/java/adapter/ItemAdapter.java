/*
 * Feeds the settings RecyclerView from one list in which the first null element splits the enabled
 * items before it from the rest, so each row's role is derived from indexOf(null). A press on a
 * row's handle asks OnStartDragListener to start a drag, moves reorder the list in place, and both
 * a toggle tap and the end of a drag are passed back to the activity.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.ControlCenterSettingActivity;

import java.util.ArrayList;

import model.AppItem;

/* Rows of the settings list: enabled items, a separator row for the null element, then the others. */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final ControlCenterSettingActivity activity;
    private final OnStartDragListener dragListener;
    /**
     * Stored as given, so moveItem reorders the caller's own list.
     */
    private final ArrayList<AppItem> items;

    public ItemAdapter(ControlCenterSettingActivity activity, OnStartDragListener dragListener, ArrayList<AppItem> items) {
        this.activity = activity;
        this.dragListener = dragListener;
        this.items = items;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView toggle;
        final View dragHandle;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            label = view.findViewById(R.id.item_label);
            toggle = view.findViewById(R.id.item_toggle);
            dragHandle = view.findViewById(R.id.item_drag_handle);
        }
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    public boolean isEnabledRow(int position) {
        // Enabled rows are those before the first null. Example: for [A, B, null, C], indexOf
        // returns 2, so positions 0 and 1 are enabled. With no null, indexOf gives -1 and no row
        // counts as enabled; NO_POSITION (-1) fails the first test.
        return position >= 0 && position < items.indexOf(null);
    }

    public void moveItem(int from, int to) {
        // Remove then insert shifts the rows in between by one: for [A, B, C], moving 0 to 2 gives
        // [B, C, A], which is what notifyItemMoved animates.
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    public void onItemDropped() {
        // ItemTouchCallback calls this from clearView, when the drag interaction on a row ends, so
        // the activity can react to the finished order.
        activity.refreshEnabledItems();
    }

    @Override
    public int getItemViewType(int position) {
        // The null element gets its own view type, so onCreateViewHolder inflates the separator
        // for it and onBindViewHolder never casts it to ItemHolder.
        return items.get(position) == null ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SEPARATOR) {
            // The separator needs no bindings, so an anonymous holder around the inflated view is
            // enough; ViewHolder is abstract, hence the empty body.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_cc_separator, parent, false)) {
            };
        }
        final ItemHolder holder = new ItemHolder(inflater.inflate(R.layout.item_cc_setting, parent, false));
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind, because drags
                // move holders; NO_POSITION means the row is being removed or rebound.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    activity.toggleItem(holder.getAdapterPosition());
                }
            }
        });
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN on an enabled row starts a drag, matching ItemTouchCallback,
                // which gives other rows no movement flags. Returning false leaves the event to
                // the view's normal handling.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabledRow(holder.getAdapterPosition())) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppItem item = items.get(position);
        // The separator row has nothing to bind.
        if (item == null) {
            return;
        }
        ItemHolder holder = (ItemHolder) viewHolder;
        boolean enabled = isEnabledRow(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.label.setText(item.getLabel());
        // Enabled rows offer removal and show the handle; the others offer adding and keep the
        // handle INVISIBLE rather than GONE, so the row keeps its layout.
        holder.toggle.setText(enabled ? R.string.str_item_remove : R.string.str_item_add);
        holder.toggle.setBackgroundResource(enabled ? R.color.setup_remove : R.color.setup_add);
        holder.dragHandle.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
