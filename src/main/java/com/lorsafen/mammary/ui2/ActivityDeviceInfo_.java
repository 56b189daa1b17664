/*
 * The concrete subclass that actually runs: it binds the layout's views to the parent's fields,
 * attaches click and long-click handlers, registers the broadcast receivers and moves several
 * calls to the right thread. onCreate wires init_ and the view notifier. setContentView then fires
 * onViewChanged, which looks up every view and finally calls onAfterViews, so the parent's setup
 * sees bound fields. Methods that touch the UI are re-posted through UiThreadExecutor, the
 * shop-info methods run on BackgroundExecutor, and IntentBuilder_ builds the launch intent from a
 * Context or a support Fragment.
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
import com.lorsafen.mammary.bean.UserInfo;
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

public final class ActivityDeviceInfo_ extends ActivityDeviceInfo
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; init_ registers onViewChanged on it, and each
     * setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store for BeanHolder; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards temperature-fall broadcasts to the parent's onTemperatureFall; it is registered
     * only between onStart and onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityDeviceInfo_.this.onTemperatureFall(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Forwards status-changed and sampling-changed broadcasts to onDeviceInfoChanged, which
     * redraws both sides.
     */
    private final BroadcastReceiver onDeviceInfoChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityDeviceInfo_.this.onDeviceInfoChanged(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle bundle) {
        // Makes this instance's notifier current while init_ and super.onCreate run, so the
        // listener registered in init_ lands on it, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and calls onAfterViews;
        // nothing in the parent that touches views runs before this line.
        setContentView(R.layout.activity_device_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view's class, or a
        // ClassCastException follows at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Fields the parent reads, the prefs and the app instance, are filled before
        // super.onCreate runs.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Actions are added here so the filters are complete before onStart registers the
        // receivers.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        intentFilter2_.addAction("com.lorsafen.mammary.action.StatusChanged");
        intentFilter2_.addAction("com.lorsafen.mammary.action.SamplingChanged");
    }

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

    public static ActivityDeviceInfo_.IntentBuilder_ intent(Context context) {
        return new ActivityDeviceInfo_.IntentBuilder_(context);
    }

    public static ActivityDeviceInfo_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityDeviceInfo_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null; the null checks below skip their
        // listeners, but the parent's fillData would then throw and stop inside its catch.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        btnBindSwitchL = ((Button) hasViews.internalFindViewById(R.id.btnBindSwitchL));
        btnBindSwitchR = ((Button) hasViews.internalFindViewById(R.id.btnBindSwitchR));
        tvNameL = ((TextView) hasViews.internalFindViewById(R.id.tvNameL));
        tvStateL = ((TextView) hasViews.internalFindViewById(R.id.tvStateL));
        tvHardwareL = ((TextView) hasViews.internalFindViewById(R.id.tvHardwareL));
        tvFirmwareL = ((TextView) hasViews.internalFindViewById(R.id.tvFirmwareL));
        tvNameR = ((TextView) hasViews.internalFindViewById(R.id.tvNameR));
        tvStateR = ((TextView) hasViews.internalFindViewById(R.id.tvStateR));
        tvHardwareR = ((TextView) hasViews.internalFindViewById(R.id.tvHardwareR));
        tvFirmwareR = ((TextView) hasViews.internalFindViewById(R.id.tvFirmwareR));
        ivBatteryL = ((ImageView) hasViews.internalFindViewById(R.id.ivBatteryL));
        ivBatteryR = ((ImageView) hasViews.internalFindViewById(R.id.ivBatteryR));
        if (btnBindSwitchL!= null) {
            btnBindSwitchL.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDeviceInfo_.this.btnBindSwitchL();
                }

            }
            );
        }
        if (btnBindSwitchR!= null) {
            btnBindSwitchR.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDeviceInfo_.this.btnBindSwitchR();
                }

            }
            );
        }
        if (ivBatteryL!= null) {
            ivBatteryL.setOnLongClickListener(new android.view.View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ActivityDeviceInfo_.this.ivBatteryL();
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }

            }
            );
        }
        if (ivBatteryR!= null) {
            ivBatteryR.setOnLongClickListener(new android.view.View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ActivityDeviceInfo_.this.ivBatteryR();
                    return true;
                }

            }
            );
        }
        // Called last so that initToolbar and fillData see every bound view.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so broadcasts redraw the screen only while it is started; a change
        // that arrives while stopped is picked up by the fillData in onResume.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onDeviceInfoChangedReceiver_, intentFilter2_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onDeviceInfoChangedReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Runs the parent's version on the UI thread whatever thread calls it; the same wrapping
        // below lets unbind()'s network callbacks show toasts and redraw from its worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.showDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.dismissDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.showToast(resId);
            }

        }
        , 0L);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.showNetError(throwable);
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.showToast(message);
            }

        }
        , 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State state, final ImageView ivBattery, final int battery) {
        // Per-side battery drawing, called twice by the parameterless refreshBattery; each call is
        // handed to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.refreshBattery(isUnbind, state, ivBattery, battery);
            }

        }
        , 0L);
    }

    @Override
    void fillData() {
        // fillData is reached from onResume, the broadcast receiver and onUnbindDevice; each call
        // is handed to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.fillData();
            }

        }
        , 0L);
    }

    @Override
    void onUnbindDevice(final UserInfo userInfo) {
        // The unbind network callback lands here and moves to the UI thread before the side is
        // reset and the screen redrawn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.onUnbindDevice(userInfo);
            }

        }
        , 0L);
    }

    @Override
    void refreshBattery() {
        // Hands the two-sided battery refresh to the UI thread, and each per-side call inside it
        // is posted again.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.refreshBattery();
            }

        }
        , 0L);
    }

    @Override
    void refreshState(final State state, final boolean isUnbind, final TextView tvState, final int descState) {
        // Hands the status text and dot update to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviceInfo_.super.refreshState(state, isUnbind, tvState, descState);
            }

        }
        , 0L);
    }

    @Override
    void updateShopInfo2Login(final String url) {
        // Runs the parent's shop-info update on a background thread; any Throwable goes to the
        // default uncaught-exception handler instead of being lost on the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityDeviceInfo_.super.updateShopInfo2Login(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String url) {
        // Same background wrapping and error handling as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityDeviceInfo_.super.updateShopInfo2Main(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String url) {
        // Same background wrapping and error handling as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityDeviceInfo_.super.updateShopInfo(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        // Runs the lookup by code on a background thread, with the same error forwarding as the
        // other shop-info calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityDeviceInfo_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent that starts ActivityDeviceInfo_; the Fragment constructor keeps the
     * fragment so that results go back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDeviceInfo_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDeviceInfo_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() is used as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ActivityDeviceInfo_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results are routed to the fragment if one was given, else to the Activity with the
            // stored options. A plain Context cannot receive a result, so it only starts the
            // activity and requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain follow-up calls on the same context.
            return new PostActivityStarter(context);
        }

    }

}
