/*
 * Builds the working form of the device-test screen on top of TestDevice80Activity: it fills in
 * the preferences, the application instance and a DeviceBroadcast extra before the superclass
 * onCreate runs, then binds views and click handlers once a layout is set. Three broadcast
 * receivers feed temperature, status and sampling events back into superclass handlers, each tied
 * to a lifecycle pair. UI refresh, toast and dialog methods are posted to the main thread. The
 * shop-info methods run on a background executor. IntentBuilder_ launches the screen, and the
 * extra key it writes is the one injectExtras_ reads.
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
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.DeviceTest;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.model.DeviceBroadcast;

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

public final class TestDevice80Activity_
    extends TestDevice80Activity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared key for the DeviceBroadcast extra, so IntentBuilder_.deviceBroadcast writes it and
     * injectExtras_ reads it under the same name.
     */
    public final static String DEVICE_BROADCAST_EXTRA = "deviceBroadcast";
    /**
     * Holds the listeners registered during init_ (this activity itself), and is fired by every
     * setContentView overload so view binding follows each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one bean per class key; putBean for an existing class
     * replaces the earlier bean and getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards TemperatureFall broadcasts; it is registered in onStart and removed in onStop, so
     * it still fires while the activity is visible but paused.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            TestDevice80Activity_.this.onTemperatureFall(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Forwards StatusChanged broadcasts only between onResume and onPause, so status updates stop
     * while another screen covers this one.
     */
    private final BroadcastReceiver onStatusChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            TestDevice80Activity_.this.onStatusChanged(intent);
        }

    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    /**
     * Forwards SamplingChanged broadcasts with the same onResume/onPause window as the status
     * receiver.
     */
    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            TestDevice80Activity_.this.onSamplingChanged(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier first makes the registerOnViewChangedListener call
        // inside init_ land here; the previous one is restored after super.onCreate so later
        // registrations elsewhere do not.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, which triggers onViewChanged; view fields such
        // as tv_status stay null until this line runs.
        setContentView(R.layout.activity_test_device_80);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if a view of a different type sits under the id, the ClassCastException
        // appears at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // These assignments precede super.onCreate, so the superclass onCreate can already use
        // myPrefs, mApp and deviceBroadcast.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        {
            // Each filter matches exactly one action, and the same filter field is later passed to
            // registerReceiver for its paired receiver.
            IntentFilter filter = intentFilter1_;
            filter.addAction("com.lorsafen.mammary.action.TemperatureFall");
        }
        {
            IntentFilter filter = intentFilter2_;
            filter.addAction("com.lorsafen.mammary.action.StatusChanged");
        }
        {
            IntentFilter filter = intentFilter3_;
            filter.addAction("com.lorsafen.mammary.action.SamplingChanged");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView guarantees the views exist when onViewChanged looks
        // them up.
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

    public static TestDevice80Activity_.IntentBuilder_ intent(Context context) {
        return new TestDevice80Activity_.IntentBuilder_(context);
    }

    public static TestDevice80Activity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new TestDevice80Activity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >
    T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >
    void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is absent from the current layout, and the field is
        // then left null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tv_title = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        tv_sn = ((TextView) hasViews.internalFindViewById(R.id.tv_sn));
        tv_status = ((TextView) hasViews.internalFindViewById(R.id.tv_status));
        tv_device_info = ((TextView) hasViews.internalFindViewById(R.id.tv_device_info));
        tv_sampling_data = ((TextView) hasViews.internalFindViewById(R.id.tv_sampling_data));
        tv_test_result = ((TextView) hasViews.internalFindViewById(R.id.tv_test_result));
        tv_new_device_name_value = ((TextView) hasViews.internalFindViewById(R.id.tv_new_device_name_value));
        btn_commit = ((Button) hasViews.internalFindViewById(R.id.btn_commit));
        btn_is_blight_passed = ((ToggleButton) hasViews.internalFindViewById(R.id.btn_is_blight_passed));
        btn_is_switch_passed = ((ToggleButton) hasViews.internalFindViewById(R.id.btn_is_switch_passed));
        btn_is_appearance_passed = ((ToggleButton) hasViews.internalFindViewById(R.id.btn_is_appearance_passed));
        // The scan and shutdown buttons are only needed to attach click handlers, so they stay
        // local instead of becoming fields.
        View view_scan = hasViews.internalFindViewById(R.id.btn_scan);
        View view_shutdown = hasViews.internalFindViewById(R.id.btn_shutdown);
        {
            // Each listener is attached only if its view was found, so a layout without one of
            // these ids skips that handler instead of failing.
            if (view_scan!= null) {
                view_scan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TestDevice80Activity_.this.btn_scan();
                    }
                }
                );
            }
            if (view_shutdown!= null) {
                view_shutdown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TestDevice80Activity_.this.btn_shutdown();
                    }
                }
                );
            }
            if (btn_commit!= null) {
                btn_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TestDevice80Activity_.this.btn_commit();
                    }
                }
                );
            }
        }
        // Runs last, after every field is assigned and every click handler attached, so
        // initAfterViews can rely on both.
        initAfterViews();
    }

    private void injectExtras_() {
        // getExtras is null when the intent carries no extras; in that case, or when the key is
        // missing, deviceBroadcast keeps whatever value it already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_BROADCAST_EXTRA)) {
                deviceBroadcast = ((DeviceBroadcast) extras_.getSerializable(DEVICE_BROADCAST_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras makes a replacement intent's DeviceBroadcast take effect, but only if
        // the new intent contains the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is matched by the unregister in onStop; the pair must stay balanced
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no temperature event is delivered while the activity
        // is stopping.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers registered here are removed in onPause; moving one side of either pair
        // would leave a receiver registered or unregister it twice.
        registerReceiver(onStatusChangedReceiver_, intentFilter2_);
        registerReceiver(onSamplingChangedReceiver_, intentFilter3_);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause so status and sampling handlers do not run during pausing.
        unregisterReceiver(onStatusChangedReceiver_);
        unregisterReceiver(onSamplingChangedReceiver_);
        super.onPause();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posting to the main thread with no delay lets background tasks call this method while
        // the dialog still runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int resId) {
        // Same main-thread posting as the dialog methods; resId is final so the Runnable can
        // capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .showToast(resId);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean showBatteryView, final State deviceState, final ImageView deviceBattery, final int battery) {
        // All four arguments are captured as finals, so the refresh uses the values from the
        // moment of the call, even if it runs later.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .refreshBattery(showBatteryView, deviceState, deviceBattery, battery);
            }

        }
        , 0);
    }

    @Override
    void refreshStatus(final boolean isLeft) {
        // isLeft passes through unchanged to the superclass refresh, which then runs on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .refreshStatus(isLeft);
            }

        }
        , 0);
    }

    @Override
    void refreshDeviceInfo(final boolean isLeft) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .refreshDeviceInfo(isLeft);
            }

        }
        , 0);
    }

    @Override
    void onCommitFinish(final DeviceTest nextTest) {
        // nextTest is handed to the superclass handler on the main thread, so a background commit
        // can report completion here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestDevice80Activity_
                    .super
                    .onCommitFinish(nextTest);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String deviceCode) {
        // Runs the superclass method on a background thread with no delay; an empty id and serial
        // give it no cancel handle and no queue ordering relative to the other shop-info tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TestDevice80Activity_
                        .super
                        .updateShopInfo2Login(deviceCode);
                } catch (Throwable e) {
                    // Any failure, errors included, goes to the default uncaught-exception handler
                    // rather than being silently dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String deviceCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TestDevice80Activity_
                        .super
                        .updateShopInfo2Main(deviceCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String deviceCode) {
        // Same background pattern as updateShopInfo2Login; callers cannot assume the work has
        // finished when this method returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TestDevice80Activity_
                        .super
                        .updateShopInfo(deviceCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String deviceCode) {
        // Lookup by deviceCode happens off the main thread; its results must come back through the
        // main-thread methods above if they touch views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TestDevice80Activity_
                        .super
                        .getShopInfoByIDCode(deviceCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for the launch intent; set the extra with deviceBroadcast, then start it with
     * start or startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TestDevice80Activity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TestDevice80Activity_.class);
        }

        /**
         * The fragment's activity becomes the context, and the fragment is kept so startForResult
         * delivers results to the fragment instead of the activity.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TestDevice80Activity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses how to launch. With a fragment, the result returns to the fragment. With an
            // Activity context, ActivityCompat applies lastOptions and the requestCode. With any
            // other context, the plain startActivity drops the requestCode, since nothing can
            // receive a result.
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

        public TestDevice80Activity_.IntentBuilder_ deviceBroadcast(DeviceBroadcast deviceBroadcast) {
            // Writes the value under DEVICE_BROADCAST_EXTRA; it must be Serializable because
            // injectExtras_ reads it back with getSerializable.
            return ((TestDevice80Activity_.IntentBuilder_) super.extra(DEVICE_BROADCAST_EXTRA, deviceBroadcast));
        }

    }

}
