/*
 * Extends the report activity to do the wiring that its annotations declare. onCreate injects the
 * preferences, the application object and the reportURL extra before the base onCreate runs.
 * setContentView then notifies onViewChanged, which looks up the toolbar, WebView and buttons,
 * attaches the click handlers and calls onAfterViews, so the page loads only after the extra is in
 * place. A broadcast receiver for the temperature-fall action is active from onStart to onStop.
 * Several base methods are overridden so they run on the main thread or on a background executor.
 * IntentBuilder_ builds the launching intent and carries the URL extra.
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

public final class ActivityReportRhythm_ extends ActivityReportRhythm
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The same key is written by IntentBuilder_.reportURL and read by injectExtras_, so the two
     * always agree.
     */
    public final static String REPORT_URL_EXTRA = "reportURL";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each broadcast matching intentFilter1_ to onTemperatureFall; it receives broadcasts
     * only while the activity is started.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context_, Intent intent_) {
            onTemperatureFall(intent_);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration inside init_ lands on this
        // activity's notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs, mApp and reportURL are already set when the base
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which sets off onViewChanged and then
        // onAfterViews.
        setContentView(R.layout.activity_report_rhythm);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the result
        // is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The filter has this one action and is registered in onStart.
        intentFilter1_
                .addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies again, so a later call rebinds the views and reruns
        // onAfterViews, which reloads reportURL.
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

    public static ActivityReportRhythm_.IntentBuilder_ intent(Context context) {
        return new ActivityReportRhythm_.IntentBuilder_(context);
    }

    public static ActivityReportRhythm_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityReportRhythm_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Beans are keyed by class; a class never stored gives null.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups by id return null for views missing from the layout.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        webView = hasViews.internalFindViewById(R.id.webView);
        View view_ivShare = hasViews.internalFindViewById(R.id.ivShare);
        View view_ivContactUs = hasViews.internalFindViewById(R.id.ivContactUs);
        // The null checks let a layout without these buttons bind without failing.
        if (view_ivShare != null) {
            view_ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivShare();
                }
            });
        }
        if (view_ivContactUs != null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivContactUs();
                }
            });
        }
        // Called last, so the toolbar and WebView fields are set before the toolbar and page are
        // initialised.
        onAfterViews();
    }

    private void injectExtras_() {
        // getExtras can be null. Without the key, reportURL keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(REPORT_URL_EXTRA)) {
                reportURL = extras_.getString(REPORT_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras makes reportURL follow the new intent, which later shares use; the
        // page already shown is not reloaded here.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering mirrors the registration in onStart, so each start/stop pair registers and
        // unregisters the receiver once.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // This and the following wrappers hand the base method to the main thread with no delay,
        // so callers on worker threads can show dialogs, toasts or battery state.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityReportRhythm_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityReportRhythm_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msgId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityReportRhythm_.super.showToast(msgId);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityReportRhythm_.super.showNetError(e);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityReportRhythm_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isSearching, final State deviceState, final ImageView ivDeviceState, final int batteryEnergy) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityReportRhythm_.super.refreshBattery(isSearching, deviceState, ivDeviceState, batteryEnergy);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String shopCode) {
        // This and the following shop-info wrappers run the base method on the background executor
        // with no delay; any Throwable is passed to the default uncaught exception handler rather
        // than lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityReportRhythm_.super.updateShopInfo2Login(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityReportRhythm_.super.updateShopInfo2Main(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityReportRhythm_.super.updateShopInfo(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityReportRhythm_.super.getShopInfoByIDCode(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects the extras for launching this activity; start or startForResult sends the built
     * intent.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityReportRhythm_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReportRhythm_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so results
            // can be routed back to it.
            super(fragment.getActivity(), ActivityReportRhythm_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment, when present, starts the activity so the result returns to it. Otherwise
            // an Activity context starts it for result, and any other context uses plain
            // startActivity, where requestCode has no effect.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityReportRhythm_.IntentBuilder_ reportURL(String reportURL) {
            // Returns the builder so further extras or options can be chained.
            return super.extra(REPORT_URL_EXTRA, reportURL);
        }
    }
}
