/*
 * This subclass of ActivityNewbieGuide does the wiring that the AndroidAnnotations annotations ask
 * for. It sets the injected fields, finds the views, attaches click handlers and then calls
 * onAfterViews. It also registers two broadcast receivers between onStart and onStop and routes
 * result code 304 to onSettingsResult. It posts the UI helpers to the main thread and runs the
 * shop-info calls on a background executor. The static intent builders let other screens start it.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public final class ActivityNewbieGuide_ extends ActivityNewbieGuide implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; any setContentView call fires it, and that runs
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so
        // registerOnViewChangedListener inside init_ attaches this activity to its own notifier.
        // The previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so mApp, myPrefs and mClipboardManager are already set
        // when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and finally calls
        // onAfterViews; every view field is null before this line.
        setContentView(R.layout.activity_newbie_guide);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller asking for the wrong view type gets a ClassCastException where
        // it assigns the result, not here.
        return (T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mApp = MammaryApp_.getInstance();
    }

    /**
     * All three setContentView forms notify the listener, so any later layout change re-runs
     * onViewChanged, rebinding views and calling onAfterViews again.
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

    public static ActivityNewbieGuide_.IntentBuilder_ intent(Context context) {
        return new ActivityNewbieGuide_.IntentBuilder_(context);
    }

    public static ActivityNewbieGuide_.IntentBuilder_ intent(Fragment supportFragment) {
        // Keeping the support Fragment lets startForResult deliver the result back to that
        // fragment.
        return new ActivityNewbieGuide_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id; ids missing from the layout yield null, and the null
        // checks below then skip attaching a listener.
        iv_bg = ((ImageView) hasViews.internalFindViewById(R.id.iv_bg));
        tv_copyright = ((TextView) hasViews.internalFindViewById(R.id.tv_copyright));
        tv_version_val = ((TextView) hasViews.internalFindViewById(R.id.tv_version_val));
        View view_btn_newbie = hasViews.internalFindViewById(R.id.btn_newbie);
        View view_btn_registered = hasViews.internalFindViewById(R.id.btn_registered);
        View view_iv_settings = hasViews.internalFindViewById(R.id.iv_settings);
        View view_ll_version = hasViews.internalFindViewById(R.id.ll_version);
        if (view_btn_newbie!= null) {
            view_btn_newbie.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityNewbieGuide_.this.btn_newbie();
                }

            });
        }
        if (view_btn_registered!= null) {
            view_btn_registered.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityNewbieGuide_.this.btn_registered();
                }

            });
        }
        if (view_iv_settings!= null) {
            view_iv_settings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityNewbieGuide_.this.iv_settings();
                }

            });
        }
        if (view_ll_version!= null) {
            view_ll_version.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    ActivityNewbieGuide_.this.ll_version();
                    // Returning true consumes the long press, so no normal click is fired after
                    // it.
                    return true;
                }

            });
        }
        // Called last, after the fields and listeners are in place, because onAfterViews reads
        // tv_version_val and tv_copyright.
        onAfterViews();
    }

    /**
     * Filters are filled in instance initializers, so each activity instance has its own filters
     * ready before onStart registers them.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    {
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the temperature-fall broadcast to onTemperatureFall, which this class
            // inherits.
            ActivityNewbieGuide_.this.onTemperatureFall(intent);
        }
    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    {
        intentFilter2_.addAction("com.lorsafen.mammary.action.Action_ShopUpdated");
    }
    private final BroadcastReceiver onShopUpdatedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the shop-updated broadcast to the parent's onShopUpdated.
            ActivityNewbieGuide_.this.onShopUpdated(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Receivers exist only between onStart and onStop, so broadcasts sent while the screen is
        // stopped are not delivered here; onStop unregisters exactly these two objects.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onShopUpdatedReceiver_, intentFilter2_);
    }


    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onShopUpdatedReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 304, the code used to open ActivityNewbieSettings, is routed; other request codes
        // stop at super.
        switch (requestCode) {
            case 304:
                this.onSettingsResult(resultCode, data);
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Each UI helper is posted to the main thread with zero delay, so it can be called from
        // any thread, including the background tasks below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNewbieGuide_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }


    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNewbieGuide_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNewbieGuide_.super.showToast(resId);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNewbieGuide_.super.showNetError(e);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNewbieGuide_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean unbinded, final State newDeviceState, final ImageView iv_state, final int power) {
        // Posted the same way; all four arguments are final so the runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNewbieGuide_.super.refreshBattery(unbinded, newDeviceState, iv_state, power);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        // The parent's updateShopInfo2Login runs on BackgroundExecutor, so the caller returns
        // before it finishes. Any throwable goes to the default uncaught-exception handler instead
        // of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNewbieGuide_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        // Same background pattern as updateShopInfo2Login, so the caller returns before
        // updateShopInfo2Main finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNewbieGuide_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String idCode) {
        // Same background pattern as updateShopInfo2Login, so the caller returns before
        // updateShopInfo finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNewbieGuide_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        // The parent's onTokenListener reaches this override, so the shop lookup that follows a
        // token runs off the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNewbieGuide_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent for this activity; start() and the extras come from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityNewbieGuide_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityNewbieGuide_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityNewbieGuide_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority so the result returns to that fragment. A context that is
            // not an Activity cannot receive a result, so it falls back to a plain startActivity
            // and the request code is dropped.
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

    }

}
