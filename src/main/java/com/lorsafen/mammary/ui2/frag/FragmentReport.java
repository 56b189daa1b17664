/*
 * Shows two paged lists of reports on one screen, an All tab and a Valid tab, each with its own
 * adapter, swipe-refresh layout, item count and page counter. onAfterViews sets up both lists and
 * selects the All tab, and every onResume reloads page 1 of both lists. getReports builds and
 * signs a JSON request for one list and one page. Its subscriber hands the reply to loadData,
 * which fills that list's adapter and advances its page counter. Switching tabs only changes which
 * list is visible; refresh and load-more act on the list named by the flag they pass.
 */
package com.lorsafen.mammary.ui2.frag;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterReport;
import com.lorsafen.mammary.bean.PRecord;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.bean.Report;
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

public class FragmentReport extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    RadioGroup rgTab;
    LinearLayout llAll, llValid;
    RecyclerView rvAll, rvValid;
    SwipeRefreshLayout srlAll, srlValid;
    ImageView ivHeaderLogo;

    /**
     * The count fields hold how many items each list has received since its last refresh. The page
     * fields hold the 1-based page to request next, and both getReports and loadData read them to
     * decide whether to replace or append rows.
     */
    int countAll = 0, pageAll = 1, countValid = 0, pageValid = 1;
    /**
     * Tracks which tab is visible; onRefresh reloads the list it names.
     */
    boolean isAll = true;
    AdapterReport mAdapterAll, mAdapterValid;

    void onAfterViews() {
        initView();
        initValidList();
        initAllList();
        // This runs after both adapters exist, so the tab handler attached by the subclass shows
        // the All list from the start.
        rgTab.check(R.id.rbAll);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        super.onResume();
        // Each resume resets both lists' counters and reloads the first page of the Valid list,
        // then of the All list.
        getReports(true, false);
        getReports(true, true);
    }

    private void initView() {
        loadHeaderLogo(ivHeaderLogo);
    }

    /**
     * Called for both buttons whenever either changes state. The button becoming checked shows its
     * own layout, hides the other and sets isAll. The final background is pink2 for the checked
     * button and white1 for the unchecked one.
     */
    void onCheckedChanged(CompoundButton button,boolean isChecked){
        if (isChecked){
            if (button.getId() == R.id.rbAll){
                isAll = true;
                llAll.setVisibility(View.VISIBLE);
                llValid.setVisibility(View.GONE);
            }else{
                isAll = false;
                llAll.setVisibility(View.GONE);
                llValid.setVisibility(View.VISIBLE);
            }
            button.setBackgroundColor(getResources().getColor(R.color.white1));
        }
        button.setBackgroundColor(getResources().getColor(isChecked?R.color.pink2:R.color.white1));
    }

    void ivContactUs() {
        ActivityContactUs_.intent(getActivity())
                .start();
    }

    private void initValidList() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvValid.setLayoutManager(llm);
        mAdapterValid = new AdapterReport(getContext(), R.layout.item_report, new ArrayList<>());
        mAdapterValid.setLoadMoreView(new CustomLoadMoreView());
        mAdapterValid.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecordDaily data = mAdapterValid.getItem(position);
                Log.e(TAG, "onItemClick position:" + position + " id:" + data.id);
            }
        });
        mAdapterValid.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecordDaily data = mAdapterValid.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + data.id);
                // Only the child-click path opens a detail screen; whole-item clicks just log.
                onClickItem(data);
            }
        });
        mAdapterValid.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // Load-more requests the Valid list's current page counter, which loadData has
                // already moved past the last page received.
                getReports(false, false);
            }
        }, rvValid);
        rvValid.setAdapter(mAdapterValid);
        // Both swipe layouts share this fragment as their listener, so onRefresh relies on isAll
        // to pick the list.
        srlValid.setOnRefreshListener(this);
    }

    private void initAllList() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvAll.setLayoutManager(llm);
        mAdapterAll = new AdapterReport(getContext(), R.layout.item_report, new ArrayList<>());
        mAdapterAll.setLoadMoreView(new CustomLoadMoreView());
        mAdapterAll.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Report data = mAdapterAll.getItem(position);
                Log.e(TAG, "onItemClick position:" + position + " id:" + data.id);
            }
        });
        mAdapterAll.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecordDaily data = mAdapterAll.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + data.id);
                onClickItem(data);
            }
        });
        mAdapterAll.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                getReports(false, true);
            }
        }, rvAll);
        rvAll.setAdapter(mAdapterAll);
        srlAll.setOnRefreshListener(this);
    }

    /**
     * Status 2 opens the detail screen and status -1 opens the invalid-report screen; any other
     * status does nothing.
     */
    private void onClickItem(RecordDaily data) {
        if (data.status == 2) {
            ActivityReportDetail_.intent(getContext())
                    .report(data)
                    .start();
        } else if (data.status == -1) {
            ActivityReportDetailInvalid_.intent(getContext())
                    .report(data)
                    .start();
        }
    }

    private synchronized void getReports(boolean isRefresh, boolean isAll) {
        // Without a token no request is sent. getToken is asked for one and this call is dropped,
        // not retried here, so the list stays unchanged until the next resume, refresh or
        // load-more.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        // The tab bar is locked while a request runs. It is unlocked on error or when a non-empty
        // page arrives.
        rgTab.setEnabled(false);
        JsonObject data = new JsonObject();
        int pageSize = 10;
        data.addProperty("pagesize", pageSize);
        int page = 1;
        // A refresh resets that list's counters before the page is read, so the request asks for
        // page 1.
        if (isAll) {
            if (isRefresh) {
                countAll = 0;
                pageAll = 1;
            }
            page = pageAll;
        } else {
            if (isRefresh) {
                countValid = 0;
                pageValid = 1;
            }
            page = pageValid;

            // extra filters for the valid-report list
            data.addProperty("status", 2);
            data.addProperty("is_valid", "1");
        }
        // p must be added before signing, because the signature covers the body's whole JSON text;
        // a property added afterwards would make the body differ from what was signed.
        data.addProperty("p", page);
        long timestamp = StringUtils.getHttpTimeMillis();
        // The signature combines the access token, the timestamp and the body text, and the same
        // token and timestamp are sent with the call.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, data.toString());
        // Remembers which page this request asked for, so that stale replies can be recognised.
        final int thisPage = page;
        subscription = mApp.getHttpBuilder().getService()
                .getRecord(data, timestamp, "/api/device/listenList", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign, page)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<PRecord>() {
                    @Override
                    public void error(Throwable e) {
                        // isAll here is the parameter, not the field. A reply is ignored if the
                        // list's counter has moved since the request. For example, a page-3
                        // request is pending, a pull-to-refresh resets pageAll to 1, and then the
                        // page-3 reply arrives: 3 != 1, so it is discarded and old rows are not
                        // mixed into the refreshed list.
                        if (thisPage != (isAll ? pageAll : pageValid)) return;
                        showNetError(e);
                        // Passing null stops the refresh spinner when on page 1 and marks
                        // load-more as failed.
                        loadData(null, isAll);
                        rgTab.setEnabled(true);
                    }

                    @Override
                    public void next(PRecord pRecord) {
                        if (thisPage != (isAll ? pageAll : pageValid)) return;
                        loadData(pRecord, isAll);
                    }
                });
    }

    void loadData(PRecord pRecord, boolean isAll) {
        try {
            AdapterReport adapter = isAll ? mAdapterAll : mAdapterValid;
            // A page counter still at 1 means this reply answers a refresh or the first load, so
            // that list's spinner is stopped.
            if (isAll && pageAll == 1) {
                srlAll.setRefreshing(false);
            }
            if (!isAll && pageValid == 1) {
                srlValid.setRefreshing(false);
            }
            // A missing reply or missing data list marks load-more as failed and leaves the rows
            // already shown.
            if (pRecord == null || pRecord.data == null) {
                adapter.loadMoreComplete();
                adapter.loadMoreFail();
            } else if (pRecord.data.isEmpty()) {
                // An empty first page replaces the rows with the empty list, which clears stale
                // items; an empty later page keeps the existing rows. In both cases no further
                // load-more is offered.
                if ((isAll ? pageAll : pageValid) == 1) adapter.setNewData(pRecord.data);
                adapter.loadMoreComplete();
                adapter.loadMoreEnd();
            } else {
                if (isAll) {
                    countAll += pRecord.data.size();
                    if (pageAll == 1) {
                        adapter.setNewData(pRecord.data);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.addData(pRecord.data);
                        adapter.loadMoreComplete();
                    }
                    // Example with 10 items per page and a total of 23: after page 1 the count is
                    // 10 and the page becomes 2. After page 2 the count is 20 and the page becomes
                    // 3. Page 3 brings 3 items, so the count is 23, which is not below 23;
                    // load-more ends and pageAll stays at 3.
                    if (countAll < pRecord.total) {
                        pageAll++;
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    countValid += pRecord.data.size();
                    if (pageValid == 1) {
                        adapter.setNewData(pRecord.data);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.addData(pRecord.data);
                        adapter.loadMoreComplete();
                    }
                    if (countValid < pRecord.total) {
                        pageValid++;
                    } else {
                        adapter.loadMoreEnd();
                    }
                }

                rgTab.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh on either list reloads the visible tab's list from page 1.
        getReports(true, isAll);
    }
}
