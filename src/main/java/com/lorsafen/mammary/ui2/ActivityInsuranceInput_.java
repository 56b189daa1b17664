/*
 * Prepares and runs ActivityInsuranceInput: before super.onCreate it reads the "data" and
 * "isFirst" extras into the parent's fields, and after it the content view is set. Each
 * setContentView notifies onViewChanged, which binds webView and btn_confirm and then calls
 * onAfterViews. Display and refresh methods are overridden to queue the parent's version on the
 * main thread. The shop-info methods run on a background executor. A TemperatureFall broadcast
 * receiver is active from onStart to onStop, and IntentBuilder_ starts the screen with the two
 * extras.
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
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.InsuranceProduct;
import com.lorsafen.mammary.bean.InsuranceSummary;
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

public final class ActivityInsuranceInput_ extends ActivityInsuranceInput
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The builder writes extras under these keys and injectExtras_ reads them back, so both must
     * match.
     */
    public final static String IS_FIRST_EXTRA = "isFirst";
    public final static String DATA_EXTRA = "data";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed so the registration in init_ lands here. It is
        // restored after super.onCreate so that later registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs, mApp and the extras are set before the base
        // class sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view notifies onViewChanged, so the order is extras first, then
        // views, then onAfterViews.
        setContentView(R.layout.activity_insurance_input);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong type fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The filter gets its action here, before onStart registers the receiver with it.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so each call runs onAfterViews again: the page
        // reloads and a new product query starts.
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

    public static ActivityInsuranceInput_ .IntentBuilder_ intent(Context context) {
        return new ActivityInsuranceInput_ .IntentBuilder_(context);
    }

    public static ActivityInsuranceInput_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityInsuranceInput_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, and initView would then throw on webView.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        btn_confirm = ((Button) hasViews.internalFindViewById(R.id.btn_confirm));
        onAfterViews();
    }

    private void injectExtras_() {
        // Without extras the defaults stay, data null and isFirst true.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DATA_EXTRA)) {
                data = (InsuranceSummary)((java.io.Serializable) extras_.getSerializable(DATA_EXTRA));
            }
            if (extras_.containsKey(IS_FIRST_EXTRA)) {
                // A Boolean stored as null would replace the true default and later fail on
                // unboxing in onKeyDown.
                isFirst = ((Boolean) extras_.getSerializable(IS_FIRST_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read again, but views are not rebound and onAfterViews does not rerun, so the
        // page keeps the old URL.
        injectExtras_();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so onTemperatureFall only fires between those two
        // calls.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // The parent call is queued on the main thread with no delay. This and the overrides like
        // it can therefore be called from the network thread used in initData.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceInput_.super.showDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceInput_.super.dismissDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final int msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceInput_.super.showToast(msg);
            }

        }
        , 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceInput_.super.showNetError(e);
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceInput_.super.showToast(msg);
            }

        }
        , 0L);
    }

    @Override
    public void refreshBattery(final boolean refresh, final State state, final ImageView _ivBLE, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceInput_.super.refreshBattery(refresh, state, _ivBLE, battery);
            }

        }
        , 0L);
    }

    @Override
    void refreshData(final InsuranceProduct data) {
        // Posting keeps writes to mInsuranceProduct on the main thread, where onKeyDown reads it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceInput_.super.refreshData(data);
            }

        }
        , 0L);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // Runs the parent method on a background executor with no delay or serial key. A throw
        // goes to the default uncaught handler, as it would on a plain thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceInput_.super.updateShopInfo2Login(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceInput_.super.updateShopInfo2Main(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceInput_.super.updateShopInfo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceInput_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the start intent and chooses how to launch, from an activity, a fragment or any
     * context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityInsuranceInput_ .IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ActivityInsuranceInput_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity serves as the context, and the fragment is kept so that results
            // return to it.
            super(fragment.getActivity(), ActivityInsuranceInput_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launches for result itself, an activity context goes through
            // ActivityCompat with the last options, and any other context starts plainly with no
            // result.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityInsuranceInput_ .IntentBuilder_ data(InsuranceSummary data) {
            // injectExtras_ reads this back under the same key and casts it to InsuranceSummary.
            return super.extra(DATA_EXTRA, data);
        }

        public ActivityInsuranceInput_ .IntentBuilder_ isFirst(Boolean isFirst) {
            // A missing call leaves isFirst true on the started screen.
            return super.extra(IS_FIRST_EXTRA, isFirst);
        }

    }

}
