/*
 * Subclass that makes ActivityUserAccount work: it binds the layout, finds the views, attaches
 * click listeners, registers a broadcast receiver and moves selected calls onto the right thread.
 * In onCreate, init_ sets the preferences, the application object and the receiver's action; then
 * setContentView notifies onViewChanged, which fills the view fields, hooks the clicks and finally
 * calls onAfterViews. The receiver is registered in onStart and removed in onStop, so it reacts
 * only while the screen is started. Dialog, toast and loadData calls are posted to the main
 * thread, the shop-info calls run on a background executor, and IntentBuilder_ launches the
 * screen.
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
import com.lorsafen.mammary.bean.PInsurance;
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

public final class ActivityUserAccount_ extends ActivityUserAccount
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during init_ and tells them when the content view changes;
     * each setContentView overload below fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean store keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Gets its TemperatureFall action in init_, which runs during onCreate, before onStart
     * registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to the inherited onTemperatureFall handler with the same
     * intent.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUserAccount_.this.onTemperatureFall(intent);
                }
            };

    /**
     * Runs before super.onCreate, so myPrefs and mApp are already set when the base class's
     * onCreate runs. The listener registration goes to whichever notifier is current, which
     * onCreate has just swapped to this activity's own.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.myPrefs = new MyPrefs_(this);
        this.mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier only around init_ and super.onCreate, then puts the
        // previous one back so later registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which calls onAfterViews, so the insurance
        // request in the superclass starts during onCreate unless the token check stops it.
        setContentView(R.layout.activity_user_account);
    }

    /**
     * Each overload notifies after the view is set, so calling any of them again finds the views
     * again, reattaches the listeners and runs onAfterViews, and with it the insurance request,
     * once more.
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

    /**
     * Unchecked cast: if the view with that id is not of the expected type, the ClassCastException
     * appears at the caller's assignment.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ActivityUserAccount_.IntentBuilder_ intent(Context context) {
        return new ActivityUserAccount_.IntentBuilder_(context);
    }

    public static ActivityUserAccount_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityUserAccount_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Any lookup may return null when the id is absent from the layout, so each listener is
     * attached only to a view that was found. The title, wallet and coupon views are used only for
     * their clicks and are not kept. onAfterViews comes last so that toolbar and rl_user_insurance
     * are assigned before initToolbar and the request use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        rl_user_insurance = hasViews.internalFindViewById(R.id.rl_user_insurance);
        View view_tvtitle = hasViews.internalFindViewById(R.id.tvTitle);
        View view_rl_report_bill = hasViews.internalFindViewById(R.id.rl_report_bill);
        View view_rl_coupon = hasViews.internalFindViewById(R.id.rl_coupon);
        if (view_tvtitle != null) {
            view_tvtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUserAccount_.this.tvTitle();
                }
            });
        }
        if (view_rl_report_bill != null) {
            view_rl_report_bill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUserAccount_.this.rl_report_bill();
                }
            });
        }
        if (view_rl_coupon != null) {
            view_rl_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUserAccount_.this.rl_coupon();
                }
            });
        }
        if (rl_user_insurance != null) {
            rl_user_insurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUserAccount_.this.rl_user_insurance();
                }
            });
        }
        onAfterViews();
    }

    @Override
    public void onStart() {
        // Registered after super.onStart and removed before super.onStop, so each start pairs with
        // one stop. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        super.onStart();
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the base implementation to the main thread through UiThreadExecutor with an empty
        // id and no delay, so it can be called from network callback threads; the overrides that
        // follow use the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityUserAccount_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityUserAccount_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityUserAccount_.super.showToast(resId);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityUserAccount_.super.showNetError(error);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityUserAccount_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView iv_device, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityUserAccount_.super.refreshBattery(isUnbind, deviceState, iv_device, battery);
            }
        }, 0L);
    }

    @Override
    void loadData(final PInsurance piInsurance) {
        // Because of this posting, loadData's dialog dismissal and setVisibility run on the main
        // thread even when the subscriber delivers the result on another thread; the call returns
        // before the view changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityUserAccount_.super.loadData(piInsurance);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String api_code) {
        // Runs the base method on a background executor thread and hands any Throwable to the
        // default uncaught-exception handler instead of losing it in the executor. The other
        // shop-info overrides work the same way, so callers get no result back and the work may
        // still be running when the call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityUserAccount_.super.updateShopInfo2Login(api_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String api_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityUserAccount_.super.updateShopInfo2Main(api_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String api_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityUserAccount_.super.updateShopInfo(api_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String api_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityUserAccount_.super.getShopInfoByIDCode(api_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for this screen. The fragment constructor takes the fragment's activity as
     * context and remembers the fragment so that results can go back to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityUserAccount_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityUserAccount_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityUserAccount_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment, when given, starts the screen so the result is returned to that
            // fragment. Otherwise an Activity context uses ActivityCompat with the last options
            // set on the builder, and any other context falls back to startActivity, where
            // requestCode is dropped and no result comes back.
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
