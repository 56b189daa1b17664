/*
 * Adds view lookup, click wiring, a broadcast receiver and thread switching on top of
 * ActivityNewbieSettings. onCreate makes this activity's notifier current, runs init_ and
 * super.onCreate, then restores the previous notifier and inflates the layout. Inflating fires
 * onViewChanged, which fills the view fields, attaches the click handlers and calls onAfterViews
 * last. The TemperatureFall receiver is live only between onStart and onStop. Display methods are
 * posted to the main thread, and the shop methods run on a background executor. IntentBuilder_
 * starts the screen from a Context or a support Fragment, for a result where the caller can
 * receive one.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ServicePhone;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;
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

public final class ActivityNewbieSettings_ extends ActivityNewbieSettings
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and is fired by every setContentView
     * overload, so views are re-bound whenever content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class, so each class holds at most one bean and a
     * later putBean replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Empty until init_ adds the TemperatureFall action, so it must be filled before onStart
     * registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * One receiver instance is registered in onStart and unregistered in onStop, so both calls
     * refer to the same object.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the whole broadcast Intent to the base class, which reads whatever extras it
            // needs.
            ActivityNewbieSettings_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener inside init_ attaches to whichever notifier is current, so
        // this activity's own notifier is swapped in first and the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that myPrefs and mApp are already set if the base class's
        // onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation happens after super.onCreate, so view fields are still null during the base
        // class's onCreate and are assigned only when this call triggers onViewChanged.
        setContentView(R.layout.activity_newbie_settings);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // A fresh preferences wrapper is made for each activity instance, bound to this context.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Only this one action reaches onTemperatureFallReceiver_.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the superclass has inflated the layout lets onViewChanged find the new
        // views by id.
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
     * Typical use is intent(context).start(), or startForResult to get a result back.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null when no bean has been stored for the class, and the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, and every listener below is
        // attached only when its view was found.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tv_version_value = ((TextView) hasViews.internalFindViewById(R.id.tv_version_value));
        tv_language_val = ((TextView) hasViews.internalFindViewById(R.id.tv_language_val));
        rc_contact_us = ((RecyclerView) hasViews.internalFindViewById(R.id.rc_contact_us));
        btn_newbie_guide = ((Button) hasViews.internalFindViewById(R.id.btn_newbie_guide));
        // These four rows are held only in locals because their sole use is carrying a click
        // handler.
        View viewById_rl_language = hasViews.internalFindViewById(R.id.rl_language);
        View viewById_rl_notification = hasViews.internalFindViewById(R.id.rl_notification);
        View viewById_rl_user_agreement = hasViews.internalFindViewById(R.id.rl_user_agreement);
        View viewById_rl_privacy_policy = hasViews.internalFindViewById(R.id.rl_privacy_policy);
        if (btn_newbie_guide!= null) {
            btn_newbie_guide.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSettings_.this.btn_newbie_guide();
                }

            }
            );
        }
        if (viewById_rl_language!= null) {
            viewById_rl_language.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSettings_.this.toLanguage();
                }

            }
            );
        }
        if (viewById_rl_notification!= null) {
            viewById_rl_notification.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSettings_.this.toNotification();
                }

            }
            );
        }
        if (viewById_rl_user_agreement!= null) {
            viewById_rl_user_agreement.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSettings_.this.toUserAgreement();
                }

            }
            );
        }
        if (viewById_rl_privacy_policy!= null) {
            viewById_rl_privacy_policy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewbieSettings_.this.toPrivacyPolicy();
                }

            }
            );
        }
        if (tv_version_value!= null) {
            // Only a long press on the version text is handled, and ordinary taps on it do nothing
            // here.
            tv_version_value.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ActivityNewbieSettings_.this.tv_version_value();
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }

            }
            );
        }
        // Called last, so the base class sees every view field and listener already in place.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts sent while the activity is stopped are not received, since registration lasts
        // only from onStart to onStop.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, pairing with the registration made in the matching
        // onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Lets callers on any thread request the dialog, because the real work is handed to the
        // main-thread executor with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Calling through super skips this override; calling the method directly would
                // post again, over and over.
                ActivityNewbieSettings_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSettings_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        // The message resource id is captured as a final so the posted task can read it later.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSettings_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSettings_.super.showNetError(error);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSettings_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean left, final State state, final ImageView imgBattery, final int battStatus) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSettings_.super.refreshBattery(left, state, imgBattery, battStatus);
            }

        }
        , 0);
    }

    @Override
    void refreshByShopInfo(final ArrayList<ServicePhone> servicePhones) {
        // The list is captured by reference, so changes the caller makes before the task runs will
        // show in the displayed contacts.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityNewbieSettings_.super.refreshByShopInfo(servicePhones);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        // Runs the base method off the main thread with zero delay, so any view updates inside it
        // must go through the main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSettings_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    // Any error is handed to the default uncaught handler, so failures surface as
                    // uncaught exceptions rather than disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSettings_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String idCode) {
        // Each call queues its own task, so repeated calls with the same idCode run the base
        // method once per call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSettings_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSettings_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void queryShop(final String idCode) {
        // The idCode is captured as a final for use on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityNewbieSettings_.super.queryShop(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityNewbieSettings_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, results are delivered to that
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityNewbieSettings_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the launching context, while the fragment is
            // kept to receive the result.
            super(fragment.getActivity(), ActivityNewbieSettings_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Routes the result to the fragment's onActivityResult instead of the host
                // activity's.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // Activity contexts launch for a result, passing along any options set on the
                    // builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and a plain start is done.
                    context.startActivity(intent);
                }
            }
            // Lets the caller chain a transition animation after the launch.
            return new PostActivityStarter(context);
        }

    }

}
