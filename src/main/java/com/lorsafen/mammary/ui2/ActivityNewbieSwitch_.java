/*
 * Wires the ActivityNewbieSwitch screen to its layout, intent extras, a broadcast and worker
 * threads. onCreate installs a private OnViewChangedNotifier and runs init_ (prefs, app instance,
 * extras, intent filter) before the superclass onCreate. setContentView then inflates the layout
 * and fires onViewChanged, which binds view fields and click handlers and finally calls
 * onAfterViews. The temperature-fall receiver is registered in onStart and unregistered in onStop,
 * so it only delivers while the activity is started. UI-facing overrides re-post the superclass
 * call through UiThreadExecutor, and the shop-info overrides run it on BackgroundExecutor.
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

public final class ActivityNewbieSwitch_ extends ActivityNewbieSwitch
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key of the boolean extra that injectExtras_ reads and IntentBuilder_.showBindDevice writes;
     * both sides use this constant, so the value survives the trip through the Intent.
     */
    public final static String SHOW_BIND_DEVICE_EXTRA = "showBindDevice";
    /**
     * Holds the listeners registered during init_; each setContentView overload notifies it, which
     * is what triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for getBean/putBean, keyed by class, so it holds one object per class; a second
     * putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Gets its action in init_, which runs in onCreate, before onStart registers the receiver with
     * this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes the full broadcast intent to onTemperatureFall; it is only registered between onStart
     * and onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registerOnViewChangedListener call inside
        // init_ attach to onViewChangedNotifier_; the previous notifier is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so myPrefs, mApp and showBindDevice are already set
        // when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, so view binding and onAfterViews happen at the end
        // of onCreate.
        setContentView(R.layout.activity_newbie_switch);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the type the caller assigns the result to decides the cast, and a
        // mismatched view type fails at that assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The filter matches only this one action string, so the sender must use exactly the same
        // string.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call reruns onViewChanged, which re-finds the views, reattaches the click
        // listeners and calls onAfterViews again.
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
     * Entry point for launching this screen, e.g. intent(ctx).showBindDevice(true) puts the
     * showBindDevice extra on the Intent before it is started.
     */
    public static ActivityNewbieSwitch_.IntentBuilder_ intent(Context context) {
        return new ActivityNewbieSwitch_.IntentBuilder_(context);
    }

    public static ActivityNewbieSwitch_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityNewbieSwitch_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if its id is missing from the layout; click listeners below are
        // attached only to views that were found.
        tv_title = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        rl_step1_success_hint = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_step1_success_hint));
        rl_step2_success_hint = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_step2_success_hint));
        ll_step1_failed_hint = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step1_failed_hint));
        ll_step2_failed_hint = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step2_failed_hint));
        ll_step3 = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step3));
        btn_next = ((Button) hasViews.internalFindViewById(R.id.btn_next));
        // These three views are only needed for their click handlers, so they are kept in locals
        // rather than fields.
        View view_bind_device = hasViews.internalFindViewById(R.id.btn_bind_device);
        View view_open_bt = hasViews.internalFindViewById(R.id.btn_open_bt);
        View view_open_lbs = hasViews.internalFindViewById(R.id.btn_open_lbs);
        if (view_bind_device!= null) {
            view_bind_device.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSwitch_.this.btn_bind_device();
                }

            });
        }
        if (btn_next!= null) {
            btn_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSwitch_.this.btn_next();
                }

            });
        }
        if (view_open_bt!= null) {
            view_open_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSwitch_.this.btn_open_bt();
                }

            });
        }
        if (view_open_lbs!= null) {
            view_open_lbs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSwitch_.this.btn_open_lbs();
                }

            });
        }
        // Runs last, so onAfterViews sees every bound field and attached listener.
        onAfterViews();
    }

    /**
     * With no extras or no matching key, showBindDevice keeps its current value. For example, an
     * Intent carrying showBindDevice=false sets it to false, while an Intent without that key
     * leaves it unchanged.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_BIND_DEVICE_EXTRA)) {
                showBindDevice = (extras_.getBoolean(SHOW_BIND_DEVICE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras here means any replacement intent also updates showBindDevice, not
        // just the one present in onCreate.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; the receiver is active only while the activity is
        // started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 30 reaches onOpenBluetoothResult; any other result is handled by the
        // superclass alone.
        if (requestCode == 30) {
            onOpenBluetoothResult(resultCode, data);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityNewbieSwitch_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when present, startForResult starts from the
         * fragment so the result goes back to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityNewbieSwitch_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), ActivityNewbieSwitch_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Choice order: a fragment first, then an Activity context (which passes lastOptions),
            // and finally a plain startActivity for other contexts, where requestCode is dropped
            // and no result comes back.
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

        public ActivityNewbieSwitch_.IntentBuilder_ showBindDevice(boolean showBindDevice) {
            return super.extra(SHOW_BIND_DEVICE_EXTRA, showBindDevice);
        }

    }

    @Override
    public void showDefaultProgressDialog() {
        // Hands the superclass call to UiThreadExecutor with no delay so it can be called from any
        // thread; the toast, error, dialog, battery and refresh overrides below use the same
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSwitch_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int MsgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSwitch_.super.showToast(MsgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSwitch_.super.showNetError(error);
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSwitch_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSwitch_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isDeviceUnbinded,final State bleState,final ImageView batteryIV,final int progress) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSwitch_.super.refreshBattery(isDeviceUnbinded, bleState, batteryIV, progress);
            }

        }
        , 0);
    }

    @Override
    void refreshView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                com.lorsafen.mammary.ui2.ActivityNewbieSwitch_.super.refreshView();
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String access_token) {
        // Runs the superclass call on BackgroundExecutor. Any Throwable is passed to the default
        // uncaught-exception handler instead of propagating out of the task; the other shop-info
        // overrides below do the same.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSwitch_.super.updateShopInfo2Login(access_token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String results) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSwitch_.super.updateShopInfo2Main(results);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String results) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSwitch_.super.updateShopInfo(results);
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
                    ActivityNewbieSwitch_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
