/*
 * Shows the user-info screen and wires it to its base class ActivityUserInfo through
 * AndroidAnnotations. onCreate swaps in this activity's OnViewChangedNotifier while init_ sets
 * prefs, the app instance and the broadcast action, then restores the previous notifier. The later
 * setContentView fires onViewChanged, which binds the views, attaches click and check listeners
 * and finally calls onAfterViews. Between onStart and onStop a receiver forwards temperature-fall
 * broadcasts to onTemperatureFall. The dialog, toast and battery overrides re-post the base call
 * to the UI thread, the shop-info calls run on a background executor, and IntentBuilder_ starts
 * this screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class ActivityUserInfo_ extends ActivityUserInfo
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners that register during init_ and tells them about the views on each
     * setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Maps a class to one bean; putBean replaces an earlier bean for the same class, and getBean
     * returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Gets its single action in init_ and is read by registerReceiver in onStart.
     */
    private final IntentFilter intentFilter_ = new IntentFilter();
    /**
     * Receives broadcasts only while registered, which is from onStart until onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent)
        {
            onTemperatureFall(intent);
        }

    };

    public <T> T getBean(Class<T> classType)
    {
        // Unchecked cast: a bean stored under a mismatched class surfaces as a ClassCastException
        // where the caller uses the result.
        return (T)beans_.get(classType);
    }

    public <T> void putBean(Class<T> classType, T bean)
    {
        beans_.put(classType, bean);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The returned previous notifier is kept so the global one can be restored; the swap makes
        // init_'s registerOnViewChangedListener attach this activity to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs and mApp are already set when the base class's
        // onCreate code executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring here keeps other components from registering on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view fields stay null until this call, because only it triggers onViewChanged and
        // then onAfterViews.
        setContentView(R.layout.activity_user_info);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so onViewChanged and onAfterViews run again
        // after each layout change.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState)
    {
        myPrefs = new MyPrefs_(this);
        // Lands on onViewChangedNotifier_ because of the swap done in onCreate before init_ is
        // called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasViews)
    {
        // A lookup returns null when the current layout lacks that id, and the field is then left
        // null.
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.toolbar);
        tvGender = (TextView)hasViews.internalFindViewById(R.id.tvGender);
        tvMensesDuration = (TextView)hasViews.internalFindViewById(R.id.tvMensesDuration);
        tvMensesPeriod = (TextView)hasViews.internalFindViewById(R.id.tvMensesPeriod);
        tvName = (TextView)hasViews.internalFindViewById(R.id.tvName);
        tvNickname = (TextView)hasViews.internalFindViewById(R.id.tvNickname);
        tvBirthday = (TextView)hasViews.internalFindViewById(R.id.tvBirthday);
        tvWeight = (TextView)hasViews.internalFindViewById(R.id.tvWeight);
        tvHeight = (TextView)hasViews.internalFindViewById(R.id.tvHeight);
        tvLastMensesDate = (TextView)hasViews.internalFindViewById(R.id.tvLastMensesDate);
        tvMammaryNodules = (TextView)hasViews.internalFindViewById(R.id.tvMammaryNodules);
        tv_pihint_last_menses_date_key = (TextView)hasViews.internalFindViewById(R.id.tv_pihint_last_menses_date_key);
        tv_email = (TextView)hasViews.internalFindViewById(R.id.tv_email);
        cbxMensesIrregularity = (CheckBox)hasViews.internalFindViewById(R.id.cbxMensesIrregularity);
        cbxMensesPause = (CheckBox)hasViews.internalFindViewById(R.id.cbxMensesPause);
        cbxMensesStop = (CheckBox)hasViews.internalFindViewById(R.id.cbxMensesStop);
        cbxSmokingHistory = (CheckBox)hasViews.internalFindViewById(R.id.cbxSmokingHistory);
        cbxMammaryHyperplasia = (CheckBox)hasViews.internalFindViewById(R.id.cbxMammaryHyperplasia);
        cbxAllergicHistory = (CheckBox)hasViews.internalFindViewById(R.id.cbxAllergicHistory);
        ll_pihint_menses_duration = (LinearLayout)hasViews.internalFindViewById(R.id.ll_pihint_menses_duration);
        ll_pihint_menses_period = (LinearLayout)hasViews.internalFindViewById(R.id.ll_pihint_menses_period);
        ll_pihint_menses_irregularity = (LinearLayout)hasViews.internalFindViewById(R.id.ll_pihint_menses_irregularity);
        // These three views only get click listeners, so they are kept as locals; the null checks
        // skip a view the layout does not contain.
        View view = hasViews.internalFindViewById(R.id.tvAction);
        View view1 = hasViews.internalFindViewById(R.id.iv_pihint_menses_pause);
        View view2 = hasViews.internalFindViewById(R.id.iv_pihint_menses_stop);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view3)
                {
                    tvAction();
                }

            });
        if(view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view3)
                {
                    iv_pihint_menses_pause();
                }

            });
        if(view2 != null)
            view2.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view3)
                {
                    iv_pihint_menses_stop();
                }

            });
        // Passes both the button and its new checked state to the base handler.
        if(cbxMensesStop != null)
            cbxMensesStop.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    checkedChangeOnMensesStop(compoundbutton, flag);
                }

            });
        // Called last, so every field and listener above is set before the base class's setup code
        // runs.
        onAfterViews();
    }

    public void onStart()
    {
        super.onStart();
        // Registered on every start and paired with the unregister in onStop, since unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(onTemperatureFallReceiver_, intentFilter_);
    }

    public void onStop()
    {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    public void showDefaultProgressDialog()
    {
        // Posts the base-class call to the UI thread with no delay, so callers on worker threads
        // can use it.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityUserInfo_.super.showDefaultProgressDialog();
            }

        }
, 0L);
    }

    public void dismissDefaultProgressDialog()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityUserInfo_.super.dismissDefaultProgressDialog();
            }

        }
, 0L);
    }

    /**
     * Resource-id variant; the String overload below posts the same way.
     */
    public void showToast(final int msg)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityUserInfo_.super.showToast(msg);
            }

        }
