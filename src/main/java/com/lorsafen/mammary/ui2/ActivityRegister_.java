/*
 * Subclass of ActivityRegister that binds the registration screen. init_ sets myPrefs and mApp and
 * adds the temperature-fall action, and onCreate swaps in its own view-change notifier so the
 * activity registers itself before super.onCreate. Setting the layout fires onViewChanged, which
 * fills the mobile, code, password, country-code and checkbox fields and forwards clicks, a long
 * click, a checkbox change and each edit of the four text fields to the parent, then calls
 * onAfterViews. Register-code and registration-finished results, dialogs, toasts and battery
 * updates are moved onto the main thread and shop-info requests onto a background thread, while
 * IntentBuilder_ launches the screen.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.RegisterCode;
import com.lorsafen.mammary.http.BaseBean;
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

public final class ActivityRegister_
    extends ActivityRegister
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners added in init_ and is fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Map behind getBean and putBean; putting a bean under a class that is already present
     * overwrites the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    /**
     * Gets its action in init_, before onStart registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Registered without a handler, so each matching broadcast reaches the parent's
     * onTemperatureFall on the main thread.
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
        // Returns null when nothing was stored under clazz; the unchecked cast relies on putBean
        // having stored a T for that key.
        return((T)beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registration made in init_ lands on it rather than
        // on whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Prefs and the app instance are set before super.onCreate so the parent's onCreate can
        // already read them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later registrations do not attach to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so every view field is still null during the parent's
        // onCreate; this call is what triggers onViewChanged.
        setContentView(R.layout.activity_register);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-resolves the views, adds new listeners to the new views and
        // calls onAfterViews again.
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
        // Only broadcasts carrying exactly this action reach the receiver.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null for an id missing from the current layout, so each binding below is guarded.
        return findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so temperature-fall broadcasts are handled only while the screen is
        // started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering a receiver that is not registered throws, so this must stay balanced with
        // the call in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field except the one-key-login view is stored on the parent; that view is only
        // needed to attach its click listener.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        btnGetCode = hasViews.internalFindViewById(R.id.btnGetCode);
        etMobile = hasViews.internalFindViewById(R.id.etMobile);
        etCode = hasViews.internalFindViewById(R.id.etCode);
        etPassword1 = hasViews.internalFindViewById(R.id.etPassword1);
        etPassword2 = hasViews.internalFindViewById(R.id.etPassword2);
        tvCountryCode = hasViews.internalFindViewById(R.id.tvCountryCode);
        cbxSavePassword = hasViews.internalFindViewById(R.id.cbxSavePassword);
        View view_tv_one_key_login = hasViews.internalFindViewById(R.id.tv_one_key_login);
        if (view_tv_one_key_login!= null) {
            view_tv_one_key_login.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    tv_one_key_login();
                }

            }
            );
        }
        if (btnGetCode!= null) {
            btnGetCode.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    btnGetCode();
                }

            }
            );
            btnGetCode.setOnLongClickListener(new android.view.View.OnLongClickListener() {


                @Override

                public boolean onLongClick(View view) {
                    btnGetCodeLongClick();
                    // Returning true consumes the long press, so the ordinary click handler
                    // btnGetCode is not also run after it.
                    return true;
                }

            }
            );
        }
        if (tvCountryCode!= null) {
            tvCountryCode.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    tvCountryCode();
                }

            }
            );
        }
        if (btnConfirm!= null) {
            btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {


                @Override

                public void onClick(View view) {
                    btnConfirm();
                }

            }
            );
        }
        // Fires for user taps and for programmatic setChecked, passing the new state to the
        // parent.
        if (cbxSavePassword!= null) {
            cbxSavePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cbxSavePasswordCheckedChanged(buttonView, isChecked);
                }

            }
            );
        }
        // Looks up the same view as etMobile again, typed as TextView, only to attach the watcher.
        TextView view_etMobile = hasViews.internalFindViewById(R.id.etMobile);
        if (view_etMobile!= null) {
            view_etMobile.addTextChangedListener(new TextWatcher() {


                @Override

                public void afterTextChanged(Editable s) {
                    // All four watchers call the same method with no arguments, so any edit in
                    // mobile, code or either password field makes the parent re-check the whole
                    // form; setText also triggers it.
                    onAfterTextChanged();
                }

                @Override

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        TextView view_etCode = hasViews.internalFindViewById(R.id.etCode);
        if (view_etCode!= null) {
            view_etCode.addTextChangedListener(new TextWatcher() {


                @Override

                public void afterTextChanged(Editable s) {
                    onAfterTextChanged();
                }

                @Override

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        TextView view_etPassword1 = hasViews.internalFindViewById(R.id.etPassword1);
        if (view_etPassword1!= null) {
            view_etPassword1.addTextChangedListener(new TextWatcher() {


                @Override

                public void afterTextChanged(Editable s) {
                    onAfterTextChanged();
                }

                @Override

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        TextView view_etPassword2 = hasViews.internalFindViewById(R.id.etPassword2);
        if (view_etPassword2!= null) {
            view_etPassword2.addTextChangedListener(new TextWatcher() {


                @Override

                public void afterTextChanged(Editable s) {
                    onAfterTextChanged();
                }

                @Override

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Called once all fields and listeners are bound, so the parent sees a fully wired form.
        onAfterViews();
    }

    @Override
    public void showDefaultProgressDialog() {
        // A delay of 0 makes runTask run the parent method directly when already on the main
        // thread and post it there otherwise.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    @Override
    void onSendRegisterCode(final boolean success, final BaseBean<RegisterCode> resp) {
        // Moves the register-code result onto the main thread, so the parent can update views even
        // when the result comes from a worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.onSendRegisterCode(success, resp);
            }

        }
        , 0);
    }

    @Override
    void onRegisterFinish() {
        // Ending registration is also moved onto the main thread, so the parent's finishing steps
        // can touch the UI.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override

            public void run() {
                ActivityRegister_ .super.onRegisterFinish();
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // The request runs on a background thread; the caller returns immediately and gets nothing
        // back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override

            public void execute() {
                try {
                    ActivityRegister_ .super.updateShopInfo2Login(code);
                }
                catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler so it is
                    // not lost on the worker thread.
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
                    ActivityRegister_ .super.updateShopInfo2Main(code);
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
                    ActivityRegister_ .super.updateShopInfo(code);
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
                    ActivityRegister_ .super.getShopInfoByIDCode(code);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an intent that targets this subclass, so the bindings above are in place when the
     * screen opens.
     */
    public static ActivityRegister_ .IntentBuilder_ intent(Context context) {
        return new ActivityRegister_ .IntentBuilder_(context);
    }

    public static ActivityRegister_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivityRegister_ .IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityRegister_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRegister_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, which is null when the fragment is
            // detached.
            super(fragment.getActivity(), ActivityRegister_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path is checked first so that a builder made from a fragment returns
            // its result to that fragment's onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // Starting through an Activity delivers the result to it with requestCode and
                    // any options set on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A plain context cannot get a result back, so requestCode is ignored here.
                    context.startActivity(intent);
                }
            }
            // The starter wraps the same context, so a transition can be chained after the start.
            return new PostActivityStarter(context);
        }

    }

}
