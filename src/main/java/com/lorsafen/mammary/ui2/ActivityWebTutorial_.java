/*
 * Wraps the tutorial activity with its wiring: on create it injects preferences, the application
 * instance and the url extra, then sets the layout. Setting the layout binds the WebViews,
 * toolbar, title and tab group, attaches the two tab listeners, and then calls onAfterViews. A
 * temperature-fall receiver is registered in onStart and removed in onStop, so the base class only
 * gets onTemperatureFall while the activity is visible. UI helpers are moved to the main thread
 * and shop-info calls to a background executor; the nested builder creates the launch intent
 * carrying the url extra.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

public final class ActivityWebTutorial_
        extends ActivityWebTutorial
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Shared by the builder's url method and injectExtras_; both sides must use the same key.
     */
    public static final String URL_EXTRA = "url";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Gets its action in init_, which must run before onStart registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Kept as a field so onStop unregisters the same instance that onStart registered.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityWebTutorial_.this.onTemperatureFall(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ adds to whichever notifier is current, so this
        // activity's notifier is swapped in first and the old one saved.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that myPrefs, mApp and url are set when base-class
        // creation runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so unrelated registrations do not attach to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the listener already held by
        // onViewChangedNotifier_, which binds views and runs onAfterViews.
        setContentView(R.layout.activity_web_tutorial);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatched view type fails at the caller's cast, and an absent
        // id returns null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The broadcaster must use this exact action string for onTemperatureFall to be reached.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload re-binds views and re-runs onAfterViews, which reloads both
        // WebViews.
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

    public static ActivityWebTutorial_.IntentBuilder_ intent(Context context) {
        return new ActivityWebTutorial_.IntentBuilder_(context);
    }

    public static ActivityWebTutorial_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityWebTutorial_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // A class never passed to putBean yields null.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wv_video = (WebView) hasViews.internalFindViewById(R.id.wv_video);
        wv_manual = (WebView) hasViews.internalFindViewById(R.id.wv_manual);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        rg_tab = (RadioGroup) hasViews.internalFindViewById(R.id.rg_tab);
        // The two tab buttons are looked up only to attach listeners, so they are kept as locals
        // rather than fields.
        CompoundButton cb_rb_video = (CompoundButton) hasViews.internalFindViewById(R.id.rb_video);
        CompoundButton cb_rb_manual = (CompoundButton) hasViews.internalFindViewById(R.id.rb_manual);

        // The null check lets a layout without this button skip the listener instead of throwing.
        if (cb_rb_video!= null) {
            cb_rb_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Both buttons send their own instance and state to one shared handler, which
                    // tells them apart by id.
                    ActivityWebTutorial_.this.onCheckedChanged(compoundButton, b);
                }
            });
        }
        if (cb_rb_manual!= null) {
            cb_rb_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ActivityWebTutorial_.this.onCheckedChanged(compoundButton, b);
                }
            });
        }
        // Runs after the listeners are attached, because onAfterViews checks the video tab and
        // that check must reach the listener to show the right pane and colours.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras, or without the url key, the url field keeps its previous value.
        if (extras_!= null) {
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so url follows the newly set intent.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; broadcasts are handled only while the activity is
        // started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this relies on the matching onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the base call through UiThreadExecutor with zero delay, so this and the other UI
        // helpers below can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebTutorial_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebTutorial_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebTutorial_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebTutorial_.super.showNetError(throwable);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebTutorial_.super.showToast(message);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebTutorial_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String id) {
        // Runs the base method on BackgroundExecutor, so the caller returns before the shop-info
        // work finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebTutorial_.super.updateShopInfo2Login(id);
                } catch(Throwable e) {
                    // A throwable from the background work goes to the default uncaught-exception
                    // handler instead of vanishing inside the executor.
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
                    ActivityWebTutorial_.super.updateShopInfo2Main(id);
                } catch(Throwable e) {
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
                    ActivityWebTutorial_.super.updateShopInfo(id);
                } catch(Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String id_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebTutorial_.super.getShopInfoByIDCode(id_code);
                } catch(Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityWebTutorial_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityWebTutorial_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), ActivityWebTutorial_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to the fragment's onActivityResult instead of the
            // activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // From an Activity the request code and lastOptions are passed on; any other
                // context cannot receive a result.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Here requestCode is dropped and the activity is started without any result.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityWebTutorial_.IntentBuilder_ url(String url) {
            // Stored under URL_EXTRA, so injectExtras_ reads it back into the url field on launch.
            return super.extra(ActivityWebTutorial_.URL_EXTRA, url);
        }

    }
}
