/*
 * A small stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter, written for this app
 * (the library is served by no registry here). Only the members the app calls: each item is
 * inflated from layoutResId and bound through convert(); item, child and long clicks go to their
 * listeners; setOnLoadMoreListener adds a footer made from the LoadMoreView's layout that asks for
 * the next page when it is bound, and loadMoreComplete/Fail/End switch the footer's state.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int LOADING_VIEW = 0x00000222;

    private final int mLayoutResId;
    private List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mRecyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreView != null) {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        int oldCount = getItemCount();
        mData.addAll(newData);
        // The items go in before the footer; when the list was empty the footer appears too.
        notifyItemRangeInserted(start, getItemCount() - oldCount);
    }

    /**
     * The item at position, or null when position is outside the data (e.g. the footer).
     */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.mOnItemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadingView) {
        this.mLoadMoreView = loadingView;
    }

    /**
     * Enables load more: while there is data, a footer follows the last item. Binding the footer
     * in its default state switches it to loading and calls the listener once, posted to the
     * RecyclerView so the listener may change the data right away.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.mRequestLoadMoreListener = listener;
        this.mRecyclerView = recyclerView;
    }

    /** The page arrived: the footer goes back to its default state and may ask again. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
    }

    /** The page failed: the footer shows its fail view; a click on it tries again. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
    }

    /** No more pages: the footer shows its end view and asks no more until setNewData. */
    public void loadMoreEnd() {
        setLoadMoreStatus(LoadMoreView.STATUS_END);
    }

    private void setLoadMoreStatus(int status) {
        if (mLoadMoreView == null) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(status);
        if (getLoadMoreViewCount() > 0) {
            notifyItemChanged(mData.size());
        }
    }

    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || mLoadMoreView == null || mData.isEmpty()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            return LOADING_VIEW;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING_VIEW) {
            final K holder = (K) new BaseViewHolder(inflater.inflate(mLoadMoreView.getLayoutId(), parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                    }
                }
            });
            return holder;
        }
        final K holder = (K) new BaseViewHolder(inflater.inflate(mLayoutResId, parent, false));
        holder.setAdapter(this);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    return mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) {
                mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRequestLoadMoreListener.onLoadMoreRequested();
                    }
                });
            }
            mLoadMoreView.convert(holder);
            return;
        }
        convert(holder, mData.get(position));
    }

    void dispatchItemChildClick(View view, int position) {
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
