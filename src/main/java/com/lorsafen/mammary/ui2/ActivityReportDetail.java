/*
 * Displays one daily record passed in as the report extra and reports back to the server about it.
 * When the views exist, onAfterViews fills the date, risk level, advice, start and end times,
 * duration, validity state and error tip directly from the extra. It then asks the server for the
 * record's temperature set, and a successful reply tints the two thermodynamic images and reveals
 * the level marker. A separate worker thread sends a read request for the record. Click handlers
 * share the record URL or open the contact, help, feedback and rhythm screens.
 */
package com.lorsafen.mammary.ui2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(R.layout.activity_report_detail)
public class ActivityReportDetail extends BaseActivity {

    @Extra
    RecordDaily report;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById
    LinearLayout ll_risk;

    @ViewById
    TextView tvTitleRisk;

    @ViewById
    TextView tvDetailRisk;

    @ViewById
    ImageView ivThermodynamicLeft;

    @ViewById
    ImageView ivThermodynamicRight;

    @ViewById
    TextView tvAdviceVal;

    @ViewById
    TextView tvStartTimeVal;

    @ViewById
    TextView tvEndTimeVal;

    @ViewById
    TextView tvHourVal;

    @ViewById
    TextView tvMinuteVal;

    @ViewById
    TextView tvTitleTime;

    @ViewById
    Button btnReportRhythm;

    @ViewById
    TextView tvFYI;

    @ViewById
    ImageView iv_level_1;
    @ViewById
    ImageView iv_level_2;
    @ViewById
    ImageView iv_level_3;
    @ViewById
    ImageView iv_level_4;
    @ViewById
    ImageView iv_level_5;

    @ViewById
    TextView tvTitle;

    @ViewById
    TextView tv_error_tip;

