/*
 * Drives the device home screen: left and right device bind, connection and battery state, the
 * current monitoring report, the next test period and an unread-notification badge, plus
 * navigation from its buttons. Once the views are bound, onAfterViews may start a device
 * connection. Each onResume registers this fragment for connection and upload callbacks, redraws
 * the device state and sends three signed requests whose responses fill the report, next-test and
 * badge views. Status and sampling callbacks redraw one side, then the whole layout, and upload
 * completions re-fetch the report at most every 30 seconds. The reportWaiting flag links the
 * report and next-test responses so their arrival order doesn't change the result.
 */
package com.lorsafen.mammary.ui2.frag;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.MessageNumber;
import com.lorsafen.mammary.bean.PromotionPage;
import com.lorsafen.mammary.bean.RangeMonths;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnBlueConnectListener;
import com.lorsafen.mammary.interfaces.OnUploadHistoryHistory;
import com.lorsafen.mammary.ui2.ActivityAboutDevice_;
import com.lorsafen.mammary.ui2.ActivityBindGuide_;
import com.lorsafen.mammary.ui2.ActivityCommonProblem_;
import com.lorsafen.mammary.ui2.ActivityContactUs_;
import com.lorsafen.mammary.ui2.ActivityDeviceInfo_;
import com.lorsafen.mammary.ui2.ActivityEMall_;
import com.lorsafen.mammary.ui2.ActivityEShop_;
import com.lorsafen.mammary.ui2.ActivityMonitoringEnd_;
import com.lorsafen.mammary.ui2.ActivityMonitoringGuide_;
import com.lorsafen.mammary.ui2.ActivityNewbieSwitch_;
import com.lorsafen.mammary.ui2.ActivityNotifyList_;
import com.lorsafen.mammary.ui2.ActivityPHRS_;
import com.lorsafen.mammary.ui2.ActivityProHelp_;
import com.lorsafen.mammary.ui2.ActivitySettings_;
import com.lorsafen.mammary.ui2.ActivitySystemInfo_;
import com.lorsafen.mammary.ui2.ActivityUserAccount_;
import com.lorsafen.mammary.ui2.ActivityWebIntroduce_;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.renmenia.bluetooth.enums.State;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EFragment
public class FragmentDevice extends BaseFragment implements OnBlueConnectListener, OnUploadHistoryHistory {

    @ViewById
    ImageView ivHeaderLogo, ivEShop2, ivBatteryL, ivBatteryR;
    @ViewById
    TextView tvStateL, tvStateR, tvEShop2;
    @ViewById
    Button btnBind, btn_monitoring_end, btn_phrs,btn_newbie_guide;
    @ViewById
    TextView tvHello;
    @ViewById
    LinearLayout ll_monitoring_start,ll_monitoring_unstart,ll_disconnect_action;
    @ViewById
    RelativeLayout rl_connected_action;

    @ViewById
    RelativeLayout rlNotifyCount;
    @ViewById
    TextView tvNotifyCount;

    @ViewById
    LinearLayout ll_next_test_date;

    @ViewById
    TextView tv_monitoring_start_time,tv_monitoring_syn_time,tv_next_test_date_value,tv_valid_data_value;

    /**
     * Connection progress dialog and its countdown text view. Both are built on the first
     * showConnectDialog call and reused afterwards, and hideConnectDialog accepts a dialog that
     * was never built.
     */
    private Dialog progressDialog;
    private TextView descDialogTv;

    /**
     * Wall-clock millis of the last upload-triggered report fetch; 0 means none yet, which lets
     * the first onUploaded always fetch.
     */
    long latestUploadTime=0;

    /**
     * True while the latest report has status 1 and the next-test row is hidden for it.
     */
    boolean reportWaiting=false;

    @Click
    void ivSettings() {
        // Started through the host activity, so the result with request code 304 arrives at that
        // activity's result handler.
        ActivitySettings_.intent(getActivity())
                .startForResult(304);
    }

    @Click
    void ivContactUs() {
        ActivityContactUs_.intent(this).start();
    }

    @AfterViews
    void onAfterViews() {
        // The init methods run in this order once the annotated views are injected; initView and
        // initData are empty, so only initObj has an effect.
        initView();
        initObj();
        initData();
    }

