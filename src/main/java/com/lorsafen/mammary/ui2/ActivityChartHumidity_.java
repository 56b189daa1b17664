/*
 * Subclass that wires the humidity chart screen through AndroidAnnotations helpers. In onCreate it
 * sets up prefs, the app instance and intent filters, then sets the layout. The layout call fires
 * onViewChanged, which binds the chart, the sync text and the rotate button, and then calls
 * onAfterViews. Two broadcast receivers are live between onStart and onStop and forward
 * temperature-fall and sampling-changed intents to the parent. Several parent methods are
 * overridden to run on the UI thread or on a background executor.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.SamplingPoint;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityChartHumidity_
        extends ActivityChartHumidity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects view-change listeners during onCreate; setContentView notifies it so views get
     * bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ and super.onCreate so that
        // registerOnViewChangedListener in init_ attaches to this activity's notifier. The
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and builds the chart
        // before onResume runs fillView.
        setContentView(R.layout.activity_chart_humidity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so myPrefs and mApp are set before any parent code runs.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Each filter holds one action and is paired with the receiver of the same name in
        // onStart.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        intentFilter2_.addAction("com.lorsafen.mammary.action.SamplingChanged");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners, so views are re-bound whenever the
        // content changes.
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
     * Entry points for building an intent that starts this screen from a context or a support
     * fragment.
     */
    public static ActivityChartHumidity_.IntentBuilder_ intent(Context context) {
        return new ActivityChartHumidity_.IntentBuilder_(context);
    }

    public static ActivityChartHumidity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityChartHumidity_.IntentBuilder_(supportFragment);
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onTemperatureFall is inherited; this class only forwards the intent to it.
            ActivityChartHumidity_.this.onTemperatureFall(intent);
        }
    };
    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes to the overridden onSamplingChanged, whose refreshHumidityLine call is passed
            // to the UI thread executor.
            ActivityChartHumidity_.this.onSamplingChanged(intent);
        }
    };

    /**
     * Builds the launch intent; startForResult picks a launcher based on where the builder was
     * created.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityChartHumidity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityChartHumidity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityChartHumidity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority so that the result comes back to that fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive results, so requestCode is dropped
                    // here and a plain start is used.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast over a HashMap lookup; a class never passed to putBean returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No null checks are made here; refreshHumidityLine's catch covers a missing chart there,
        // but fillView and the upload callbacks use tvSynTimeVal directly.
        lcHumidity = ((LineChart) hasViews.internalFindViewById(R.id.lcHumidity));
        tvSynTimeVal = ((TextView) hasViews.internalFindViewById(R.id.tvSynTimeVal));
        {
            View view = hasViews.internalFindViewById(R.id.ivRotate);
            // The click listener is attached only when the layout has this view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityChartHumidity_.this.ivRotate();
                    }

                });
            }
        }
        // Views are bound before this call, so the parent's chart setup can use lcHumidity.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop keep the receivers active only while the
        // screen is visible. The pairs must stay matched, or unregisterReceiver will throw.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onSamplingChangedReceiver_, intentFilter2_);
    }

    @Override
    public void onStop() {
        // Receivers are removed before super.onStop, so no broadcast is handled after the parent
        // has stopped.
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onSamplingChangedReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Each UI override passes the parent's method to UiThreadExecutor with no delay, so it can
        // be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.showDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.dismissDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.showToast(msgRes);
            }
        }, 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.showNetError(e);
            }
        }, 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.showToast(msg);
            }
        }, 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imgBat, final int level) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.refreshBattery(isUnbind, deviceState, imgBat, level);
            }
        }, 0);
    }

    /**
     * Redirecting fillView puts both the limit-line update and the text update on the UI thread.
     */
    @Override
    void fillView() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.fillView();
            }
        }, 0);
    }

    /**
     * onSamplingChanged and initData both pass through here, so every chart rewrite is handed to
     * the UI thread executor.
     */
    @Override
    void refreshHumidityLine(final List<SamplingPoint> sps, final boolean isLeft) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityChartHumidity_.super.refreshHumidityLine(sps, isLeft);
            }
        }, 0);
    }

    @Override
    void updateShopInfo2Login(final String IDCode) {
        // The shop-info calls run on BackgroundExecutor, so they must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityChartHumidity_.super.updateShopInfo2Login(IDCode);
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught-exception handler rather than lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo2Main(final String IDCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityChartHumidity_.super.updateShopInfo2Main(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo(final String IDCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityChartHumidity_.super.updateShopInfo(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getShopInfoByIDCode(final String IDCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityChartHumidity_.super.getShopInfoByIDCode(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
