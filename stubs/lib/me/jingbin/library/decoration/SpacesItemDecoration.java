// Stand-in for the ByRecyclerView library (not served): a coloured divider after each item of a list.
package me.jingbin.library.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    /** Items stacked vertically: the divider is below each item. */
    public static final int VERTICAL = 1;

    private final Context context;
    private final int orientation;
    private final Paint paint = new Paint();
    private int size;
    private int leftInset;
    private int rightInset;
    private int noShowStart;
    private int noShowEnd;

    public SpacesItemDecoration(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        paint.setColor(0);
    }

    /** No divider after the first start and the last end positions. */
    public SpacesItemDecoration setNoShowDivider(int start, int end) {
        noShowStart = start;
        noShowEnd = end;
        return this;
    }

    /** Divider colour, thickness in dp, and its insets from the left and right in dp. */
    public SpacesItemDecoration setParam(int colorRes, int heightDp, float leftDp, float rightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, colorRes));
        size = Math.round(heightDp * density);
        leftInset = Math.round(leftDp * density);
        rightInset = Math.round(rightDp * density);
        return this;
    }

    private boolean skipped(int position, RecyclerView.State state) {
        return position == RecyclerView.NO_POSITION || position < noShowStart
                || position >= state.getItemCount() - noShowEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (skipped(parent.getChildAdapterPosition(view), state)) return;
        if (orientation == VERTICAL) outRect.bottom = size;
        else outRect.right = size;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (skipped(parent.getChildAdapterPosition(child), state)) continue;
            if (orientation == VERTICAL) {
                float top = child.getBottom() + child.getTranslationY();
                canvas.drawRect(parent.getPaddingLeft() + leftInset, top,
                        parent.getWidth() - parent.getPaddingRight() - rightInset, top + size, paint);
            } else {
                float left = child.getRight() + child.getTranslationX();
                canvas.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
            }
        }
    }
}
