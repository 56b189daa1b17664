/*
 * This subclass is what actually runs the screen. It creates the preference and app references,
 * inflates the end-of-monitoring layout, binds every view field and click handler, then calls
 * onAfterViews. It registers three broadcast receivers in onStart and removes them in onStop, and
 * routes request code 30 to the Bluetooth result handler. Methods meant for the main thread or a
 * background thread are sent through the matching executor with their stated delays.
 * IntentBuilder_ builds the launch intent for this class from a context or a support fragment.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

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

public final class ActivityMonitoringEnd_ extends ActivityMonitoringEnd
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the notification from setContentView and calls back onViewChanged; it belongs to
     * this instance only.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and super.onCreate run, so the listener
        // registered in init_ attaches to it. The previous notifier is restored afterwards so
        // other objects are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, which binds the views and runs onAfterViews, all
        // still inside onCreate.
        setContentView(R.layout.activity_monitoring_end);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id that is not in the layout, which is why the click targets are
        // null-checked.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // mApp must be set before setContentView, because onAfterViews and refreshView read it.
        mApp = MammaryApp_.getInstance();
        // Each filter matches one action and is paired with its own receiver below.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        intentFilter2_.addAction("com.lorsafen.mammary.action.StatusChanged");
        intentFilter3_.addAction("com.lorsafen.mammary.action.SamplingChanged");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every form of setContentView notifies, so the fields are bound again whenever the
        // content view is replaced.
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

    public static ActivityMonitoringEnd_.IntentBuilder_ intent(Context context) {
        return new ActivityMonitoringEnd_.IntentBuilder_(context);
    }

    public static ActivityMonitoringEnd_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityMonitoringEnd_.IntentBuilder_(supportFragment);
    }

    /**
     * Holds one bean per class. putBean with the same class replaces the earlier bean, and getBean
     * returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast follows the layout's view type; a view of another type under the same id fails
        // here with a ClassCastException.
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        rl_step1_success_hint = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_step1_success_hint));
        ll_step1_failed_hint = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step1_failed_hint));
        ll_step1 = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step1));
        ll_step2 = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step2));
        tv_step2_hint = ((TextView) hasViews.internalFindViewById(R.id.tv_step2_hint));
        tv_upload_progress_left = ((TextView) hasViews.internalFindViewById(R.id.tv_upload_progress_left));
        tv_upload_progress_right = ((TextView) hasViews.internalFindViewById(R.id.tv_upload_progress_right));
        tv_step3_id = ((TextView) hasViews.internalFindViewById(R.id.tv_step3_id));
        btn_shutdown_device = ((Button) hasViews.internalFindViewById(R.id.btn_shutdown_device));
        pb_upload_progress_left = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_upload_progress_left));
        pb_upload_progress_right = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_upload_progress_right));
        iv_step2_left_connect_status = ((ImageView) hasViews.internalFindViewById(R.id.iv_step2_left_connect_status));
        iv_step2_connect_status_hint = ((ImageView) hasViews.internalFindViewById(R.id.iv_step2_connect_status_hint));
        iv_step2_right_connect_status = ((ImageView) hasViews.internalFindViewById(R.id.iv_step2_right_connect_status));
        // The Bluetooth button only needs a click handler, so it is looked up without a field.
        View view_open_bt = hasViews.internalFindViewById(R.id.btn_open_bt);
        if (btn_shutdown_device!= null) {
            btn_shutdown_device.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMonitoringEnd_.this.btn_shutdown_device();
                }

            });
        }
        if (view_open_bt!= null) {
            view_open_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMonitoringEnd_.this.btn_open_bt();
                }

            });
        }
        // Runs last, after all fields and listeners are set, because it uses the toolbar and
        // progress bars.
        onAfterViews();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();

    /**
     * Forwards to onTemperatureFall; like the other two receivers, it is called on the main
     * thread.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMonitoringEnd_.this.onTemperatureFall(intent);
        }

    }
    ;

    private final IntentFilter intentFilter2_ = new IntentFilter();

    private final BroadcastReceiver onStatusChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMonitoringEnd_.this.onStatusChanged(intent);
        }

    }
    ;

    private final IntentFilter intentFilter3_ = new IntentFilter();

    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMonitoringEnd_.this.onSamplingChanged(intent);
        }

    }
    ;

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are live only between onStart and onStop, so broadcasts sent while the screen
        // is hidden are missed; onResume redraws to catch up.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onStatusChangedReceiver_, intentFilter2_);
        registerReceiver(onSamplingChangedReceiver_, intentFilter3_);
    }

    @Override
    public void onStop() {
        // Each unregister pairs with a register in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two must stay in step.
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onStatusChangedReceiver_);
        unregisterReceiver(onSamplingChangedReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 30 is dispatched here; any other code goes only to the superclass.
        switch (requestCode) {
            case 30 :
                onOpenBluetoothResult(resultCode, data);
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the call to the main thread with no delay, so calls from a background thread, such
        // as the network callbacks, can show dialogs and toasts.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.showToast(textRes);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable tr) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Network errors raised off the main thread are shown through this post.
                ActivityMonitoringEnd_.super.showNetError(tr);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    @Override
    void refreshView() {
        // refreshView is always posted, never run in place, so even a call from the main thread
        // draws after the current message finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.refreshView();
            }
        }, 0L);
    }

    @Override
    void refreshPercent(final int lPercent, final int rPercent) {
        // Waits 2000 ms. Each call is posted on its own, so several quick redraws queue several
        // progress updates.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.refreshPercent(lPercent, rPercent);
            }
        }, 2000*1L);
    }

    @Override
    void disconnectAndFinish() {
        // Waits 1000 ms, then disconnects and finishes on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMonitoringEnd_.super.disconnectAndFinish();
            }
        }, 1000*1L);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // Runs on the background executor. Any Throwable is handed to the default
        // uncaught-exception handler for the worker thread instead of being swallowed by the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMonitoringEnd_.super.updateShopInfo2Login(code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMonitoringEnd_.super.updateShopInfo2Main(code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMonitoringEnd_.super.updateShopInfo(code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMonitoringEnd_.super.getShopInfoByIDCode(id);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void endMonitoring() {
        // endMonitoring leaves the main thread here, so its token check and network call run on a
        // worker. Its callbacks use the posting wrappers above for toasts, redraws and finishing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMonitoringEnd_.super.endMonitoring();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Launches this subclass, so the binding and receiver setup above take effect; starting the
     * base class directly would leave the view fields unbound.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMonitoringEnd_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMonitoringEnd_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMonitoringEnd_.class);
            // The fragment is kept so that the result comes back to it rather than to its
            // activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the fragment first, then an activity context with any stored options, and
            // otherwise a plain start. A non-activity context cannot receive a result, so
            // requestCode is dropped in that case.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context for follow-up calls after launch.
            return new PostActivityStarter(context);
        }

    }

}
