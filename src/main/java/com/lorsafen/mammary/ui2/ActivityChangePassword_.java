/*
 * Completes ActivityChangePassword as a runnable activity. It fills mApp and myPrefs, binds the
 * toolbar, submit button and both password fields, and listens for the TemperatureFall broadcast
 * between onStart and onStop. onCreate makes this instance's notifier current while init_
 * registers this as a listener, runs the base onCreate, restores the notifier, and sets the
 * layout; that fires onViewChanged and then onAfterViews. Dialog, toast, error and battery methods
 * are re-posted to the UI thread so they may be called off it, and the shop-info methods run on a
 * background thread.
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
import android.widget.Button;
import android.widget.EditText;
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

public final class ActivityChangePassword_
    extends ActivityChangePassword
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload. Because onCreate makes it current during init_, this
     * activity is registered on it and receives onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store. putBean overwrites an existing entry for the same class, and getBean
     * gives null for an unknown class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Filled with the TemperatureFall action in init_, ahead of the registration in onStart.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * While registered, each matching broadcast's intent goes straight to the base class's
     * onTemperatureFall.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityChangePassword_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be put back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The view fields are still unassigned here, so the base onCreate cannot use toolbar,
        // submitBt or the password fields.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies onViewChanged, which assigns the four fields and then runs
        // onAfterViews.
        setContentView(R.layout.activity_change_password);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so myPrefs and mApp are ready for the base onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows super.setContentView so the lookups in onViewChanged find the
        // new content. A repeated call binds again and runs onAfterViews again, which adds the
        // text watchers once more.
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

    /**
     * Opens this screen from a Context; the builder targets this class rather than the base class.
     */
    public static ActivityChangePassword_ .IntentBuilder_ intent(Context context) {
        return new ActivityChangePassword_ .IntentBuilder_(context);
    }

    public static ActivityChangePassword_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivityChangePassword_ .IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Relies on putBean having stored a value of the requested class; a missing key returns
        // null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        submitBt = ((Button) hasViews.internalFindViewById(R.id.submitBt));
        newPasswordEt1 = ((EditText) hasViews.internalFindViewById(R.id.newPasswordEt1));
        newPasswordEt2 = ((EditText) hasViews.internalFindViewById(R.id.newPasswordEt2));
        // Called after all four fields are assigned, because initView and initToolbar dereference
        // them straight away.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart and removed before super.onStop, so onTemperatureFall
        // only fires while the activity is started. The calls must stay paired, since
        // unregisterReceiver throws for an unregistered receiver.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // UiThreadExecutor runs the base version on the UI thread with no delay, so the submit
        // flow's callbacks may call this from any thread. The methods below that re-post to the UI
        // thread work the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChangePassword_.super.showDefaultProgressDialog();
            }

        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChangePassword_.super.dismissDefaultProgressDialog();
            }

        }, 0);
    }

    @Override
    public void showToast(int msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChangePassword_.super.showToast(msg);
            }

        }, 0);
    }

    @Override
    public void showNetError(Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChangePassword_.super.showNetError(e);
            }

        }, 0);
    }

    @Override
    public void showToast(String toast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChangePassword_.super.showToast(toast);
            }

        }, 0);
    }

    @Override
    public void refreshBattery(boolean symbol, State deviceState, ImageView ivElectricity, int cell) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityChangePassword_.super.refreshBattery(symbol, deviceState, ivElectricity, cell);
            }

        }, 0);
    }

    @Override
    void updateShopInfo2Login(final String qrcode) {
        // Returns immediately while the base version runs on a background thread. A Throwable it
        // raises is passed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityChangePassword_.super.updateShopInfo2Login(qrcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo2Main(final String qrcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityChangePassword_.super.updateShopInfo2Main(qrcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo(final String qrcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityChangePassword_.super.updateShopInfo(qrcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityChangePassword_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the Intent that opens this screen and starts it from a context or on behalf of a
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityChangePassword_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityChangePassword_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, and the fragment is kept so results can
            // be delivered to it.
            super(fragment.getActivity(), ActivityChangePassword_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself, and an Activity context goes through
            // ActivityCompat with lastOptions. Any other context starts plainly, so requestCode is
            // ignored and no result returns.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }  else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                }  else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
