/*
 * Lists the user's valid detection reports in a paged RecyclerView with pull-to-refresh and
 * load-more. getReports requests one page of ten, first resetting the counters when refreshing.
 * loadData replaces or appends the adapter data, then uses the running count and the server total
 * to decide whether another page exists. pageValid and countValid are shared by these two methods
 * and carry the paging state between calls. A tap on a row's child view opens a detail screen by
 * status; a tap on the row itself only logs.
 */
package com.lorsafen.mammary.ui2.frag;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterReportLite;
import com.lorsafen.mammary.bean.PRecord;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.ui2.ActivityContactUs_;
import com.lorsafen.mammary.ui2.ActivityReportDetailInvalid_;
import com.lorsafen.mammary.ui2.ActivityReportDetail_;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;

public class FragReportLite extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView rvValid;
    SwipeRefreshLayout srlValid;
    ImageView ivHeaderLogo;
    LinearLayout llValid;

    TextView tvTitle;

    AdapterReportLite mAdapter;

    /**
     * Number of rows loaded so far and the next page to request; a refresh resets them to 0 and 1.
     */
    int countValid = 0;
    int pageValid = 1;

    void onAfterViews() {
        initView();
        initValidList();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        super.onResume();
        // Reloads from page one every time the fragment resumes.
        getReports(true);
    }

    private void initView() {
        loadHeaderLogo(ivHeaderLogo);
    }

    private void initValidList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvValid.setLayoutManager(linearLayoutManager);
        mAdapter = new AdapterReportLite(getContext(), R.layout.item_report_lite, new ArrayList<RecordDaily>());
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecordDaily item = mAdapter.getItem(position);
                // Row taps only log; opening a report is handled by the child-view listener below.
                Log.e(TAG, "onItemClick position:" + position + " id:" + item.id);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecordDaily item = mAdapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + item.id);
                onClickItem(item);
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests pageValid, which loadData advanced after the previous page.
                getReports(false);
            }
        }, rvValid);
        rvValid.setAdapter(mAdapter);

        srlValid.setOnRefreshListener(this);
    }

    private void onClickItem(RecordDaily item) {
        // Statuses other than 2 and -1 open nothing; status 2 always opens the standard detail
        // screen here.
        if (item.status == 2) {//进入检测报告.
            ActivityReportDetail_.intent(getContext()).report(item).start();
        } else if (item.status == -1) {//无效报告单
            ActivityReportDetailInvalid_.intent(getContext()).report(item).start();
        }
    }

    void ivContactUs() {
        ActivityContactUs_.intent(getActivity()).start();
    }

    private synchronized void getReports(boolean isRefresh) {
        // With no token, nothing is requested and the refresh spinner is left as it is.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("pagesize", 10);
        if (isRefresh) {
            countValid = 0;
            pageValid = 1;
        }

        // The page number goes both into the signed body as p and into the call arguments.
        int page = pageValid;
        params.addProperty("status", 2);
        params.addProperty("is_valid", "1");
        params.addProperty("p", page);
        long uTime = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), uTime, params.toString());
        subscription = mApp.getHttpBuilder().getService().getRecord(params, uTime, "/api/device/listenList", "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang, sign, page)
                .compose(new RxTransformer<PRecord>())
                .subscribe(new RxSubscriber<PRecord>() {

                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        // Passing null lets loadData close the load-more state after an error.
                        loadData(null);
                    }

                    @Override
                    public void next(PRecord data) {
                        loadData(data);
                    }
                });
    }

    void loadData(PRecord record) {
        boolean hasMore = false;
        try {
            // pageValid still holds the page just requested, because it is advanced further down,
            // so only first-page results stop the spinner.
            if (pageValid == 1) srlValid.setRefreshing(false);
            // These early returns still run the finally block; with hasMore false it ends
            // load-more, so the footer stops asking for pages.
            if (record == null || record.data == null) {
                mAdapter.loadMoreComplete();
                return;
            }
            if (record.data.isEmpty()) {
                mAdapter.loadMoreComplete();
                return;
            }
            countValid += record.data.size();
            if (pageValid == 1) {
                mAdapter.setNewData(record.data);
            } else {
                mAdapter.addData(record.data);
            }
            // Example: with total 25 and pages of 10, the count reaches 10, 20 and 25. Pages 1 and
            // 2 advance pageValid and leave load-more open, and page 3 ends it.
            if (countValid < record.total) {
                pageValid++;
                hasMore = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hasMore) {
                mAdapter.loadMoreComplete();
            } else {
                mAdapter.loadMoreEnd();
            }
        }
    }

    @Override
    public void onRefresh() {
        getReports(true);
    }
}
