// Stand-in for cardlib's CardLayoutManager (library not served): lays the first items out as a stack, first on top.
package com.lin.cardlib;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lin.cardlib.utils.ReItemTouchHelper;

public class CardLayoutManager extends RecyclerView.LayoutManager {

    private static final int SHOWN = 3;

    private final ReItemTouchHelper helper;

    /**
     * The setting is ignored. Three cards, 5% scale steps and 12dp offsets are fixed here, where
     * the library takes such values from CardSetting.
     */
    public CardLayoutManager(ReItemTouchHelper helper, CardSetting setting) {
        this.helper = helper;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        helper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(SHOWN, getItemCount());
        for (int i = count - 1; i >= 0; i--) { // the last added view is drawn on top
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            float scale = 1f - 0.05f * i;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationY(12 * view.getResources().getDisplayMetrics().density * i);
            view.setRotation(0f);
        }
    }
}
