/*
 * Wraps the in-app web page screen so that its extras, views and threading are prepared before its
 * own logic runs. In onCreate it installs its own view notifier, fills in preferences, the app
 * instance and the url and name extras, then sets the activity_emall layout; that fires
 * onViewChanged, which binds the web view, toolbar and title and then calls onAfterViews. Between
 * onStart and onStop a receiver passes TemperatureFall broadcasts to onTemperatureFall. Display
 * methods are posted to the UI thread, shop calls run in the background, and IntentBuilder_
 * launches the screen with the url and name keys.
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

public final class ActivityEMall_
    extends ActivityEMall
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared by injectExtras_ and IntentBuilder_.url; the builder writes the literal "url", so
     * both must stay the same.
     */
    public static final String URL_EXTRA = "url";
    public static final String NAME_EXTRA = "name";
    /**
     * Collects the listener registered in init_; the setContentView overrides fire it so webView,
     * toolbar and title are bound again for new content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Gets its single TemperatureFall action in init_, which runs before onStart can register the
     * receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registration inside init_ go to this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so url, name, prefs and mApp are ready when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only by this call, after super.onCreate, so the parent's onCreate sees
        // webView still null and must leave view setup to onAfterViews.
        setContentView(R.layout.activity_emall);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        // Every content change rebinds the three view fields and runs onAfterViews again.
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

    public static ActivityEMall_.IntentBuilder_ intent(Context context) {
        return new ActivityEMall_.IntentBuilder_(context);
    }

    public static ActivityEMall_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityEMall_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Gives null for a class that was never stored with putBean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Yields null if the layout has no such id, and onAfterViews then gets a null webView.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        // Called only after all three fields are assigned.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, url and name keep their current values, which are null on first creation
        // unless set elsewhere.
        if (extras_!= null) {
            // Fields change only when their key is present, so a new intent without a url keeps
            // the previous one.
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                name = extras_.getString(NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the stored intent back through getIntent, which is why super.setIntent has to come
        // first.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; adding another registration elsewhere would
        // unbalance the pair.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistered before the parent stops, so no broadcast arrives during or after stopping.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Queued to the UI thread executor with no delay, so background tasks can call it safely;
        // the caller does not wait.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityEMall_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityEMall_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityEMall_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable t) {
        // Takes the error thrown on a background call and shows it on the UI thread through the
        // parent's handler.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityEMall_.super.showNetError(t);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityEMall_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityEMall_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String shopUid) {
        // Moves the parent's work onto a background thread, so the caller gets control back before
        // it completes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityEMall_.super.updateShopInfo2Login(shopUid);
                } catch (Throwable e) {
                    // Failures are sent to the default uncaught exception handler, which reports
                    // them like an uncaught exception on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String shopUid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityEMall_.super.updateShopInfo2Main(shopUid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String shopUid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityEMall_.super.updateShopInfo(shopUid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String shopUid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityEMall_.super.getShopInfoByIDCode(shopUid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityEMall_.IntentBuilder_>
    {

        /**
         * Non-null only when the builder was made from a fragment, which then owns the result.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityEMall_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Uses the fragment's activity as the context, which requires the fragment to be
            // attached at this point.
            super(fragment.getActivity(), ActivityEMall_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The result goes to the fragment's onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // An Activity context starts the screen for a result, with any launch options
                    // set on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Other contexts cannot get a result back, so requestCode is ignored.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityEMall_.IntentBuilder_ url(String url) {
            // Stored under the key that injectExtras_ copies into url on the started screen.
            return super.extra("url", url);
        }

        public ActivityEMall_.IntentBuilder_ name(String name) {
            return super.extra("name", name);
        }

    }

}
