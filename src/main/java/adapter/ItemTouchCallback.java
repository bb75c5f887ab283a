/*
 * Connects ItemTouchHelper to ItemAdapter. Drags start only from the handle, because long-press
 * dragging is off, and both the dragged row and its target must lie before the separator. Swiping
 * is never allowed.
 */
package adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/* Drags rows only among the enabled items; a drop saves the new order. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemAdapter adapter;

    public ItemTouchCallback(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!adapter.isEnabledRow(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing targets at or past the separator keeps the null element in place, so it still
        // splits the list.
        if (!adapter.isEnabledRow(target.getAdapterPosition())) {
            return false;
        }
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default cleanup runs first, then the adapter reports the finished order to the
        // activity.
        super.clearView(recyclerView, viewHolder);
        adapter.onItemDropped();
    }
}
