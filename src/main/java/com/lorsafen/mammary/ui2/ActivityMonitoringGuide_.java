/*
 * Binds ActivityMonitoringGuide to the AndroidAnnotations runtime. onCreate installs a view-change
 * notifier and sets the layout, which triggers onViewChanged. That method looks up the views,
 * attaches the two click listeners and then calls onAfterViews. Three broadcast receivers are
 * registered from onStart until onStop, and request code 30 is routed to the Bluetooth result
 * handler. Several UI methods are redirected onto the main thread through UiThreadExecutor, and
 * the shop-info calls run on BackgroundExecutor. IntentBuilder_ starts the activity from a context
 * or a fragment.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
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

public final class ActivityMonitoringGuide_
    extends ActivityMonitoringGuide
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so mApp and myPrefs exist during the base class's
        // onCreate. The notifier is swapped in so that init_'s listener registration lands on this
        // instance, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last; its notifyViewChanged call binds the views and runs
        // onAfterViews.
        setContentView(R.layout.activity_monitoring_guide);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Fills the inherited prefs and app fields. The intent filters are field initializers, so
        // they already exist here and only receive their single action each.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        intentFilter2_.addAction("com.lorsafen.mammary.action.StatusChanged");
        intentFilter3_.addAction("com.lorsafen.mammary.action.SamplingChanged");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so views are rebound whenever the layout is
        // replaced.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks that id. Click listeners are attached only to
        // views that were found.
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        rl_step1_success_hint = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_step1_success_hint));
        ll_step1_failed_hint = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step1_failed_hint));
        ll_step2_connect_status = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step2_connect_status));
        ll_step3 = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step3));
        tv_step2_hint = ((TextView) hasViews.internalFindViewById(R.id.tv_step2_hint));
        btn_start = ((Button) hasViews.internalFindViewById(R.id.btn_start));
        iv_step2_left_connect_status = ((ImageView) hasViews.internalFindViewById(R.id.iv_step2_left_connect_status));
        iv_step2_right_connect_status = ((ImageView) hasViews.internalFindViewById(R.id.iv_step2_right_connect_status));
        vpInstruction = ((ViewPager2) hasViews.internalFindViewById(R.id.vpInstruction));
        rgInstruction = ((RadioGroup) hasViews.internalFindViewById(R.id.rgInstruction));
        View view_open_bt = hasViews.internalFindViewById(R.id.btn_open_bt);

        if (btn_start != null) {
            btn_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    ActivityMonitoringGuide_.this.btn_start();
                }
            }
            );
        }
        if (view_open_bt != null) {
            view_open_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    ActivityMonitoringGuide_.this.btn_open_bt();
                }
            }
            );
        }
        // Runs last so every field above is already bound when setup code uses it.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so broadcasts arrive only while the
        // activity is started. Both calls must stay paired, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onStatusChangedReceiver_, intentFilter2_);
        registerReceiver(onSamplingChangedReceiver_, intentFilter3_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onStatusChangedReceiver_);
        unregisterReceiver(onSamplingChangedReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 30 is routed. Other codes reach only the super implementation.
        switch (requestCode) {
            case  30 :
                this.onOpenBluetoothResult(resultCode, data);
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Run on the main thread, so the network callbacks in startMonitoring can show dialogs and
        // toasts from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .showDefaultProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .dismissDefaultProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void showToast(final int toastId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .showToast(toastId);
            }
        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .showNetError(e);
            }
        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .showToast(msg);
            }
        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isLeftDevice, final State status, final ImageView battery_icon, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .refreshBattery(isLeftDevice, status, battery_icon, battery);
            }
        }
        , 0);
    }

    @Override
    void disconnectAndFinish() {
        // Runs on the main thread after a 300 ms delay, so the shutdownDevice call made just
        // before it gets that much time before disconnecting.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .disconnectAndFinish();
            }
        }
        , 300);
    }

    @Override
    void refreshView() {
        // Redirected to the main thread, so broadcast handlers and the permission path can call it
        // safely.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMonitoringGuide_.super .refreshView();
            }
        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // Runs the inherited method off the main thread; any throwable goes to the default
        // uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityMonitoringGuide_.super .updateShopInfo2Login(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityMonitoringGuide_.super .updateShopInfo2Main(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityMonitoringGuide_.super .updateShopInfo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityMonitoringGuide_.super .getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Intent builder for this activity. The fragment variant starts the activity through the
     * fragment, so the result returns there.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMonitoringGuide_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMonitoringGuide_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // An Activity context starts the activity for a result with any stored
                    // options. Any other context falls back to plain startActivity, and no result
                    // is delivered.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

    /**
     * Each filter is paired with the receiver after it, and registration in onStart uses these
     * pairs.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers registered without a handler run on the main thread; each one simply
            // forwards the intent to the matching activity method.
            ActivityMonitoringGuide_.this.onTemperatureFall(intent);
        }

    }
    ;

    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onStatusChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMonitoringGuide_.this.onStatusChanged(intent);
        }

    }
    ;

    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMonitoringGuide_.this.onSamplingChanged(intent);
        }

    }
    ;

}
