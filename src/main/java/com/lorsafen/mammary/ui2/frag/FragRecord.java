/*
 * Shows the user's detection records grouped by month in a pull-to-refresh expandable list, and
 * opens report screens from it. getReports fetches the last twelve months from the monthly records
 * endpoint. loadData then copies the result into both items and the adapter, which the group,
 * child and adapter click handlers index by position. A tap on a daily report goes through
 * onItemClick, which picks a detail screen by status. A tap on a month either opens the monthly
 * report or, when the month has no valid report, runs checkCreateReportMonthly and then
 * requestCreateReportMonthly to have one created before opening it. Each network method signs its
 * request with the access token, a timestamp and the JSON body.
 */
package com.lorsafen.mammary.ui2.frag;

import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterDetectionRecord;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.bean.RecordMonthly;
import com.lorsafen.mammary.bean.ReportMonthly;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.ui2.ActivityContactUs_;
import com.lorsafen.mammary.ui2.ActivityReportDetailInvalid_;
import com.lorsafen.mammary.ui2.ActivityReportDetailPro_;
import com.lorsafen.mammary.ui2.ActivityReportDetail_;
import com.lorsafen.mammary.ui2.ActivityReportMonthly_;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class FragRecord extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    ExpandableListView eListView;
    SwipeRefreshLayout swipeRefreshLayout;

    ImageView ivHeaderLogo;

    /**
     * Expandable adapter whose group data is replaced by loadData; its item listener receives a
     * RecordMonthly when a month is tapped.
     */
    AdapterDetectionRecord mItemAdapter;//检测记录

    /**
     * Copy of the month groups last loaded, kept in the same order as the adapter's groups so the
     * groupPosition and childPosition the list reports can index into it; it keeps its old content
     * when a load returns nothing.
     */
    ArrayList<RecordMonthly> items = new ArrayList<>();

    /**
     * Runs once the views are bound; initValidList also starts the first load, so the view fields
     * must already be set.
     */
    void onAfterViews() {
        initView();
        initValidList();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        super.onResume();

    }

    private void initView() {
        loadHeaderLogo(ivHeaderLogo);
    }

    private void initValidList() {
        mItemAdapter = new AdapterDetectionRecord(getContext());
        eListView.setAdapter(mItemAdapter);
        // Returning false leaves the expand or collapse to the list itself, so isGroupExpanded
        // here reports the state before this tap toggles it: true means the group is about to
        // collapse, false means it is about to open.
        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Log.e(TAG, "onGroupClick gPos:" + groupPosition + "isGroupExpanded:" + parent.isGroupExpanded(groupPosition));

                RecordMonthly monthly= items.get(groupPosition);
                // A month with no daily reports keeps its row unchanged.
                if(monthly.reports.size()>0) {
                    View v_line = v.findViewById(R.id.v_line);
                    RelativeLayout rl_childs = v.findViewById(R.id.rl_childs);
                    ImageView iv_expand_status = v.findViewById(R.id.iv_expand_status);
                    LinearLayout ll_content = v.findViewById(R.id.ll_content);
                    if (parent.isGroupExpanded(groupPosition)) {//展开
                        v_line.setVisibility(View.VISIBLE);
                        iv_expand_status.setImageResource(R.drawable.icon_elv_down);
                        rl_childs.setVisibility(View.VISIBLE);
                        ll_content.setBackgroundResource(R.drawable.shape_record_monthly);
                    } else {
                        Log.e(TAG, "showChild gPos:" + groupPosition);
                        // A month holding exactly one report opens that report straight away as
                        // the group opens.
                        if(monthly.reports.size()==1){
                            RecordDaily report=monthly.reports.get(0);
                            if(report!=null) {
                                onItemClick(report);
                            }
                        }
                        v_line.setVisibility(View.INVISIBLE);
                        iv_expand_status.setImageResource(R.drawable.icon_elv_up);
                        rl_childs.setVisibility(View.GONE);
                        ll_content.setBackgroundResource(R.drawable.shape_record_monthly_expand);
                    }
                }
                return false;
            }
        });

        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
                Log.e(TAG, "onChildClick gPos:" + groupPosition +" cPos:"+childPosition);
                // Positions beyond the month's reports in items are ignored rather than throwing.
                if(items.get(groupPosition).reports.size()>childPosition) {
                    RecordDaily report = items.get(groupPosition).reports.get(childPosition);
                    if (report != null) {
                        onItemClick(report);
                    }
                }
                return false;
            }
        });

        mItemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object object) {
                Log.e(TAG, "onItemClick");
                RecordMonthly item=(RecordMonthly) object;
                //item 是否有有效的有效报告
                if(item!=null){
                    if(item.isValid()){//有有效的有效报告 ，显示数据 进入月报列表
                        ActivityReportMonthly_.intent(getContext()).item(item).start();
                    }else{//无有效报告，调用接口重新生成
                        checkCreateReportMonthly(item);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        getReports();
    }

    private void onItemClick(RecordDaily item) {
        // Only statuses 2 and -1 open a screen; any other status does nothing. For status 2 the
        // pro detail screen is used when shopInfo reports either isServiceMed or isServicePro,
        // otherwise the standard one.
        if (item.status == 2) {//进入检测报告.
            if (mApp.shopInfo.isServiceMed() || mApp.shopInfo.isServicePro()) {
                ActivityReportDetailPro_.intent(getContext()).report(item).start();
            } else {
                ActivityReportDetail_.intent(getContext()).report(item).start();
            }
        } else if (item.status == -1) {//无效报告单
            ActivityReportDetailInvalid_.intent(getContext()).report(item).start();
        }
    }

    void ivContactUs() {
        ActivityContactUs_.intent(getActivity()).start();
    }

    void getReports() {
        // With no token, no request is sent and a token fetch is started instead. The spinner stop
        // is posted because FragRecord_ runs this method on a background thread.
        if (mApp.getTokenObject() == null) {
            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
            mApp.getToken();
            return;
        }
        Calendar instance = Calendar.getInstance();// 此处时间就是当前的时间
        long timeMillis = instance.getTime().getTime();
        // Going back 11 months from the current month gives a 12-month range, counting the current
        // month, from startTime to endTime.
        instance.add(Calendar.MONTH, -11);
        String startTime = DateUtils.getYM(instance.getTime().getTime());
        String endTime = DateUtils.getYM(timeMillis);

        JsonObject params = new JsonObject();
        params.addProperty("start_time", startTime);
        params.addProperty("end_time", endTime);

        long uTime = StringUtils.getHttpTimeMillis();
        // The signature covers the exact JSON text sent, so every property must be added to params
        // before this line.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), uTime, params.toString());
        subscription = mApp.getHttpBuilder().getService().getRecordByMonth(params, uTime,
                "/api/report/monthly_v3", "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<ArrayList<RecordMonthly>>>() {

                    @Override
                    public void error(Throwable e) {
                        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
                        showNetError(e);
                    }

                    @Override
                    public void next(BaseBean<ArrayList<RecordMonthly>> httpBaseBean) {
                        // On success the spinner is stopped inside loadData, which FragRecord_
                        // runs on the UI thread; the other branches post the stop themselves.
                        if (httpBaseBean.isSuccess()) {
                            loadData(httpBaseBean.getData());
                        } else {
                            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
                            showToast(httpBaseBean.getMessage());
                        }
                    }
                });
    }

    void loadData(ArrayList<RecordMonthly> data) {
        swipeRefreshLayout.setRefreshing(false);
        if (data != null && !data.isEmpty()) {
            eListView.setVisibility(View.VISIBLE);
            // items and the adapter receive the same list, so positions match in the click
            // handlers.
            items.clear();
            items.addAll(data);
            if (mItemAdapter != null) {
                mItemAdapter.setGroupData(data);
            }
            mItemAdapter.notifyDataSetChanged();
            eListView.setSelection(0);
        } else {
            // An empty or missing result hides the list but leaves items and the adapter
            // unchanged.
            eListView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRefresh() {
        getReports();
    }

    /**
     * Asks the server whether a monthly report can be created for item.month, and goes on to
     * requestCreateReportMonthly only on success. The progress dialog shown here stays open across
     * both calls and is dismissed in whichever callback ends the chain. With no token it starts a
     * token fetch and returns before the dialog is shown.
     */
    void checkCreateReportMonthly(RecordMonthly item){
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        showDefaultProgressDialog();
        JsonObject params = new JsonObject();
        params.addProperty("month", item.month);
        long uTime = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), uTime, params.toString());
        subscription = mApp.getHttpBuilder().getService().checkReportMonthly(params, uTime,
                "/api/report/check_month_report", "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<DataStr>() {

                    @Override
                    public void error(Throwable e) {
                        dismissDefaultProgressDialog();
                        showNetError(e);
                    }

                    @Override
                    public void next(DataStr data) {
                        // A null response is reported with the generic server error string.
                        if(data==null){
                            showResult(getString(R.string.sever_error));
                            dismissDefaultProgressDialog();
                        }else {
                            if (data.isSuccess()) {
                                // The dialog is left open here; requestCreateReportMonthly
                                // dismisses it.
                                requestCreateReportMonthly(item.month);
                            }else{
                                showResult(data.getMessage());
                                dismissDefaultProgressDialog();
                            }
                        }

                    }
                });
    }
    /**
     * Kept as its own method so FragRecord_ can move the toast onto the UI thread.
     */
    void showResult(String msg){
        showToast(msg);
    }

    /**
     * 请求生产月报
     * @param month
     */
    void requestCreateReportMonthly(String month) {
        // Has no token check of its own; it relies on checkCreateReportMonthly having found a
        // token just before.
        JsonObject params = new JsonObject();
        params.addProperty("month", month);
        long uTime = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), uTime, params.toString());
        subscription = mApp.getHttpBuilder().getService().requestCreateReportMonthly(params, uTime,
                "/api/report/create_month_report", "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<ReportMonthly>>() {

                    @Override
                    public void error(Throwable e) {
                        dismissDefaultProgressDialog();
                        showNetError(e);
                    }

                    @Override
                    public void next(BaseBean<ReportMonthly> data) {
                        // The server message is shown whether or not creation succeeded. On
                        // success with a report, the monthly screen opens and getReports reloads
                        // the list so the month shows its new report.
                        dismissDefaultProgressDialog();
                        showResult(data.getMessage());
                        if (data.isSuccess()) {
                            if(data.getData()!=null) {
                                ActivityReportMonthly_.intent(getContext()).item(data.getData()).start();
                                getReports();
                            }
                        }

                    }
                });
    }

}
