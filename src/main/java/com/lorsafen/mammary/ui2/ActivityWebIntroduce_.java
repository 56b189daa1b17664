/*
 * Extends ActivityWebIntroduce with the AndroidAnnotations wiring for a web page screen. On
 * creation and on each later setIntent it copies the optional "url" extra into url. Once the
 * layout is set it binds the web view, toolbar and title, routes their clicks to title() and
 * toolbar(), and calls onAfterViews. A temperature-fall receiver is registered only between
 * onStart and onStop. The parent's UI methods run on the main thread and its shop-info methods run
 * on background threads. IntentBuilder_ opens the screen and can attach the url.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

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

public final class ActivityWebIntroduce_ extends ActivityWebIntroduce implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key shared by injectExtras_ and the builder's url method; both sides must use the same
     * key for the address to arrive.
     */
    public final static String URL_EXTRA = "url";

    /**
     * Tells this activity, through onViewChanged, whenever its content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans kept by class for getBean and putBean; a class with no stored bean gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Holds the single temperature-fall action that onStart registers the receiver for.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    /**
     * Passes each matching broadcast's Intent to onTemperatureFall on the main thread.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and super.onCreate run, so the listener
        // registered in init_ lands on it and nowhere else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs first, so myPrefs, mApp and url are set before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and calls onAfterViews
        // after url is already known.
        setContentView(R.layout.activity_web_introduce);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong expected type fails where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Reads the launching Intent's extras during onCreate, before any view exists.
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent call, so fields are rebound for any new content
        // view.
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
     * Returns a builder for an Intent targeting ActivityWebIntroduce_.
     */
    public static ActivityWebIntroduce_.IntentBuilder_ intent(Context context) {
        return new ActivityWebIntroduce_.IntentBuilder_(context);
    }

    /**
     * Fragment form; results of a later startForResult go to that fragment.
     */
    public static ActivityWebIntroduce_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityWebIntroduce_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids not in the layout; the listener steps below check title and
        // toolbar first.
        webView = (WebView) hasViews.internalFindViewById(R.id.webView);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        title = (TextView) hasViews.internalFindViewById(R.id.title);

        // A click anywhere on the title or the toolbar runs the parent method of the same name.
        if (title != null) {
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    title();
                }

            }
            );
        }
        if (toolbar != null) {
            toolbar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toolbar();
                }

            }
            );
        }
        // Called after all fields are bound and both listeners are attached.
        onAfterViews();
    }

    private void injectExtras_() {
        // Without extras, or without the "url" key, url keeps whatever value it already held; a
        // key mapped to a non-string value gives null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again after the new Intent is stored, so url follows the latest Intent
        // that carries the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts are received only while the activity is started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, pairing with the single registration in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the parent's dialog call to the main thread with zero delay, so callers on any
        // thread can use it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWebIntroduce_.super.showDefaultProgressDialog();
            }

        }
, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWebIntroduce_.super.dismissDefaultProgressDialog();
            }

        }
, 0);
    }

    @Override
    public void showToast(final int msgId) {
        // Toasts, network errors and battery updates use the same main-thread posting, with their
        // arguments captured as final values.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWebIntroduce_.super.showToast(msgId);
            }

        }
, 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWebIntroduce_.super.showNetError(e);
            }

        }
, 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWebIntroduce_.super.showToast(msg);
            }

        }
, 0);
    }

    /**
     * imageView must only be changed on the main thread, so the update runs there.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWebIntroduce_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
, 0);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // Runs on a BackgroundExecutor thread and returns at once; any Throwable goes to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWebIntroduce_.super.updateShopInfo2Login(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void updateShopInfo2Main(final String code) {
        // Same background pattern; the caller never waits for the result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWebIntroduce_.super.updateShopInfo2Main(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void updateShopInfo(final String code) {
        // Background run with code captured for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWebIntroduce_.super.updateShopInfo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        // Background run; errors are reported through the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWebIntroduce_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Builds and starts an Intent for this screen from a context or fragment, with an optional url
     * extra.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityWebIntroduce_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityWebIntroduce_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the fragment's host activity as context, so the fragment must be attached when
            // this runs.
            super(fragment.getActivity(), ActivityWebIntroduce_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment launches when present; otherwise an Activity context uses
            // ActivityCompat with the stored options, and any other context only starts the screen
            // without delivering a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Gives the caller a handle on the same context for chained steps after the launch.
            return new PostActivityStarter(context);
        }

        public ActivityWebIntroduce_.IntentBuilder_ url(String url) {
            // Stores the address under the same key that injectExtras_ reads; for example,
            // url("page") makes url equal "page" once the screen is created.
            return super.extra("url", url);
        }

    }

}
