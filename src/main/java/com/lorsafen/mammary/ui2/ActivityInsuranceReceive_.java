/*
 * Concrete activity that binds views, extras and listeners for ActivityInsuranceReceive and sends
 * its thread-sensitive calls to the right executor, in the AndroidAnnotations pattern. onCreate
 * registers with a private notifier and injects the prefs, the app and the "item" extra.
 * setContentView then fires onViewChanged, which binds the fields, wires the clicks and the agree
 * box, and calls onAfterViews. UI methods such as refreshData, receiveInsuranceResult, showToast
 * and showNetError are reposted to the UI thread, and the shop-info methods run on
 * BackgroundExecutor. A broadcast receiver for one action is live from onStart to onStop, and
 * IntentBuilder_ starts the screen with the item extra.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.InsuranceOrder;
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

/**
 * This class is the one to start, because only it injects item and binds the views the base class
 * uses.
 */
public final class ActivityInsuranceReceive_ extends ActivityInsuranceReceive implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key read by injectExtras_ and written by IntentBuilder_.item, so the two must match.
     */
    public static final String ITEM_EXTRA = "item";
    /**
     * Notifier owned by this activity; notifying it is what runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are kept by class. getBean returns null for a class that was never put, and its cast
     * is unchecked.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in first so that registerOnViewChangedListener in
        // init_ attaches to it. The previous one is restored after super.onCreate, so other
        // screens' notifiers are left as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after item is injected, because it triggers onViewChanged and
        // through it initData, which needs item.
        setContentView(R.layout.activity_insurance_receive);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Extras are read before the layout is set, so item is ready when initData runs.
        injectExtras_();
        // The action is added here, so the filter is filled before onStart registers the receiver
        // with it.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so any of them rebinds the views and runs
        // onAfterViews again.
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

    public static ActivityInsuranceReceive_.IntentBuilder_ intent(Context context) {
        return new ActivityInsuranceReceive_.IntentBuilder_(context);
    }

    public static ActivityInsuranceReceive_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityInsuranceReceive_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClazz) {
        return (T) beans_.get(beanClazz);
    }

    @Override
    public <T> void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back null, and each listener below is only set when
        // its view exists.
        cbx_agree = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_agree));
        iv_logo = ((ImageView) hasViews.internalFindViewById(R.id.iv_logo));
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        btn_confirm = ((Button) hasViews.internalFindViewById(R.id.btn_confirm));
        tv_agree_policy1 = ((TextView) hasViews.internalFindViewById(R.id.tv_agree_policy1));
        tv_agree_policy2 = ((TextView) hasViews.internalFindViewById(R.id.tv_agree_policy2));
        // The cancel button is only needed for its click, so it is looked up as a plain View and
        // not stored in a field.
        View view_btn_cancel = hasViews.internalFindViewById(R.id.btn_cancel);
        if (tv_agree_policy1!= null) {
            tv_agree_policy1.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsuranceReceive_.this.tv_agree_policy1();
                }
            }));
        }
        if (tv_agree_policy2!= null) {
            tv_agree_policy2.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsuranceReceive_.this.tv_agree_policy2();
                }
            }));
        }
        if (btn_confirm!= null) {
            btn_confirm.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsuranceReceive_.this.btn_confirm();
                }
            }));
        }
        if (view_btn_cancel!= null) {
            view_btn_cancel.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsuranceReceive_.this.btn_cancel();
                }
            }));
        }
        if (cbx_agree!= null) {
            // Each check change goes to onAgreeCheckedChanged, which drives the confirm button and
            // the policy screens.
            cbx_agree.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ActivityInsuranceReceive_.this.onAgreeCheckedChanged(compoundButton, b);
                }
            }));
        }
        // Called last, so every field and listener is bound before initView and initData use them.
        onAfterViews();
    }

    private void injectExtras_() {
        // With no extras or no "item" key, item keeps its current value, which starts as null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ITEM_EXTRA)) {
                item = ((InsuranceSummary) extras_.getSerializable(ITEM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Injecting again lets a new intent replace item; the product already loaded is not
        // fetched again here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast, with its intent, to onTemperatureFall.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityInsuranceReceive_.this.onTemperatureFall(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts are only handled while the
        // screen is started. The two calls must stay paired, since unregistering a receiver that
        // is not registered throws.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Runs the base method on the UI thread with no delay, so it can be called from the
        // request threads.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.showDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.dismissDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void showToast(final int strResId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.showToast(strResId);
            }
        }, 0);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.showNetError(throwable);
            }
        }, 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.showToast(msg);
            }

        }, 0);
    }

    @Override
    public void refreshBattery(final boolean onOffLine, final State state, final ImageView vIcon, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.refreshBattery(onOffLine, state, vIcon, battery);
            }

        }, 0);
    }

    @Override
    void refreshData(final InsuranceProduct data) {
        // initData's callbacks land here. The base version touches the logo and WebView, so it is
        // reposted to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.refreshData(data);
            }

        }, 0);
    }

    @Override
    void receiveInsuranceResult(final InsuranceOrder data, final boolean isReceive) {
        // Reposted so the base version, which can start the input screen, runs on the UI thread
        // even when called from the changeInsure callback.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityInsuranceReceive_.super.receiveInsuranceResult(data, isReceive);
            }

        }, 0);
    }

    @Override
    void updateShopInfo2Login(final String representativeCode) {
        // Runs the base method off the UI thread. Any Throwable goes to the default uncaught
        // handler, so it fails as it would on a plain thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceReceive_.super.updateShopInfo2Login(representativeCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String representativeCode) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceReceive_.super.updateShopInfo2Main(representativeCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String representativeCode) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceReceive_.super.updateShopInfo(representativeCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String representativeCode) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceReceive_.super.getShopInfoByIDCode(representativeCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for this class, and the context or fragment it starts from decides how
     * startForResult launches it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityInsuranceReceive_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityInsuranceReceive_.class);

        }

        /**
         * Uses the fragment's activity as context and keeps the fragment, so a result returns to
         * the fragment.
         */
        public IntentBuilder_(Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ActivityInsuranceReceive_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself, and an Activity context starts for result
            // with any stored options. Any other context can only start the screen plainly, so no
            // result comes back.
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

        /**
         * Stores the summary under the same key that injectExtras_ reads.
         */
        public ActivityInsuranceReceive_.IntentBuilder_ item(InsuranceSummary item) {
            return super.extra(ITEM_EXTRA, item);
        }

    }

}
