/*
 * Wraps the splash activity with dependency setup, view notification, thread dispatch and a
 * broadcast receiver, using the AndroidAnnotations runtime. onCreate fills in the preference
 * helper, the clipboard service and the application instance before the parent's onCreate runs.
 * Setting the layout then fires the view-changed notifier, which calls onAfterViews. Dialog,
 * toast, battery and toMainEntry calls are re-posted to the main thread, while the shop-info calls
 * run the parent's code on a background thread. The temperature-fall receiver is registered in
 * onStart and removed in onStop, so it only delivers while the activity is started, and
 * IntentBuilder_ builds and launches intents that target this activity.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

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

public final class ActivitySplash_
    extends ActivitySplash
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance; onCreate makes it the current one so that init_ registers this
     * activity on it, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean. It is keyed by class, so putting a second bean of the same class
     * replaces the first, and a class never put yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Gets its single action in init_, and onStart uses it to register the receiver below.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Forwards each matching broadcast, with its intent, to onTemperatureFall on this activity.
     */
    private final BroadcastReceiver onTemperatureFallReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivitySplash_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier for the span of init_ and super.onCreate, then
        // restores the previous one. This makes the listener registration in init_ land on
        // onViewChangedNotifier_ and not on whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that mApp, myPrefs and mClipboardManager are already set
        // before any parent code in onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, after the previous notifier is back. The overridden setContentView notifies
        // onViewChanged, and that is what calls onAfterViews.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        mClipboardManager = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
        mApp = MammaryApp_.getInstance();
        // Only broadcasts with this action reach onTemperatureFallReceiver.
        intentFilter.addAction("com.lorsafen.mammary.action.TemperatureFall");
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Returns a builder whose intent targets ActivitySplash_; with the Fragment overload below,
     * startForResult goes through that fragment instead.
     */
    public static ActivitySplash_.IntentBuilder_ intent(Context context) {
        return new ActivitySplash_.IntentBuilder_(context);
    }

    public static ActivitySplash_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivitySplash_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The splash screen binds no views here, so the view-changed callback goes straight to
        // onAfterViews.
        onAfterViews();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the parent's dialog code to the main thread with zero delay under an empty id, so
        // the method can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySplash_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySplash_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySplash_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable ex) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySplash_.super.showNetError(ex);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySplash_.super.showToast(msg);
            }

        }
        , 0);
    }

    /**
     * As with the other UI wrappers, the arguments are captured as finals and applied to the
     * ImageView later on the main thread, not at call time.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView iv, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySplash_.super.refreshBattery(isUnbind, deviceState, iv, battery);
            }

        }
        , 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged each time a layout is set, so a second setContentView call runs
        // onAfterViews again.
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

    @Override
    void toMainEntry() {
        // Navigation is also moved to the main thread, so toMainEntry can be called from a
        // background callback.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySplash_.super.toMainEntry();
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String idcode) {
        // Runs the parent's request on a background thread with an empty id and serial and zero
        // delay. Any throwable is handed to the default uncaught exception handler instead of
        // being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySplash_.super.updateShopInfo2Login(idcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String idcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySplash_.super.updateShopInfo2Main(idcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String idcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySplash_.super.updateShopInfo(idcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySplash_.super.getShopInfoByIDCode(idcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop before super.onStop, so each start pairs
        // with exactly one unregister.
        registerReceiver(onTemperatureFallReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver);
        super.onStop();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySplash_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySplash_.class);
        }

        /**
         * Takes its context from the fragment's activity and keeps the fragment so that
         * startForResult delivers the result to it.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySplash_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: through the fragment if one was given; otherwise through an Activity
            // context with the request code and any options; otherwise a plain start from a
            // non-Activity context, where no result comes back.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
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
