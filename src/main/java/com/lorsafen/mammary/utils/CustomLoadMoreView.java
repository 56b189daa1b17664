package com.lorsafen.mammary.utils;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lorsafen.mammary.R;

/**
 * The load-more footer of the paged lists: "loading", "failed, tap to retry" and "no more" rows
 * from view_load_more.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ll_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_load_more_end;
    }
}
