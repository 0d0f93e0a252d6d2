// Stand-in for the ByRecyclerView library (not served): an adapter over a list that holders bind item by item.
package me.jingbin.library.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseByRecyclerViewAdapter<T, K extends BaseByViewHolder> extends RecyclerView.Adapter<K> {
    private List<T> data;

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

    /** Shows this list (kept, not copied). */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public T getItemData(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }
}
