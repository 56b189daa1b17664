/*
 * Wires ActivityHelpDocument to its intent extras, its layout and app-wide objects, and moves some
 * of its methods onto other threads. onCreate runs init_ (prefs, app, title and content, broadcast
 * filter) before the base onCreate. setContentView then makes onViewChangedNotifier_ call
 * onViewChanged, which binds toolbar, tvTitle and webView and runs onAfterViews. The
 * temperature-fall receiver is registered from onStart to onStop. Dialog, toast and battery calls
 * are posted to the main thread, shop-info calls run on a background executor, and IntentBuilder_
 * starts the screen with title and content extras.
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

public final class ActivityHelpDocument_
    extends ActivityHelpDocument
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_. IntentBuilder_.title and content write the same keys as
     * literals, so renaming only one side would leave the field null.
     */
    public final static String TITLE_EXTRA = "title";
    public final static String CONTENT_EXTRA = "content";
    /**
     * Holds this activity as its listener, added in init_, and calls onViewChanged from each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Registered without a handler, so onReceive runs on the main thread and passes the broadcast
     * to the base class's onTemperatureFall.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override


        public void onReceive(Context context, Intent intent) {
            ActivityHelpDocument_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current static notifier, so the
        // registerOnViewChangedListener call in init_ lands on this activity's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs, mApp, title and content are already set when the
        // base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View binding happens here, after the base onCreate: onViewChanged fills the view fields
        // and calls onAfterViews, and until then those fields are null.
        setContentView(R.layout.activity_help_document);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id that is not in the current layout, which leaves the matching
        // field null.
        return findViewById(id);
    }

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
        // Each overload notifies after the content is replaced, so onViewChanged and onAfterViews
        // run again on any later setContentView as well.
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

    public static ActivityHelpDocument_.IntentBuilder_ intent(Context context) {
        return new ActivityHelpDocument_.IntentBuilder_(context);
    }

    public static ActivityHelpDocument_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityHelpDocument_.IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        // Null for a class that was never put. The cast is unchecked, so a wrong type fails only
        // where the result is used.
        return((T) beans_ .get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        webView = hasViews.internalFindViewById(R.id.webView);
        // All three views are looked up before onAfterViews runs, so it can use any of them.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is read only if it is present, so an absent key keeps the field's earlier
            // value. For example, an intent with only title("Help") gives title "Help" and leaves
            // content null on first create.
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(CONTENT_EXTRA)) {
                content = extras_.getString(CONTENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes title and content, but views already filled by onAfterViews keep
        // the old values.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so temperature-fall broadcasts reach this screen
        // only while it is started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call must stay paired with the registration in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // With an empty id, runTask posts to the main-thread handler even when called on the main
        // thread, so this call returns before the base method runs. Posted tasks keep their order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHelpDocument_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHelpDocument_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHelpDocument_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHelpDocument_.super.showNetError(error);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHelpDocument_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override


            public void run() {
                ActivityHelpDocument_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String IDCode) {
        // The base method runs on the executor's pool. An empty id and serial mean the task cannot
        // be cancelled by id and is not queued behind other tasks, so these calls may overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override


            public void execute() {
                try {
                    ActivityHelpDocument_.super.updateShopInfo2Login(IDCode);
                } catch (Throwable e) {
                    // Any throwable goes to the process's default uncaught-exception handler, as a
                    // crash on an ordinary thread would.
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
                    ActivityHelpDocument_.super.updateShopInfo2Main(IDCode);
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
                    ActivityHelpDocument_.super.updateShopInfo(IDCode);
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
                    ActivityHelpDocument_.super.getShopInfoByIDCode(IDCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the explicit intent for this screen. title and content chain, and start or
     * startForResult launch it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityHelpDocument_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityHelpDocument_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment must be attached, because its activity becomes the context. The
            // fragment is kept so that the result goes to it.
            super(fragment.getActivity(), ActivityHelpDocument_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, so onActivityResult arrives at the fragment. Otherwise an Activity
            // context starts for a result with any options set on the builder.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-activity context cannot receive a result, so requestCode is dropped.
                    // Android needs FLAG_ACTIVITY_NEW_TASK on the intent for this kind of start.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityHelpDocument_.IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public ActivityHelpDocument_.IntentBuilder_ content(String content) {
            return super.extra("content", content);
        }

    }

}
