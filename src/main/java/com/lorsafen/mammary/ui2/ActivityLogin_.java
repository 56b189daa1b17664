/*
 * Concrete login activity. It injects the preferences and the app, binds the views declared in
 * ActivityLogin, connects click, long-click, checked-change and text-watch listeners to their
 * handlers, and then calls onAfterViews. Every setContentView overload notifies its own notifier,
 * so setting content rebinds the views. Methods that touch the UI are reposted to the main thread
 * through UiThreadExecutor, and the shop-info methods run on BackgroundExecutor with throwables
 * passed to the default uncaught-exception handler. A temperature-fall receiver is active between
 * onStart and onStop, and request code 304 is forwarded to onSettingsResult.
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
import com.lorsafen.mammary.bean.DataStr;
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

public final class ActivityLogin_
    extends ActivityLogin
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-change listeners; each setContentView notifies it, which leads to
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean. It is keyed by class, so it holds one bean per class and a later
     * put replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    /**
     * init_ adds the action to this filter; onStart registers it with the receiver and onStop
     * unregisters it, so broadcasts are handled only while the activity is started.
     */
    private final IntentFilter temperatureFallFilter = new IntentFilter();
    private final BroadcastReceiver temperatureFallReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registration in init_ attaches to it. The
        // previous notifier is restored after super.onCreate. Preferences and the app are assigned
        // before the base onCreate runs. Setting the layout last binds the views and runs
        // onAfterViews.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Creates the preferences, registers this activity for view-change callbacks, takes the app
     * instance and sets the broadcast action.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        temperatureFallFilter.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the content is set, so onViewChanged finds the new views;
        // setting content again rebinds them and runs onAfterViews again.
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

    public static ActivityLogin_ .IntentBuilder_ intent(Context context) {
        return new ActivityLogin_ .IntentBuilder_(context);
    }

    public static ActivityLogin_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityLogin_ .IntentBuilder_(supportFragment);
    }

    @Override
    public<T > T getBean(Class<T> beanClass) {
        // Unchecked cast; it returns null when no bean of that class was put.
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Looks up each view by id and attaches a listener only when the view was found, so a layout
     * lacking an id leaves that field null and that handler unconnected. The long-click listeners
     * return true, which consumes the event. The password watcher acts only after a text change.
     * onAfterViews runs last, once all fields and listeners are set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        ivPartnerLogo = hasViews.internalFindViewById(R.id.ivPartnerLogo);
        btnLogin = hasViews.internalFindViewById(R.id.btnLogin);
        etMobile = hasViews.internalFindViewById(R.id.etMobile);
        etPassword = hasViews.internalFindViewById(R.id.etPassword);
        cbxSavePassword = hasViews.internalFindViewById(R.id.cbxSavePassword);
        tvCountryCode = hasViews.internalFindViewById(R.id.tvCountryCode);
        tvAccountError = hasViews.internalFindViewById(R.id.tvAccountError);
        tvLoginError = hasViews.internalFindViewById(R.id.tvLoginError);
        View view_tvResetPassword = hasViews.internalFindViewById(R.id.tvResetPassword);
        View view_tvRegister = hasViews.internalFindViewById(R.id.tvRegister);
        View view_iv_settings = hasViews.internalFindViewById(R.id.iv_settings);
        View view_tvLoginKey = hasViews.internalFindViewById(R.id.tvLoginKey);
        if (view_tvResetPassword!= null) {
            view_tvResetPassword.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tvResetPassword();
                }

            }
            );
        }
        if (view_tvRegister!= null) {
            view_tvRegister.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tvRegister();
                }

            }
            );
        }
        if (btnLogin!= null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnLogin();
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
        if (view_iv_settings!= null) {
            view_iv_settings.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    iv_settings();
                }

            }
            );
        }
        if (ivPartnerLogo!= null) {
            ivPartnerLogo.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ivPartnerLogo();
                    return true;
                }

            }
            );
        }
        if (view_tvLoginKey!= null) {
            view_tvLoginKey.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    tvLoginKey();
                    return true;
                }

            }
            );
        }
        if (cbxSavePassword!= null) {
            cbxSavePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cbxSavePasswordCheckedChanged(buttonView, isChecked);
                }

            }
            );
        }
        {
        // Looked up again as a TextView so the watcher can be attached.
        TextView view_etPassword = hasViews.internalFindViewById(R.id.etPassword);
            if (view_etPassword!= null) {
                view_etPassword.addTextChangedListener(new TextWatcher() {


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
        }
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay balanced with the unregister in onStop; unregistering a receiver that is not
        // registered throws.
        registerReceiver(temperatureFallReceiver, temperatureFallFilter);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the order in onStart.
        unregisterReceiver(temperatureFallReceiver);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 304 reaches onSettingsResult, with its result code; other codes get
        // only the base handling.
        switch (requestCode) {
            case 304:
                {
                    onSettingsResult(resultCode, data);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Each of these overrides reposts the base call to the main thread with no delay. This
        // lets worker threads, such as the ones started by login and checkAccount, call them
        // safely on views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.showDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.dismissDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final int res) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.showToast(res);
            }

        }
        , 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        // The subscriber error callbacks in checkAccount and login call this, so the toast is
        // shown from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.showNetError(e);
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.showToast(message);
            }

        }
        , 0L);
    }

    @Override
    public void refreshBattery(final boolean showCharging, final State state, final ImageView ivBattery, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.refreshBattery(showCharging, state, ivBattery, battery);
            }

        }
        , 0L);
    }

    @Override
    void refreshAccountError(final DataStr resp) {
        // Called from the userExist subscriber; reposting lets the base method change views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.refreshAccountError(resp);
            }

        }
        , 0L);
    }

    @Override
    void refreshLoginError(final String message) {
        // Called from the login subscriber for both errors and failed responses.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLogin_ .super.refreshLoginError(message);
            }

        }
        , 0L);
    }

    @Override
    void updateShopInfo2Login(final String orgCode) {
        // Runs the base method on a background executor. Any throwable is passed to the default
        // uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityLogin_ .super.updateShopInfo2Login(orgCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String orgCode) {
        // Called from login's success callback, so fetching shop info does not block that
        // callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityLogin_ .super.updateShopInfo2Main(orgCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String orgCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityLogin_ .super.updateShopInfo(orgCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String orgCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityLogin_ .super.getShopInfoByIDCode(orgCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent for this activity and starts it from either a context or a support
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityLogin_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityLogin_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, and keeps the fragment so the result is
            // delivered to it.
            super(fragment.getActivity(), ActivityLogin_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
