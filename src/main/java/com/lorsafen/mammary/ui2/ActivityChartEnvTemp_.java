/*
 * Wires ActivityChartEnvTemp up at runtime. onCreate sets the prefs, the app instance and the two
 * broadcast filters, then inflates the layout. Each setContentView override notifies
 * onViewChanged, which binds the chart and label, hooks the ivRotate click and calls onAfterViews.
 * Overrides send fillView, refreshEnvTempLine, toasts, dialogs and the battery refresh to the
 * main-thread executor, and send the shop-info methods to a background executor. The receivers for
 * the temperature-fall and sampling-changed actions are registered in onStart and unregistered in
 * onStop, so sampling updates reach the chart only between those calls. IntentBuilder_ builds and
 * starts intents for this activity.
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

public final class ActivityChartEnvTemp_
  extends ActivityChartEnvTemp
  implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This notifier collects the view listeners registered during init_ and tells them when the
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes registerOnViewChangedListener in init_
        // register here. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate. Its override triggers onViewChanged and so
        // onAfterViews, which means the chart is built before onStart and onResume.
        setContentView(R.layout.activity_chart_env_temp);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast: a view of another type fails with ClassCastException where
        // the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void showNetError(final Throwable e) {
        // The call is handed to the main-thread executor with zero delay, so it runs on the UI
        // thread whichever thread called it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.showNetError(e);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.showToast(msgRes);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo(final String shopId) {
        // The background task has an empty id, zero delay and an empty serial. A Throwable it
        // throws is passed to the thread's default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityChartEnvTemp_.super.updateShopInfo(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityChartEnvTemp_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void refreshBattery(final boolean powerStatus, final State state, final ImageView battery, final int batteryValue) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.refreshBattery(powerStatus, state, battery, batteryValue);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Main(final String shopId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityChartEnvTemp_.super.updateShopInfo2Main(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void fillView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.fillView();
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String shopId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityChartEnvTemp_.super.updateShopInfo2Login(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshEnvTempLine(final List<SamplingPoint> items, final boolean isLeftSide) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.refreshEnvTempLine(items, isLeftSide);
            }
        }, 0L);
    }

    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChartEnvTemp_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    /**
     * myPrefs and mApp are set before super.onCreate, so the base class can use them during
     * creation. The filters receive their actions here, before the receivers are registered in
     * onStart.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        intentFilter2_.addAction("com.lorsafen.mammary.action.SamplingChanged");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is inflated, so internalFindViewById can find
        // the views.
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
     * These factories start a builder from a Context or from a support Fragment.
     */
    public static ActivityChartEnvTemp_.IntentBuilder_ intent(Context context) {
        return new ActivityChartEnvTemp_.IntentBuilder_(context);
    }

    public static ActivityChartEnvTemp_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityChartEnvTemp_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> clazz) {
        // Returns the bean stored for that class, or null if none was stored.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is missing from the layout, the field stays null. The ivRotate view is
        // null-checked before its click is hooked.
        lcEnvTemp = ((LineChart) hasViews.internalFindViewById(R.id.lcEnvTemp));
        tvSynTimeVal = ((TextView) hasViews.internalFindViewById(R.id.tvSynTimeVal));
        {
            View view = hasViews.internalFindViewById(R.id.ivRotate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ivRotate();
                    }
                });
            }
        }
        // onAfterViews runs only after binding, because it uses lcEnvTemp at once.
        onAfterViews();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Each receiver only forwards the intent to the matching handler method on this activity.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityChartEnvTemp_.this.onTemperatureFall(intent);
        }
    };
    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityChartEnvTemp_.this.onSamplingChanged(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so the two calls must stay matched.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onSamplingChangedReceiver_, intentFilter2_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onSamplingChangedReceiver_);
        super.onStop();
    }

    public static class IntentBuilder_
      extends ActivityIntentBuilder<ActivityChartEnvTemp_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityChartEnvTemp_.class);
        }

        /**
         * The fragment's activity is the context, and the fragment is kept so that results are
         * delivered to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityChartEnvTemp_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting is tried in this order: through the fragment, then through an Activity
            // context with the options, and last as a plain startActivity, which has no request
            // code, so no result comes back.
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
