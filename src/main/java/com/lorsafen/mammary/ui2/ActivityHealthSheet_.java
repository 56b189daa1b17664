/*
 * Wraps ActivityHealthSheet with field setup, view binding, extra injection, a broadcast receiver
 * and thread dispatch for several parent methods. onCreate installs this activity's view notifier,
 * runs init_ to set prefs, the app instance, the url extra and the receiver's filter, calls the
 * parent onCreate, restores the previous notifier and only then sets the layout. Setting the
 * layout notifies onViewChanged, which binds toolbar and webView and then calls onAfterViews. The
 * temperature-fall receiver is registered from onStart to onStop, and IntentBuilder_ builds launch
 * intents that carry the url extra.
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

public final class ActivityHealthSheet_
    extends ActivityHealthSheet
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key that injectExtras_ reads; IntentBuilder_.url writes the same literal key.
     */
    public final static String URL_EXTRA = "url";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Holds one action, added in init_, and is passed to registerReceiver in onStart.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Hands every matching broadcast to the parent's onTemperatureFall with the received intent.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override


        public void onReceive(Context context, Intent intent) {
            ActivityHealthSheet_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registerOnViewChangedListener call in init_ adds this activity to whichever
        // notifier is installed, so this one is swapped in first and the previous one is put back
        // after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // By this point myPrefs, mApp and url are set, so the parent's onCreate can use them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies onViewChangedNotifier_ directly, so view binding
        // and onAfterViews happen here, after the parent's onCreate.
        setContentView(R.layout.activity_health_sheet);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * savedInstanceState is accepted but not read.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so replacing the content rebinds the views and
        // runs onAfterViews again.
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

    public static ActivityHealthSheet_.IntentBuilder_ intent(Context context) {
        return new ActivityHealthSheet_.IntentBuilder_(context);
    }

    public static ActivityHealthSheet_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityHealthSheet_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class never stored with putBean; the cast is unchecked.
     */
    public <T> T getBean(Class<T> beanClass) {
        return((T) beans_ .get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    /**
     * An id missing from the current layout gives null; onAfterViews runs only after both fields
     * are assigned.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        webView = hasViews.internalFindViewById(R.id.webView);
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras or without the url key, url keeps its earlier value.
        if (extras_!= null) {
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the replacement intent, so url changes only if that intent carries
        // the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and removed on every stop, so broadcasts reach the activity
        // only between the two.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the parent implementation to the UI thread with zero delay, so callers on
        // background threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHealthSheet_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHealthSheet_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    /**
     * The resource id is captured as a final and passed unchanged to the parent.
     */
    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHealthSheet_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHealthSheet_.super.showNetError(error);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHealthSheet_.super.showToast(msg);
            }

        }
        , 0);
    }

    /**
     * All four arguments are captured and the parent's refresh runs on the UI thread.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHealthSheet_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String IDCode) {
        // Runs the parent's call on a BackgroundExecutor thread and returns at once; a throwable
        // is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override


            public void execute() {
                try {
                    ActivityHealthSheet_.super.updateShopInfo2Login(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String IDCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override


            public void execute() {
                try {
                    ActivityHealthSheet_.super.updateShopInfo2Main(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String IDCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override


            public void execute() {
                try {
                    ActivityHealthSheet_.super.updateShopInfo(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String IDCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override


            public void execute() {
                try {
                    ActivityHealthSheet_.super.getShopInfoByIDCode(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an intent aimed at ActivityHealthSheet_ from a Context or a support Fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityHealthSheet_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityHealthSheet_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's activity serves as context; the fragment is kept so startForResult
            // can launch through it.
            super(fragment.getActivity(), ActivityHealthSheet_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to the fragment; with an Activity context,
            // ActivityCompat launches with lastOptions; any other context starts the activity
            // plainly, ignoring requestCode.
            if (fragmentSupport_!= null) {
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

        /**
         * Returns this builder for chaining after storing the url extra.
         */
        public ActivityHealthSheet_.IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

    }

}
