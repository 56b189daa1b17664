/*
 * Extends ScanDeviceActivity with the AndroidAnnotations wiring it relies on. onCreate installs
 * onViewChangedNotifier_ as the current notifier so that init_ registers this activity on it, then
 * restores the previous one. Setting the layout fires onViewChanged, which binds views, attaches
 * click handlers and calls onAfterViews. Activity results are routed by request code, and a
 * temperature-fall broadcast receiver is live only between onStart and onStop. UI-updating
 * superclass methods are handed to UiThreadExecutor, while shop-info and CSV methods run on
 * BackgroundExecutor.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.TestInfo80;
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

public final class ScanDeviceActivity_ extends ScanDeviceActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_; each setContentView variant below fires it once
     * the content is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder storage keyed by class; a class never put yields null, and putting the same class
     * again replaces the earlier bean.
     */
    private final Map<Class<?> , Object > beans_ = new HashMap<Class<?> , Object > ();
    /**
     * Receives its single action in init_ and is then used by registerReceiver in onStart.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast, with its intent, to onTemperatureFall in the superclass.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {
            ScanDeviceActivity_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registerOnViewChangedListener call inside init_ land on this
        // activity's notifier; the previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so myPrefs and mApp are already set if the superclass
        // onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, so views are bound and onAfterViews runs as part of
        // this call.
        setContentView(R.layout.activity_scan_device);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        this.myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so every findViewById in
        // onViewChanged can see the new views.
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
     * Entry point for building a launch intent for this activity from a Context.
     */
    public static ScanDeviceActivity_ .IntentBuilder_ intent(Context context) {
        return new ScanDeviceActivity_ .IntentBuilder_(context);
    }

    public static ScanDeviceActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ScanDeviceActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> clazz) {
        // Unchecked cast; callers must ask with the same class key they used in putBean.
        return ((T) beans_ .get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout gives null; click listeners are attached only to views
        // that were found, and the test-report button is kept as a local because it has no field.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        lv_result = ((ListView) hasViews.internalFindViewById(R.id.lv_result));
        btn_scan_device = ((Button) hasViews.internalFindViewById(R.id.btn_scan_device));
        btn_scan_qrcode = ((Button) hasViews.internalFindViewById(R.id.btn_scan_qrcode));
        View view_btn_test_report = hasViews.internalFindViewById(R.id.btn_test_report);
        if (btn_scan_qrcode!= null) {
            btn_scan_qrcode.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ScanDeviceActivity_.this.btn_scan_qrcode();
                }

            }
            );
        }
        if (btn_scan_device!= null) {
            btn_scan_device.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ScanDeviceActivity_.this.btn_scan_device();
                }

            }
            );
        }
        if (view_btn_test_report!= null) {
            view_btn_test_report.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ScanDeviceActivity_.this.btn_test_report();
                }

            }
            );
        }
        // Called last, so every field above is bound and every listener is set when it runs.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so temperature-fall broadcasts reach this activity only while it is
        // started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, mirroring the registration done after super.onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data) ;
        // Dispatch by request code; for example, a result for code 222 calls
        // onOpenCSVResult(resultCode, data). Code 111 passes only the result code, and unknown
        // codes are ignored.
        switch (requestCode) {
            case 888 :
                onScanQRCodeResult(resultCode, data);
                break;
            case 222 :
                onOpenCSVResult(resultCode, data);
                break;
            case 111 :
                onTestDeviceFinish(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Hands the superclass call to UiThreadExecutor with an empty id and zero delay, so it
        // runs on the main thread whatever thread called it; the overrides that follow use the
        // same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean _isLeft, final State _state, final ImageView _iv, final int _battery) {
        // The parameters are final so the Runnable can capture them for the deferred superclass
        // call.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.refreshBattery(_isLeft, _state, _iv, _battery);
            }

        }
        , 0);
    }

    @Override
    void showDeviceInfo(final TestInfo80 _info) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.showDeviceInfo(_info);
            }

        }
        , 0);
    }

    @Override
    void onScanStop() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScanDeviceActivity_.super.onScanStop();
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String _sn) {
        // Runs the superclass method on a BackgroundExecutor thread; any Throwable is passed to
        // the default uncaught-exception handler rather than ending silently inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ScanDeviceActivity_.super.updateShopInfo2Login(_sn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo2Main(final String _sn) {
        // Same background pattern as updateShopInfo2Login, with the SN passed through.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ScanDeviceActivity_.super.updateShopInfo2Main(_sn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo(final String _shop_id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ScanDeviceActivity_.super.updateShopInfo(_shop_id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getShopInfoByIDCode(final String _sn) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ScanDeviceActivity_.super.getShopInfoByIDCode(_sn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void csv2DB(final String _path) {
        // CSV import runs off the main thread, so it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ScanDeviceActivity_.super.csv2DB(_path);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder for launching this activity, remembering a fragment when it is built from
     * one.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder< ScanDeviceActivity_ .IntentBuilder_ > {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ScanDeviceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ScanDeviceActivity_.class);
            // Keeping the fragment lets startForResult deliver the result back to that fragment
            // instead of its host activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the fragment starts the activity; with an Activity context,
            // ActivityCompat applies lastOptions; any other context starts the activity with no
            // result, so the request code is dropped.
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
            return new PostActivityStarter(context);
        }

    }

}
