/*
 * Shows one daily recording report passed in as `report`: the date, advice, start and end clock
 * times, the total duration rounded up to whole minutes, and an optional error tip. It then
 * requests the report's temperature data and tells the server the report has been read.
 * `onAfterViews` sets the order of work. It first fills the text from the local report, then sends
 * the temperature request, whose success tints the two thermal images and reveals one level icon.
 * Last, it sends the read notice from a separate thread. The buttons open the share, contact,
 * help, feedback and rhythm screens, and share and rhythm use the report's URL.
 */
package com.lorsafen.mammary.ui2;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.DataEmpty;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.bean.ReportTempSet;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;

public class ActivityReportDetailPro extends BaseActivity {

    /**
     * Set from the intent extra before `onAfterViews` runs; every method below reads it, so it
     * must be non-null by then.
     */
    RecordDaily report;

    Toolbar toolbar;
    TextView tvTitle;
    TextView tvTitleTime;
    TextView tvAdviceVal;
    TextView tvStartTimeVal;
    TextView tvEndTimeVal;
    TextView tvHourVal;
    TextView tvMinuteVal;
    TextView tv_error_tip;

    ImageView ivThermodynamicLeft;
    ImageView ivThermodynamicRight;

    Button btnReportRhythm;

    ImageView iv_level_1;
    ImageView iv_level_2;
    ImageView iv_level_3;
    ImageView iv_level_4;
    ImageView iv_level_5;

