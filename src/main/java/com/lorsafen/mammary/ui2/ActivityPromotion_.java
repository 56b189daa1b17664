/*
 * Adds the AndroidAnnotations plumbing to ActivityPromotion. init_ reads the id, logo and body
 * extras into the parent's fields before super.onCreate. Setting activity_promotion then fires
 * onViewChanged, which binds webView, toolbar and ivLogo, wires btnGain and calls onAfterViews, so
 * the page renders from extras that are already loaded. The TemperatureFall receiver is live only
 * while the screen is started. The parent's UI methods are reposted to the main thread, and the
 * shop-info methods run on BackgroundExecutor. IntentBuilder_ launches this screen and writes the
 * three extras under the same keys injectExtras_ reads.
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

public final class ActivityPromotion_
    extends ActivityPromotion
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must match the literals used by IntentBuilder_'s id, logo and body methods. They
     * match now, so a launch through the builder fills the fields.
     */
    public final static String ID_EXTRA = "id";
    public final static String LOGO_EXTRA = "logo";
    public final static String BODY_EXTRA = "body";
    /**
     * Made current only during onCreate, so the registration in init_ targets it. Each
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each TemperatureFall broadcast to the parent's onTemperatureFall on the main
     * thread.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previously current notifier is saved here and restored right after super.onCreate,
        // so only init_'s registration lands on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because extras were injected in init_, body and logo are already set when this call
        // leads to onAfterViews.
        setContentView(R.layout.activity_promotion);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails where the caller assigns the
        // result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Extras must be read before the layout is set, because onAfterViews uses body and logo
        // right away.
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so swapping the content view rebinds the fields and reloads the
        // page through onAfterViews.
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

    public static ActivityPromotion_ .IntentBuilder_ intent(Context context) {
        return new ActivityPromotion_ .IntentBuilder_(context);
    }

    /**
     * Tying the builder to a Fragment sends the request result back to that fragment.
     */
    public static ActivityPromotion_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivityPromotion_ .IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids give null. webView, toolbar and ivLogo are used unchecked by onAfterViews,
        // so the layout must contain all three.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        ivLogo = ((ImageView) hasViews.internalFindViewById(R.id.ivLogo));
        View btnGain = hasViews.internalFindViewById(R.id.btnGain);
        // The null check skips wiring when the layout has no btnGain, so the screen still works
        // without the button.
        if (btnGain!= null) {
            btnGain.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnGain();
                }

            }
            );
        }
        // onAfterViews runs only after every field is assigned.
        onAfterViews();
    }

    private void injectExtras_() {
        // getExtras is null for an intent with no extras, in which case all three fields keep
        // their current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked on its own, so an absent extra never overwrites a field. For
            // example, a new intent carrying only id=5 sets id to 5 and keeps the earlier logo and
            // body.
            if (extras_.containsKey(ID_EXTRA)) {
                // Bundle.getInt returns 0 when the value under "id" is not an int.
                id = extras_.getInt(ID_EXTRA);
            }
            if (extras_.containsKey(LOGO_EXTRA)) {
                logo = extras_.getString(LOGO_EXTRA);
            }
            if (extras_.containsKey(BODY_EXTRA)) {
                body = extras_.getString(BODY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras into the fields only. The loaded page and logo
        // stay as they are until onAfterViews runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start and removed on the matching stop.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop keeps every registration paired with exactly one
        // removal.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posted through UiThreadExecutor with zero delay, so callers on worker threads can show
        // the dialog.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPromotion_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPromotion_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int i) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPromotion_.super.showToast(i);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPromotion_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String s) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPromotion_.super.showToast(s);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean flag, final State state, final ImageView imageView, final int i) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPromotion_.super.refreshBattery(flag, state, imageView, i);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String s) {
        // The parent's updateShopInfo2Login runs off the main thread. Any Throwable goes to the
        // default uncaught-exception handler of that worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityPromotion_.super.updateShopInfo2Login(s);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String s) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityPromotion_.super.updateShopInfo2Main(s);
                } catch (Throwable e ) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String shopId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityPromotion_.super.updateShopInfo(shopId);
                } catch (Throwable e ) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityPromotion_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e ) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds the extras and launch target. startForResult picks the launch path.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityPromotion_ .IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityPromotion_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is the context the Intent is built with.
            super(fragment.getActivity(), ActivityPromotion_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launches the screen itself. Otherwise an Activity context goes through
            // ActivityCompat with lastOptions. A non-Activity context uses plain startActivity, so
            // requestCode is ignored and no result comes back.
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

        public ActivityPromotion_ .IntentBuilder_ id(int id) {
            // Stored as an int extra, which is the type injectExtras_ expects when it calls getInt
            // for "id".
            return super.extra("id", id);
        }

        public ActivityPromotion_ .IntentBuilder_ logo(String logo) {
            // A null logo is still stored under the key, so injectExtras_ sets logo to null and
            // loadLogo then skips it.
            return super.extra("logo", logo);
        }

        public ActivityPromotion_ .IntentBuilder_ body(String body) {
            return super.extra("body", body);
        }

    }

}
