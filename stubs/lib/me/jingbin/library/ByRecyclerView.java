// Stand-in for the ByRecyclerView library (not served): a RecyclerView with pull-to-refresh, load-more at the end, header views, a state view for an empty list and item clicks.
package me.jingbin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter;

/**
 * The adapter given to setAdapter is wrapped. Its rows: a pull-to-refresh row (no height) while a
 * refresh listener is set, the header views, the adapter's items, the state view while it is enabled
 * and the adapter has no items, then a load-more row while a load-more listener is set. The
 * adapter's own notifications reach the list at the positions it gives, not shifted (its callers
 * add the rows above its items); positions passed to the item-click listener are item indexes, the
 * row less the rows above. Refresh fires when the list, already at its top, is pulled down;
 * load-more fires when scrolling stops (a drag ends) with the last row fully shown, also when the
 * rows do not fill the list, until loadMoreEnd(), and not while a refresh runs.
 */
public class ByRecyclerView extends RecyclerView {
    private static final int TYPE_STATE = -100000;
    private static final int TYPE_REFRESH = -99999;
    private static final int TYPE_LOAD_MORE = -99998;
    /** Header i has view type TYPE_HEADER - i. */
    private static final int TYPE_HEADER = -100001;

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final List<View> headers = new ArrayList<>();
    private View stateView;
    private View refreshView;
    private View loadMoreView;
    private int stateLayoutId;
    private boolean stateViewEnabled;
    private OnItemClickListener itemClickListener;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadMoreEnded;
    private float pullStartY = -1;
    private WrapAdapter wrap;

    private final View.OnClickListener itemClick = v -> {
        ViewHolder holder = findContainingViewHolder(v);
        if (holder == null || itemClickListener == null || wrap == null) return;
        int position = holder.getAbsoluteAdapterPosition() - getRowsAboveItems();
        if (position >= 0 && position < wrap.inner.getItemCount()) itemClickListener.onClick(v, position);
    };

    public ByRecyclerView(Context context) {
        super(context);
        init();
    }

