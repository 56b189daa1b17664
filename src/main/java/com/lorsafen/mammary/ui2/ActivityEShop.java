/*
 * Shows a paged list of promotions fetched from the server, with pull-to-refresh and load-more.
 * getData builds a signed request for the adapter's current page, and loadData then fills or
 * extends the list, keeps a running item count and advances the page until the server's total is
 * reached. The adapter's page and count fields are the shared paging state, and getData(true)
 * resets them so a refresh starts at page 1. Tapping a row opens that promotion's detail screen.
 * The title, the non-promotion tab, and an empty or failed first page open the mall page instead.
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
import com.lorsafen.mammary.adapter.AdapterPromotion;
import com.lorsafen.mammary.bean.Promotion;
import com.lorsafen.mammary.bean.PromotionPage;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.Kit;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;

public class ActivityEShop extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * These views are null until the subclass's onViewChanged binds them, and that happens before
     * onAfterViews runs.
     */
    TextView tvTitle;
    Toolbar toolbar;
    RadioGroup rg_tab;

    RecyclerView rv_promotions;
    SwipeRefreshLayout srl_promotions;

    /**
     * Holds the list data and also the paging state (page and count) that getData and loadData
     * read and write.
     */
    AdapterPromotion mAdapter;

    /**
     * Needs the view fields already bound, because initView reads tvTitle, rv_promotions and
     * srl_promotions.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    private void initView() {
        tvTitle.setText(mApp.getEShopName());
        // The adapter must exist before getData, which reads and writes mAdapter.page.
        mAdapter = initList(rv_promotions, srl_promotions);
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Whole-row and child-view clicks both lead to the same detail screen. Load-more calls
     * getData(false), which requests the page number that loadData last left on the adapter.
     */
    private AdapterPromotion initList(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AdapterPromotion mAdapter = new AdapterPromotion(context, R.layout.item_promotion, new ArrayList<>());
        mAdapter.setLoadMoreView(new CustomLoadMoreView());

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                Promotion item = (Promotion) adapter.getItem(i);
                Log.e(TAG, "onItemClick position:" + i + " id:" + item.id);
                onDataClick(item);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                Promotion item = (Promotion) adapter.getItem(i);
                Log.e(TAG, "onItemChildClick position:" + i + " id:" + item.id);
                onDataClick(item);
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
        return mAdapter;
    }

    /**
     * Passes the current title text as the name and the shop address from the app's shop info as
     * the URL. Runs on a title click, when the second tab is selected, and when the first page
     * comes back empty or fails.
     */
    void tvTitle() {
        String title = tvTitle.getText().toString();
        String url = mApp.shopInfo.shop_address;
        ActivityEMall_.intent(this).name(title).url(url).start();
    }

    /**
     * Selecting the promotions tab only recolours it. Selecting any other tab opens the mall page.
     * The last line colours the checked button pink and the unchecked one white.
     */
    void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
        if (isChecked) {
            if (radioButton.getId() == R.id.rb_promotions) {
            } else {
                tvTitle();
            }
            radioButton.setBackgroundColor(getResources().getColor(R.color.white1));
        }
        radioButton.setBackgroundColor(getResources().getColor(isChecked ? R.color.pink2 : R.color.white1));
    }

    /**
     * With isFirst true, paging restarts at page 1 with count 0. With false, it requests whatever
     * page loadData set. An invalid token returns before any UI change. The tabs stay disabled
     * until a response for the current page arrives.
     */
    private void getData(boolean isFirst) {
        if (isInvalidToken()) return;
        showDefaultProgressDialog();
        Kit.setTabsEnabled(rg_tab, false);
        JsonObject jsonObject = new JsonObject();
        if (isFirst) {
            mAdapter.count = 0;
            mAdapter.page = 1;
        }
        jsonObject.addProperty("p", mAdapter.page);

        // The sign covers the token, this timestamp and the exact JSON text. The body must be
        // complete before signing, and the same time must go in the request.
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, jsonObject.toString());
        // Captured so a response can be matched to the page that was current when the request was
        // sent. Once a refresh resets page or loadData advances it, the old response is ignored in
        // error and next.
        final int thisPage = mAdapter.page;
        subscription = mApp.getHttpBuilder().getService().getPromotions(jsonObject,
                time, "/api/coupon/couponList", "100001",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<PromotionPage>() {
                    @Override
                    public void error(Throwable throwable) {
                        if (thisPage != mAdapter.page) return;
                        showNetError(throwable);
                        loadData(null);
                        Kit.setTabsEnabled(rg_tab, true);
                    }

                    @Override
                    public void next(PromotionPage baseResponse) {
                        if (thisPage != mAdapter.page) return;
                        loadData(baseResponse);
                        Kit.setTabsEnabled(rg_tab, true);
                    }
                });
    }

    /**
     * In the running subclass this is posted to the UI thread. page still holds the number just
     * fetched, because it is only advanced at the end.
     */
    void loadData(PromotionPage baseResponse) {
        dismissDefaultProgressDialog();
        if (mAdapter.page == 1) {
            srl_promotions.setRefreshing(false);
        }
        // A null response (the error path) marks load-more as failed, and an empty list marks it
        // as ended. On page 1 either case opens the mall page and closes this screen, since there
        // is nothing to list.
        if (baseResponse == null || baseResponse.data == null) {
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreFail();
            if (mAdapter.page == 1) {
                tvTitle();
                finish();
            }
            return;
        } else if (baseResponse.data.isEmpty()) {
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreEnd();
            if (mAdapter.page == 1) {
                tvTitle();
                finish();
            }
            return;
        } else {
            // count is the number of items shown across all pages. Page 1 replaces the list and
            // later pages append to it.
            mAdapter.count += baseResponse.data.size();
            if (mAdapter.page == 1) {
                mAdapter.setNewData(baseResponse.data);
                mAdapter.loadMoreComplete();
            } else {
                mAdapter.addData(baseResponse.data);
                mAdapter.loadMoreComplete();
            }
        }

        // If each page returns 10 items and total is 25, count goes 10, then 20 (page moves 1 to 2
        // to 3), then 25. Since 25 < 25 is false, load-more ends and page stays at 3.
        if (mAdapter.count < baseResponse.total) {
            mAdapter.page++;
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    private void onDataClick(Promotion promotion) {
        ActivityPromotion_.intent(this)
                .id(promotion.id)
                .logo(promotion.logo)
                .body(promotion.body)
                .start();
    }

    /**
     * Pull-to-refresh reloads from page 1. The spinner is stopped in loadData when the page-1
     * response arrives.
     */
    @Override
    public void onRefresh() {
        getData(true);
    }
}
