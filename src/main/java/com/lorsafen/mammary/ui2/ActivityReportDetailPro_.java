/*
 * Wires the report screen into the Android lifecycle and starts it with a report attached.
 * `onCreate` makes this class's view notifier current and runs `init_`, which sets prefs, the app,
 * the `report` extra and the broadcast action, before the base `onCreate`. `setContentView` then
 * fires the notifier, so `onViewChanged` binds every view, attaches the click handlers and finally
 * calls `onAfterViews`. A broadcast receiver is registered only between `onStart` and `onStop`.
 * Several inherited methods are overridden to run their base version either on the UI thread or on
 * a background executor. `IntentBuilder_` launches the screen with the report stored under the
 * same key `injectExtras_` reads.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.bean.ReportTempSet;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityReportDetailPro_
    extends ActivityReportDetailPro
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The extra key; it must match the literal used in `injectExtras_` and in
     * `IntentBuilder_.report`.
     */
    public final static String REPORT_EXTRA = "report";
    /**
     * Collects the listener registered in `init_` and is fired by each `setContentView` override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs `getBean` and `putBean`; keyed by class, so putting the same class again replaces the
     * earlier instance.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Gets its single action in `init_` and is used to register the receiver in `onStart`.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast to `onTemperatureFall` with the received intent.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityReportDetailPro_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current lets `registerOnViewChangedListener` in `init_` attach to
        // it; the previous notifier is restored after the base `onCreate`.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base `onCreate`, so `mApp`, `myPrefs` and `report` are already set when
        // base-class code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last because its override triggers `onViewChanged`, which binds views and then
        // starts loading through `onAfterViews`.
        setContentView(R.layout.activity_report_detail_pro);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // `onAfterViews` reads `report.id`, so any launch must supply the report, for example
        // through `IntentBuilder_.report`.
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the base call, so the layout is inflated before any lookup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityReportDetailPro_.IntentBuilder_ intent(Context context) {
        return new ActivityReportDetailPro_.IntentBuilder_(context);
    }

    public static ActivityReportDetailPro_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityReportDetailPro_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> clazz) {
        // The unchecked cast trusts that `putBean` stored a matching instance; a class never put
        // returns null.
        return ((T)beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if the layout lacks that id; only the views given click handlers
        // below are null-checked.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        tvTitleTime = ((TextView) hasViews.internalFindViewById(R.id.tvTitleTime));
        tvAdviceVal = ((TextView) hasViews.internalFindViewById(R.id.tvAdviceVal));
        tvStartTimeVal = ((TextView) hasViews.internalFindViewById(R.id.tvStartTimeVal));
        tvEndTimeVal = ((TextView) hasViews.internalFindViewById(R.id.tvEndTimeVal));
        tvHourVal = ((TextView) hasViews.internalFindViewById(R.id.tvHourVal));
        tvMinuteVal = ((TextView) hasViews.internalFindViewById(R.id.tvMinuteVal));
        tv_error_tip = ((TextView) hasViews.internalFindViewById(R.id.tv_error_tip));
        ivThermodynamicLeft = ((ImageView) hasViews.internalFindViewById(R.id.ivThermodynamicLeft));
        ivThermodynamicRight = ((ImageView) hasViews.internalFindViewById(R.id.ivThermodynamicRight));
        btnReportRhythm = ((Button) hasViews.internalFindViewById(R.id.btnReportRhythm));
        iv_level_1 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_1));
        iv_level_2 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_2));
        iv_level_3 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_3));
        iv_level_4 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_4));
        iv_level_5 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_5));
        // These four views are only wired for clicks, so they stay local rather than becoming
        // fields.
        View view_ivShare = hasViews.internalFindViewById(R.id.ivShare);
        View view_ivContactUs = hasViews.internalFindViewById(R.id.ivContactUs);
        View view_btnProHelp = hasViews.internalFindViewById(R.id.btnProHelp);
        View view_btnFeedback = hasViews.internalFindViewById(R.id.btnFeedback);

        if (view_ivShare!= null) {
            view_ivShare.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetailPro_.this.ivShare();
                }

            }
            );
        }
        if (view_ivContactUs!= null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetailPro_.this.ivContactUs();
                }

            }
            );
        }
        if (view_btnProHelp!= null) {
            view_btnProHelp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetailPro_.this.btnProHelp();
                }

            }
            );
        }
        if (view_btnFeedback!= null) {
            view_btnFeedback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetailPro_.this.btnFeedback();
                }

            }
            );
        }
        // Reuses the bound field instead of a second lookup.
        if (btnReportRhythm!= null) {
            btnReportRhythm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetailPro_.this.btnReportRhythm();
                }

            }
            );
        }
        // Called last, so every field is bound and every handler is attached before the report is
        // shown and the requests start.
        onAfterViews();
    }

    private void injectExtras_() {
        // With no extras, or no "report" key, `report` keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("report")) {
                report = ((RecordDaily) extras_.getSerializable("report"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered while the screen is visible; `onStop` removes it, and the two calls must stay
        // paired because unregistering a receiver that is not registered throws
        // `IllegalArgumentException`.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before the base `onStop`, mirroring the registration after the base
        // `onStart`.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Runs the base version through `UiThreadExecutor` with no delay, so callers on other
        // threads, such as the network subscribers, can safely reach the UI.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetailPro_.super.showDefaultProgressDialog();
            }

        }
, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetailPro_.super.dismissDefaultProgressDialog();
            }

        }
, 0L);
    }

    @Override
    public void showToast(final int msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetailPro_.super.showToast(msg);
            }

        }
, 0L);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetailPro_.super.showNetError(throwable);
            }

        }
, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetailPro_.super.showToast(msg);
            }

        }
, 0L);
    }

    @Override
    public void refreshBattery(final boolean isPower, final State cState, final ImageView ivBattery, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetailPro_.super.refreshBattery(isPower, cState, ivBattery, battery);
            }

        }
, 0L);
    }

    @Override
    void loadReportTempSet(final ReportTempSet respData) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetailPro_.super.loadReportTempSet(respData);
            }

        }
, 0L);
    }

    @Override
    void updateShopInfo2Login(final String shopId) {
        // Runs the base method on `BackgroundExecutor` rather than the calling thread; any
        // throwable is handed to the default uncaught-exception handler instead of being lost in
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetailPro_.super.updateShopInfo2Login(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void updateShopInfo2Main(final String shopId) {
        // Same background wrapping as the method above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetailPro_.super.updateShopInfo2Main(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void updateShopInfo(final String shopId) {
        // Same background wrapping; failures go to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetailPro_.super.updateShopInfo(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void getShopInfoByIDCode(final String ack_logininfo) {
        // Same background wrapping for the lookup by code.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetailPro_.super.getShopInfoByIDCode(ack_logininfo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Usage: `intent(context).report(r).start()`; it targets this subclass so the wiring above
     * always runs.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityReportDetailPro_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReportDetailPro_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so results go back
         * to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityReportDetailPro_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself, an `Activity` context starts for a result
            // with the stored options, and any other context starts the screen with no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityReportDetailPro_.IntentBuilder_ report(RecordDaily report) {
            // Stores the report under "report" so that `injectExtras_` reads it back with
            // `getSerializable`.
            return super.extra("report", report);
        }

    }

}
