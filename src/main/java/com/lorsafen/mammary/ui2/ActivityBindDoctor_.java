/*
 * Extends ActivityBindDoctor with view binding, a TemperatureFall broadcast receiver, thread
 * routing and result dispatch. onCreate installs its own notifier around init_ and the base
 * onCreate, then sets the layout, which fires onViewChanged to bind the query fields and the
 * search button and finally call onAfterViews. Results for request code 98, which btn_search uses
 * to open doctor selection, are routed to onDoctorSelectResult. UI helpers run on the main thread
 * and shop info calls on a background executor. IntentBuilder_ starts the screen from a Context or
 * a support Fragment and adds no extras.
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

public final class ActivityBindDoctor_
    extends ActivityBindDoctor
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Made current only during onCreate so that init_ registers this activity with it; every
     * setContentView then fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind getBean and putBean; a later put for the same class replaces the
     * earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each TemperatureFall broadcast on to onTemperatureFall; it only receives while
     * registered between onStart and onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityBindDoctor_
                .this
                .onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets the static registration in init_ reach this notifier; restoring the old
        // one after super.onCreate keeps the change local to setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields such as myPrefs and mApp are filled before super.onCreate, so the base onCreate
        // can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and then calls
        // onAfterViews; initData in onAfterViews needs tv_contact_us, so it cannot run earlier.
        setContentView(R.layout.activity_bind_doctor);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Every setContentView variant re-notifies, so a new layout rebinds all fields and calls
     * onAfterViews again.
     */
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

    public static ActivityBindDoctor_ .IntentBuilder_ intent(Context context) {
        return new ActivityBindDoctor_ .IntentBuilder_(context);
    }

    public static ActivityBindDoctor_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityBindDoctor_ .IntentBuilder_(supportFragment);
    }

    /**
     * Gives null for a class that was never put; the cast is unchecked.
     */
    @Override
    public<T > T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds each field by id; only btn_search gets a listener, and only when the layout has it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        tv_error = hasViews.internalFindViewById(R.id.tv_error);
        tv_contact_us = hasViews.internalFindViewById(R.id.tv_contact_us);
        et_query_name_val = hasViews.internalFindViewById(R.id.et_query_name_val);
        et_query_phone_val = hasViews.internalFindViewById(R.id.et_query_phone_val);
        btn_search = hasViews.internalFindViewById(R.id.btn_search);
        if (btn_search!= null) {
            btn_search.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindDoctor_.this.btn_search();
                }

            }
            );
        }
        // Called after the fields and the listener are set, so onAfterViews can use them.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Balanced by the unregister in onStop; the two must stay paired because unregistering a
        // receiver that is not registered throws.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Stops broadcasts before the base onStop runs, so none arrive while the screen is hidden.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 98, the doctor selection started by btn_search, is handled; other
        // codes only reach the base onActivityResult.
        switch (requestCode) {
            case 98 :
                onDoctorSelectResult(resultCode, data);
                break;
        }
    }

    /**
     * Forwards to the base method through the UI thread executor so background tasks can show the
     * dialog.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDoctor_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDoctor_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDoctor_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDoctor_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDoctor_.super.showToast(msg);
            }

        }
        , 0);
    }

    /**
     * Captures all four arguments as finals and runs the base refresh on the UI thread.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDoctor_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    /**
     * Queues the base method on a background thread and returns at once without a result.
     */
    @Override
    void updateShopInfo2Login(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDoctor_.super.updateShopInfo2Login(code);
                } catch (final Throwable e) {
                    // A failure in the task is sent to the default uncaught exception handler
                    // instead of ending unseen in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDoctor_.super.updateShopInfo2Main(code);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDoctor_.super.updateShopInfo(code);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * initData calls this; because the work is queued, it returns before the shop info arrives and
     * initData sets the contact text without a phone number.
     */
    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDoctor_.super.getShopInfoByIDCode(code);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Starts this screen with no extras; when made from a fragment the result goes back to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBindDoctor_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBindDoctor_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so startForResult can
         * route the result to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityBindDoctor_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Fragment first, then Activity, then any other Context; a plain Context cannot get a
         * result, so it starts without the request code and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

}