    /**
     * The extra must be non-null, because view filling and both requests read report fields. Views
     * are filled from local data first, so the page shows the record even if the network request
     * fails.
     */
    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
        getReportDetal(report.id);
        readReport();
    }

    /**
     * Sends report_id with output set to temp, and sends nothing when isInvalidToken() is true.
     * The MD5 signature covers the access token, the timestamp and the exact JSON text, so the
     * body must not change after sign is computed. The same timestamp is sent with the request.
     */
    private void getReportDetal(int report_id) {
        if (isInvalidToken())
            return;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("report_id", report_id);
        jsonObject.addProperty("output", "temp");
        long timestamps = StringUtils.getHttpTimeMillis();

        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamps,
                jsonObject.toString());
        subscription = mApp.getHttpBuilder().getService()
                .reportRecord(jsonObject, timestamps, "/api/device/reportRecord", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<ReportTempSet>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }

                    @Override
                    public void next(ReportTempSet temp) {
                        loadReportTempSet(temp);
                    }
                });
    }

    /**
     * Both images get the same tint, taken from report.level rather than from the reply. Levels 1
     * to 5 make exactly one matching marker visible; any other level changes no marker's
     * visibility.
     */
    void loadReportTempSet(ReportTempSet temp) {
        int color = getColor(level2ColorResId(report.level));
        ivThermodynamicLeft.setBackgroundTintList(ColorStateList.valueOf(color));
        ivThermodynamicRight.setBackgroundTintList(ColorStateList.valueOf(color));

        if (report.level == 1) {
            iv_level_1.setVisibility(View.VISIBLE);
        } else if (report.level == 2) {
            iv_level_2.setVisibility(View.VISIBLE);
        } else if (report.level == 3) {
            iv_level_3.setVisibility(View.VISIBLE);
        } else if (report.level == 4) {
            iv_level_4.setVisibility(View.VISIBLE);
        } else if (report.level == 5) {
            iv_level_5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each temperature to a colour int in list order. A null or empty list gives a
     * zero-length array, never null.
     */
    private int[] buildColorByTemp(ArrayList<Double> pts) {
        int lth = pts != null && !pts.isEmpty() ? pts.size() : 0;
        int[] colors = new int[lth];
        for (int i = 0; i < lth; i++) {
            colors[i] = temp2Color(pts.get(i));
        }
        return colors;
    }

    /**
     * Each band includes its lower bound and excludes its upper one: 36.0 lands in [35.6, 36.1)
     * and gives pattern4, and 37.5 already gives pattern7. Anything below 33.8 falls to pattern1,
     * and so does NaN, because every comparison with it is false. The result is the colour value
     * resolved by getColor, not a resource id.
     */
    private int temp2Color(double temp) {
        int color;
        if (temp >= 33.8 && temp < 35) {
            color = R.color.pattern2;
        } else if (temp >= 35 && temp < 35.6) {
            color = R.color.pattern3;
        } else if (temp >= 35.6 && temp < 36.1) {
            color = R.color.pattern4;
        } else if (temp >= 36.1 && temp < 36.6) {
            color = R.color.pattern5;
        } else if (temp >= 36.6 && temp < 37.5) {
            color = R.color.pattern6;
        } else if (temp >= 37.5) {
            color = R.color.pattern7;
        } else {
            color = R.color.pattern1;
        }
        return getColor(color);
    }

    /**
     * The risk block is hidden when the shop has the Med or Pro service and shown otherwise;
     * mApp.shopInfo must be non-null here.
     */
    private void initView() {
        if (mApp.shopInfo.isServiceMed() || mApp.shopInfo.isServicePro()) {
            ll_risk.setVisibility(View.GONE);
        } else {
            ll_risk.setVisibility(View.VISIBLE);
        }

        loadData(report);
    }

    /**
     * firstrecordtime and lastrecordtime are in seconds, hence the multiplication by 1000L to get
     * milliseconds. rawOffset, taken from the record's time_zone, is applied to every date and
     * time shown. The whole record is logged as JSON at error level.
     */
    private void loadData(RecordDaily report) {
        int rawOffset = DateUtils.getRawOffset(report.time_zone);
        Log.e("【loadData】", "RecordDaily:"+new Gson().toJson(report));
        long startTime = report.firstrecordtime * 1000L;
        long endTime = report.lastrecordtime * 1000L;

        if (Constant.isSCLang()) {
            tvTitleTime.setText(DateUtils.getYMD_CN(startTime, rawOffset));
        } else {
            tvTitleTime.setText(DateUtils.getYMD_EN(startTime, rawOffset));
        }

        int level = report.level;
        int colorRes = level2CirleResId(level);
        Drawable dw = getResources().getDrawable(colorRes);
        dw.setBounds(0, 0, 50, 50);//这个是设置的Drawable的边界位置长宽
        // setCompoundDrawables uses the bounds already set on the drawable, so the setBounds call
        // must come first or the icon has no size.
        tvDetailRisk.setCompoundDrawables(dw, null, null, null);
        tvDetailRisk.setText(String.format(getString(R.string.report_detail_risk_unit), level + ""));
        tvAdviceVal.setText(report.advice);
        tvStartTimeVal.setText(DateUtils.getHmEN(startTime, rawOffset));
        tvEndTimeVal.setText(DateUtils.getHmEN(endTime, rawOffset));

        int hour = 0;
        int min = 0;
        long span = report.lastrecordtime - report.firstrecordtime;
        // round a partial minute up
        if ((span % 60) > 0) {
            span = span + 60;
        }
        // Example: a span of 3725 s (62 min 5 s) becomes 3785 after the round-up. Then hour =
        // 3785/3600 = 1, the remainder is 185, and min = 185/60 = 3, shown as 1 h 3 min. A zero or
        // negative span leaves both values at 0. The remainder step is skipped when hour is 0,
        // because span is then already below 3600.
        if (span > 0) {
            hour = (int) ((float) span / 3600);
            if (hour > 0) {
                span = (int) ((float) span % 3600);
            }
            min = (int) ((float) span / 60);
        }
        tvHourVal.setText(hour + "");
        tvMinuteVal.setText(min + "");

        // A valid record shows the rhythm button and makes the FYI text INVISIBLE, which keeps its
        // space. An invalid record removes the button with GONE and shows the FYI text.
        if (report.isValid()) {
            tvTitleRisk.setText(R.string.report_detail_risk);
            btnReportRhythm.setVisibility(View.VISIBLE);
            tvFYI.setVisibility(View.INVISIBLE);
        } else {
            tvTitleRisk.setText(R.string.report_detail_risk_invalid);
            btnReportRhythm.setVisibility(View.GONE);
            tvFYI.setVisibility(View.VISIBLE);
        }
        if (mApp.shopInfo.isServiceMed() || mApp.shopInfo.isServicePro()) {
            tvTitle.setText(R.string.report_data_show_invalid);
        } else {
            tvTitle.setText(R.string.title_report_detail);
        }

        // TextUtils.isEmpty is also true for null, so the tip view appears only when a non-empty
        // tip exists.
        if (!TextUtils.isEmpty(report.error_tip)) {
            tv_error_tip.setText(report.error_tip);
            tv_error_tip.setVisibility(View.VISIBLE);
        } else {
            tv_error_tip.setVisibility(View.GONE);
        }
    }

    @Click
    void ivShare() {
        shareByUrl(report.report_url);
    }

    @Click
    void ivContactUs() {
        ActivityContactUs_.intent(this).start();
    }

    @Click
    void btnProHelp() {
        ActivityProHelp_.intent(this).start();
    }

    @Click
    void btnFeedback() {
        ActivityFeedback_.intent(this).start();
    }

    @Click
    void btnReportRhythm() {
        ActivityReportRhythm_.intent(this)
                .reportURL(report.report_url)
                .start();
    }

    /**
     * Runs on a new plain thread. When there is no token object, it calls mApp.getToken() and
     * returns, so this call sends no read request. The reply body is ignored; only failures are
     * shown, through showNetError.
     */
    private void readReport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mApp.getTokenObject() == null) {
                    mApp.getToken();
                    return;
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("report_id", report.id);
                long timestamps = StringUtils.getHttpTimeMillis();
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(),
                        timestamps,
                        obj.toString());

                // Posts report_id to /api/device/reportRead with the same header values and
                // signing as getReportDetal, but without RxTransformer.
                subscription = mApp.getHttpBuilder().getService()
                        .readReport(obj, timestamps, "/api/device/reportRead",
                                "100001",
                                mApp.getTokenObject().getAccess_token(),
                                "1.0",
                                Constant.Lang,
                                sign)
                        .subscribe(new RxSubscriber<DataEmpty>() {
                            @Override
                            public void error(Throwable e) {
                                showNetError(e);
                            }

                            @Override
                            public void next(DataEmpty empty) {
                            }
                        });
            }
        }).start();
    }
}
