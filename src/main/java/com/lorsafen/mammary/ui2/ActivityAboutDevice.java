/*
 * Shows a paged list of about-device or help entries, choosing the endpoint by isAboutDevice, with
 * pull-to-refresh and load-more. onAfterViews sets up the toolbar and the list, then starts a
 * refresh. getData signs and sends a request for the current page, and loadData writes the result
 * into the adapter and decides whether another page exists. The fields count, page and requestSeq
 * carry paging progress between these calls and let late responses be ignored.
 */
package com.lorsafen.mammary.ui2;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterAboutDevice;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.PAboutDevice;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(R.layout.activity_about_device)
public class ActivityAboutDevice extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewById
    Toolbar toolbar;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView tvTitle;
    @Extra
    String title = "";
    @Extra
    String type = "";
    @Extra
    boolean isAboutDevice = true;
    /**
     * Number of items loaded so far, compared with the server total to find the last page.
     */
    int count = 0;
    /**
     * Next page to request, starting at 1. A refresh resets it, and it advances only after a
     * non-empty page arrives.
     */
    int page = 1;
    /**
     * Incremented on every request. A callback whose captured seq no longer matches is dropped, so
     * a refresh started during a load-more is not mixed with the older page.
     */
    private int requestSeq = 0;
    AdapterAboutDevice mAdapter;

    @Override
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    private void initView() {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterAboutDevice(context, R.layout.item_about_device, new ArrayList<>());
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AboutDevice item = (AboutDevice) mAdapter.getItem(position);
                Log.e(TAG, "onItemClick position:" + position + " id:" + item.id);
                onAboutDeviceDataClick(item);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AboutDevice item = (AboutDevice) mAdapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + item.id);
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
        // The first load goes through the refresh path, so page and count start at 1 and 0.
        getData(true);
    }

    @Click
    void ivAction() {
        ActivitySearchHelp_.intent(this).isAboutDevice(isAboutDevice).start();
    }

    private void getData(boolean isRefresh) {
        // Without a token nothing is sent. The app is asked for a token, and the spinner or
        // load-more footer is released so the user can try again.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            if (isRefresh) swipeRefreshLayout.setRefreshing(false);
            else mAdapter.loadMoreFail();
            return;
        }
        showDefaultProgressDialog();
        JsonObject object = new JsonObject();
        object.addProperty("pagesize", 10);
        if (isRefresh) {
            count = 0;
            page = 1;
        }
        object.addProperty("p", page);
        String url = "";
        if (isAboutDevice) {
            url = "/api/publics/aboutDevice";
        } else {
            url = "/api/publics/help";
        }
        // The signature covers the access token, this timestamp and the serialized body, so the
        // body must be final before signing.
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(),
                time, object.toString());
        final int seq = ++requestSeq;
        // page is sent both in the body as p and as a separate argument; the other literal
        // arguments are passed through unchanged.
        subscription = mApp.getHttpBuilder().getService()
                .aboutDevice(object, time, url, "100001",
                        mApp.getTokenObject().getAccess_token(),
                        "1.0", Constant.Lang, sign, "", type, page)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<PAboutDevice>() {
                    @Override
                    public void error(Throwable ex) {
                        if (seq != requestSeq) return;
                        showNetError(ex);
                        // Passing null lets loadData dismiss the dialog and mark load-more as
                        // failed. page is unchanged, so a retry requests the same page.
                        loadData(null);
                    }

                    @Override
                    public void next(PAboutDevice data) {
                        if (seq != requestSeq) return;
                        loadData(data);
                    }
                });
    }

    void loadData(PAboutDevice data) {
        dismissDefaultProgressDialog();
        // page is still 1 only while the first page is loading, so that is the only time the
        // refresh spinner is stopped here.
        if (page == 1) swipeRefreshLayout.setRefreshing(false);
        if (data == null || data.data == null) {
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreFail();
            return;
        }
        // An empty first page clears the list, while an empty later page just ends paging.
        if (data.data.isEmpty()) {
            if (page == 1) mAdapter.setNewData(data.data);
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreEnd();
            return;
        }
        count += data.data.size();
        if (page == 1) {
            mAdapter.setNewData(data.data);
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.addData(data.data);
            mAdapter.loadMoreComplete();
        }
        // Example with a total of 25: the pages bring 10, 10 and 5 items, so count goes to 10, 20
        // and 25 while page advances to 2 and then 3. After the third page, loadMoreEnd stops
        // further requests.
        if (count < data.total) {
            page++;
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void onRefresh() {
        getData(true);
    }
}
