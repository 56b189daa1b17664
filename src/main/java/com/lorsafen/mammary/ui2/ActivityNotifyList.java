/*
 * Shows the user's notification messages as a paged list with pull-to-refresh. onAfterViews sets
 * up the toolbar and calls initView, which builds the adapter, routes item-child clicks to
 * readNotify and load-more to getData(false), then loads the first page. getData requests pages of
 * 10, and loadData merges each one using the shared count and page fields. loadGeneration lets
 * responses from before the latest refresh be discarded. A tapped item is first marked read on the
 * server, then opens either an H5 detail via getDetail or a help-article screen.
 */
package com.lorsafen.mammary.ui2;

import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterNotify;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.Common;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.PNotify;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

public class ActivityNotifyList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;

    AdapterNotify mAdapter;
    /**
     * Running total of items loaded across pages; it is compared with the server's total to decide
     * whether more pages exist.
     */
    int count = 0;
    /**
     * Next page to request, 1-based; it only advances after a successful non-empty page that
     * leaves items still to load.
     */
    int page = 1;
    /**
     * Bumped on every refresh; callbacks compare it with the value captured when they were
     * created.
     */
    private int loadGeneration = 0;

    @AfterViews
    void onAfterViews(){
        initToolbar(toolbar);
        initView();
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterNotify(context, R.layout.item_notify, new ArrayList<>());
        mAdapter.setLoadMoreView(new CustomLoadMoreView());

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Common common = mAdapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:"+position+" id:"+common.id);
                // The position is passed along so the same row can be redrawn once the server
                // confirms the read.
                readNotify(common, position);
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(false);
            }
        }, recyclerView);
        recyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        getData(true);
    }

    void readNotify(final Common item, final int position){
        JsonObject params = new JsonObject();
        params.addProperty("message_id", item.id);

        long time = StringUtils.getHttpTimeMillis();
        // The signature covers the token, the timestamp and the serialized params, so the params
        // must be complete before signing, and the same time value is sent with the request.
        String sig = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, params.toString());
        subscription = mApp.getHttpBuilder().getService().messageRead(params,
                time, "/api/user/messageRead",
                "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang,
                sig).subscribe(new RxSubscriber<DataStr>() {
            @Override
            public void error(Throwable throwable) {
                showNetError(throwable);
            }

            @Override
            public void next(DataStr dataStr) {
                if(dataStr.isSuccess()){
                    // Local state changes only after the server reports success; otherwise its
                    // message is shown and the row stays as it was.
                    onMessageRead(item, position);
                }else{
                    showToast(dataStr.getMessage());
                }
            }
        });
    }

    void onMessageRead(Common item, int position){
        // Changes the status locally instead of refetching, and notifyItemChanged redraws only
        // that row.
        item.status = "1";
        mAdapter.notifyItemChanged(position);
        if(item.isH5Item()){
            getDetail(item.link_id);
        }else{
            ActivityHelpArticle_.intent(this).title(item.title).content(item.content).start();
        }
    }

    private void getDetail(final String h5_id) {
        // Returns without a request when the token is invalid.
        if (isInvalidToken()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject params = new JsonObject();
                params.addProperty("id", h5_id);
                long time = StringUtils.getHttpTimeMillis();
                String sig = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, params.toString());
                subscription = mApp.getHttpBuilder().getService().getInfo(params, time, "/api/publics/info",
                        "100001", mApp.getTokenObject().getAccess_token(),
                        "1.0", Constant.Lang,
                        sig, h5_id).subscribe(new RxSubscriber<BaseBean<AboutDevice>>() {
                    @Override
                    public void error(Throwable throwable) {
                        showNetError(throwable);
                    }

                    @Override
                    public void next(BaseBean<AboutDevice> b) {
                        if (b.isSuccess()) {
                            onAboutDeviceDataClick(b.getData());
                        } else {
                            showToast(b.getMessage());
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * synchronized keeps the reset, page read and request setup of one call from interleaving with
     * another refresh or load-more.
     */
    private synchronized void getData(boolean refresh) {
        if (isInvalidToken()) {
            return;
        }

        JsonObject params = new JsonObject();
        params.addProperty("pagesize", 10);
        if(refresh) {
            count = 0;
            page = 1;
            loadGeneration++;
        }
        // Captured per request. A refresh sent while page 3 is loading moves loadGeneration from 1
        // to 2, so the late page-3 reply with generation 1 is ignored.
        final int generation = loadGeneration;
        params.addProperty("p", page);
        params.addProperty("status", "");
        long time = StringUtils.getHttpTimeMillis();
        String sig = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, params.toString());
        subscription = mApp.getHttpBuilder().getService().getMessage(params,
                time, "/api/user/message",
                "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang,
                sig, page).compose(new RxTransformer<>()).subscribe(new RxSubscriber<PNotify>() {
            @Override
            public void error(Throwable throwable) {
                if (generation != loadGeneration) {
                    return;
                }
                showNetError(throwable);
                // Passing null stops the refresh spinner when on page 1 and marks load-more as
                // failed; page is not advanced, so a retry asks for the same page.
                loadData(null);
            }

            @Override
            public void next(PNotify data) {
                if (generation != loadGeneration) {
                    return;
                }
                loadData(data);
            }
        });
    }

    void loadData(PNotify data){
        // The spinner belongs to page-1 loads (refreshes), so later pages leave it alone.
        if(page == 1){
            swipeRefreshLayout.setRefreshing(false);
        }
        if(data == null || data.data == null){
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreFail();
            return;
        }

        if(data.data.isEmpty()){
            // An empty first page clears the list; an empty later page only ends load-more.
            if (page == 1) mAdapter.setNewData(data.data);
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreEnd();
        }else {
            count += data.data.size();
            if (page == 1) {
                mAdapter.setNewData(data.data);
                mAdapter.loadMoreComplete();
            } else {
                mAdapter.addData(data.data);
                mAdapter.loadMoreComplete();
            }
            // With total 25 and pages of 10: page 1 gives count 10 and page 2 gives 20, each
            // advancing page; page 3 brings 5 items, count reaches 25, and load-more ends.
            if (count < data.total) {
                page++;
            } else {
                mAdapter.loadMoreEnd();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe restarts from page 1 and invalidates any responses still in flight.
        getData(true);
    }
}
