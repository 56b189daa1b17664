/*
 * Shows the date of a record judged invalid, passed in as the report extra, and sends the server a
 * read request for it. onAfterViews sets up the toolbar, fills in the date, then starts the read
 * request. The contact, help and feedback buttons each open their own screen.
 */
package com.lorsafen.mammary.ui2;

import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.DataEmpty;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_report_detail_invalid)
public class ActivityReportDetailInvalid extends BaseActivity {

    @Extra
    RecordDaily report;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById
    TextView tvTitleTime;

    /**
     * report must be set before this runs, because loadData and readReport both dereference it.
     */
    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
        readReport();
    }

    private void initView() {
        loadData(report);
    }

    /**
     * Takes the wider Report type, so the RecordDaily extra passes straight in. The seconds in
     * firstrecordtime become milliseconds, and the date is formatted in Chinese or English form
     * using the record's time_zone offset.
     */
    private void loadData(Report report) {
        int rawOffset = DateUtils.getRawOffset(report.time_zone);
        Log.e("【loadData】", "Report:" + new Gson().toJson(report));
        long startTime = report.firstrecordtime * 1000L;

        if (Constant.isSCLang()) {
            tvTitleTime.setText(DateUtils.getYMD_CN(startTime, rawOffset));
        } else {
            tvTitleTime.setText(DateUtils.getYMD_EN(startTime, rawOffset));
        }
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

    /**
     * Runs on a new plain thread and requires mApp.getTokenObject() to be non-null, because the
     * token is read twice without a check. report_id is sent as a string to
     * /api/device/readReport, and the signature covers the token, the timestamp and the exact JSON
     * text. Only failures are shown, through showNetError.
     */
    private void readReport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject obj = new JsonObject();
                obj.addProperty("report_id", report.id + "");
                long timestamps = StringUtils.getHttpTimeMillis();
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(),
                        timestamps,
                        obj.toString());

                subscription = mApp.getHttpBuilder().getService()
                        .readReport(obj, timestamps, "/api/device/readReport",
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
