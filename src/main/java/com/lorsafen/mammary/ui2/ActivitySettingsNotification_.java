/*
 * Subclasses ActivitySettingsNotification to wire up its lifecycle. onCreate makes this activity's
 * notifier current, runs init_ to set myPrefs and mApp and register for view callbacks, then
 * inflates activity_settings_notification; that triggers onViewChanged, which binds the toolbar
 * and calls onAfterViews. Between onStart and onStop a broadcast receiver forwards TemperatureFall
 * intents to onTemperatureFall. Toast, progress-dialog and battery overrides are handed to the
 * main thread through UiThreadExecutor, while the four shop-info methods run their superclass
 * bodies on BackgroundExecutor. IntentBuilder_ starts this activity from a Context or a support
 * Fragment.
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

public final class ActivitySettingsNotification_
        extends ActivitySettingsNotification
        implements BeanHolder, HasViews, OnViewChangedListener {


    /**
     * Holds the listeners registered in init_; every setContentView override fires it, so view
     * fields are bound right after a layout is attached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Storage behind getBean and putBean; a second putBean with the same class key replaces the
     * earlier value.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Receives its single action in init_, before onStart registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Registered in onStart and unregistered in onStop, so temperature broadcasts are handled only
     * while the activity is started.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a Handler, so this runs on the main thread and the superclass
            // handler may touch views directly.
            ActivitySettingsNotification_.this.onTemperatureFall(intent
            );
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current lets registerOnViewChangedListener in init_ attach this
        // activity to its own notifier instead of one left active elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs and mApp are already set during the superclass
        // onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations from attaching to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, so onViewChanged and onAfterViews run at the
        // end of onCreate.
        setContentView(R.layout.activity_settings_notification);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a caller expecting the wrong view type gets a ClassCastException
        // where it assigns the result.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        {
            intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The superclass attaches the layout first, so the notified listener can already find its
        // views; each later setContentView call rebinds them and runs onAfterViews again.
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
     * Callers use this as, for example, ActivitySettingsNotification_.intent(this).start() to open
     * the screen by an explicit intent.
     */
    public static ActivitySettingsNotification_.IntentBuilder_ intent(Context context) {
        return new ActivitySettingsNotification_.IntentBuilder_(context);
    }

    public static ActivitySettingsNotification_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivitySettingsNotification_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Returns null when the layout has no toolbar id; onAfterViews runs only after the field
        // is set, so it can rely on it.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so a stop and start cycle leaves exactly one
        // registration.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no broadcast reaches onTemperatureFall once
        // stopping begins.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // The superclass body is handed to the main thread with zero delay, so background callers
        // can use these UI methods.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettingsNotification_.super.showDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettingsNotification_.super.dismissDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettingsNotification_.super.showToast(msgRes);
            }
        }, 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettingsNotification_.super.showNetError(e);
            }
        }, 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettingsNotification_.super.showToast(msg);
            }
        }, 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView ivBattery, final int iResId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettingsNotification_.super.refreshBattery(isUnbind, deviceState, ivBattery, iResId);
            }
        }, 0);
    }

    /**
     * Returns at once; the superclass body runs later on a BackgroundExecutor thread, and the
     * caller gets neither a result nor an exception.
     */
    @Override
    void updateShopInfo2Login(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettingsNotification_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    // A failure goes to the default uncaught-exception handler instead of being
                    // lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Same background pattern, applied to the superclass updateShopInfo2Main.
     */
    @Override
    void updateShopInfo2Main(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettingsNotification_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    @Override
    void updateShopInfo(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettingsNotification_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Same background pattern; any lookup result must come back through the superclass's own
     * callbacks, not a return value.
     */
    @Override
    void getShopInfoByIDCode(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettingsNotification_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Builds an explicit intent for ActivitySettingsNotification_ and chooses how to launch it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivitySettingsNotification_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when present, results go back to that fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySettingsNotification_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity is the context used to build the
            // intent.
            super(fragment.getActivity(), ActivitySettingsNotification_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: through the fragment so its onActivityResult gets the reply, else
            // through ActivityCompat with lastOptions for an Activity context, else plain
            // startActivity.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity cannot receive results, so requestCode is
                // dropped on this path.
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

    }

}
