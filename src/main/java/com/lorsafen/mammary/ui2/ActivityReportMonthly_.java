/*
 * Sets up the monthly report screen on top of ActivityReportMonthly, following the same pattern as
 * the detail screen. onCreate loads preferences, the application instance and the ReportMonthly
 * "item" extra, then inflates activity_report_monthly. The view change binds the toolbar and
 * WebView and attaches four click handlers before calling onAfterViews. The TemperatureFall
 * receiver is active from onStart to onStop, UI helpers are posted to the main thread, shop-info
 * calls run on BackgroundExecutor, and IntentBuilder_ writes the item under the key injectExtras_
 * reads.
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
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ReportMonthly;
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

public final class ActivityReportMonthly_ extends ActivityReportMonthly
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key used both by IntentBuilder_.item and by injectExtras_; both sides must keep the same
     * string.
     */
    public final static String ITEM_EXTRA = "item";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Filled with the TemperatureFall action in init_ and used by onStart when the receiver is
     * registered.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Hands each matching broadcast to onTemperatureFall while the activity is started.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityReportMonthly_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s listener registration land on this activity's notifier; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after the restore triggers onViewChanged through the overridden
        // setContentView.
        setContentView(R.layout.activity_report_monthly);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Leaves item as it was when the intent has no extras or no "item" key.
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Notifying after every content change means onViewChanged, and so onAfterViews, runs once per
     * setContentView call.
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

    public static ActivityReportMonthly_.IntentBuilder_ intent(Context context) {
        return new ActivityReportMonthly_.IntentBuilder_(context);
    }

    public static ActivityReportMonthly_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityReportMonthly_.IntentBuilder_(supportFragment);
    }

    /**
     * Beans are kept per activity, one per class; an unknown class yields null.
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
     * The casts fail with ClassCastException if the layout's view types differ; ids missing from
     * the layout give null fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        View iv_contact_us = hasViews.internalFindViewById(R.id.iv_contact_us);
        View btn_help = hasViews.internalFindViewById(R.id.btn_help);
        View btn_feedback = hasViews.internalFindViewById(R.id.btn_feedback);
        View btn_report_rhythm = hasViews.internalFindViewById(R.id.btn_report_rhythm);
        // The handler is attached only if the view is present, so removing it from the layout
        // silently drops that action.
        if (iv_contact_us!= null) {
            iv_contact_us.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportMonthly_.this.iv_contact_us();
                }

            }
            );
        }
        if (btn_help!= null) {
            btn_help.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportMonthly_.this.btn_help();
                }

            }
            );
        }
        if (btn_feedback!= null) {
            btn_feedback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportMonthly_.this.btn_feedback();
                }

            }
            );
        }
        if (btn_report_rhythm!= null) {
            btn_report_rhythm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReportMonthly_.this.btn_report_rhythm();
                }

            }
            );
        }
        // Runs after every lookup above, so the bound fields are available to it.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ITEM_EXTRA)) {
                // The stored Serializable is cast to ReportMonthly; another type under "item"
                // would throw here.
                item = ((ReportMonthly) extras_.getSerializable(ITEM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are re-read so that item matches the replaced intent.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop; nothing is received while the activity is stopped.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Relies on the registration made in onStart; without it unregisterReceiver throws
        // IllegalArgumentException.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Posted to the main thread with zero delay; the caller does not wait for the dialog.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportMonthly_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportMonthly_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportMonthly_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportMonthly_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportMonthly_.super.showToast(text);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isConnect, final State devState, final ImageView animation, final int cmd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReportMonthly_.super.refreshBattery(isConnect, devState, animation, cmd);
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
                    ActivityReportMonthly_.super.updateShopInfo2Login(idCode);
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
                    ActivityReportMonthly_.super.updateShopInfo2Main(idCode);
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
                    ActivityReportMonthly_.super.updateShopInfo(idCode);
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
                    ActivityReportMonthly_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityReportMonthly_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReportMonthly_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Keeps the fragment so that startForResult delivers results to it rather than to its
            // activity.
            super(fragment.getActivity(), ActivityReportMonthly_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the fragment first, then an Activity context with lastOptions, and finally plain
         * startActivity, where requestCode is ignored.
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
         * Stores the ReportMonthly under ITEM_EXTRA for injectExtras_ to read.
         */
        public ActivityReportMonthly_.IntentBuilder_ item(ReportMonthly item) {
            return super.extra(ITEM_EXTRA, item);
        }

    }

}
