/*
 * Adds the runtime wiring for ActivityNotifyList. During onCreate it sets the preferences and
 * application fields and registers itself for view-change callbacks. Each setContentView then
 * makes onViewChanged bind the toolbar, recycler view and swipe-refresh layout and call
 * onAfterViews. While the screen is started, TemperatureFall broadcasts are passed to
 * onTemperatureFall. The UI-facing overrides are handed to the main thread through
 * UiThreadExecutor, the shop-info and readNotify calls run on BackgroundExecutor, and
 * IntentBuilder_ builds the intent that opens this screen.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Common;
import com.lorsafen.mammary.bean.PNotify;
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

public final class ActivityNotifyList_
        extends ActivityNotifyList
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during init_; notifyViewChanged runs them after each
     * setContentView so view fields are bound only once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backing store for BeanHolder, keyed by class: a second putBean with the same class replaces
     * the first, and getBean returns null for a class never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Gets its single action in init_, which runs in onCreate before onStart registers the
     * receiver with this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    /**
     * Forwards each matching broadcast to onTemperatureFall; it is registered only between onStart
     * and onStop, so broadcasts sent while stopped are not delivered.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityNotifyList_.this.onTemperatureFall(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration inside init_ lands on it, then
        // restores the previous one after super.onCreate so later screens register on their own
        // notifier; init_ runs first so myPrefs and mApp are already set when super.onCreate
        // executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated after the notifier is restored; the override below still notifies this
        // activity's own notifier, so the views are bound right after inflation.
        setContentView(R.layout.activity_notify_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Only intents carrying exactly this action string reach onTemperatureFallReceiver_.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation lets the lookups find the new views; every overload does this,
        // so calling setContentView again rebinds the fields and runs onAfterViews again.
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
     * Entry points for opening this screen, from a Context or from a Fragment.
     */
    public static ActivityNotifyList_.IntentBuilder_ intent(Context context) {
        return new ActivityNotifyList_.IntentBuilder_(context);
    }

    public static ActivityNotifyList_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityNotifyList_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast of whatever putBean stored under this class; null when nothing was
        // stored.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is absent from the inflated layout, findViewById yields null and that field
        // stays null when onAfterViews runs.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        swipeRefreshLayout = hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so each start registers the receiver exactly once.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering needs a prior registration or Android throws IllegalArgumentException;
        // onStart always registers, so the pair stays balanced.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the superclass behaviour to the main thread with no delay, so callers on any
        // thread can use it; the same pattern covers the other UI overrides below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNotifyList_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNotifyList_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int id) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNotifyList_.super.showToast(id);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNotifyList_.super.showNetError(error);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNotifyList_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean showBlueTooth, final State blueToothState, final ImageView ivBlueTooth, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The final parameters are captured by the Runnable and passed unchanged to the
                // superclass on the main thread.
                ActivityNotifyList_.super.refreshBattery(showBlueTooth, blueToothState, ivBlueTooth, battery);
            }
        }, 0L);
    }

    @Override
    void onMessageRead(final Common notify, final int index) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and receives the same item and position that were passed
                // in.
                ActivityNotifyList_.super.onMessageRead(notify, index);
            }
        }, 0L);
    }

    @Override
    void loadData(final PNotify notify) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNotifyList_.super.loadData(notify);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // Runs the superclass call on a BackgroundExecutor thread with no delay, so the caller
        // returns before the work finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNotifyList_.super.updateShopInfo2Login(code);
                } catch (Throwable e) {
                    // A Throwable from the superclass call is handed to the default
                    // uncaught-exception handler rather than thrown out of execute.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNotifyList_.super.updateShopInfo2Main(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNotifyList_.super.updateShopInfo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNotifyList_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void readNotify(final Common notify, final int index) {
        // Reading a notification is done off the main thread in the same way as the shop-info
        // calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityNotifyList_.super.readNotify(notify, index);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent targeting this class and chooses how to launch it based on where it was
     * created.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityNotifyList_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityNotifyList_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment is kept so that a
            // result can return to it.
            super(fragment.getActivity(), ActivityNotifyList_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: a fragment launches for a result itself; otherwise an Activity
            // context launches through ActivityCompat with lastOptions; any other context uses
            // plain startActivity, which ignores requestCode, so no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned for follow-up calls on the launching context, whichever branch ran.
            return new PostActivityStarter(context);
        }

    }

}
