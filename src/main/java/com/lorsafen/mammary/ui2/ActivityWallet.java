/*
 * Shows the wallet screen: the user's report count and a paged, pull-to-refresh list of statements
 * from /api/user/reportTimesLog. getData sends a signed request for mAdapter.page, and loadData
 * merges the reply into the adapter, then either advances the page or ends load-more; on the first
 * page it also updates the count from the newest statement. The adapter's page and count fields
 * are the paging state shared by these two methods and the refresh and load-more callbacks. The
 * tabs are disabled while a request is in flight, and choosing the service tab opens the coupon
 * list.
 */
package com.lorsafen.mammary.ui2;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterStatement;
import com.lorsafen.mammary.bean.Statement;
import com.lorsafen.mammary.bean.StatementPage;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.Kit;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_wallet)
public class ActivityWallet extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById
    Toolbar toolbar;
    @ViewById
    RadioGroup rg_tab;
    @ViewById
    RecyclerView rv_report;
    @ViewById
    SwipeRefreshLayout srl_report;
    AdapterStatement mAdapter;
    @ViewById
    TextView tv_report_count;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    private void initView() {

        mAdapter = initList(rv_report, srl_report);

        // Shows the cached count at once; it is replaced when the first page arrives.
        tv_report_count.setText(mApp.getUserInfo().report_times + "");

        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking the report tab fires onCheckedChanged for it, which restores its colour, so
        // coming back from the coupon list lands on the report tab.
        rg_tab.check(R.id.rb_report);
        gerReportCount();
    }

    private void gerReportCount() {
    }

    private void onDataClick(Statement data) {
    }

    private AdapterStatement initList(RecyclerView recyclerView, SwipeRefreshLayout srl_report) {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AdapterStatement adapter = new AdapterStatement(context, R.layout.item_statement, new ArrayList<>());
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Statement data = (Statement) adapter.getItem(position);
                Log.e(TAG, "onItemClick position:" + position + " id:" + data.id);
                onDataClick(data);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Statement data = (Statement) adapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + data.id);
                onDataClick(data);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests whatever mAdapter.page now holds, which loadData has already advanced
                // past the last page it received.
                getData(false);
            }
        }, recyclerView);

        recyclerView.setAdapter(adapter);

        srl_report.setOnRefreshListener(this);

        return adapter;
    }

    @Click
    void tvTitle() {
        ActivityCouponList_.intent(this).start();
    }

    @Click
    void iv_top_up() {
        ActivityTopUp_.intent(this).start();
    }

    @CheckedChange({R.id.rb_service, R.id.rb_report})
    void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {

        // Any tab other than the report tab opens the coupon list
        if (isChecked && radioButton.getId() != R.id.rb_report) {
            tvTitle();
        }

        // Called for each button whose state changes, so the checked tab turns pink and the one
        // just left turns white.
        radioButton.setBackgroundColor(getResources().getColor(isChecked ? R.color.pink2 : R.color.white1));
    }


    private void getData(boolean isRefresh) {
        // Returns before the dialog is shown and the tabs are disabled, so nothing needs undoing.
        if (isInvalidToken()) return;

        showDefaultProgressDialog();
        Kit.setTabsEnabled(rg_tab, false);

        JsonObject object = new JsonObject();

        if (isRefresh) {
            // A refresh resets paging, so loadData treats the reply as the first page and replaces
            // the list.
            mAdapter.count = 0;
            mAdapter.page = 1;
        }

        object.addProperty("p", mAdapter.page);

        long httpTimeMillis = StringUtils.getHttpTimeMillis();
        // The signature covers the token, the timestamp and the serialized body ({"p":page}), so
        // the same object and time must be the ones sent.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), httpTimeMillis, object.toString());
        // Captured so that replies for a page that is no longer current are dropped; for example,
        // a refresh resets page to 1 while a page 3 load is in flight, and the page 3 reply then
        // fails the check below.
        final int thisPage = mAdapter.page;
        subscription = mApp.getHttpBuilder().getService().getStatements(
                object,
                httpTimeMillis,
                "/api/user/reportTimesLog",
                "100001",
                mApp.getTokenObject().getAccess_token(),
                "1.0",
                Constant.Lang,
                sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<StatementPage>() {
                    @Override
                    public void error(Throwable t) {
                        if (thisPage != mAdapter.page) return;
                        showNetError(t);
                        // Passing null dismisses the dialog and marks load-more as failed, so the
                        // user can retry.
                        loadData(null);
                        Kit.setTabsEnabled(rg_tab, true);
                    }

                    @Override
                    public void next(StatementPage response) {
                        if (thisPage != mAdapter.page) return;
                        loadData(response);
                        Kit.setTabsEnabled(rg_tab, true);
                    }
                });

    }

    void loadData(StatementPage page) {

        dismissDefaultProgressDialog();
        // Only a first-page load comes from pull-to-refresh or the initial load, so only then is
        // the spinner stopped.
        if (mAdapter.page == 1) {
            srl_report.setRefreshing(false);
        }

        if (page == null || page.data == null) {
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreFail();
            return;
        }

        if (page.data.isEmpty()) {
            if (mAdapter.page == 1) {
                // An empty first page clears the list; an empty later page leaves it as it is.
                mAdapter.setNewData(page.data);
            }
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreEnd();
            return;
        }

        // Running total checked against page.total; with 25 items in pages of 10, count goes 10,
        // 20, 25, page advances to 2 and then 3, and the third reply ends load-more.
        mAdapter.count += page.data.size();

        if (mAdapter.page == 1) {
            mAdapter.setNewData(page.data);
            mAdapter.loadMoreComplete();

            updateReportTime(page.data);
        } else {
            mAdapter.addData(page.data);
            mAdapter.loadMoreComplete();
        }

        if (mAdapter.count < page.total) {
            mAdapter.page++;

        } else {
            mAdapter.loadMoreEnd();
        }
    }

    void updateReportTime(List<Statement> data) {

        if (data == null || data.isEmpty()) {
            return;
        }

        Statement statement = data.get(0);

        // The first statement's latest value is taken as the current count and written back to the
        // cached user info, so initView shows it the next time the screen opens.
        tv_report_count.setText("" + statement.latest);

        if (mApp.getUserInfo().report_times != statement.latest) {
            mApp.getUserInfo().report_times = statement.latest;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1.
        getData(true);
    }
}
