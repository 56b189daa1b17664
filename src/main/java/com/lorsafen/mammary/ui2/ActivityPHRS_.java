/*
 * Extends ActivityPHRS to bind the layout's views into the parent's fields, attach click and
 * checked-change listeners, and move selected parent methods onto the main thread or a background
 * executor using AndroidAnnotations helpers. onCreate makes this activity's notifier current, runs
 * init_ to set prefs, the app instance, the view-changed registration and a broadcast filter,
 * calls super.onCreate, and then restores the previous notifier. The later setContentView fires
 * onViewChanged, which binds every view and ends by calling onAfterViews. A temperature-fall
 * broadcast receiver is registered in onStart and unregistered in onStop. IntentBuilder_ starts
 * this activity from a Context or a Fragment.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.HealthyDay;
import com.lorsafen.mammary.bean.MensesMonth;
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

public final class ActivityPHRS_
    extends ActivityPHRS
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and fires them from each setContentView
     * override, once the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one entry per class key, so a second putBean for the same
     * class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();
    /**
     * Filled by init_ with one action before onStart uses it, so the receiver only matches that
     * action.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Hands every matching broadcast Intent to onTemperatureFall. It is registered only between
     * onStart and onStop, so broadcasts sent while the activity is stopped are not seen.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so the registerOnViewChangedListener
        // call in init_ lands on it. The previous one is put back afterwards so later
        // registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so myPrefs and mApp are already assigned when the parent's onCreate
        // executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override notifies listeners, which runs onViewChanged. The view
        // fields stay null until this call completes.
        setContentView(R.layout.activity_phrs);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged through the HasViews interface; it returns null when the layout
        // has no view with that id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each of the three overloads notifies only after super has installed the content, so
     * onViewChanged sees inflated views. Calling any of them again rebinds the fields and runs
     * onAfterViews again.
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
     * Entry point for launching this activity from a Context; chain extras and options on the
     * returned builder, then start it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Launches from a Fragment so that startForResult delivers the result to that fragment.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast. It returns null when nothing was put for the class, and a value of the
        // wrong type only fails where the caller uses it.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks the id. The listener wiring below checks
        // for null, so a missing view is skipped rather than crashing.
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        tv_month = ((TextView) hasViews.internalFindViewById(R.id.tv_month));
        tv_period_pain_desc = ((TextView) hasViews.internalFindViewById(R.id.tv_period_pain_desc));
        tv_period_flow_desc = ((TextView) hasViews.internalFindViewById(R.id.tv_period_flow_desc));
        tv_period_start = ((TextView) hasViews.internalFindViewById(R.id.tv_period_start));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        cbx_recent_mammary_1 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_1));
        cbx_recent_mammary_2 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_2));
        cbx_recent_mammary_3 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_3));
        cbx_recent_mammary_4 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_4));
        cbx_recent_mammary_5 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_5));
        cbx_recent_mammary_6 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_6));
        cbx_recent_mammary_7 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_7));
        cbx_recent_mammary_8 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_8));
        cbx_recent_mammary_9 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_mammary_9));
        cbx_recent_health_1 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_health_1));
        cbx_recent_health_2 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_health_2));
        cbx_recent_health_3 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_health_3));
        cbx_recent_health_4 = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_recent_health_4));
        rb_period_pain = ((RatingBar) hasViews.internalFindViewById(R.id.rb_period_pain));
        rb_period_flow = ((RatingBar) hasViews.internalFindViewById(R.id.rb_period_flow));
        gv_menses_calendar = ((GridView) hasViews.internalFindViewById(R.id.gv_menses_calendar));
        sw_period_modify = ((Switch) hasViews.internalFindViewById(R.id.sw_period_modify));
        rl_period_modify = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_period_modify));
        rl_period_pain = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_period_pain));
        rl_period_flow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_period_flow));
        ll_action = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_action));
        ll_future_hint = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_future_hint));
        // The month arrows are not stored in fields; only their clicks are routed to iv_month_prev
        // and iv_month_next.
        View view_iv_month_prev = hasViews.internalFindViewById(R.id.iv_month_prev);
        View view_iv_month_next = hasViews.internalFindViewById(R.id.iv_month_next);
        if (view_iv_month_prev!= null) {
            view_iv_month_prev.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    iv_month_prev();
                }

            }
            );
        }
        if (view_iv_month_next!= null) {
            view_iv_month_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    iv_month_next();
                }

            }
            );
        }
        if (sw_period_modify!= null) {
            sw_period_modify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Qualified with the outer instance because an unqualified call inside this
                    // anonymous listener would invoke the listener's own onCheckedChanged and
                    // recurse.
                    ActivityPHRS_.this.onCheckedChanged(compoundButton, b);
                }

            }
            );
        }
        // All nine mammary checkboxes share checkedChangeOnRecentMammary. The button passed in is
        // what lets the handler tell which box changed.
        if (cbx_recent_mammary_1 != null) {
            cbx_recent_mammary_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_2 != null) {
            cbx_recent_mammary_2 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_3 != null) {
            cbx_recent_mammary_3 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_4 != null) {
            cbx_recent_mammary_4 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_5 != null) {
            cbx_recent_mammary_5 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_6 != null) {
            cbx_recent_mammary_6 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_7 != null) {
            cbx_recent_mammary_7 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_8 != null) {
            cbx_recent_mammary_8 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_mammary_9 != null) {
            cbx_recent_mammary_9 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentMammary(compoundButton, b);
                }

            }
            );
        }
        // The four health checkboxes share checkedChangeOnRecentHealth in the same way.
        if (cbx_recent_health_1 != null) {
            cbx_recent_health_1 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentHealth(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_health_2 != null) {
            cbx_recent_health_2 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentHealth(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_health_3 != null) {
            cbx_recent_health_3 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentHealth(compoundButton, b);
                }

            }
            );
        }
        if (cbx_recent_health_4 != null) {
            cbx_recent_health_4 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedChangeOnRecentHealth(compoundButton, b);
                }

            }
            );
        }
        // Runs last, after every field is bound and every listener attached, so onAfterViews can
        // rely on them.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart and paired with the unregister in onStop, so it is active
        // only while the activity is started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, matching the registration made in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the parent's call to the main thread with zero delay, so callers on any thread may
        // use it and the dialog appears after this method returns. The other UI overrides below
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .showDefaultProgressDialog();
            }

        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .dismissDefaultProgressDialog();
            }

        }, 0);
    }

    @Override
    public void showToast(int messageRid) {
        // The resource id is captured by the Runnable and used when the posted task runs on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .showToast(messageRid);
            }

        }, 0);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .showNetError(error);
            }

        }, 0);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .showToast(message);
            }

        }, 0);
    }

    /**
     * The device state, ImageView and power value are captured as passed, so the battery view is
     * refreshed on the main thread with the values given at call time.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView view, final int power) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .refreshBattery(isUnbind, deviceState, view, power);
            }

        }, 0);
    }

    /**
     * Lets a background result be applied to the views safely, because the parent's method always
     * runs on the main thread.
     */
    @Override
    void refreshUserHealthyDay(final HealthyDay resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .refreshUserHealthyDay(resp);
            }

        }, 0);
    }

    @Override
    void showResult(final DataStr resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .showResult(resp);
            }

        }, 0);
    }

    /**
     * The calendar for the given year and month is rebuilt on the main thread, wherever the call
     * comes from.
     */
    @Override
    void rebuildMonth(final int year, final int month) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .rebuildMonth(year, month);
            }

        }, 0);
    }

    @Override
    void refreshUserMenses(final MensesMonth resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPHRS_ . super .refreshUserMenses(resp);
            }

        }, 0);
    }

    @Override
    void updateShopInfo2Login(final String param) {
        // Runs the parent's method on a background thread with no delay, so this override returns
        // at once and the caller never waits for the work.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityPHRS_ . super .updateShopInfo2Login(param);
                } catch (Throwable e) {
                    // Any Throwable from the parent's work goes to the default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String param) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityPHRS_ . super .updateShopInfo2Main(param);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String param) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityPHRS_ . super .updateShopInfo(param);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern; the lookup by IDCode runs off the calling thread, and any result
     * must reach the UI through a main-thread method.
     */
    @Override
    void getShopInfoByIDCode(final String IDCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityPHRS_ . super .getShopInfoByIDCode(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the parent's fetch for date_full on a background thread; failures go to the default
     * uncaught handler.
     */
    @Override
    void getUserHealthy(final String date_full) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityPHRS_ . super .getUserHealthy(date_full);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the parent's update for the given HealthyDay on a background thread, with the same
     * failure routing.
     */
    @Override
    void updateUserHealthy(final HealthyDay item) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityPHRS_ . super .updateUserHealthy(item);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Inherits chained intent setters from ActivityIntentBuilder; only starting for a result is
     * overridden here.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityPHRS_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when non-null it makes startForResult go through
         * the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityPHRS_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the launch context, so the fragment should be
            // attached when the builder is created.
            super(fragment.getActivity(), ActivityPHRS_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three cases. With a fragment, the result goes to that fragment. With an Activity
            // context, ActivityCompat applies lastOptions. Any other context cannot receive a
            // result, so it starts plainly and ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the context so callers can chain follow-up actions after the launch.
            return new PostActivityStarter(context);
        }

    }

}
