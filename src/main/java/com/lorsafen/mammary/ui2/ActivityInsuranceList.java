/*
 * Shows the signed-in user's insurance orders as a paged list with pull-to-refresh and load-more.
 * onAfterViews builds the adapter. onResume and onRefresh call getData(true), which resets paging,
 * and the adapter's load-more callback calls getData(false) for the next page. getData sends a
 * request signed over the access token, a timestamp and the JSON body, and hands the reply to
 * loadData. loadData replaces or appends rows and advances the page number while the received
 * count is below the server's total. Page and count live on the adapter and are shared by request
 * and reply handling.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterInsurance;
import com.lorsafen.mammary.bean.InsuranceOrder;
import com.lorsafen.mammary.bean.InsuranceSummary;
import com.lorsafen.mammary.bean.PInsurance;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;

public class ActivityInsuranceList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    Toolbar toolbar;
    RecyclerView rv_items;
    SwipeRefreshLayout srl_items;

    AdapterInsurance mAdapter;

    /**
     * Runs once the toolbar, list and refresh layout fields are bound, because both init calls
     * below dereference them.
     */
    void onAfterViews(){
        initToolbar(toolbar);
        initView();
    }

    private void initView(){
        // This runs from setContentView during onCreate, so mAdapter exists before onResume first
        // calls getData, which reads and writes its page and count.
        mAdapter = initList(rv_items,srl_items);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first start, reloads from page 1, so the list is replaced
        // rather than appended to.
        getData(true);
    }

    private AdapterInsurance initList(RecyclerView rv_items,SwipeRefreshLayout srl_items) {
        rv_items.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list; rows only arrive through setNewData or addData in
        // loadData.
        AdapterInsurance adapterMessage = new AdapterInsurance(context,R.layout.item_insurance,new ArrayList<InsuranceOrder>());

        adapterMessage.setLoadMoreView(new CustomLoadMoreView());
        adapterMessage.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A click on the row and a click on a child view both lead to onDataClick with the
                // same order.
                InsuranceOrder info = (InsuranceOrder)adapter.getItem(position);
                Log.e(TAG, "onItemClick position:" + position +" id:"+info.id);
                onDataClick(info);
            }
        });
        adapterMessage.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                InsuranceOrder info = (InsuranceOrder)adapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position +" id:"+info.id);
                onDataClick(info);
            }
        });
        adapterMessage.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                InsuranceOrder info = (InsuranceOrder)adapter.getItem(position);
                Log.e(TAG, "setOnItemLongClick position:" + position +" id:"+info.id);

                onDataLongClick(info);
                // Returning true marks the long press as handled.
                return true;
            }
        });
        adapterMessage.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){

            @Override
            public void onLoadMoreRequested() {
                // Continues from mAdapter.page, which loadData has already advanced past the last
                // page it received.
                getData(false);
            }
        },rv_items);
        rv_items.setAdapter(adapterMessage);

        // A swipe calls onRefresh, which restarts from page 1.
        srl_items.setOnRefreshListener(this);

        return adapterMessage;
    }

    @Override
    public void onRefresh() {
        getData(true);
    }

    private void getData(final boolean isFirst){
        // Returns before the progress dialog is shown, so nothing is left to dismiss when there is
        // no valid token.
        if(isInvalidToken()){
            return;
        }

        showDefaultProgressDialog();

        JsonObject jsonObject = new JsonObject();
        // A first load resets paging, so loadData sees page 1 and replaces the rows instead of
        // appending.
        if(isFirst){
            mAdapter.count = 0;
            mAdapter.page = 1;
        }

        jsonObject.addProperty("p", mAdapter.page);

        long time = StringUtils.getHttpTimeMillis();
        String requestBody = jsonObject.toString();
        // The signature covers the exact body string, so every property has to be added to
        // jsonObject before it is serialized here.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, requestBody);

        // Captures the requested page so late replies can be told apart. Example: a refresh during
        // a page-3 load resets page to 1, so the page-3 reply sees 3 != 1 and is dropped.
        final int thisPage = mAdapter.page;
        subscription = mApp.getHttpBuilder().getService()
                .insureOrder(jsonObject,time,"/api/user/insureOrder","100001",mApp.getTokenObject().getAccess_token(),"1.0",Constant.Lang,sign)
                .compose(new RxTransformer<PInsurance>())
                .subscribe(new RxSubscriber<PInsurance>() {
                    @Override
                    public void error(Throwable e) {
                        // Errors from superseded requests are also ignored, so they neither show
                        // an error nor touch the list.
                        if (thisPage != mAdapter.page) return;
                        showNetError(e);
                        // A null response takes loadData's failure branch, which dismisses the
                        // progress dialog and marks load-more as failed.
                        loadData(null);
                    }

                    @Override
                    public void next(PInsurance response) {
                        if (thisPage != mAdapter.page) return;
                        loadData(response);
                    }
                });
    }

    /**
     * Dismisses the progress dialog first on every path, including the empty and failed ones.
     */
    void loadData(PInsurance response){
        dismissDefaultProgressDialog();

        // Only a page-1 load is driven by the swipe spinner, so only that load stops it.
        if(mAdapter.page == 1) {
            srl_items.setRefreshing(false);
        }

        if (response != null && response.data != null) {
            // An empty page ends paging. On page 1 it also clears the list, so a refresh that
            // returns nothing does not leave old rows behind.
            if (response.data.isEmpty()) {
                if (mAdapter.page == 1) {
                    mAdapter.setNewData(response.data);
                }
                mAdapter.loadMoreComplete();
                mAdapter.loadMoreEnd();
            } else {
                // count is the number of rows received so far. Example: with total 25 and pages of
                // 10, count is 20 after page 2, so page becomes 3. A reply of 5 then makes count
                // 25, which ends paging with page left at 3.
                mAdapter.count += response.data.size();

                if (mAdapter.page == 1) {
                    mAdapter.setNewData(response.data);
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.addData(response.data);
                    mAdapter.loadMoreComplete();
                }

                if (mAdapter.count < response.total) {
                    mAdapter.page++;
                } else {
                    mAdapter.loadMoreEnd();
                }
            }
        }else{
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreFail();
        }

    }

    private void onDataClick(InsuranceOrder dataObj){
        // Status 4 and 1 reopen the insurance input form; other orders show their details
        if(dataObj.status == 4){
            InsuranceSummary data = new InsuranceSummary();
            data.insure_pro_id = dataObj.insure_pro_id;
            data.insure_order_id = dataObj.id;
            data.insure_order_url = dataObj.url;

            // Status 4 opens the input screen with isFirst false, and status 1 opens it with
            // isFirst true. Both pass the order's product id, order id and URL.
            ActivityInsuranceInput_.intent(context).data(data).isFirst(false).start();
        }else if(dataObj.status == 1){
            InsuranceSummary data = new InsuranceSummary();
            data.insure_pro_id = dataObj.insure_pro_id;
            data.insure_order_id = dataObj.id;
            data.insure_order_url = dataObj.url;

            ActivityInsuranceInput_.intent(this).data(data).isFirst(true).start();
        }else {
            // Any other status passes the whole order to the detail screen.
            ActivityUserInsurance_.intent(this).data(dataObj).start();
        }
    }

    private void onDataLongClick(InsuranceOrder dataObj){
    }

    /**
     * A single dialog is reused across calls.
     */
    protected Dialog mDialog;
    void showExpirationHintDialog(final InsuranceOrder item){
        // A call while the dialog is showing does nothing. Otherwise a freshly inflated view
        // replaces its content.
        if(mDialog == null) {
            mDialog = new Dialog(this, R.style.Dialog);
        }else{
            if(mDialog.isShowing()){
                return;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_confirm_common, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(R.string.insurance_expiration_hint);

        tv_content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setText(R.string.insurance_reinput_confirm);
        btn_confirm.setTextAppearance(R.style.button_s3_positive);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                // Confirm builds the same summary as a status-4 tap and opens the input screen
                // with isFirst false.
                InsuranceSummary data = new InsuranceSummary();
                data.insure_pro_id = item.insure_pro_id;
                data.insure_order_id = item.id;
                data.insure_order_url = item.url;

                ActivityInsuranceInput_.intent(context).data(data).isFirst(false).start();
            }
        });

        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setText(R.string.insurance_reinput_cancel);
        btn_cancel.setTextAppearance(R.style.button_s3_negative);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Only the two buttons can close the dialog, because outside touches and the back key are
        // both disabled.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        // Stretches the dialog to the full window width, with the height following its content.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        mDialog.show();
    }
}
