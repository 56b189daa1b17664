/*
 * Sets up the report-detail screen on top of ActivityReportDetail. onCreate fills in preferences,
 * the application instance and the RecordDaily "report" extra, then inflates
 * activity_report_detail. The resulting view change binds the view fields and click handlers and
 * ends in onAfterViews. A receiver for the TemperatureFall action is live only between onStart and
 * onStop and forwards to onTemperatureFall. Several superclass methods are wrapped so that UI work
 * is posted to the main thread and shop-info calls run on BackgroundExecutor, while IntentBuilder_
 * stores the report under the key that injectExtras_ reads back.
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
import android.widget.LinearLayout;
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

public final class ActivityReportDetail_ extends ActivityReportDetail
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by IntentBuilder_.report and injectExtras_; if it is changed on one side only,
     * report is never filled in.
     */
    public final static String REPORT_EXTRA = "report";
    /**
     * Per-instance notifier; every setContentView overload calls it, which is what triggers
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Gets its single TemperatureFall action in init_, which runs before onStart registers the
     * receiver with this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast to onTemperatureFall; it only receives while the activity
     * is started.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityReportDetail_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so that the registerOnViewChangedListener
        // call inside init_ attaches to it; the previous notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs, mApp and report are already set when the
        // superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; this setContentView notifies
        // onViewChangedNotifier_, which runs onViewChanged and so binds the views and calls
        // onAfterViews.
        setContentView(R.layout.activity_report_detail);
    }

    /**
     * Lookup that onViewChanged uses through the HasViews interface; returns null for an id that
     * is not in the current layout.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Must be called while onViewChangedNotifier_ is the current notifier, otherwise this activity
     * is not registered as its listener.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Leaves report untouched when the intent has no extras or no "report" key.
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each overload notifies after the content is set, so the fields are re-bound and onAfterViews
     * runs again whenever the content view is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ActivityReportDetail_.IntentBuilder_ intent(Context context) {
        return new ActivityReportDetail_.IntentBuilder_(context);
    }

    public static ActivityReportDetail_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityReportDetail_.IntentBuilder_(supportFragment);
    }

    /**
     * Per-activity bean store keyed by class; getBean returns null for a class that was never put,
     * and the unchecked cast holds only because putBean stores a value of the matching type.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T)beans_.get(clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * The casts throw ClassCastException if the layout uses a different view type for one of these
     * ids; a missing id leaves the field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        tvTitleRisk = ((TextView) hasViews.internalFindViewById(R.id.tvTitleRisk));
        tvTitleTime = ((TextView) hasViews.internalFindViewById(R.id.tvTitleTime));
        tvDetailRisk = ((TextView) hasViews.internalFindViewById(R.id.tvDetailRisk));
        tvAdviceVal = ((TextView) hasViews.internalFindViewById(R.id.tvAdviceVal));
        tvStartTimeVal = ((TextView) hasViews.internalFindViewById(R.id.tvStartTimeVal));
        tvEndTimeVal = ((TextView) hasViews.internalFindViewById(R.id.tvEndTimeVal));
        tvHourVal = ((TextView) hasViews.internalFindViewById(R.id.tvHourVal));
        tvMinuteVal = ((TextView) hasViews.internalFindViewById(R.id.tvMinuteVal));
        tvFYI = ((TextView) hasViews.internalFindViewById(R.id.tvFYI));
        tv_error_tip = ((TextView) hasViews.internalFindViewById(R.id.tv_error_tip));
        ivThermodynamicLeft = ((ImageView) hasViews.internalFindViewById(R.id.ivThermodynamicLeft));
        ivThermodynamicRight = ((ImageView) hasViews.internalFindViewById(R.id.ivThermodynamicRight));
        btnReportRhythm = ((Button) hasViews.internalFindViewById(R.id.btnReportRhythm));
        iv_level_1 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_1));
        iv_level_2 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_2));
        iv_level_3 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_3));
        iv_level_4 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_4));
        iv_level_5 = ((ImageView) hasViews.internalFindViewById(R.id.iv_level_5));
        ll_risk = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_risk));
        // Only click handlers are needed for these four views, so they stay local instead of being
        // bound to fields.
        View ivShare = hasViews.internalFindViewById(R.id.ivShare);
        View ivContactUs = hasViews.internalFindViewById(R.id.ivContactUs);
        View btnProHelp = hasViews.internalFindViewById(R.id.btnProHelp);
        View btnFeedback = hasViews.internalFindViewById(R.id.btnFeedback);
        // A listener is attached only when the view exists in the layout, so a missing id silently
        // means no handler.
        if (ivShare!= null) {
            ivShare.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetail_.this.ivShare();
                }

            }
            );
        }
        if (ivContactUs!= null) {
            ivContactUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetail_.this.ivContactUs();
                }

            }
            );
        }
        if (btnProHelp!= null) {
            btnProHelp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetail_.this.btnProHelp();
                }

            }
            );
        }
        if (btnFeedback!= null) {
            btnFeedback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetail_.this.btnFeedback();
                }

            }
            );
        }
        // Reuses the field bound above rather than looking the id up again.
        if (btnReportRhythm!= null) {
            btnReportRhythm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportDetail_.this.btnReportRhythm();
                }

            }
            );
        }
        // Called last, so every field above is bound (or null) when it runs.
        onAfterViews();
    }

    /**
     * The Serializable extra is cast to RecordDaily; a value of another type under the same key
     * would throw ClassCastException here.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REPORT_EXTRA)) {
                report = ((RecordDaily) extras_.getSerializable(REPORT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras after replacing the intent, so report follows the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Registration is paired with the unregister in onStop, so broadcasts sent while the activity
     * is stopped are not delivered.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop; this depends on onStart having registered the receiver,
        // since unregistering an unknown receiver throws IllegalArgumentException.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Posts the superclass call to the main thread with no delay under an empty id, so callers on
     * any thread can use it; the dialog may not be showing yet when this returns.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetail_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetail_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetail_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetail_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetail_.super.showToast(text);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isConnect, final State devState, final ImageView animation, final int cmd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetail_.super.refreshBattery(isConnect, devState, animation, cmd);
            }

        }
        , 0);
    }

    @Override
    void loadReportTempSet(final ReportTempSet respData) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportDetail_.super.loadReportTempSet(respData);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetail_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetail_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetail_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityReportDetail_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that opens this activity; report(...) stores the extra under REPORT_EXTRA.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityReportDetail_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReportDetail_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Takes its context from the fragment's activity and keeps the fragment, so results
            // are delivered to the fragment.
            super(fragment.getActivity(), ActivityReportDetail_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment the fragment starts the activity; otherwise an Activity context starts
         * it for a result with lastOptions, and any other context falls back to startActivity, so
         * requestCode goes unused.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Stores the RecordDaily as a Serializable extra that injectExtras_ reads back.
         */
        public ActivityReportDetail_.IntentBuilder_ report(RecordDaily report) {
            return super.extra(REPORT_EXTRA, report);
        }

    }

}
