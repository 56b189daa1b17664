/*
 * Binds ActivitySystemInfo to its layout, its launch extras and the AndroidAnnotations runtime.
 * During onCreate it sets the preference helper and application instance and reads titleId and
 * type from the intent. Setting the layout then fires onViewChanged, which looks up the WebView,
 * toolbar and title before calling onAfterViews. Dialog, toast and battery calls are moved to the
 * main thread and the shop-info calls to a background thread, while a temperature-fall receiver
 * lives between onStart and onStop. IntentBuilder_ sets the two extras and starts the activity.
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

public final class ActivitySystemInfo_
    extends ActivitySystemInfo
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_; a launcher must use the builder
     * methods or these keys for the values to arrive.
     */
    public static final String TITLE_ID_EXTRA = "titleId";
    public static final String TYPE_EXTRA = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Each broadcast that matches intentFilter goes to onTemperatureFall with its intent.
     */
    private final BroadcastReceiver onTemperatureFallReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivitySystemInfo_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeping this notifier current through init_ and super.onCreate means the registration in
        // init_ binds here. The previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read here, before super.onCreate, so type and titleId are ready by the time
        // onAfterViews runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView triggers onViewChanged, so the views are bound and
        // onAfterViews has run before onCreate returns.
        setContentView(R.layout.activity_system_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        // Its place within init_ does not matter, since nothing is notified until setContentView
        // is called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        intentFilter.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    public static ActivitySystemInfo_.IntentBuilder_ intent(Context context) {
        return new ActivitySystemInfo_.IntentBuilder_(context);
    }

    public static ActivitySystemInfo_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivitySystemInfo_.IntentBuilder_(supportFragment);
    }

    @Override
    public void showDefaultProgressDialog() {
        // getData shows and dismisses this dialog around a network request; posting to the main
        // thread lets these methods be called from any thread, including network callbacks.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySystemInfo_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySystemInfo_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySystemInfo_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable ex) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySystemInfo_.super.showNetError(ex);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySystemInfo_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView iv, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySystemInfo_.super.refreshBattery(isUnbind, deviceState, iv, battery);
            }

        }
        , 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change re-binds the three views and calls onAfterViews again, which starts
        // another token check or data fetch.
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
    void updateShopInfo2Login(final String idcode) {
        // The parent's method runs on a background thread, and a throwable is given to the default
        // uncaught exception handler of that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivitySystemInfo_.super.updateShopInfo2Login(idcode);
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
                    ActivitySystemInfo_.super.updateShopInfo2Main(idcode);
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
                    ActivitySystemInfo_.super.updateShopInfo(idcode);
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
                    ActivitySystemInfo_.super.getShopInfoByIDCode(idcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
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
        // Looked up only after the layout is set, so these ids must exist in activity_system_info.
        webView = hasViews.internalFindViewById(R.id.webView);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        title = hasViews.internalFindViewById(R.id.title);
        onAfterViews();
    }

    private void injectExtras_() {
        // If there are no extras, or a key is absent, the field keeps its current value: 0 for
        // titleId and null for type on a first launch.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_ID_EXTRA)) {
                titleId = extras_.getInt(TITLE_ID_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getString(TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        registerReceiver(onTemperatureFallReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver);
        super.onStop();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySystemInfo_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySystemInfo_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so that results
         * return to it.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySystemInfo_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // If the context is not an Activity, the request code is dropped and a plain start is
            // made, so no result is delivered for it.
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

        /**
         * Stores the title's string resource id under TITLE_ID_EXTRA; when chained with type
         * before starting, both values reach injectExtras_.
         */
        public ActivitySystemInfo_.IntentBuilder_ titleId(int titleId) {
            return super.extra(TITLE_ID_EXTRA, titleId);
        }

        @Override
        public ActivitySystemInfo_.IntentBuilder_ type(String type) {
            return super.extra(TYPE_EXTRA, type);
        }

    }

}
