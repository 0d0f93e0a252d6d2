// Stand-in for the ByRecyclerView library (not served): an adapter over a list that holders bind item by item; its
// own data methods add the list's rows above the items (pull-to-refresh row, headers) to the positions they notify.
package me.jingbin.library.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

public abstract class BaseByRecyclerViewAdapter<T, K extends BaseByViewHolder> extends RecyclerView.Adapter<K> {
    private List<T> data;
    private ByRecyclerView recyclerView;

    public BaseByRecyclerViewAdapter() {
        this(null);
    }

    /** The list is kept, not copied. */
    public BaseByRecyclerViewAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.onBaseBindView(holder, getItemData(position), position);
    }

    @Override
    public void onBindViewHolder(K holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Shows this list (kept, not copied) and ends a running refresh of the list that shows it. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
        if (recyclerView != null && recyclerView.isRefreshing()) recyclerView.setRefreshing(false);
    }

    /** Set by the ByRecyclerView that shows this adapter. */
    public void setRecyclerView(ByRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1 + (recyclerView == null ? 0 : recyclerView.getRowsAboveItems()));
    }

    public T getItemData(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }
}
