/*
 * Shows a paged list of monthly reports with pull-to-refresh and load-more. onAfterViews sets up
 * the header logo and the adapter. onResume and onRefresh fetch page 1, and the adapter's
 * load-more callback fetches the next page. getReports sends a signed request and hands the
 * response to loadData, which replaces or appends rows and advances the page counter. countValid
 * and pageValid are shared between these steps, and a page number captured per request lets late
 * responses from an earlier paging run be dropped.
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
import com.lorsafen.mammary.adapter.AdapterReportMonthly;
import com.lorsafen.mammary.bean.PReportMonthly;
import com.lorsafen.mammary.bean.ReportMonthly;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.ui2.ActivityContactUs_;
import com.lorsafen.mammary.ui2.ActivityReportMonthly_;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;

public class FragReportPro extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    TextView tvTitle;
    LinearLayout llValid;
    RecyclerView rvValid;
    SwipeRefreshLayout srlValid;
    ImageView ivHeaderLogo;
    /**
     * Rows received since the last reset, compared with the server total to decide whether more
     * pages exist.
     */
    int countValid = 0;
    /**
     * Next page to request; the value 1 also means replace the list and stop the refresh spinner.
     */
    int pageValid = 1;
    AdapterReportMonthly mAdapter;

    /**
     * Called once views are bound, since list setup dereferences rvValid and srlValid.
     */
    void onAfterViews() {
        initView();
        initValidList();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        super.onResume();
        // Each resume requests page 1 again, so the list is reloaded after returning from a
        // report.
        getReports(true);
    }

    private void initView() {
        loadHeaderLogo(ivHeaderLogo);
    }

    private void initValidList() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvValid.setLayoutManager(manager);
        mAdapter = new AdapterReportMonthly(getContext(), R.layout.item_report_monthly, new ArrayList<>());
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        // A row tap only logs; opening a report goes through the child-click listener below.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ReportMonthly item = mAdapter.getItem(position);
                Log.e(TAG, "onItemClick position:" + position + " id:" + item.id);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ReportMonthly item = mAdapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + item.id);
                onClickItem(item);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Fetches pageValid as it stands, which loadData has already advanced past the
                // last page received.
                getReports(false);
            }
        }, rvValid);
        rvValid.setAdapter(mAdapter);
        srlValid.setOnRefreshListener(this);
    }

    private void onClickItem(ReportMonthly item) {
        // Rows that are not valid do nothing when tapped.
        if (item.isValid()) {
            ActivityReportMonthly_.intent(this).item(item).start();
        }
    }

    void ivContactUs() {
        ActivityContactUs_.intent(getActivity()).start();
    }

    private synchronized void getReports(boolean reset) {
        // Without a token, a token request is started and the spinner stopped, but no list request
        // is made.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            srlValid.setRefreshing(false);
            return;
        }
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("pagesize", 10);
        if (reset) {
            countValid = 0;
            pageValid = 1;
        }
        // Captured so the callbacks can tell whether a reset happened meanwhile: if page 3 is
        // pending and the user refreshes, pageValid becomes 1 and page 3's response is ignored.
        int thisPage = pageValid;
        requestBody.addProperty("status", 2);
        requestBody.addProperty("is_valid", "1");
        requestBody.addProperty("p", thisPage);
        long timeStamp = StringUtils.getHttpTimeMillis();
        // The signature covers the body's string form, so every property must be added before this
        // line.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeStamp, requestBody.toString());
        subscription = mApp.getHttpBuilder().getService().getReportMonths(requestBody, timeStamp, "/api/report/month_lists", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign, thisPage)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<PReportMonthly>() {
                    @Override
                    public void error(Throwable e) {
                        if (thisPage != pageValid) {
                            return;
                        }
                        showNetError(e);
                        // Passing null stops the spinner and ends load-more through loadData's
                        // null branch.
                        loadData(null);
                    }

                    @Override
                    public void next(PReportMonthly resp) {
                        if (thisPage != pageValid) {
                            return;
                        }
                        loadData(resp);
                    }
                });
    }

    void loadData(PReportMonthly resp) {
        boolean more = false;
        try {
            // Only a first-page response ends a pull-to-refresh.
            if (pageValid == 1) {
                srlValid.setRefreshing(false);
            }
            if (resp == null || resp.data == null) {
                mAdapter.loadMoreComplete();
                return;
            } else if (resp.data.isEmpty()) {
                // An empty first page clears old rows; an empty later page leaves the list
                // unchanged.
                if (pageValid == 1) {
                    mAdapter.setNewData(new ArrayList<>());
                }
                mAdapter.loadMoreComplete();
                return;
            }
            countValid += resp.data.size();
            if (pageValid == 1) {
                mAdapter.setNewData(resp.data);
            } else {
                mAdapter.addData(resp.data);
            }
            // With 25 rows in total and 10 per page, counts go 10, 20, 25, so pages 1 and 2
            // advance the page and page 3 ends loading.
            if (countValid < resp.total) {
                pageValid++;
                more = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns and caught exceptions, so each
            // response either completes load-more while rows remain or ends it.
            if (more) {
                mAdapter.loadMoreComplete();
            } else {
                mAdapter.loadMoreEnd();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh starts again from page 1.
        getReports(true);
    }
}
