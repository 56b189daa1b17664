/*
 * Binds ActivityResetPassword to its layout and runtime. onCreate makes this instance's
 * view-change notifier current while init_ fills myPrefs, mApp and a broadcast filter, and
 * setContentView then fires onViewChanged. onViewChanged looks up each view by id, attaches click,
 * checked-change and text-change handlers that forward to the parent's methods, and finally calls
 * onAfterViews. UI helpers are re-posted to the main thread through UiThreadExecutor, and
 * resetPassword plus the shop-info methods are moved onto BackgroundExecutor. IntentBuilder_
 * starts the screen from a Context or a support Fragment.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public final class ActivityResetPassword_
        extends ActivityResetPassword
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. The listener that init_ registers lands here, and each setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current only while init_ and super.onCreate run, so the
        // registerOnViewChangedListener call in init_ attaches this activity to it. The previous
        // notifier is restored afterwards, leaving other components' registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which runs onViewChanged and binds every
        // field before the parent uses them.
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if T does not match the view's class, the ClassCastException surfaces
        // where the caller assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Fills base-class fields the parent relies on: myPrefs here and mApp from the application
        // singleton below. The filter action added last is the one onStart registers the receiver
        // for.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each of the three setContentView overloads notifies listeners only after the view tree
        // exists, so view binding happens whichever overload is used.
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

    /**
     * Factory for starting this screen from a Context; the builder's startForResult decides how
     * the start is made.
     */
    public static ActivityResetPassword_.IntentBuilder_ intent(Context context) {
        return new ActivityResetPassword_.IntentBuilder_(context);
    }

    /**
     * Factory for starting from a support Fragment, so results can be delivered to that fragment.
     */
    public static ActivityResetPassword_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityResetPassword_.IntentBuilder_(supportFragment);
    }

    /**
     * Bean registry keyed by class. getBean returns null for a class never stored, and putBean
     * replaces any existing entry for the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    @SuppressWarnings("unchecked")
    public<T extends Object >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T extends Object >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * A handler is attached only when its view is found, so a layout lacking an id skips that
     * binding without failing, and the matching field is left null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        btnConfirm = ((Button) hasViews.internalFindViewById(R.id.btnConfirm));
        btnGetCode = ((Button) hasViews.internalFindViewById(R.id.btnGetCode));
        etMobile = ((EditText) hasViews.internalFindViewById(R.id.etMobile));
        etCode = ((EditText) hasViews.internalFindViewById(R.id.etCode));
        etPassword1 = ((EditText) hasViews.internalFindViewById(R.id.etPassword1));
        etPassword2 = ((EditText) hasViews.internalFindViewById(R.id.etPassword2));
        tvCountryCode = ((TextView) hasViews.internalFindViewById(R.id.tvCountryCode));
        cbxSavePassword = ((CheckBox) hasViews.internalFindViewById(R.id.cbxSavePassword));
        // btnCancel has no field; its view is looked up only to attach the click handler.
        View view_btnCancel = hasViews.internalFindViewById(R.id.btnCancel);
        if (btnGetCode!= null) {
            btnGetCode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each click listener just forwards to the same-named method in the parent.
                    btnGetCode();
                }

            }
            );
        }
        if (tvCountryCode!= null) {
            tvCountryCode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tvCountryCode();
                }

            }
            );
        }
        if (view_btnCancel!= null) {
            view_btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnCancel();
                }

            }
            );
        }
        if (btnConfirm!= null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnConfirm();
                }

            }
            );
        }
        if (cbxSavePassword!= null) {
            // Forwards the view and new state so the preference follows every change, including
            // one caused by setChecked in initView.
            cbxSavePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean checked) {
                    cbxSavePasswordCheckedChanged(compoundButton, checked);
                }

            }
            );
        }
        // All four fields share onAfterTextChanged through afterTextChanged. The other two
        // TextWatcher callbacks are left empty, so validation sees only the final text.
        TextView view_etMobile = ((TextView) hasViews.internalFindViewById(R.id.etMobile));
        if (view_etMobile!= null) {
            view_etMobile.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAfterTextChanged();
                }

            }
            );
        }
        TextView view_etCode = ((TextView) hasViews.internalFindViewById(R.id.etCode));
        if (view_etCode!= null) {
            view_etCode.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAfterTextChanged();
                }

            }
            );
        }
        TextView view_etPassword1 = ((TextView) hasViews.internalFindViewById(R.id.etPassword1));
        if (view_etPassword1!= null) {
            view_etPassword1.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAfterTextChanged();
                }

            }
            );
        }
        TextView view_etPassword2 = ((TextView) hasViews.internalFindViewById(R.id.etPassword2));
        if (view_etPassword2!= null) {
            view_etPassword2.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAfterTextChanged();
                }

            }
            );
        }
        // Called last, so onAfterViews finds every field bound and every listener in place. Its
        // setChecked call may therefore already reach the handlers attached above.
        onAfterViews();
    }

    /**
     * Filled with a single action in init_ and used to register the receiver in onStart.
     */
    private final IntentFilter intentFilter1_  = new IntentFilter();
    /**
     * Forwards each matching broadcast to the base class's onTemperatureFall.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_  = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onStart() {
        // The receiver is registered in onStart and unregistered in onStop, so broadcasts arrive
        // only while the activity is started, and each registration is paired with one removal.
        super.onStart();
        ((Context) this).registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        ((Context) this).unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Hands the parent's dialog display to the main thread through UiThreadExecutor with no
        // delay, so any thread may call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityResetPassword_.super.showDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        // Routed to the main thread the same way, which lets both getVerifyCode's callbacks and
        // the background resetPassword dismiss the dialog.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityResetPassword_.super.dismissDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final int messageResId) {
        // Both showToast overloads and showNetError pass their argument, captured as a final, to
        // the parent's version on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityResetPassword_.super.showToast(messageResId);
            }

        }
        , 0L);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityResetPassword_.super.showNetError(throwable);
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityResetPassword_.super.showToast(message);
            }

        }
        , 0L);
    }

    @Override
    public void refreshBattery(final boolean isConnected, final State mState, final ImageView imvBluetooth, final int battery) {
        // All four arguments are captured as finals and passed unchanged to the parent on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityResetPassword_.super.refreshBattery(isConnected, mState, imvBluetooth, battery);
            }

        }
        , 0L);
    }

    /**
     * Builds the Intent for this class; callers chain extras and flags through the inherited
     * ActivityIntentBuilder methods.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityResetPassword_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor. When present, the result is delivered to that
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityResetPassword_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment for
            // startForResult.
            super(fragment.getActivity(), ActivityResetPassword_.class);
            fragmentSupport_ = fragment;
        }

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

    @Override
    void updateShopInfo2Login(final String idCode) {
        // Runs the parent's body on BackgroundExecutor. Any Throwable is handed to the default
        // uncaught-exception handler of the worker thread, and updateShopInfo2Main, updateShopInfo
        // and getShopInfoByIDCode follow the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityResetPassword_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        // Same background wrapping; idCode is captured as a final for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityResetPassword_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String idCode) {
        // Same background wrapping as the two methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityResetPassword_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        // Same background wrapping; the caller returns before the parent body runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityResetPassword_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void resetPassword(final String mobile, final String code, final String password) {
        // The confirm flow's resetPassword lands here. btnConfirm's call returns at once, while
        // the parent body reads mApp and registerCode and builds the signed request on the worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityResetPassword_.super.resetPassword(mobile, code, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
