/*
 * Subclass that supplies the wiring for ActivityCouponList. It builds the preferences and the app
 * object, inflates the layout, looks up every view, attaches the radio listeners and then calls
 * onAfterViews. It registers a broadcast receiver for one action between onStart and onStop.
 * Several parent methods are overridden only to change the thread they run on: UI updates are
 * posted to the main thread, and shop-info calls are pushed to a background executor. A nested
 * builder creates intents that start this class from a Context or a Fragment.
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
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.CouponPage;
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

public final class ActivityCouponList_ extends ActivityCouponList
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during init_ and tells them the views changed on each
     * setContentView; this activity is its one listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so that init_'s
        // registerOnViewChangedListener goes to it, then puts the previous notifier back after the
        // parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged, which binds the views and runs onAfterViews.
        // This comes after super.onCreate, so the view fields are still null while the parent's
        // onCreate runs.
        setContentView(R.layout.activity_coupon_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged find views through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they are ready when the parent's onCreate
        // runs.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // The only action the receiver listens for; the filter gets it here, before onStart
        // registers the receiver.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three setContentView variants notify after inflating, so the views are bound again
        // and onAfterViews runs again whenever the content view is replaced.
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

    public static ActivityCouponList_.IntentBuilder_ intent(Context context) {
        return new ActivityCouponList_.IntentBuilder_(context);
    }

    public static ActivityCouponList_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCouponList_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null for a class that was never put.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its id in activity_coupon_list; an id that is not in the
        // layout leaves the field null.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        rg_status = hasViews.internalFindViewById(R.id.rg_status);
        ll_unused = hasViews.internalFindViewById(R.id.ll_unused);
        ll_used = hasViews.internalFindViewById(R.id.ll_used);
        ll_expired = hasViews.internalFindViewById(R.id.ll_expired);
        rv_unused = hasViews.internalFindViewById(R.id.rv_unused);
        rv_used = hasViews.internalFindViewById(R.id.rv_used);
        rv_expired = hasViews.internalFindViewById(R.id.rv_expired);
        srl_unused = hasViews.internalFindViewById(R.id.srl_unused);
        srl_used = hasViews.internalFindViewById(R.id.srl_used);
        srl_expired = hasViews.internalFindViewById(R.id.srl_expired);
        {
            // Each radio button is null-checked. All three forward to the parent's
            // onCheckedChanged, which tells them apart by id.
            View view = hasViews.internalFindViewById(R.id.rb_unused);
            if (view != null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ActivityCouponList_.this.onCheckedChanged(compoundButton, b);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rb_used);
            if (view != null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ActivityCouponList_.this.onCheckedChanged(compoundButton, b);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rb_expired);
            if (view != null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ActivityCouponList_.this.onCheckedChanged(compoundButton, b);
                    }
                });
            }
        }
        // Runs last, after every view field and listener is set.
        onAfterViews();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards broadcasts for the filtered action to the parent's onTemperatureFall.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts reach the screen only while
        // it is started; the two calls must stay paired.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the parent's dialog call to the main thread with no delay, so callers on any
        // thread can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCouponList_.super.showDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCouponList_.super.dismissDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void showToast(final int msgRes) {
        // The same main-thread hop is used for toasts, network error display and battery refresh.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCouponList_.super.showToast(msgRes);
            }
        }, 0);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCouponList_.super.showNetError(throwable);
            }
        }, 0);
    }

    @Override
    public void showToast(final String errMsg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCouponList_.super.showToast(errMsg);
            }
        }, 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State state, final
    ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCouponList_.super.refreshBattery(isUnbind, state, imageView, battery);
            }
        }, 0);
    }

    @Override
    void loadData(final CouponPage couponPage, final int dataStatus) {
        // loadData is called from the network callbacks; this posts the parent's adapter and
        // refresh updates to the main thread. couponPage and dataStatus are final so that the task
        // uses the values of this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCouponList_.super.loadData(couponPage, dataStatus);
            }
        }, 0);
    }

    @Override
    void updateShopInfo2Login(final String SnCode) {
        // Runs the parent's method on a background thread with no delay. Any throwable goes to the
        // default uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityCouponList_.super.updateShopInfo2Login(SnCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String SnCode) {
        // Same background hop as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityCouponList_.super.updateShopInfo2Main(SnCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String SnCode) {
        // Same background hop as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityCouponList_.super.updateShopInfo(SnCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String SnCode) {
        // Same background hop as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityCouponList_.super.getShopInfoByIDCode(SnCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intent builder for this screen; the Fragment form keeps the fragment so that a result goes
     * back to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityCouponList_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCouponList_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCouponList_.class);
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
