/*
 * Wires ActivityWebView up at runtime through AndroidAnnotations. onCreate reads prefs, the app
 * instance and intent extras, and registers this object for view-change notification.
 * setContentView then triggers onViewChanged, which binds the web view, toolbar and title and
 * calls onAfterViews. A receiver for the temperature-fall action is registered in onStart and
 * removed in onStop, so onTemperatureFall only runs while the activity is started. The UI helper
 * overrides hand the parent call to the main thread, the shop-info overrides run it on a
 * background executor, and IntentBuilder_ writes the three extras that injectExtras_ reads back.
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

public final class ActivityWebView_ extends ActivityWebView implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
     * them, so renaming one side breaks the other.
     */
    public static final String TITLE_ID_EXTRA = "titleId";
    public static final String TITLE_STR_EXTRA = "titleStr";
    public static final String URL_EXTRA = "url";
    /**
     * Owned by this instance; every setContentView overload notifies it, and that reaches
     * onViewChanged because init_ registered this activity as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registerOnViewChangedListener call inside
        // init_ attach to it; the earlier notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so myPrefs, mApp and the extras fields are already set
        // when the parent's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier has already been restored here, but setContentView notifies
        // onViewChangedNotifier_ directly, so views are bound and onAfterViews runs at the end of
        // onCreate.
        setContentView(R.layout.activity_web_view);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged to resolve each view id against the content view.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The filter is filled once per instance here; onStart registers the receiver against it.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ActivityWebView_.IntentBuilder_ intent(Context context) {
        return new ActivityWebView_.IntentBuilder_(context);
    }

    public static ActivityWebView_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityWebView_.IntentBuilder_(fragment);
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to onTemperatureFall in the parent class.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    };
    /**
     * getBean returns null for any type never passed to putBean, and the cast is unchecked.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public <T > T getBean(Class<T> type) {
        return (T) beans_.get(type);
    }

    @Override
    public <T > void putBean(Class<T> type, T instance) {
        beans_.put(type, instance);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast fails with ClassCastException if the layout id belongs to another view type.
        // onAfterViews runs only after all three fields are assigned.
        webView = (WebView) hasViews.internalFindViewById(R.id.webView);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        onAfterViews();
    }

    /**
     * A field is assigned only when its key is present, so missing keys leave the current value.
     * If there are no extras at all, nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_ID_EXTRA)) {
                titleId = extras_.getInt(TITLE_ID_EXTRA);
            }
            if (extras_.containsKey(TITLE_STR_EXTRA)) {
                titleStr = extras_.getString(TITLE_STR_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras lets a new intent overwrite titleId, titleStr or url, while keys
        // it lacks keep their earlier values.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is active only between onStart and
        // onStop.
        this.registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the register that follows super.onStart.
        this.unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityWebView_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, the result is delivered to that
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityWebView_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityWebView_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: the fragment, then an Activity context with lastOptions. Any other
            // context starts the activity without a request code, so no result comes back.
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

        public ActivityWebView_.IntentBuilder_ titleId(int titleId) {
            // extra returns this builder, so calls chain, e.g.
            // intent(ctx).url(u).titleId(id).start().
            return super.extra(TITLE_ID_EXTRA, titleId);
        }

        public ActivityWebView_.IntentBuilder_ titleStr(String titleStr) {
            return super.extra(TITLE_STR_EXTRA, titleStr);
        }

        public ActivityWebView_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

    }

    @Override
    public void showDefaultProgressDialog() {
        // Delay 0 with an empty id hands the parent call to the main thread, so callers on
        // background threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebView_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebView_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int toastRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebView_.super.showToast(toastRes);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebView_.super.showNetError(e);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String toast) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebView_.super.showToast(toast);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWebView_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        // The parent method runs on a background thread. Any Throwable is passed to the default
        // uncaught-exception handler rather than dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebView_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebView_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebView_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWebView_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
