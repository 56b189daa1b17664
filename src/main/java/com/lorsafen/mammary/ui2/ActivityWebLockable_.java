/*
 * Wraps the web page activity with its wiring: on create it injects preferences, the application
 * instance and the launch extras, then sets the layout. Setting the layout binds the views and
 * calls onAfterViews. A temperature-fall broadcast receiver is registered in onStart and removed
 * in onStop, so the base class only gets onTemperatureFall while the activity is visible. UI
 * helper calls are moved onto the main thread, and shop-info calls run on a background executor.
 * The nested builder creates the launch intent whose extras injectExtras_ reads back.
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
import android.widget.ProgressBar;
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

public final class ActivityWebLockable_
        extends ActivityWebLockable
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These extra keys are shared by the builder that writes them and injectExtras_ that reads
     * them, so renaming one side alone silently drops the value.
     */
    public static final String LOCK_M_SEC_EXTRA = "lockMSec";
    public static final String TITLE_EXTRA = "title";
    public static final String CONTENT_EXTRA = "content";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Empty until init_ adds the temperature-fall action, so init_ must run before the first
     * onStart registers the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * The receiver is one instance per activity, which lets onStop unregister exactly the object
     * onStart registered.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityWebLockable_.this.onTemperatureFall(intent);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ attaches to whichever notifier is current, so this
        // activity's own notifier is swapped in first. The previous one is saved so it can be
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that myPrefs, mApp and the extras fields are already set
        // when base-class creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations elsewhere do not land on this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, yet it still reaches this activity because the
        // listener was already added to onViewChangedNotifier_; this triggers onViewChanged.
        setContentView(R.layout.activity_web_lockable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked and is resolved at the caller's assignment, so a view of the wrong
        // type fails there, and a missing id gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The action must match the string the broadcaster sends exactly, or onTemperatureFall
        // never fires.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload re-binds the views and runs onAfterViews again, so calling
        // it twice repeats view setup.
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

    public static ActivityWebLockable_.IntentBuilder_ intent(Context context) {
        return new ActivityWebLockable_.IntentBuilder_(context);
    }

    public static ActivityWebLockable_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityWebLockable_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored through putBean.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is re-read from the current layout; an id absent from the layout leaves
        // that field null before onAfterViews uses it.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tv_title = (TextView) hasViews.internalFindViewById(R.id.tv_title);
        webView = (WebView) hasViews.internalFindViewById(R.id.webView);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        // Runs last so that onAfterViews sees all four view fields already assigned.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // A launch without extras leaves title, content and lockMSec at their prior values. A
        // missing single key likewise keeps that field unchanged rather than clearing it.
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(CONTENT_EXTRA)) {
                content = extras_.getString(CONTENT_EXTRA);
            }
            if (extras_.containsKey(LOCK_M_SEC_EXTRA)) {
                lockMSec = extras_.getLong(LOCK_M_SEC_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; keys missing from it keep the
        // old values.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart and removed before super.onStop, so broadcasts are
        // handled only between these two points.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onStart having run first.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Hands the base-class call to UiThreadExecutor with zero delay, so callers on any thread
        // may use this and the other UI helpers below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebLockable_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebLockable_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebLockable_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebLockable_.super.showNetError(throwable);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebLockable_.super.showToast(message);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebLockable_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String id) {
        // The base method runs on BackgroundExecutor, so the caller returns at once and any result
        // must be posted back by the base code.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebLockable_.super.updateShopInfo2Login(id);
                } catch (Throwable e) {
                    // Any throwable from the background call is passed to the process's default
                    // uncaught-exception handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebLockable_.super.updateShopInfo2Main(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebLockable_.super.updateShopInfo(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebLockable_.super.getShopInfoByIDCode(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityWebLockable_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityWebLockable_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when this is called.
            super(fragment.getActivity(), ActivityWebLockable_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result comes back to that fragment's onActivityResult rather
            // than to the host activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions carries any activity options set earlier on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is ignored
                    // here and the activity is simply started.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ title(String title) {
            return super.extra(ActivityWebLockable_.TITLE_EXTRA, title);
        }

        public IntentBuilder_ content(String content) {
            return super.extra(ActivityWebLockable_.CONTENT_EXTRA, content);
        }


        public ActivityWebLockable_.IntentBuilder_ lockMSec(long lockMSec) {
            // Stored as a long, matching the getLong read in injectExtras_; an int extra under
            // this key would not be read back as the long.
            return super.extra(LOCK_M_SEC_EXTRA, lockMSec);
        }

    }
}