, 0L);
    }

    public void showNetError(final Throwable e)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityUserInfo_.super.showNetError(e);
            }

        }
, 0L);
    }

    public void showToast(final String msg)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityUserInfo_.super.showToast(msg);
            }

        }
, 0L);
    }

    /**
     * All four arguments are final so the Runnable can capture them for the base call on the UI
     * thread.
     */
    public void refreshBattery(final boolean powerConnected, final State bleState, final ImageView imageView, final int percentage)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ActivityUserInfo_.super.refreshBattery(powerConnected, bleState, imageView, percentage);
            }

        }
, 0L);
    }

    void updateShopInfo2Login(final String idcode)
    {
        // Runs the base call on a background executor with no delay; any Throwable is passed to
        // the default uncaught-exception handler instead of ending inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityUserInfo_.super.updateShopInfo2Login(idcode);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Same background dispatch and error routing as updateShopInfo2Login, for the base
     * updateShopInfo2Main.
     */
    void updateShopInfo2Main(final String idcode)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityUserInfo_.super.updateShopInfo2Main(idcode);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Same background dispatch and error routing, for the base updateShopInfo.
     */
    void updateShopInfo(final String idcode)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityUserInfo_.super.updateShopInfo(idcode);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Same background dispatch and error routing, for the base lookup by idcode.
     */
    void getShopInfoByIDCode(final String idcode)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ActivityUserInfo_.super.getShopInfoByIDCode(idcode);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Builds the Intent for ActivityUserInfo_ and starts it from a Context or a Fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor, so it chooses the fragment start path.
         */
        private Fragment fragmentSupport_;

        public PostActivityStarter startForResult(int requestCode)
        {
            // A fragment receives the result in its own onActivityResult; an Activity context uses
            // ActivityCompat with the last options; any other Context starts plainly, and
            // requestCode is ignored.
            if(fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, requestCode);
            else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
                context.startActivity(intent);
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context)
        {
            super(context, ActivityUserInfo_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // Takes the context from fragment.getActivity(), so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ActivityUserInfo_.class);
            fragmentSupport_ = fragment;
        }
    }

}
