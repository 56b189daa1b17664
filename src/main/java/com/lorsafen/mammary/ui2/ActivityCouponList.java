/*
 * Shows the user's coupons in three tabbed lists (status 0, 1 and -1). Each list has its own
 * RecyclerView, pull-to-refresh layout and adapter, and each adapter keeps its own page and item
 * count. The radio group picks which panel is visible and sets dataStatus, which getData,
 * load-more and pull-to-refresh all read. getData signs a paged request and sends it, and the
 * reply or failure goes through loadData to loadDataByStatus, which fills the matching adapter and
 * moves its page forward. Tabs are disabled while a request is running and are enabled again in
 * both callbacks.
 */
package com.lorsafen.mammary.ui2;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterCoupon;
import com.lorsafen.mammary.bean.Coupon;
import com.lorsafen.mammary.bean.CouponPage;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.Kit;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;

public class ActivityCouponList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    RadioGroup rg_status;
    LinearLayout ll_unused;
    LinearLayout ll_used;
    LinearLayout ll_expired;
    RecyclerView rv_unused;
    RecyclerView rv_used;
    RecyclerView rv_expired;

    SwipeRefreshLayout srl_unused;
    SwipeRefreshLayout srl_used;
    SwipeRefreshLayout srl_expired;

    AdapterCoupon adapter_unused;
    AdapterCoupon adapter_used;
    AdapterCoupon adapter_expired;

    /**
     * Status of the visible tab: 0, 1 or -1. It is sent as the request's status and also picks the
     * adapter, so it must stay in step with the checked radio button.
     */
    int dataStatus = 0;

    /**
     * Needs every view field bound first; the subclass calls it at the end of onViewChanged.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    private void initView() {

        // All three adapters must exist before the radio group is checked, because
        // onCheckedChanged reads their item counts.
        adapter_unused = initCouponList(rv_unused, srl_unused);
        adapter_used = initCouponList(rv_used, srl_used);
        adapter_expired = initCouponList(rv_expired, srl_expired);

        //直接选中"未使用"刷新
        rg_status.check(R.id.rb_unused);
        // Loads page 1 of the tab named by dataStatus, which starts at 0.
        getData(true, dataStatus);
    }

    /**
     * Builds one list: an empty adapter, item and child clicks that both open the detail screen,
     * load-more that fetches the next page of whichever tab dataStatus names, and this activity as
     * refresh listener, so all three layouts share onRefresh.
     */
    private AdapterCoupon initCouponList(RecyclerView rv, SwipeRefreshLayout srl) {
        rv.setLayoutManager(new LinearLayoutManager(ActivityCouponList.this));
        AdapterCoupon adapter = new AdapterCoupon(context, R.layout.item_coupon, new ArrayList<>());
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Coupon coupon = (Coupon) adapter.getItem(position);
                Log.e(TAG, "onItemClick position:" + position + " id:" + coupon.id);
                onDataClick(coupon);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Coupon coupon = (Coupon) adapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + coupon.id);
                onDataClick(coupon);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Reads dataStatus when the scroll happens, not the status this list was built
                // for; only the visible list can scroll, so the two match.
                getData(false, dataStatus);
            }
        }, rv);
        rv.setAdapter(adapter);
        srl.setOnRefreshListener(this);
        return adapter;
    }

    /**
     * Called for both the newly checked and the newly unchecked button of the group. Only the
     * checked call switches panels and fetches, and it fetches only when that tab's adapter is
     * still empty, so going back to a loaded tab keeps its rows and page.
     */
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == R.id.rb_unused) {
                dataStatus = 0;
                ll_unused.setVisibility(View.VISIBLE);
                ll_used.setVisibility(View.GONE);
                ll_expired.setVisibility(View.GONE);

                if (adapter_unused.getItemCount() == 0) {
                    getData(true, dataStatus);
                }
            } else if (buttonView.getId() == R.id.rb_used) {
                dataStatus = 1;
                ll_unused.setVisibility(View.GONE);
                ll_used.setVisibility(View.VISIBLE);
                ll_expired.setVisibility(View.GONE);

                if (adapter_used.getItemCount() == 0) {
                    getData(true, dataStatus);
                }
            } else {
                dataStatus = -1;
                ll_unused.setVisibility(View.GONE);
                ll_used.setVisibility(View.GONE);
                ll_expired.setVisibility(View.VISIBLE);

                if (adapter_expired.getItemCount() == 0) {
                    getData(true, dataStatus);
                }
            }
            buttonView.setBackgroundColor(getResources().
                    getColor(R.color.white1));
        }
        // The checked button ends pink and the unchecked one white.
        buttonView.setBackgroundColor(
                getResources().getColor(isChecked ? R.color.pink2 : R.color.white1));
    }

    /**
     * Runs on the main thread through the subclass override. A null page marks a failed request. A
     * status other than 0, 1 or -1 updates no list but still dismisses the dialog.
     */
    void loadData(CouponPage couponPage, int dataStatus) {
        dismissDefaultProgressDialog();
        if (dataStatus == 0) {
            loadDataByStatus(srl_unused, adapter_unused, couponPage);
        } else if (dataStatus == 1) {
            loadDataByStatus(srl_used, adapter_used, couponPage);
        } else if (dataStatus == -1) {
            loadDataByStatus(srl_expired, adapter_expired, couponPage);
        }
    }

    /**
     * isRefresh resets the chosen adapter to page 1 and count 0 before the request is built; a
     * load-more keeps the page already advanced by loadDataByStatus. Any status other than 0 and 1
     * uses the expired adapter.
     */
    private void getData(boolean isRefresh, int dataStatus) {

        // Without a valid token nothing is sent, no dialog is shown and the tabs stay enabled.
        if (isInvalidToken())
            return;

        showDefaultProgressDialog();
        Kit.setTabsEnabled(rg_status, false);

        JsonObject jsonObject = new JsonObject();
        AdapterCoupon adapter;
        if (dataStatus == 0) {
            adapter = adapter_unused;
        } else if (dataStatus == 1) {
            adapter = adapter_used;
        } else {
            adapter = adapter_expired;
        }
        if (isRefresh) {
            adapter.count = 0;
            adapter.page = 1;
        }
        jsonObject.addProperty("p", adapter.page); // 第几页
        jsonObject.addProperty("status", dataStatus); //0未使用 1已使用
        final long time = StringUtils.getHttpTimeMillis();
        // The sign covers the token, the timestamp and the exact JSON body, so the body must not
        // change after this line.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, jsonObject.toString());

        // Captures the requested page. A reply is dropped if the adapter's page has moved since
        // then, e.g. a refresh reset it to 1 while page 3 was loading.
        final int thisPage = adapter.page;
        subscription = mApp.getHttpBuilder().getService().getCoupons(jsonObject, time,
                "/api/user/couponList", "100001",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<CouponPage>() {
                    @Override
                    public void error(Throwable e) {
                        if (thisPage != adapter.page) return;
                        showNetError(e);
                        // Passing null makes loadDataByStatus mark the load-more as failed without
                        // touching page or count.
                        loadData(null, dataStatus);
                        Kit.setTabsEnabled(rg_status, true);
                    }

                    @Override
                    public void next(CouponPage couponPage) {
                        if (thisPage != adapter.page) return;
                        loadData(couponPage, dataStatus);
                        Kit.setTabsEnabled(rg_status, true);
                    }
                });

    }

    /**
     * page is the page just received, because it only moves forward here, after a successful
     * non-empty reply. Example with total 25 and 10 rows per page: page 1 sets count 10 and page
     * 2; page 2 sets count 20 and page 3; page 3 sets count 25, which is not below 25, so
     * loadMoreEnd stops further loads.
     */
    private void loadDataByStatus(SwipeRefreshLayout srl, AdapterCoupon adapter, CouponPage
            couponPage) {
        // Only a page-1 reply ends the pull-to-refresh spinner.
        if (adapter.page == 1) {
            srl.setRefreshing(false);
        }
        if (couponPage != null && couponPage.data != null) {
            // An empty page 1 clears the list; an empty later page just ends paging.
            if (couponPage.data.isEmpty()) {
                if (adapter.page == 1) {
                    adapter.setNewData(couponPage.data);
                }
                adapter.loadMoreComplete();
                adapter.loadMoreEnd();
            } else {
                adapter.count += couponPage.data.size();
                if (adapter.page == 1) {
                    adapter.setNewData(couponPage.data);
                    adapter.loadMoreComplete();
                } else {
                    adapter.addData(couponPage.data);
                    adapter.loadMoreComplete();
                }

                if (adapter.count < couponPage.total) {
                    adapter.page++;
                } else {
                    adapter.loadMoreEnd();
                }
            }
        } else {
            adapter.loadMoreComplete();
            // The page is left unchanged, so retrying load-more asks for the same page.
            adapter.loadMoreFail();
        }
    }

    private void onDataClick(Coupon data) {
        // Passes the coupon's id, logo and coupon_code to the detail screen.
        ActivityCouponDetail_.intent(this).id(data.id).logo(data.logo).code(data.coupon_code).start();
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 of the visible tab, whichever of the three layouts was pulled.
        getData(true, dataStatus);
    }
}
