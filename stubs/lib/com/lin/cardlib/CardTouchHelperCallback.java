// Stand-in for cardlib's CardTouchHelperCallback (library not served): swipes the top card out left or right.
package com.lin.cardlib;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    private final RecyclerView recyclerView;
    private final List<T> list;
    private final CardSetting setting;

    public CardTouchHelperCallback(RecyclerView recyclerView, List<T> list, CardSetting setting) {
        this.recyclerView = recyclerView;
        this.list = list;
        this.setting = setting;
    }

    @SuppressWarnings("unchecked")
    private OnSwipeCardListener<T> listener() {
        return (OnSwipeCardListener<T>) setting.listener;
    }

    @Override
    public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
        // Only the top card (position 0) can be swiped.
        int swipe = holder.getBindingAdapterPosition() == 0 ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(0, swipe);
    }

    @Override
    public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        int position = holder.getBindingAdapterPosition();
        if (position < 0 || position >= list.size()) {
            return;
        }
        T removed = list.remove(position);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRemoved(position);
        }
        OnSwipeCardListener<T> listener = listener();
        if (listener != null) {
            listener.onSwipedOut(holder, removed, direction);
            if (list.isEmpty()) {
                listener.onSwipedClear();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, rv, holder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            holder.itemView.setRotation(15f * dX / Math.max(1, rv.getWidth()));
            OnSwipeCardListener<T> listener = listener();
            if (listener != null) {
                listener.onSwiping(holder, dX, dY, dX > 0 ? ItemTouchHelper.RIGHT : dX < 0 ? ItemTouchHelper.LEFT : 0);
            }
        }
    }

    @Override
    public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
        super.clearView(rv, holder);
        holder.itemView.setRotation(0f);
    }
}