    private void loadShopInfo() {
        // The header logo and the shop tile are set independently. The tile needs both a logo and
        // a name, otherwise it keeps its layout defaults.
        if(!TextUtils.isEmpty(mApp.shopInfo.header_logo))
            loadImage(ivHeaderLogo, mApp.shopInfo.header_logo);
        if (!TextUtils.isEmpty(mApp.shopInfo.shop_logo) && !TextUtils.isEmpty(mApp.shopInfo.shop_name)) {
            loadImage(ivEShop2, mApp.shopInfo.shop_logo);
            // Shop name and brand caption go on two lines of the same text view.
            tvEShop2.setText(mApp.shopInfo.shop_name+"\r\n"+getString(R.string.title_eshop_brand));
        }
    }

    @Click
    void btn_newbie_guide(){
        ActivityNewbieSwitch_.intent(this)
                .showBindDevice(true)
                .start();
    }
    @Click
    void btnBind() {
        // Routing is checked in priority order. With Bluetooth or location services off, the
        // newbie switch screen comes first whatever the binding. A missing binding on either side
        // goes to the bind guide, and both sides connected opens device info. Any other case,
        // bound but not fully connected, starts the monitoring guide with request code 20 via the
        // host activity.
        if(!isBluetoothEnable() || !isLocServiceEnable()){
            ActivityNewbieSwitch_.intent(this).showBindDevice(true).start();
        }else if (mApp.isLeftUnbind() || mApp.isRightUnbind())
            ActivityBindGuide_.intent(getActivity()).start();
        else if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
            ActivityDeviceInfo_.intent(getActivity()).start();
        } else
            ActivityMonitoringGuide_.intent(getActivity()).startForResult(20);
    }

    @LongClick
    void btnBindLongClick() {
        // A long press always opens device info, skipping the checks made on a normal tap.
        ActivityDeviceInfo_.intent(getActivity()).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        // Listeners are set again on every resume so connection and upload callbacks target this
        // fragment whenever it returns to the foreground.
        mApp.setOnBlueConnectListener(this);
        mApp.setOnUploadListener(this);
        // Device views are drawn from the app object's cached state first. The network requests
        // below only update the report, next-test and badge views when their responses arrive.
        fillView();
        super.onResume();
        loadShopInfo();
        // Each of the three fetches sends nothing without a token, asking the app object for one
        // instead. Each one that is sent overwrites the subscription field, so it ends up holding
        // the last one started.
        getNotifyUnreadCount();
        getUserBestCheck();
        getReportInfo();
    }

    private void fillView() {
        // Everything runs inside one try. If any call throws, the rest of the block is skipped
        // silently and the remaining views keep their previous state.
        try {
            refreshState(mApp.getLDeviceState(),mApp.isLeftUnbind(),tvStateL,mApp.getLDeviceStateDesc());
            refreshBattery(mApp.isLeftUnbind(),mApp.getLDeviceState(),ivBatteryL,mApp.getLDeviceInfo().getBattery());

            refreshState(mApp.getRDeviceState(),mApp.isRightUnbind(),tvStateR,mApp.getRDeviceStateDesc());
            refreshBattery(mApp.isRightUnbind(),mApp.getRDeviceState(),ivBatteryR,mApp.getRDeviceInfo().getBattery());

            // Three layouts are chosen here. With no stored device address, the bind button and
            // newbie guide show. With both sides connected, device info shows with the
            // monitoring-start panel and connected actions. Bound but not fully connected shows
            // the connect button with the unstarted panel and disconnected actions.
            if (mApp.getUserInfo().isMacEmpty()){
                btn_newbie_guide.setVisibility(View.VISIBLE);
                btnBind.setText(R.string.bind_device);
                btnBind.setBackgroundResource(R.drawable.selector_button);
                btnBind.setTextColor(getResources().getColor(R.color.white1));
                ll_monitoring_start.setVisibility(View.GONE);
                ll_monitoring_unstart.setVisibility(View.VISIBLE);
                ll_disconnect_action.setVisibility(View.VISIBLE);
                rl_connected_action.setVisibility(View.GONE);
            } else {
                btn_newbie_guide.setVisibility(View.GONE);
                if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
                    // Reaching full connection closes any connection progress dialog and stops its
                    // countdown.
                    hideConnectDialog();
                    btnBind.setText(R.string.device_info);
                    btnBind.setBackgroundResource(R.drawable.border_theme);
                    btnBind.setTextColor(getResources().getColor(R.color.pink2));
                    ll_monitoring_start.setVisibility(View.VISIBLE);
                    ll_monitoring_unstart.setVisibility(View.GONE);
                    ll_disconnect_action.setVisibility(View.GONE);
                    rl_connected_action.setVisibility(View.VISIBLE);

                } else {
                    btnBind.setText(R.string.connect_device);
                    btnBind.setBackgroundResource(R.drawable.selector_button);
                    btnBind.setTextColor(getResources().getColor(R.color.white1));
                    ll_monitoring_start.setVisibility(View.GONE);
                    ll_monitoring_unstart.setVisibility(View.VISIBLE);
                    ll_disconnect_action.setVisibility(View.VISIBLE);
                    rl_connected_action.setVisibility(View.GONE);
                }
            }

            // The nickname is filled into the hello format string.
            tvHello.setText(String.format(getString(R.string.hello_user),mApp.getUserInfo().getNickname()));
        }catch (Exception e){
        }
    }

    void refreshState(State state, boolean isUnbind, TextView textView, int resId_StateDesc) {
        try {
            // The text follows the unbind flag while the dot color follows only the state. An
            // unbound side therefore shows the no-device text but still gets a green dot if its
            // state is CONNECTED.
            if(isUnbind){
                textView.setText(R.string.no_device_bind);
            }else{
                textView.setText(resId_StateDesc);
            }
            int resId = R.drawable.draw_cirle_gray;
            if (state == State.CONNECTED)
                resId = R.drawable.draw_cirle_green;
            // Skipped when the fragment has no activity, since the drawable is loaded through it.
            if(getActivity()!=null) {
                Drawable drawable = getActivity().getResources().getDrawable(resId);
                // setCompoundDrawables draws nothing useful unless bounds are set, so the dot gets
                // an explicit 32 by 32 pixel box.
                drawable.setBounds(0, 0, 32, 32);
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReportInfo() {
        // Without a token no request is sent, and the report views keep their content until a
        // later call.
        if (mApp.getTokenObject() == null) {mApp.getToken();return;}
        // Cleared before each fetch so an earlier waiting report can't keep hiding the next-test
        // row. Only this fetch's successful response can set it again.
        reportWaiting = false;
        JsonObject object = new JsonObject();
        long timeHttp = StringUtils.getHttpTimeMillis();
        // The signature is derived from the access token, the request time and the JSON body text,
        // here the empty object "{}". The same token and time are also sent as separate arguments.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeHttp, object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .getUserCurrentReport(object
                        , timeHttp, "/api/user/getUserCureentReport", "100001"
                        , mApp.getTokenObject().getAccess_token()
                        , "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<Report>()).subscribe(new RxSubscriber<Report>() {
            @Override
            public void error(Throwable e) {loadReportInfo(null);}
            @Override
            public void next(Report t) {loadReportInfo(t);}
        });
    }

    void loadReportInfo(Report report) {
        try {
            if(report==null){
                // A null report sets all three fields to the empty-time placeholder and leaves the
                // next-test row untouched.
                tv_monitoring_start_time.setText(R.string.syn_time_empty);
                tv_monitoring_syn_time.setText(R.string.syn_time_empty);
                tv_valid_data_value.setText(R.string.syn_time_empty);
            }else{
                // All times are formatted with the offset derived from the report's time_zone
                // field.
                int timezone = DateUtils.getRawOffset(report.time_zone);
                // Record times are multiplied by 1000 to give the milliseconds the formatter
                // takes, so they are read as seconds. The long literal keeps the product in long
                // arithmetic.
                long timeStart = report.firstrecordtime * 1000L;
                long timeSyn = report.lastrecordtime * 1000L;
                // When Constant.isSCLang() is true the month comes first, e.g. 03-15 08:30.
                // Otherwise the day comes first, e.g. 15-03 08:30.
                String timestartStr = Constant.isSCLang() ?
                        DateUtils.formatMillisTime(timeStart, "MM-dd HH:mm", timezone) :
                        DateUtils.formatMillisTime(timeStart, "dd-MM HH:mm", timezone);
                tv_monitoring_start_time.setText(timestartStr);
                // The sync time shows only hour and minute, with no date.
                String timeSynStr = DateUtils.formatMillisTime(timeSyn, "HH:mm", timezone);
                tv_monitoring_syn_time.setText(timeSynStr);

                tv_valid_data_value.setText(totalValidData(report.lcount, report.rcount));

                // When both devices are connected this branch leaves the next-test row as it is.
                // Otherwise a report with status 1 sets the waiting text and hides the row.
                // refreshUserBestCheck keeps the row hidden in that case, whichever of the two
                // responses arrives last.
                if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
                    // both devices connected: keep the shown values
                } else if(report.status==1){
                    reportWaiting = true;
                    tv_next_test_date_value.setText(R.string.waiting_report);
                    ll_next_test_date.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds two lines. For example, counts 400 and 325 give L with 6 and 40 in plain text and R
     * with 5 and 25 in red. Html.fromHtml turns the br and font tags into a styled Spanned.
     */
    private Spanned totalValidData(int lcount, int rcount) {
        String ltime = "L:"+getValidDataHour(lcount);
        String rtime = "R:"+getValidDataHour(rcount);
        return Html.fromHtml(ltime+"<br>"+rtime);
    }

    // values under six hours are shown in red
    private String getValidDataHour(int time){
        // The count is split by 60: 325 gives 5 and 25, and 360 gives 6 and 0. Only whole hours
        // are compared, so 359, which gives 5 and 59, is still red.
        int hour = time / 60;
        int minute = time % 60;
        String str_hour,str_minute;
        if(hour>=6) {
            str_hour = String.valueOf(hour);
            str_minute = String.valueOf(minute);
        } else {
            str_hour = "<font color=#ff0000>" + hour+"</font>";
            str_minute = "<font color=#ff0000>" + minute+"</font>";
        }
        // Hour and minute unit labels come from string resources.
        return str_hour+getString(R.string.report_holter_time_hour)+str_minute+getString(R.string.report_holter_time_minute);
    }

    private void getNotifyUnreadCount() {
        // Same token guard and signing scheme as getReportInfo.
        if (mApp.getTokenObject() == null) {mApp.getToken();return;}
        JsonObject object = new JsonObject();
        long timeHttp = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeHttp, object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .messageNumber(object
                        , timeHttp, "/api/user/messageNumber", "100001"
                        , mApp.getTokenObject().getAccess_token()
                        , "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<MessageNumber>())
                .subscribe(new RxSubscriber<MessageNumber>() {
                    @Override
                    public void error(Throwable e) {
                        // On failure the network error is shown and the badge is hidden through
                        // the null path.
                        showNetError(e);
                        refreshNotifyUnreadCount(null);
                    }
                    @Override
                    public void next(MessageNumber t) {
                        refreshNotifyUnreadCount(t);
                    }
                });
    }

    private void getUserBestCheck() {
        // Unlike the badge fetch, a failure here shows no error; the next-test text just falls
        // back to the placeholder.
        if (mApp.getTokenObject() == null) {mApp.getToken();return;}
        JsonObject object = new JsonObject();
        long timeHttp = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeHttp, object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .getUserBestCheck(object
                        , timeHttp, "/api/user/getUserBestCheck", "100001"
                        , mApp.getTokenObject().getAccess_token()
                        , "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<RangeMonths>())
                .subscribe(new RxSubscriber<RangeMonths>() {
                    @Override
                    public void error(Throwable e) {
                        refreshUserBestCheck(null);
                    }
                    @Override
                    public void next(RangeMonths t) {
                        refreshUserBestCheck(t);
                    }
                });
    }

    void refreshUserBestCheck(RangeMonths rangeMonths) {
        // Returns early while the views are not bound, so a response arriving without a view tree
        // does nothing.
        if(tv_next_test_date_value==null || ll_next_test_date==null)return;
        // A period is shown only when both start and end dates are present; otherwise the
        // placeholder is shown.
        if (rangeMonths!=null && rangeMonths.current!=null &&
                !TextUtils.isEmpty(rangeMonths.current.start_date) && !TextUtils.isEmpty(rangeMonths.current.end_date)) {

            // The isSCLang pattern carries its own unit characters after month and day. The other
            // pattern gives day-month pairs, e.g. "01-04 ~ 30-04".
            String dateShow = Constant.isSCLang() ?
                    DateUtils.formatAPIDate(rangeMonths.current.start_date, "MM\u6708dd\u65e5")+" ~ "+
                    DateUtils.formatAPIDate(rangeMonths.current.end_date, "MM\u6708dd\u65e5")
                    :
                    DateUtils.formatAPIDate(rangeMonths.current.start_date, "dd-MM")+" ~ "+
                            DateUtils.formatAPIDate(rangeMonths.current.end_date, "dd-MM");
            tv_next_test_date_value.setText(dateShow);
        } else {
            tv_next_test_date_value.setText(R.string.syn_time_empty);
        }
        // In every case except a waiting report, including a null response, the row is made
        // visible again.
        ll_next_test_date.setVisibility(reportWaiting ? View.GONE : View.VISIBLE);
    }

    void refreshNotifyUnreadCount(MessageNumber t) {
        if(rlNotifyCount==null)return;
        // INVISIBLE keeps the badge's layout space. A null response and a zero count both hide it.
        if (t == null || t.number == 0)
            rlNotifyCount.setVisibility(View.INVISIBLE);
        else {
            rlNotifyCount.setVisibility(View.VISIBLE);
            tvNotifyCount.setText(t.number + "");
        }
    }

    private void initObj() {
        // Also registered here so connection callbacks reach this fragment before its first
        // onResume.
        mApp.setOnBlueConnectListener(this);

        // Auto-connect needs both addresses stored and at least one side reported connectable.
        // With only one address stored, nothing is started.
        if (!TextUtils.isEmpty(mApp.getUserInfo().getMac_l()) && !TextUtils.isEmpty(mApp.getUserInfo().getMac_r())
                && (mApp.isConnectableLeft() || mApp.isConnectableRight())) {
            mApp.connectDevice();
        }
    }

    private void initData() {
    }

    private void initView() {

    }

    @Override
    public void onBlueStartConnect() {
    }

    @Override
    public void onBlueStopConnect() {
    }

    public void onSamplingChanged(Intent intent) {
        // The isLeft extra defaults to true, so an intent without it refreshes the left side.
        // fillView then redraws both sides and the layout anyway.
        refreshBattery(intent.getBooleanExtra("isLeft",true));
        fillView();
    }


    /**
     * Picks one side's bind flag, state, battery icon and battery value for the four-argument
     * refreshBattery overload; exceptions are ignored.
     */
    void refreshBattery(boolean isLeft){
        try {
            if(isLeft)
                refreshBattery(mApp.isLeftUnbind(),mApp.getLDeviceState(),ivBatteryL,mApp.getLDeviceInfo().getBattery());
            else
                refreshBattery(mApp.isRightUnbind(),mApp.getRDeviceState(),ivBatteryR,mApp.getRDeviceInfo().getBattery());
        }catch (Exception e){}
    }

    public void onStatusChanged(Intent intent) {
        // Same isLeft default as onSamplingChanged, and the same full fillView afterwards.
        refreshStatus(intent.getBooleanExtra("isLeft",true));
        fillView();
    }

    void refreshStatus(boolean isLeft){
        try {
            if(isLeft) {
                refreshState(mApp.getLDeviceState(), mApp.isLeftUnbind(), tvStateL, mApp.getLDeviceStateDesc());
                refreshBattery(mApp.isLeftUnbind(),mApp.getLDeviceState(),ivBatteryL,mApp.getLDeviceInfo().getBattery());
            }else {
                refreshState(mApp.getRDeviceState(), mApp.isRightUnbind(), tvStateR, mApp.getRDeviceStateDesc());
                refreshBattery(mApp.isRightUnbind(),mApp.getRDeviceState(),ivBatteryR,mApp.getRDeviceInfo().getBattery());
            }

            // Only the bind button's look changes here; the panels swap on the fillView that
            // onStatusChanged runs next.
            if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
                hideConnectDialog();
                btnBind.setText(R.string.device_info);
                btnBind.setBackgroundResource(R.drawable.border_theme);
                btnBind.setTextColor(getResources().getColor(R.color.pink2));
            } else {
                btnBind.setText(R.string.connect_device);
                btnBind.setBackgroundResource(R.drawable.selector_button);
                btnBind.setTextColor(getResources().getColor(R.color.white1));
            }
        }catch (Exception e){}
    }

    @Override
    public void onUploading() {

    }

    // refresh the report at most once every 30 seconds
    @Override
    public void onUploaded() {
        // The gap must exceed 30000 ms. For example, uploads at 0 s, 20 s and 31 s fetch at 0 s
        // and 31 s only, because 20 s falls inside the window.
        if(latestUploadTime==0 || latestUploadTime+30000<System.currentTimeMillis()) {
            latestUploadTime = System.currentTimeMillis();
            getReportInfo();
        }
    }

    void hideConnectDialog() {
        // Cancelling the timer stops further countdown text and the onFinish call, even if the
        // dialog was never shown.
        if (progressDialog != null) progressDialog.dismiss();
        countDownTimer.cancel();
    }

    /**
     * Counts down 30 s in 1 s ticks. Each tick writes the remaining whole seconds into the dialog
     * text. onFinish writes 0 and calls onBlueStopConnect, which is empty in this class.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30L * 1000, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Text is written only while the description view is visible. getString throws
                // once the fragment is detached, and the empty catch absorbs that.
                if (descDialogTv != null && descDialogTv.getVisibility() == View.VISIBLE)
                    descDialogTv.setText(String.format(getString(R.string.please_wait_patiently), millisUntilFinished / 1000L));
            } catch (Exception e) {}
        }

        @Override
        public void onFinish() {
            try {
                if (descDialogTv != null && descDialogTv.getVisibility() == View.VISIBLE)
                    descDialogTv.setText(String.format(getString(R.string.please_wait_patiently), 0));
            } catch (Exception e) {}
            onBlueStopConnect();
        }
    };

    void showConnectDialog() {
        // Built once; later calls only reset the text, restart the timer and show it again.
        if (progressDialog == null) {
            progressDialog = new Dialog(getActivity(), R.style.DialogStyle);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_connectting, null);
            descDialogTv = view.findViewById(R.id.dialog_device_connectting_desc_tv);
            progressDialog.setContentView(view);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back presses and outside taps can't close it. It closes on full connection, through
            // hideConnectDialog, or by long-pressing the description text.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideConnectDialog();
                }
            });
            descDialogTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    hideConnectDialog();
                    return false;
                }
            });
        }
        // Starts at 30 to match the timer length before its first tick.
        descDialogTv.setText(String.format(getString(R.string.please_wait_patiently), 30));
        countDownTimer.start();
        progressDialog.show();
    }

    @Click
    void ivAboutDevice() {
        ActivityAboutDevice_.intent(this).start();
    }

    @Click
    void ivProHelp() {
        ActivityProHelp_.intent(this).start();
    }

    @Click
    void ivEntVideo() {
        // The video address from shop info is passed on as is, with no empty check here.
        String url = mApp.shopInfo.video_address;
        ActivityWebIntroduce_.intent(this)
                .url(url)
                .start();
    }

    @Click
    void ivEntValues() {
        // The title resource and the "ent_value" type select what the system info screen shows.
        ActivitySystemInfo_.intent(this)
                .titleId(R.string.title_ent_values)
                .type("ent_value").start();
    }

    @Click
    void ivNotify() {
        ActivityNotifyList_.intent(this).start();
    }

    @Click
    void ivEShop2() {
        getCouponList();
    }

    // 获取优惠劵列表
    void getCouponList() {
        // This guard uses isInvalidToken, and no token is requested here when it fails.
        if(isInvalidToken())return;
        JsonObject object = new JsonObject();
        // Asks for page 1 only, and the choice of screen below rests on that page alone.
        object.addProperty("p", 1);
        long httpTimeMillis = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(
                mApp.getTokenObject().getAccess_token()
                , httpTimeMillis
                , object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .getPromotions(object
                        , httpTimeMillis
                        , "/api/coupon/couponList"
                        , "100001"
                        , mApp.getTokenObject().getAccess_token()
                        , "1.0", Constant.Lang
                        , sign)
                .compose(new RxTransformer<PromotionPage>())
                .subscribe(new RxSubscriber<PromotionPage>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }

                    @Override
                    public void next(PromotionPage promotionPage) {
                        // No coupons, meaning a null page, a null list or an empty list, opens the
                        // e-mall web screen with the shop name and address; any coupon opens the
                        // e-shop screen.
                        if (promotionPage == null || promotionPage.data == null || promotionPage.data.isEmpty()) {
                            String shopName = mApp.getEShopName();
                            String eShopUrl = mApp.shopInfo.shop_address;
                            ActivityEMall_.intent(getContext())
                                    .name(shopName)
                                    .url(eShopUrl).start();
                        } else {
                            ActivityEShop_.intent(getContext()).start();
                        }
                    }
                });
    }

    @Click
    void iv_user_account(){
        ActivityUserAccount_.intent(this).start();
    }

    @Click
    void onHelpClick(){
        ActivityCommonProblem_.intent(this).start();
    }

    @Click
    void iv_tv_next_test_date(){
        // Requests one info item whose id "277" is sent both in the body and as a separate
        // argument; the body text containing the id is what gets signed.
        if (mApp.getTokenObject() == null) {mApp.getToken();return;}
        JsonObject object = new JsonObject();
        object.addProperty("id", "277");
        long timeHttp = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeHttp, object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .getInfo(object
                        , timeHttp, "/api/publics/info", "100001"
                        , mApp.getTokenObject().getAccess_token()
                        , "1.0", Constant.Lang, sign,"277")
                .compose(new RxTransformer<AboutDevice>()).subscribe(new RxSubscriber<AboutDevice>() {
            @Override
            public void error(Throwable e) {
                showNetError(e);
                // A null item shows no dialog, so a failure shows only the network error.
                showNextTestDateHintDialog(null);
            }
            @Override
            public void next(AboutDevice t) {
                showNextTestDateHintDialog(t);
            }
        });
    }

    void showNextTestDateHintDialog(AboutDevice aboutDevice) {
        // A dialog appears only when the item has a non-empty title, with the remark as its body
        // and the understand string on its button.
        if(aboutDevice!=null && !TextUtils.isEmpty(aboutDevice.title))
            showNoteDialog(aboutDevice.title,aboutDevice.remark, getString(R.string.understand));
    }

    @Click
    void btn_phrs(){
        // btn_phrs and btn_monitoring_end mirror each other: a tap on one does what a long press
        // on the other does.
        ActivityPHRS_.intent(this).start();
    }

    @LongClick
    void btn_phrsLongClick(){
        // Request code 40 is used through the host activity, as for the monitoring-end tap.
        ActivityMonitoringEnd_.intent(getActivity()).startForResult(40);
    }

    @Click
    void btn_monitoring_end() {
        ActivityMonitoringEnd_.intent(getActivity()).startForResult(40);
    }

    @LongClick
    void btn_monitoring_endLongClick() {
        ActivityPHRS_.intent(this).start();
    }

    @Click
    void ivBatteryL(){
        if (mApp.getLDeviceState() == State.CONNECTED) {
            // The raw battery value is appended to a fixed English label; a disconnected side
            // shows a hint string instead.
            showToast("Left Device Battery：" + mApp.getLDeviceInfo().getBattery());
        } else {
            showToast(R.string.device_disconnect_hint1);
        }
    }

    @Click
    void ivBatteryR(){
        if (mApp.getRDeviceState() == State.CONNECTED) {
            showToast("Right Device Battery：" + mApp.getRDeviceInfo().getBattery());
        } else {
            showToast(R.string.device_disconnect_hint1);
        }
    }
}
