/*
 * ActivityMain_ is the ActivityMain subclass that the app actually starts, and it supplies the
 * wiring the base class relies on. onCreate fills myPrefs, mApp and the broadcast filter, and only
 * then runs the base onCreate. setContentView then binds the tab views and calls onAfterViews.
 * After that, each activity result is dispatched by its request code, and the temperature-fall
 * broadcast is forwarded while the screen is started. The inherited UI helpers are queued onto the
 * main thread, and the shop-info loaders run on BackgroundExecutor. IntentBuilder_ is the way
 * other screens start this one.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

/**
 * Binds the tab bar of the main screen, routes the tab checks and the results of requests 20, 40
 * and 304 to ActivityMain, keeps the temperature-fall receiver live between onStart and onStop and
 * moves the inherited helpers onto the right threads.
 */
public final class ActivityMain_
        extends ActivityMain
        implements BeanHolder, HasViews, OnViewChangedListener {


    /**
     * This activity owns the notifier. Every setContentView overload fires it, so setting a layout
     * a second time binds the views again and runs onAfterViews again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Maps a class to one object, so putBean with a key already present replaces the older value.
     * getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * init_ gives this filter a single action, so the receiver gets only temperature-fall
     * broadcasts.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes the intent unchanged to onTemperatureFall. With a plain registerReceiver, the
     * broadcast arrives on the main thread.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMain_.this.onTemperatureFall(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registerOnViewChangedListener call in init_ adds
        // this activity to onViewChangedNotifier_ and not to some other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must precede super.onCreate so myPrefs, mApp and the intent filter exist when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so registrations made later elsewhere do not land on
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Notifies onViewChanged, which calls onAfterViews. The home tab is therefore shown before
        // onCreate returns.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type fails at the caller's cast. An id that is
        // not in the layout gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences wrapper is made on each onCreate, including after recreate.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application instance that holds shopInfo and isLangChanged, which ActivityMain
        // reads.
        mApp = MammaryApp_.getInstance();
        {
            intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        }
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

    /**
     * Starts building an intent for this screen from any Context. With a non-Activity context,
     * startForResult falls back to a plain start.
     */
    public static ActivityMain_.IntentBuilder_ intent(Context context) {
        return new ActivityMain_.IntentBuilder_(context);
    }

    /**
     * Starts building from a fragment, so a later startForResult reports back to that fragment.
     */
    public static ActivityMain_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityMain_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // The cast to T is unchecked, so a value put under a mismatched key only fails where the
        // caller uses it.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // rg_tabs is not null-checked, unlike the buttons, and onAfterViews calls it directly, so
        // activity_main must contain rg_tabs.
        rg_tabs = (RadioGroup) hasViews.internalFindViewById(R.id.rg_tabs);
        rb_home = (RadioButton) hasViews.internalFindViewById(R.id.rb_home);
        rb_temp = (RadioButton) hasViews.internalFindViewById(R.id.rb_temp);
        rb_report = (RadioButton) hasViews.internalFindViewById(R.id.rb_report);
        // The three tabs share one handler. It fires on uncheck as well as check, so one switch
        // gives a false call for the old tab and a true call for the new one.
        if (rb_home != null) {
            rb_home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ActivityMain_.this.onTabCheckedChanged(compoundButton, isChecked);
                }
            });
        }
        if (rb_temp != null) {
            rb_temp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ActivityMain_.this.onTabCheckedChanged(compoundButton, isChecked);
                }
            });
        }
        if (rb_report != null) {
            rb_report.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ActivityMain_.this.onTabCheckedChanged(compoundButton, isChecked);
                }
            });
        }
        // Runs only after every listener above is attached, so onAfterViews can rely on the bound
        // fields.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is live only between onStart and onStop, so temperature-fall broadcasts
        // sent while the screen is stopped are not delivered here.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, paired with the register in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class and its fragments see the result first. Only the three codes below reach
        // ActivityMain's handlers.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Example: the guide returns RESULT_CODE_SUCCESS under code 20, and
            // onMonitoringGuideResult checks rb_home. Checking it changes the checked tab, which
            // runs onTabCheckedChanged and then showTab(TAG_HOME).
            case 20:
                {
                    ActivityMain_.this.onMonitoringGuideResult(resultCode, data);
                    break;
                }
            case 40:
                {
                    ActivityMain_.this.onMonitoringEndResult(resultCode, data);
                    break;
                }
            // Each return from settings is passed on, whatever its resultCode. The handler looks
            // only at mApp.isLangChanged.
            case 304:
                {
                    ActivityMain_.this.onSettingsResult(resultCode, data);
                    break;
                }
            // Any other request code is left to what super.onActivityResult already did.
            default:
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Moves the call onto the main thread so background work can show or dismiss the dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.showDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        // Queued on the main thread with no delay, like the show call, so background work can
        // close the dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.dismissDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void showToast(final int msgRes) {
        // The resource id is captured as final, so the queued task shows the same message that was
        // asked for.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.showToast(msgRes);
            }
        }, 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        // The throwable is passed to the base handler on the main thread, so any UI it shows for
        // the error is built there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.showNetError(e);
            }
        }, 0);
    }

    @Override
    public void showToast(final String msg) {
        // The string is captured when the call is made and is not read again later.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.showToast(msg);
            }
        }, 0);
    }

    /**
     * Every argument, including the ImageView, is captured, so the battery icon is changed on the
     * main thread whichever thread called.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView ivBattery, final int iResId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.refreshBattery(isUnbind, deviceState, ivBattery, iResId);
            }
        }, 0);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityMain_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    // Errors as well as exceptions go to the process-wide default handler instead
                    // of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        // Each call queues an independent background task with an empty id and no delay. Nothing
        // reports completion back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Same background pattern as updateShopInfo2Login. The base method runs on a worker thread,
     * and anything it throws goes to the default handler.
     */
    @Override
    void updateShopInfo2Main(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityMain_.super.updateShopInfo2Main(idCode);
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
     * Runs the base updateShopInfo off the main thread. The caller gets no result and no sign of
     * failure back.
     */
    @Override
    void updateShopInfo(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityMain_.super.updateShopInfo(idCode);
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
     * The lookup by idCode runs on a worker thread. Any UI change it makes must go through the
     * main-thread helpers above.
     */
    @Override
    void getShopInfoByIDCode(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityMain_.super.getShopInfoByIDCode(idCode);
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
     * Builds the intent for ActivityMain_ and starts it either from a plain Context or from a
     * support fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityMain_.IntentBuilder_> {

        /**
         * Null when the builder was made from a Context. It is set only by the fragment
         * constructor.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMain_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached; otherwise getActivity() is null and the builder has
            // no context.
            super(fragment.getActivity(), ActivityMain_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority so the result reaches that fragment's onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                // ActivityCompat passes lastOptions along with the request code, so the result
                // returns to this Activity's onActivityResult.
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A non-Activity context cannot get a result, so requestCode and lastOptions are
                // ignored here.
                context.startActivity(intent);
            }
            // Returned in every branch, built on the builder's context, for anything to run after
            // the start.
            return new PostActivityStarter(context);
        }

    }

}
