/*
 * Subclass of ActivityCouponDetail that fills its launch extras and views, listens for a
 * temperature-fall broadcast, and runs selected base methods on the UI thread or a background
 * executor. In onCreate, init_ registers this activity as a view listener while its own notifier
 * is current, reads the id, logo and code extras, and prepares the broadcast filter. The following
 * setContentView triggers onViewChanged, which binds five views and calls onAfterViews. So the
 * logo, QR code and detail request all use the extras read earlier. IntentBuilder_ writes the same
 * three keys that injectExtras_ reads, and setIntent reads them again.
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
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityCouponDetail_
    extends ActivityCouponDetail
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These key names must match both injectExtras_ and the builder setters. Changing one without
     * the others leaves the field at its default.
     */
    public static final String CODE_EXTRA = "code";
    public static final String ID_EXTRA = "id";
    public static final String LOGO_EXTRA = "logo";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class. A repeated put replaces the earlier bean, and a missing key returns
     * null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Calls onTemperatureFall for each matching broadcast received while registered, between
     * onStart and onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityCouponDetail_
                .this
                .onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only around init_ and super.onCreate, so the listener
        // registration lands here, and then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation notifies onViewChangedNotifier_ directly, which binds views and runs
        // onAfterViews after the extras are already in place.
        setContentView(R.layout.activity_coupon_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * injectExtras_ runs here, before setContentView, because onAfterViews reads logo, code and
     * id.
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
        // Each setContentView overload notifies only after super has installed the layout, so the
        // lookups can find the views.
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

    public static ActivityCouponDetail_.IntentBuilder_ intent(Context context) {
        return new ActivityCouponDetail_.IntentBuilder_(context);
    }

    public static ActivityCouponDetail_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityCouponDetail_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> someClass) {
        return (T) beans_.get(someClass);
    }

    @Override
    public <T> void putBean(Class<T> someClass, T bean) {
        beans_.put(someClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view field is assigned even when the layout lacks the id, in which case it is null
        // when onAfterViews uses it.
        webView = hasViews.internalFindViewById(R.id.webView);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        ivQRCode = hasViews.internalFindViewById(R.id.ivQRCode);
        ivStatus = hasViews.internalFindViewById(R.id.ivStatus);
        onAfterViews();
    }

    /**
     * Each field is overwritten only when its key is present. Without a bundle, or with a key
     * missing, id stays 0 and logo or code stay null. For example, an intent carrying only id 7
     * sets id to 7 and leaves logo and code untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("id")) {
                id = extras_.getInt("id");
            }
            if (extras_.containsKey("logo")) {
                logo = extras_.getString("logo");
            }
            if (extras_.containsKey("code")) {
                code = extras_.getString("code");
            }
        }
    }

    /**
     * Only the fields are refreshed from the new intent. Nothing here redraws the logo or QR code
     * or repeats the request.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on start and unregistered on stop, so each registration has one matching
        // unregistration.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Runs the base method on the main thread with no delay, so network callbacks on other
        // threads can call it. The UI-thread overrides below follow the same pattern.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponDetail_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponDetail_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msg) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponDetail_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponDetail_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String hint) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponDetail_.super.showToast(hint);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean warn, final State deviceState, final ImageView ivBattery, final int battery) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponDetail_.super.refreshBattery(warn, deviceState, ivBattery, battery);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        // Runs the base method on the background executor. A Throwable from it goes to the default
        // uncaught-exception handler of that thread. The next three overrides behave the same way.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponDetail_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponDetail_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String idCode) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponDetail_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponDetail_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects the target class and the id, logo and code extras, and remembers a fragment when
     * built from one.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCouponDetail_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCouponDetail_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes its context from the fragment's activity, so the fragment must already be
            // attached.
            super(fragment.getActivity(), ActivityCouponDetail_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment receives the result itself. An Activity context launches through
         * ActivityCompat with lastOptions. Any other context starts without a result and ignores
         * requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if ((context)instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored as an int extra, matching the getInt read in injectExtras_.
         */
        public ActivityCouponDetail_.IntentBuilder_ id(int id) {
            return super.extra("id", id);
        }

        /**
         * Stored as a string under "logo", read back with getString in injectExtras_.
         */
        public ActivityCouponDetail_.IntentBuilder_ logo(String logo) {
            return super.extra("logo", logo);
        }

        public ActivityCouponDetail_.IntentBuilder_ code(String code) {
            return super.extra("code", code);
        }

    }

}