    /**
     * Runs once the views are bound; `initView` comes before the network calls so the report text
     * shows without waiting on any reply.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initView();

        // The reply arrives later through the subscriber; `loadReportTempSet` is its only
        // consumer.
        getReportDetal(report.id);


        readReport();
    }

    // 热像图数据
    private void getReportDetal(int reportId) {
        // Without a valid token this returns with no request and no message, so the screen keeps
        // only the locally filled text.
        if (isInvalidToken()) {
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("report_id", reportId);
        jsonObject.addProperty("output", "temp");

        long timestamp = StringUtils.getHttpTimeMillis();
        // The signature covers the access token, the timestamp and the exact JSON body string, so
        // the body must not change after signing, and the same timestamp is passed with the
        // request.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, jsonObject.toString());

        subscription = mApp.getHttpBuilder().getService()
                .reportRecord(jsonObject, timestamp, "/api/device/reportRecord",
                        "100001", mApp.getTokenObject().getAccess_token(),
                        "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<ReportTempSet>())
                .subscribe(new RxSubscriber<ReportTempSet>() {
                    @Override
                    public void error(Throwable e) {
                        ActivityReportDetailPro.this.showNetError(e);
                    }

                    @Override
                    public void next(ReportTempSet respData) {
                        ActivityReportDetailPro.this.loadReportTempSet(respData);
                    }
                });
    }

    void loadReportTempSet(ReportTempSet respData) {
        // The tint comes from `report.level`, not from `respData`, and both thermal images get the
        // same colour.
        int levelColor = getColor(level2ColorResId(report.level));
        ivThermodynamicLeft.setBackgroundTintList(ColorStateList.valueOf(levelColor));
        ivThermodynamicRight.setBackgroundTintList(ColorStateList.valueOf(levelColor));

        // Levels 1 to 5 each reveal their matching icon and any other value reveals none; nothing
        // is hidden here, so repeated calls only add visible icons.
        if(report.level == 1){
            iv_level_1.setVisibility(View.VISIBLE);
        }else if(report.level == 2){
            iv_level_2.setVisibility(View.VISIBLE);
        }else if(report.level == 3){
            iv_level_3.setVisibility(View.VISIBLE);
        }else if(report.level == 4){
            iv_level_4.setVisibility(View.VISIBLE);
        }else if(report.level == 5){
            iv_level_5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each temperature to a colour in list order; a null or empty list gives an empty array.
     * Example: [34.0, 37.6] gives [pattern2, pattern7].
     */
    private int[] buildColorByTemp(ArrayList<Double> temps) {
        int size = temps == null || temps.isEmpty() ? 0 : temps.size();
        int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            double temp = temps.get(i);
            colors[i] = temp2Color(temp);
        }
        return colors;
    }

    /**
     * The bands are half-open, with the lower bound inclusive. Anything below 33.8, and NaN (every
     * comparison is false), falls through to pattern1. Examples: 35.6 gives pattern4 and 36.59
     * gives pattern5.
     */
    private int temp2Color(double temp) {
        int patterniId = R.color.pattern1;
        if (temp >= 33.8 && temp < 35.0) {
            patterniId = R.color.pattern2;
        } else if (temp >= 35.0 && temp < 35.6) {
            patterniId = R.color.pattern3;
        } else if (temp >= 35.6 && temp < 36.1) {
            patterniId = R.color.pattern4;
        } else if (temp >= 36.1 && temp < 36.6) {
            patterniId = R.color.pattern5;
        } else if (temp >= 36.6 && temp < 37.5) {
            patterniId = R.color.pattern6;
        } else if (temp >= 37.5) {
            patterniId = R.color.pattern7;
        }

        return getColor(patterniId);
    }

    private void initView() {
        loadData(report);
    }

    private void loadData(RecordDaily item) {
        // The offset comes from the report's own time zone, so the times show as they were
        // recorded rather than in the device zone.
        int timezone = DateUtils.getRawOffset(item.time_zone);
        Log.e("【loadData】", "RecordDaily:" + new Gson().toJson(item));
        // The record times are in seconds; multiplying by a long literal makes the millisecond
        // product long arithmetic.
        long start_time = item.firstrecordtime * 1000L;
        long end_time = item.lastrecordtime * 1000L;

        // Only the title date switches between the Simplified Chinese and English formats; the
        // start and end clock times always use the English format.
        if (Constant.isSCLang()) {
            tvTitleTime.setText(DateUtils.getYMD_CN(start_time, timezone));
        } else {
            tvTitleTime.setText(DateUtils.getYMD_EN(start_time, timezone));
        }

        tvAdviceVal.setText(item.advice);

        tvStartTimeVal.setText(DateUtils.getHmEN(start_time, timezone));
        tvEndTimeVal.setText(DateUtils.getHmEN(end_time, timezone));

        // The duration is in seconds, and any leftover part of a minute adds a whole minute.
        // Example: 3725 s has 5 left over, so it becomes 3785; h = 1 and m = (3785 % 3600) / 60 =
        // 3, which shows 1 h 3 min. 90 s becomes 150, which shows 0 h 2 min.
        long time = item.lastrecordtime - item.firstrecordtime;
        if (time % 60 > 0)
            time = time + 60;
        //「总时长 」
        int h = 0;
        int m = 0;
        // A zero or negative span shows 0 h 0 min; a negative span never gets the extra minute,
        // because Java's remainder is then zero or negative.
        if (time > 0) {
            float timeF = time;
            //时
            h = (int) (timeF / (60 * 60));
            //分
            m = (int) (h > 0 ? (timeF % (60 * 60)) / 60 : timeF / 60);
        }

        tvHourVal.setText("" + h);
        tvMinuteVal.setText("" + m);

        // The tip is shown only when it is non-null and non-empty; otherwise it is GONE so it
        // takes no layout space.
        if (!TextUtils.isEmpty(item.error_tip)) {
            tv_error_tip.setText(item.error_tip);
            tv_error_tip.setVisibility(View.VISIBLE);
        } else {
            tv_error_tip.setVisibility(View.GONE);
        }
    }

    void ivShare() {
        // Share and rhythm both depend on `report_url` from the passed-in report.
        shareByUrl(report.report_url);
    }


    void ivContactUs() {
        ActivityContactUs_.intent(this).start();
    }

    void btnProHelp() {
        ActivityProHelp_.intent(this).start();
    }

    void btnFeedback() {
        ActivityFeedback_.intent(this).start();
    }

    void btnReportRhythm() {
        ActivityReportRhythm_.intent(this).reportURL(report.report_url).start();
    }

    /**
     * Sends the read notice on a new plain thread. If there is no token object, it asks the app
     * for a token and skips the request with no retry. The success reply is ignored, and a failure
     * goes to `showNetError`, which the subclass posts to the UI thread.
     */
    private void readReport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mApp.getTokenObject() == null) {
                    mApp.getToken();
                    return;
                }

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("report_id", report.id);

                long timestamp = StringUtils.getHttpTimeMillis();
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp,
                        jsonObject.toString());
                // This writes the same `subscription` field that `getReportDetal` set, so
                // afterwards the field holds whichever assignment ran last.
                subscription = mApp.getHttpBuilder().getService()
                        .readReport(jsonObject, timestamp, "/api/device/reportRead",
                                "100001", mApp.getTokenObject().getAccess_token(),
                                "1.0", Constant.Lang, sign)
                        .subscribe(new RxSubscriber<DataEmpty>() {
                            @Override
                            public void error(Throwable e) {
                                ActivityReportDetailPro.this.showNetError(e);
                            }

                            @Override
                            public void next(DataEmpty respData) {
                            }
                        });
            }
        }).start();
    }

}
