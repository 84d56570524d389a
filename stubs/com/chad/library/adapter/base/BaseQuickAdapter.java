// Stand-in for BaseQuickAdapter of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves.
// Written from the app's adapters: one item layout, a data list kept by reference, rows bound through convert/i.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** The rows' data; the list given is kept, not copied, so changes to it show after a notify. */
    protected List<T> mData;
    private final int layoutResId;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    /** Replaces the data (kept by reference) and redraws every row. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** The rows' data list itself (not a copy). */
    public List<T> getData() {
        return mData;
    }

    /** Same as setNewData. */
    public void J(List<T> data) {
        setNewData(data);
    }

    /** Redraws every row from the current data. */
    public void D() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }

    /** Binds one row; adapters override this or i. */
    protected void convert(K helper, T item) {
        i(helper, item);
    }

    /** Binds one row when convert is not overridden. */
    protected void i(K helper, T item) {
    }
}