    public ByRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ByRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        refreshView = new View(getContext());
        refreshView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        loadMoreView = new View(getContext());
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(40 * getResources().getDisplayMetrics().density)));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) checkLoadMore();
            }
        });
    }

    /** The pull-to-refresh row: one while a refresh listener is set. */
    public int getRefreshRowCount() {
        return refreshListener == null ? 0 : 1;
    }

    /** The rows ahead of the adapter's first item: the pull-to-refresh row and the headers. */
    public int getRowsAboveItems() {
        return getRefreshRowCount() + headers.size();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrap != null) wrap.inner.unregisterAdapterDataObserver(wrap.observer);
        if (adapter instanceof BaseByRecyclerViewAdapter) ((BaseByRecyclerViewAdapter<?, ?>) adapter).setRecyclerView(this);
        wrap = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrap);
        fitGridSpans();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        fitGridSpans();
    }

    /** Headers and the state view take a whole row of a grid. */
    private void fitGridSpans() {
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrap != null && !wrap.isItem(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        if (wrap != null) wrap.notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (wrap != null) wrap.notifyDataSetChanged();
    }

    /** Ending a refresh also lets load-more fire again. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            loadingMore = false;
            loadMoreEnded = false;
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** No more pages: load-more stays off until the next refresh. */
    public void loadMoreEnd() {
        loadMoreEnded = true;
        loadingMore = false;
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headers.add(view);
        if (wrap != null) wrap.notifyDataSetChanged();
    }

    /** The layout shown, while enabled, when the adapter has no items. */
    public void setStateView(int layoutResId) {
        if (stateView != null && layoutResId == stateLayoutId) return;
        stateLayoutId = layoutResId;
        stateView = LayoutInflater.from(getContext()).inflate(layoutResId, new FrameLayout(getContext()), false);
        if (wrap != null) wrap.refit(true);
    }

    public void setStateViewEnabled(boolean enabled) {
        stateViewEnabled = enabled;
        if (wrap != null) wrap.refit(false);
    }

    public boolean isStateViewEnabled() {
        return stateViewEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        LayoutManager layout = getLayoutManager();
        if (refreshListener != null && layout != null && layout.canScrollVertically()) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The zero-height refresh row counts as scrolled past: the top is where the row after it starts.
                    ViewHolder first = findViewHolderForAdapterPosition(1);
                    if (canScrollVertically(-1) && (first == null || layout.getDecoratedTop(first.itemView) < getPaddingTop())) {
                        // Not at the top yet: the pull counts from where the top is reached.
                        if (pullStartY >= 0) pullStartY = e.getY();
                    } else if (pullStartY >= 0 && !refreshing
                            && e.getY() - pullStartY > 80 * getResources().getDisplayMetrics().density) {
                        pullStartY = -1;
                        refreshing = true;
                        loadingMore = false;
                        loadMoreEnded = false;
                        refreshListener.onRefresh();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pullStartY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    private void checkLoadMore() {
        LayoutManager layout = getLayoutManager();
        if (loadMoreListener == null || refreshing || loadingMore || loadMoreEnded || wrap == null || layout == null
                || wrap.inner.getItemCount() == 0) {
            return;
        }
        ViewHolder last = findViewHolderForAdapterPosition(wrap.getItemCount() - 1);
        if (last != null && layout.isViewPartiallyVisible(last.itemView, true, true)) {
            loadingMore = true;
            post(() -> {
                if (loadMoreListener != null) loadMoreListener.onLoadMore();
            });
        }
    }

    /** The pull-to-refresh row, headers, the given adapter's items, the state view when shown, the load-more row. */
    private final class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter<ViewHolder> inner;
        boolean stateShown;
        final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadingMore = false;
                stateShown = showsState();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (!refit(false)) notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                loadingMore = false;
                if (!refit(false)) notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                loadingMore = false;
                if (!refit(false)) notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (!refit(false)) notifyItemMoved(fromPosition, toPosition);
            }
        };

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter<?> inner) {
            this.inner = (Adapter<ViewHolder>) inner;
            inner.registerAdapterDataObserver(observer);
            stateShown = showsState();
        }

        boolean showsState() {
            return stateViewEnabled && stateView != null && inner.getItemCount() == 0;
        }

        /** Shows or hides the state view; true when that redrew the whole list. */
        boolean refit(boolean stateViewChanged) {
            boolean shows = showsState();
            if (shows == stateShown && !(stateViewChanged && shows)) return false;
            stateShown = shows;
            notifyDataSetChanged();
            return true;
        }

        boolean isItem(int position) {
            int item = position - getRowsAboveItems();
            return item >= 0 && item < inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return getRowsAboveItems() + inner.getItemCount() + (stateShown ? 1 : 0) + (loadMoreListener == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            int header = position - getRefreshRowCount();
            if (header < 0) return TYPE_REFRESH;
            if (header < headers.size()) return TYPE_HEADER - header;
            if (isItem(position)) return inner.getItemViewType(position - getRowsAboveItems());
            return stateShown && position == getRowsAboveItems() + inner.getItemCount() ? TYPE_STATE : TYPE_LOAD_MORE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH) return extraHolder(refreshView);
            if (viewType == TYPE_LOAD_MORE) return extraHolder(loadMoreView);
            if (viewType == TYPE_STATE) return extraHolder(stateView);
            if (viewType <= TYPE_HEADER) return extraHolder(headers.get(TYPE_HEADER - viewType));
            return inner.onCreateViewHolder(parent, viewType);
        }

        private ViewHolder extraHolder(View view) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams old = view.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams params = old == null
                        ? new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                        : new StaggeredGridLayoutManager.LayoutParams(old);
                params.setFullSpan(true);
                view.setLayoutParams(params);
            }
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isItem(position)) return;
            // Set before the adapter binds, so a click listener the adapter sets itself wins.
            if (itemClickListener != null) holder.itemView.setOnClickListener(itemClick);
            inner.onBindViewHolder(holder, position - getRowsAboveItems(), payloads);
        }
    }
}
