/*
 * Concrete activity that wires ActivityChartTemp to its layout, its threads and its broadcasts.
 * onCreate installs its own OnViewChangedNotifier around init_ and super.onCreate, and then
 * setContentView triggers onViewChanged, which binds lcTemp, tvSynTimeVal and the ivRotate click
 * before it calls onAfterViews. Two broadcast receivers, live between onStart and onStop, route
 * the TemperatureFall and SamplingChanged actions to the parent's handlers. Overrides move UI work
 * to the main thread and run the shop-info calls on a background executor. IntentBuilder_ starts
 * the screen from a context or from a support fragment.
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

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

public final class ActivityChartTemp_ extends ActivityChartTemp implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; every setContentView overload fires it, so onViewChanged
     * rebinds the views after any change of content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry keyed by class; getBean returns null for a class that was never put, and
     * putting the same class again replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so that the static listener registration inside init_ lands on this screen's
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the views are bound and the chart is built
        // before onCreate returns.
        setContentView(R.layout.activity_chart_temp);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Sets the fields the parent reads (myPrefs, mApp) and gives the receiver filters their
     * actions; onStart registers with these filters, so it depends on this having run.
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

    public static ActivityChartTemp_.IntentBuilder_ intent(Context context) {
        return new ActivityChartTemp_.IntentBuilder_(context);
    }

    public static ActivityChartTemp_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityChartTemp_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view comes from the current layout, and onAfterViews runs last because it draws
        // into lcTemp and writes tvSynTimeVal.
        lcTemp = hasViews.internalFindViewById(R.id.lcTemp);
        tvSynTimeVal = hasViews.internalFindViewById(R.id.tvSynTimeVal);
        View view_ivRotate = hasViews.internalFindViewById(R.id.ivRotate);
        if (view_ivRotate != null) {
            view_ivRotate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityChartTemp_.this.ivRotate();
                }
            });
        }
        onAfterViews();
    }

    /**
     * The receivers are fields so that the same instances registered in onStart can be
     * unregistered in onStop.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityChartTemp_.this.onTemperatureFall(intent);
        }
    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityChartTemp_.this.onSamplingChanged(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and removed on every stop, so broadcasts reach the chart only
        // while the screen is started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
        registerReceiver(onSamplingChangedReceiver_, intentFilter2_);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop mirrors the registration after super.onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        unregisterReceiver(onSamplingChangedReceiver_);
        super.onStop();
    }

    /**
     * This and each UI override below re-run the parent method through UiThreadExecutor with an
     * empty id and zero delay, so callers on any thread reach views only on the main thread.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.showToast(msgRes);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.showNetError(throwable);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean showElect, final State btState, final ImageView ivBattery,
                               final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.refreshBattery(showElect, btState, ivBattery, battery);
            }
        }, 0L);
    }

    @Override
    void fillView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.fillView();
            }
        }, 0L);
    }

    @Override
    void refreshTempLine(final List<SamplingPoint> points, final boolean isLeft) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityChartTemp_.super.refreshTempLine(points, isLeft);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String uploadId) {
        // Runs the parent method on BackgroundExecutor with empty id and serial and no delay; any
        // throwable is handed to the default uncaught-exception handler instead of being lost in
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityChartTemp_.super.updateShopInfo2Login(uploadId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String uploadId) {
        // Same background pattern; because it runs off the main thread, the parent method must not
        // touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityChartTemp_.super.updateShopInfo2Main(uploadId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String uploadId) {
        // Same background pattern; failures are routed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityChartTemp_.super.updateShopInfo(uploadId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String iDCode) {
        // Same background pattern, passing iDCode through unchanged to the parent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityChartTemp_.super.getShopInfoByIDCode(iDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this screen; extras and options are handled by
     * ActivityIntentBuilder.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityChartTemp_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityChartTemp_.class);
        }

        /**
         * The context comes from fragment.getActivity(), so the fragment must be attached when the
         * builder is created.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityChartTemp_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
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
