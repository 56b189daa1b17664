/*
 * A small stand-in for BaseRecyclerViewAdapterHelper 2.x's LoadMoreView, written for this app
 * (the library is served by no registry here). Only the members the app and its
 * CustomLoadMoreView use: a footer layout with a loading, a failed and an end view, and the
 * state that BaseQuickAdapter switches between them.
 */
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /**
     * Shows the view of the current state and hides the other two. The default state shows the
     * loading view, because binding the footer in that state starts the next load.
     */
    public void convert(BaseViewHolder holder) {
        boolean fail = mLoadMoreStatus == STATUS_FAIL;
        boolean end = mLoadMoreStatus == STATUS_END;
        holder.setGone(getLoadingViewId(), !fail && !end);
        holder.setGone(getLoadFailViewId(), fail);
        holder.setGone(getLoadEndViewId(), end);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
