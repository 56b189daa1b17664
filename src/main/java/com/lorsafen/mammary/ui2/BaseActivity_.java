/*
 * Extends BaseActivity with lifecycle wiring but no layout or view binding: onCreate fills myPrefs
 * and mApp and readies a filter for the temperature-fall action. The matching receiver forwards
 * intents to onTemperatureFall between onStart and onStop. UI overrides are re-posted to the main
 * thread, and the shop-info methods run on the background executor, reporting failures to the
 * default uncaught handler. IntentBuilder_ launches this class.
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
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseActivity_ extends BaseActivity
    implements BeanHolder, HasViews
{

    /**
     * Fired by each setContentView overload after the parent installs the view; init_ adds no
     * listener to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class: a later putBean for the same class overwrites the earlier bean, and getBean
     * gives null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * The action is added in init_, so the filter is complete before onStart passes it to
     * registerReceiver.
     */
    private final IntentFilter intentFilter1_;
    /**
     * Each received intent goes straight to onTemperatureFall on the main thread, which is the
     * default for registerReceiver when no handler is given.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_;

    public BaseActivity_()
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
     * The notifier swap brackets init_ and super.onCreate and is undone afterwards. Because init_
     * runs first, the parent's onCreate already sees myPrefs, mApp and the filter action. No
     * content view is set here.
     */
    public void onCreate(Bundle saveInstanceState)
    {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(saveInstanceState);
        super.onCreate(saveInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked; a mismatched T shows up as ClassCastException where the result is
     * assigned.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        return (T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState)
    {
        myPrefs = new MyPrefs_(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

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
     * Paired with onStop, which unregisters before super.onStop. unregisterReceiver throws for a
     * receiver that is not registered, so the two must stay balanced.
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
     * Queued to the main thread with no delay, so callers on any thread can use it; the other UI
     * overrides below do the same.
     */
    public void showDefaultProgressDialog()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                BaseActivity_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    public void dismissDefaultProgressDialog()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                BaseActivity_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    public void showToast(final int msgRes)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                BaseActivity_.super.showToast(msgRes);
            }
        }, 0L);
    }

    public void showNetError(final Throwable throwable)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                BaseActivity_.super.showNetError(throwable);
            }
        }, 0L);
    }

    public void showToast(final String msg)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                BaseActivity_.super.showToast(msg);
            }
        }, 0L);
    }

    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                BaseActivity_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    /**
     * Returns immediately while the parent method runs on the background executor. A Throwable
     * from it goes to the default uncaught handler on that worker thread. The following three
     * methods use the same scheme.
     */
    void updateShopInfo2Login(final String code)
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    BaseActivity_.super.updateShopInfo2Login(code);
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
                    BaseActivity_.super.updateShopInfo2Main(code);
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
                    BaseActivity_.super.updateShopInfo(code);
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
                    BaseActivity_.super.getShopInfoByIDCode(code);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
);
    }



    /**
     * Builds intents targeting this class, starting from either a Context or a Fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * With a fragment, the result returns to that fragment. With an Activity context,
         * ActivityCompat applies lastOptions. Any other context starts the activity without a
         * result and ignores requestCode.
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
            super(context, com.lorsafen.mammary.ui2.BaseActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context, which is null for a fragment that is not
         * attached.
         */
        public IntentBuilder_(Fragment fragment)
        {
            super(fragment.getActivity(), com.lorsafen.mammary.ui2.BaseActivity_.class);
            fragmentSupport_ = fragment;
        }
    }

}
