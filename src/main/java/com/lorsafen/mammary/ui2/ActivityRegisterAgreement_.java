/*
 * Subclass of ActivityRegisterAgreement that supplies the wiring its parent depends on. It fills
 * the preference, application and view fields, forwards button, row and checkbox events to the
 * parent's handler methods, and listens for a temperature-fall broadcast while the screen is
 * started. onCreate installs its own view-change notifier around init_ and super.onCreate so the
 * activity registers itself as a listener; each setContentView then fires onViewChanged, which
 * looks up views and ends with onAfterViews. Dialog, toast and battery calls are moved onto the
 * main thread and shop-info calls onto a background thread, while the nested IntentBuilder_ starts
 * this class from a context or a fragment.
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
import android.widget.CompoundButton;
import android.widget.ImageView;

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

public final class ActivityRegisterAgreement_
    extends ActivityRegisterAgreement
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered in init_ and is fired after every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; keyed by class, so a second putBean with the same class replaces
     * the first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    /**
     * Receives its single action in init_, which runs before onStart uses the filter to register
     * the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * No handler is passed to registerReceiver, so onReceive and the parent's onTemperatureFall
     * run on the main thread.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override

        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> clazz) {
        // Returns null for a class that was never put; the cast is unchecked and relies on putBean
        // having stored a T under that key.
        return((T)beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and hands back the old
        // one, so the registerOnViewChangedListener call inside init_ attaches to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so myPrefs and mApp are already set when the parent's
        // onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back stops later registrations from landing on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields are still null while the
        // parent's onCreate runs.
        setContentView(R.layout.activity_register_agreement);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after the view tree is replaced makes onViewChanged look the views up again,
        // rebind every listener and call onAfterViews once more.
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

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current layout, which is why onViewChanged checks
        // each view before binding.
        return findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts reach the screen only while
        // it is visible.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws if the receiver is not registered, so this call must stay
        // paired with the registration in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // toolbar, tvCopyRight and btnConfirm go into the parent's fields; the other views stay
        // local and are used only to attach listeners.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        tvCopyRight = hasViews.internalFindViewById(R.id.tvCopyRight);
        btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        View view_btnCancel = hasViews.internalFindViewById(R.id.btnCancel);
        View view_rlUserAgreement = hasViews.internalFindViewById(R.id.rlUserAgreement);
        View view_rlPrivacyPolicy = hasViews.internalFindViewById(R.id.rlPrivacyPolicy);
        View view_rlCollectionInfo = hasViews.internalFindViewById(R.id.rlCollectionInfo);
        CompoundButton view_cbxAgree = hasViews.internalFindViewById(R.id.cbxAgree);
        // A layout without this id skips the binding instead of throwing.
        if (btnConfirm!= null) {
            btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    btnConfirm();
                }

            }
            );
        }
        if (view_btnCancel!= null) {
            view_btnCancel.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    btnCancel();
                }

            }
            );
        }
        if (view_rlUserAgreement!= null) {
            view_rlUserAgreement.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    toUserAgreement();
                }

            }
            );
        }
        if (view_rlPrivacyPolicy!= null) {
            view_rlPrivacyPolicy.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    toPrivacyPolicy();
                }

            }
            );
        }
        if (view_rlCollectionInfo!= null) {
            view_rlCollectionInfo.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    toCollectionInfo();
                }

            }
            );
        }
        if (view_cbxAgree!= null) {
            view_cbxAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Fires for taps and also for programmatic setChecked calls, passing the new
                    // state straight to the parent.
                    cbxAgreeCheckedChanged(buttonView, isChecked);
                }

            }
            );
        }
        // Runs last, once every field and listener is in place, so the parent can use them.
        onAfterViews();
    }

    @Override
    public void showDefaultProgressDialog() {
        // With a delay of 0, runTask runs the parent method at once when already on the main
        // thread and posts it there otherwise, so background code can call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegisterAgreement_ .super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegisterAgreement_ .super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegisterAgreement_ .super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegisterAgreement_ .super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegisterAgreement_ .super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                // All four arguments are captured, and imageView is touched only inside the
                // runnable on the main thread.
                ActivityRegisterAgreement_ .super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // The parent's request runs off the main thread; the caller returns at once and gets no
        // result back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override

            public void execute() {
                try {
                    ActivityRegisterAgreement_ .super.updateShopInfo2Login(code);
                }
                catch (Throwable e) {
                    // A Throwable from the parent method goes to the default uncaught-exception
                    // handler instead of being lost on the worker thread.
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
                    ActivityRegisterAgreement_ .super.updateShopInfo2Main(code);
                }
                catch (Throwable e) {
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
                    ActivityRegisterAgreement_ .super.updateShopInfo(code);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override

            public void execute() {
                try {
                    ActivityRegisterAgreement_ .super.getShopInfoByIDCode(code);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The builder targets this subclass rather than the parent, so the wiring above runs when the
     * screen opens.
     */
    public static ActivityRegisterAgreement_ .IntentBuilder_ intent(Context context) {
        return new ActivityRegisterAgreement_ .IntentBuilder_(context);
    }

    public static ActivityRegisterAgreement_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivityRegisterAgreement_ .IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityRegisterAgreement_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRegisterAgreement_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context; it is null if the fragment is not attached.
            super(fragment.getActivity(), ActivityRegisterAgreement_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A builder made from a fragment starts through the fragment, so the result arrives in
            // that fragment's onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions carries any options bundle that was set on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and a plain start is made.
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context, so the caller can chain a transition
            // animation.
            return new PostActivityStarter(context);
        }

    }

}
