// Stand-in for cardlib's OnSwipeCardListener (library not served): events of the swiped card stack.
package com.lin.cardlib;

import androidx.recyclerview.widget.RecyclerView;

public interface OnSwipeCardListener<T> {

    void onSwiping(RecyclerView.ViewHolder viewHolder, float dx, float dy, int direction);

    /** direction is ItemTouchHelper.LEFT (4) or ItemTouchHelper.RIGHT (8). */
    void onSwipedOut(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onSwipedClear();
}
