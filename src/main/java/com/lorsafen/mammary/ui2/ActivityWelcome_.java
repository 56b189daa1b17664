/*
 * Extends ActivityWelcome with the wiring it relies on: onCreate prepares preferences, the app
 * instance and a broadcast filter, then sets the welcome layout, whose view-change notification
 * binds five views and calls onAfterViews. A receiver for the temperature-fall action forwards
 * each intent to onTemperatureFall while the activity is between onStart and onStop. UI overrides
 * are re-posted to the main thread, and the shop-info methods run on the background executor,
 * passing failures to the default uncaught handler. IntentBuilder_ builds launch intents for this
 * class.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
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

public final class ActivityWelcome_ extends ActivityWelcome
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier fired by this activity's setContentView overloads; onCreate makes it the current
     * notifier so that init_ registers this activity as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds one bean per class: putBean replaces an earlier entry for the same class, and getBean
     * returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Filter and receiver are created here, but the filter gets its action only in init_, which
     * has to run before onStart registers the receiver.
     */
    public ActivityWelcome_()
    {
        intentFilter1_ = new IntentFilter();
        onTemperatureFallReceiver_ = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent)
            {
                onTemperatureFall(intent);
            }
        };
    }

    /**
     * Order matters. The notifier swap must come before init_ so the registration lands on this
     * activity's notifier. init_ comes before super.onCreate so myPrefs, mApp and the filter
     * action are already set when the parent's onCreate runs. The earlier notifier is restored
     * before setContentView, whose notification then reaches onViewChanged.
     */
    public void onCreate(Bundle saveInstanceState)
    {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(saveInstanceState);
        super.onCreate(saveInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(com.lorsafen.mammary.R.layout.activity_welcome);
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, and an
     * id that is not in the layout yields null.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        return (T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState)
    {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each overload notifies only after the parent has installed the layout, so listeners look up
     * views that already exist.
     */
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public <T> T getBean(Class<T> beanClass)
    {
        return (T)beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean)
    {
        beans_.put(beanClass, bean);
    }

    /**
     * Reached through notifyViewChanged once the welcome layout is set. Views are bound before
     * onAfterViews so it can use them, and an id missing from the layout leaves its field null.
     */
    public void onViewChanged(HasViews hasViews)
    {
        ivPartnerLogo = (ImageView)hasViews.internalFindViewById(com.lorsafen.mammary.R.id.ivPartnerLogo);
        ivBg = (ImageView)hasViews.internalFindViewById(com.lorsafen.mammary.R.id.ivBg);
        progressBar = (ProgressBar)hasViews.internalFindViewById(com.lorsafen.mammary.R.id.progressBar);
        tvCopyRight = (TextView)hasViews.internalFindViewById(com.lorsafen.mammary.R.id.tvCopyRight);
        tv_version_val = (TextView)hasViews.internalFindViewById(com.lorsafen.mammary.R.id.tv_version_val);
        onAfterViews();
    }

    /**
     * Registration follows super.onStart and unregistration precedes super.onStop, so
     * onTemperatureFall is only reached while the activity is started. The pair must stay
     * balanced, because unregisterReceiver throws for a receiver that is not registered.
     */
    public void onStart()
    {
        super.onStart();
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    public void onStop()
    {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Posted to the main thread with zero delay, so the dialog call happens on that thread rather
     * than inline in the caller. The other UI overrides below follow the same pattern.
     */
    public void showDefaultProgressDialog()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityWelcome_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    public void dismissDefaultProgressDialog()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityWelcome_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    public void showToast(final int msgRes)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityWelcome_.super.showToast(msgRes);
            }
        }, 0L);
    }

    public void showNetError(final Throwable throwable)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityWelcome_.super.showNetError(throwable);
            }
        }, 0L);
    }

    public void showToast(final String msg)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityWelcome_.super.showToast(msg);
            }
        }, 0L);
    }

    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityWelcome_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    /**
     * Returns at once, and the parent method runs on the background executor with zero delay. Any
     * Throwable goes to the default uncaught handler on the worker thread instead of reaching the
     * caller. The three methods below follow the same pattern.
     */
    void updateShopInfo2Login(final String code)
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityWelcome_.super.updateShopInfo2Login(code);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
);
    }

    void updateShopInfo2Main(final String code)
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityWelcome_.super.updateShopInfo2Main(code);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
);
    }

    void updateShopInfo(final String code)
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityWelcome_.super.updateShopInfo(code);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
);
    }

    void getShopInfoByIDCode(final String code)
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityWelcome_.super.getShopInfoByIDCode(code);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
);
    }

    private final IntentFilter intentFilter1_;
    private final BroadcastReceiver onTemperatureFallReceiver_;



    /**
     * Builds intents that open this activity; the fragment constructor keeps the fragment so that
     * results are delivered to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Chooses the launch path. With a fragment, the result goes back to that fragment. With an
         * Activity context, ActivityCompat is used and applies lastOptions. With any other
         * context, plain startActivity is used, so requestCode is dropped and no result comes
         * back.
         */
        public PostActivityStarter startForResult(int requestCode)
        {
            if(fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, requestCode);
            else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
                context.startActivity(intent);
            return new PostActivityStarter(context);
        }

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context)
        {
            super(context, com.lorsafen.mammary.ui2.ActivityWelcome_.class);
        }

        /**
         * getActivity returns null for a fragment that is not attached to an activity, so the
         * builder should be created from an attached fragment.
         */
        public IntentBuilder_(Fragment fragment)
        {
            super(fragment.getActivity(), com.lorsafen.mammary.ui2.ActivityWelcome_.class);
            fragmentSupport_ = fragment;
        }
    }

}
