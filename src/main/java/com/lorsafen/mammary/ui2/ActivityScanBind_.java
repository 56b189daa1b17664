/*
 * Extends ActivityScanBind to wire up its views, broadcasts and threading at runtime through the
 * AndroidAnnotations API. In onCreate it swaps in its own view-change notifier and prepares
 * preferences, the app instance and three intent filters. The later setContentView call triggers
 * onViewChanged, which binds view fields, attaches click handlers and finally calls onAfterViews.
 * While the activity is started, three receivers forward matching broadcasts to the base class
 * handlers. UI methods of the base class are re-posted to the main thread, the shop-info requests
 * run on a background executor, and IntentBuilder_ builds the intent that launches this activity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ScanedDevice;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;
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

/**
 * Start this class through intent() rather than ActivityScanBind, since the view binding, click
 * handlers and receivers are set up here.
 */
public final class ActivityScanBind_
    extends ActivityScanBind
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier (see onCreate) and tells
     * them once the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; it is keyed by class, so putting a second bean of the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();
    /**
     * Gets its action in init_; each filter pairs with the receiver declared right after it, and
     * both are registered together in onStart.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as receivers registered without a handler do; the intent is
            // handed over unchanged.
            ActivityScanBind_.this.onTemperatureFall(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onStatusChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityScanBind_.this.onStatusChanged(intent);
        }

    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityScanBind_.this.onSamplingChanged(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so that the registerOnViewChangedListener call in init_, and
        // any made during super.onCreate, attach to it; the previous notifier is restored right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so myPrefs, mApp and the filters already exist when the base
        // class code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must stay after the notifier is restored: this call triggers onViewChanged, which binds
        // the views and calls onAfterViews, so view fields and listeners exist only from here on.
        setContentView(R.layout.activity_scan_bind);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface; the result is null if
        // the layout has no view with that id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // These action strings must match what senders broadcast; with a mismatch the matching
        // handler is not called.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        intentFilter2_.addAction("com.lorsafen.mammary.action.StatusChanged");
        intentFilter3_.addAction("com.lorsafen.mammary.action.SamplingChanged");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so setting a layout again rebinds all view
        // fields and handlers and runs onAfterViews again.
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

    /**
     * Entry point for starting this screen, for example intent(ctx).start(); the Fragment overload
     * lets a result come back to that fragment.
     */
    public static ActivityScanBind_.IntentBuilder_ intent(Context context) {
        return new ActivityScanBind_.IntentBuilder_(context);
    }

    public static ActivityScanBind_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityScanBind_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null when no bean was put for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is cast to the type its field needs; a view of another type throws
        // ClassCastException, while a missing id just leaves the field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        ll_step1 = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step1));
        ll_auto_scan = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_auto_scan));
        ll_scan_qrcode = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_scan_qrcode));
        et_device_sn = ((EditText) hasViews.internalFindViewById(R.id.et_device_sn));
        tv_title_1 = ((TextView) hasViews.internalFindViewById(R.id.tv_title_1));
        tv_title_2 = ((TextView) hasViews.internalFindViewById(R.id.tv_title_2));
        tv_bind_status_left_val = ((TextView) hasViews.internalFindViewById(R.id.tv_bind_status_left_val));
        tv_bind_status_right_val = ((TextView) hasViews.internalFindViewById(R.id.tv_bind_status_right_val));
        btn_show_chart = ((Button) hasViews.internalFindViewById(R.id.btn_show_chart));
        btn_bind_device_sn = ((Button) hasViews.internalFindViewById(R.id.btn_bind_device_sn));
        btn_open_bt = ((Button) hasViews.internalFindViewById(R.id.btn_open_bt));
        btn_open_lbs = ((Button) hasViews.internalFindViewById(R.id.btn_open_lbs));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        // rlScan and tvScan are kept only as locals, because both of them just open the QR scanner
        // below.
        View rlScanView = hasViews.internalFindViewById(R.id.rlScan);
        View tvScanView = hasViews.internalFindViewById(R.id.tvScan);
        // Each listener is attached only if its view exists, so a layout without one of these ids
        // simply has no handler for it.
        if (btn_show_chart!= null) {
            btn_show_chart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityScanBind_.this.btn_show_chart();
                }

            }
            );
        }
        if (btn_open_bt!= null) {
            btn_open_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityScanBind_.this.btn_open_bt();
                }

            }
            );
        }
        if (btn_open_lbs!= null) {
            btn_open_lbs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityScanBind_.this.btn_open_lbs();
                }

            }
            );
        }
        if (tv_title_1 != null) {
            tv_title_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityScanBind_.this.tv_title_1();
                }
            });
        }

        if (tv_title_2 != null) {
            tv_title_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityScanBind_.this.tv_title_2();
                }
            });
        }

        if (rlScanView != null) {
            rlScanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityScanBind_.this.scanQRCode();
                }
            });
        }

        if (tvScanView != null) {
            tvScanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityScanBind_.this.scanQRCode();
                }
            });
        }

        if (btn_bind_device_sn!= null) {
            btn_bind_device_sn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityScanBind_.this.btn_bind_device_sn();
                }

            }
            );
        }
        // Called last so that onAfterViews sees every field and click handler in place.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receivers are active only between onStart and onStop, so broadcasts sent while the
        // screen is stopped are missed.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onStatusChangedReceiver_, intentFilter2_);
        registerReceiver(onSamplingChangedReceiver_, intentFilter3_);
    }

    @Override
    public void onStop() {
        // Unregisters the three receivers registered in onStart; unregistering a receiver that is
        // not registered throws IllegalArgumentException, so these calls must stay paired with
        // those in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onStatusChangedReceiver_);
        unregisterReceiver(onSamplingChangedReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 30 goes to onOpenBluetoothResult and 888 to onOpenCameraResult; any other
        // code is handled only by super.
        switch (requestCode) {
            case  30:
                onOpenBluetoothResult(resultCode, data);
                break;
            case  888:
                onOpenCameraResult(resultCode, data);
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the base implementation to the main thread with no delay, so this method can be
        // called from a background thread such as a request callback; every UI method below
        // follows the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int str) {
        // The argument is final so the Runnable can capture it and pass the same value to the base
        // showToast.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.showToast(str);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.showNetError(throwable);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String str) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.showToast(str);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isL, final State state, final ImageView v, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.refreshBattery(isL, state, v, battery);
            }

        }
        , 0);
    }

    @Override
    void refreshView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.refreshView();
            }

        }
        , 0);
    }

    @Override
    void scanDevice() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.scanDevice();
            }

        }
        , 0);
    }

    @Override
    void onScanStop() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.onScanStop();
            }

        }
        , 0);
    }

    @Override
    void showErrorMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.showErrorMessage(message);
            }

        }
        , 0);
    }

    @Override
    void tryConnnectDevice(final ArrayList<ScanedDevice> devices, final boolean flag) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.tryConnnectDevice(devices, flag);
            }

        }
        , 0);
    }

    @Override
    void toAutoScanMode() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.toAutoScanMode();
            }

        }
        , 0);
    }

    @Override
    void toScanQRCodeMode() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.toScanQRCodeMode();
            }

        }
        , 0);
    }

    @Override
    void rescanConfirm() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.rescanConfirm();
            }

        }
        , 0);
    }

    @Override
    void showBindDeviceError(final BaseBean<UserInfo> resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityScanBind_ .super.showBindDeviceError(resp);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String sn) {
        // Runs the base implementation on a background thread, so it must not touch views
        // directly; any throwable goes to the default uncaught exception handler instead of being
        // lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityScanBind_ .super.updateShopInfo2Login(sn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String sn) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityScanBind_ .super.updateShopInfo2Main(sn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String sn) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityScanBind_ .super.updateShopInfo(sn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String sn) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityScanBind_ .super.getShopInfoByIDCode(sn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder returned by intent(); it targets ActivityScanBind_ and, when made from a fragment,
     * remembers that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityScanBind_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityScanBind_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context; fragmentSupport_ then decides in
            // startForResult who receives the result.
            super(fragment.getActivity(), ActivityScanBind_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment, the fragment itself starts the activity, so onActivityResult is
            // delivered to that fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // Passes along the builder's lastOptions, so the result comes back to this
                    // calling activity.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and the activity is simply started.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
