/*
 * Adapts RecyclerView drag and swipe gestures to a SwipeMoveListener, passing moves and swipes on
 * as adapter positions. Grid layouts allow dragging in four directions, while other layouts allow
 * vertical dragging plus start and end swipe directions. During a swipe the item fades as it moves
 * away. View holders that implement ItemStateListener are told when a gesture selects them and
 * again when the view is cleared, at which point full opacity is restored.
 */
package com.renrolin;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class TouchCallback extends ItemTouchHelper.Callback {

    private final SwipeMoveListener listener;
    /**
     * Starts false, so long-press dragging stays off until setDragEnabled(true) is called.
     */
    private boolean dragEnabled = false;

    public TouchCallback(SwipeMoveListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // The swipe flags from getMovementFlags are still returned, but with this false a swipe is
        // never started by touching the item view itself.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag;
        int swipeFlag = 0;

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlag = ItemTouchHelper.START | ItemTouchHelper.END;
        }

        return makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceViewHolder,
                     RecyclerView.ViewHolder targetViewHolder) {
        // A move across view types is refused, so items only trade places with items of the same
        // type. The listener's boolean result is not consulted, and any same-type move reports
        // true.
        if (sourceViewHolder.getItemViewType() != targetViewHolder.getItemViewType()) {
            return false;
        }
        listener.onMove(sourceViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // A swipe fades the item out while it moves sideways
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with the horizontal offset. On an item 400 pixels wide, a dX of
            // -100 gives 1 - 100/400 = 0.75, and a full-width offset gives 0.
            float alpha = 1 - (Math.abs(dX) / viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);

            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemStateListener) {
                ((ItemStateListener) viewHolder).onSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores full opacity, since the swipe drawing may have left the view faded at any alpha
        // between 1 and 0.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onCleared();
        }
    }

}
