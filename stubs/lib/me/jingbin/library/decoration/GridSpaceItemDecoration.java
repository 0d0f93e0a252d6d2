// Stand-in for the ByRecyclerView library (not served): equal spaces between the cells of a grid or staggered grid.
package me.jingbin.library.decoration;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import me.jingbin.library.ByRecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;
    private int noShowStart;
    private int noShowEnd;

    /** spacing in px; includeEdge also spaces the outer edges. */
    public GridSpaceItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /** The first start and the last end rows (e.g. a header) get no space; a ByRecyclerView's pull-to-refresh row is not counted. */
    public GridSpaceItemDecoration setNoShowSpace(int start, int end) {
        noShowStart = start;
        noShowEnd = end;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int refreshRows = parent instanceof ByRecyclerView ? ((ByRecyclerView) parent).getRefreshRowCount() : 0;
        int position = parent.getChildAdapterPosition(view) - refreshRows;
        if (position < noShowStart || position >= state.getItemCount() - refreshRows - noShowEnd) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        RecyclerView.LayoutManager layout = parent.getLayoutManager();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (layout instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layout).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) params).getSpanIndex();
        } else if (layout instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layout).getSpanCount();
            column = ((GridLayoutManager.LayoutParams) params).getSpanIndex();
        }
        column = Math.max(column, 0);
        int index = position - noShowStart;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (index < spanCount) outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (index >= spanCount) outRect.top = spacing;
        }
    }
}
