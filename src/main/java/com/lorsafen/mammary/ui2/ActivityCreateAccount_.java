/*
 * Subclass of ActivityCreateAccount that fills in the fields, views and threading the parent
 * relies on. Before the parent's onCreate it sets myPrefs, mApp and the intent extras. Once the
 * layout is set, onViewChanged binds every view, attaches click, checked-change and text-change
 * listeners, and then calls onAfterViews. Parent methods are overridden so their bodies run either
 * on the UI thread (dialogs, toasts, registration callbacks) or on a background executor (register
 * and the shop-info calls). A receiver for a temperature-fall broadcast is live between onStart
 * and onStop. The nested IntentBuilder_ writes the doctorId and isAgreed extras that injectExtras_
 * reads back.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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

/**
 * As a HasViews it answers view lookups, and as an OnViewChangedListener it gets onViewChanged
 * once a content view is set.
 */
public final class ActivityCreateAccount_ extends ActivityCreateAccount
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ (which writes them) and injectExtras_ (which reads
     * them). Both sides use these constants, so a key changed here stays in step.
     */
    public final static String DOCTOR_ID_EXTRA = "doctorId";
    public final static String IS_AGREED_EXTRA = "isAgreed";
    /**
     * Holds the listeners registered during init_; notifyViewChanged on it calls onViewChanged on
     * this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Filled with one action in init_. That must happen before onStart registers the receiver with
     * this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast to the parent's onTemperatureFall. It is registered only
     * between onStart and onStop, so broadcasts sent while the activity is stopped are not
     * received.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }

    }
;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the static current notifier, so
        // registerOnViewChangedListener in init_ adds this activity to it. The previous notifier
        // is restored right after, so later registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so myPrefs, mApp, doctorId and isAgreed are already set when
        // the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate. It triggers notifyViewChanged and so onViewChanged, which
        // means view fields are still null while the parent's onCreate runs.
        setContentView(R.layout.activity_create_account);
    }

    @Override
    public<T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type is not checked here, so a mismatch fails with
        // ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    /**
     * Sets the injected fields in order: preferences, listener registration, app instance, extras,
     * then the broadcast action.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The only action in the filter, so the receiver ignores every other broadcast.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each setContentView overload notifies after super, so lookups in onViewChanged see the newly
     * inflated views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for starting this activity from a Context; chain doctorId or isAgreed and then
     * start it.
     */
    public static ActivityCreateAccount_.IntentBuilder_ intent(Context context) {
        return new ActivityCreateAccount_.IntentBuilder_(context);
    }

    /**
     * Fragment variant; results from startForResult are delivered to that fragment.
     */
    public static ActivityCreateAccount_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityCreateAccount_.IntentBuilder_(supportFragment);
    }

    /**
     * Cast is unchecked; the map only holds what putBean stored under the same class key.
     */
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Assigns every view field and then attaches listeners. Each listener is added only when its
     * view is non-null, so a layout without one of these ids leaves that field null instead of
     * crashing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        ll_menses_duration = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_menses_duration));
        ll_menses_period = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_menses_period));
        btn_confirm = ((Button) hasViews.internalFindViewById(R.id.btn_confirm));
        btn_get_code = ((Button) hasViews.internalFindViewById(R.id.btn_get_code));
        et_mobile = ((EditText) hasViews.internalFindViewById(R.id.et_mobile));
        et_code = ((EditText) hasViews.internalFindViewById(R.id.et_code));
        et_password1 = ((EditText) hasViews.internalFindViewById(R.id.et_password1));
        et_password2 = ((EditText) hasViews.internalFindViewById(R.id.et_password2));
        et_true_name = ((EditText) hasViews.internalFindViewById(R.id.et_true_name));
        tv_country_code = ((TextView) hasViews.internalFindViewById(R.id.tv_country_code));
        tv_birthday_year = ((TextView) hasViews.internalFindViewById(R.id.tv_birthday_year));
        tv_last_menses_date = ((TextView) hasViews.internalFindViewById(R.id.tv_last_menses_date));
        tv_pihint_last_menses_date_key = ((TextView) hasViews.internalFindViewById(R.id.tv_pihint_last_menses_date_key));
        tv_menses_duration = ((TextView) hasViews.internalFindViewById(R.id.tv_menses_duration));
        tv_menses_period = ((TextView) hasViews.internalFindViewById(R.id.tv_menses_period));
        cbx_save_password = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_save_password));
        cbx_menses_stop = ((CheckBox) hasViews.internalFindViewById(R.id.cbx_menses_stop));
        // These two views are only needed for their click handlers, so they stay local rather than
        // becoming fields.
        View view_iv_pihint_menses_stop = hasViews.internalFindViewById(R.id.iv_pihint_menses_stop);
        View view_tv_one_key_login = hasViews.internalFindViewById(R.id.tv_one_key_login);
        if (view_iv_pihint_menses_stop!= null) {
            view_iv_pihint_menses_stop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    iv_pihint_menses_stop();
                }

            }
            );
        }
        if (tv_menses_duration!= null) {
            tv_menses_duration.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_menses_duration();
                }

            }
            );
        }
        if (tv_menses_period!= null) {
            tv_menses_period.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_menses_period();
                }

            }
            );
        }
        if (view_tv_one_key_login!= null) {
            view_tv_one_key_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_one_key_login();
                }

            }
            );
        }
        if (btn_get_code!= null) {
            btn_get_code.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btn_get_code();
                }

            }
            );
        }
        if (tv_country_code!= null) {
            tv_country_code.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_country_code();
                }

            }
            );
        }
        if (tv_birthday_year!= null) {
            tv_birthday_year.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_birthday_year();
                }

            }
            );
        }
        if (tv_last_menses_date!= null) {
            tv_last_menses_date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_last_menses_date();
                }

            }
            );
        }
        if (btn_confirm!= null) {
            btn_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btn_confirm();
                }

            }
            );
        }
        if (cbx_save_password!= null) {
            // Forwards both the button and its new checked state, so the parent can respond to
            // each toggle.
            cbx_save_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    cbx_save_passwordCheckedChanged(compoundButton, b);
                }

            }
            );
        }
        if (cbx_menses_stop!= null) {
            cbx_menses_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    checkedChangeOnMensesStop(compoundButton, isCheck);
                }

            }
            );
        }
        // The same ids are looked up again as TextView to attach watchers. All six watchers call
        // the one onAfterTextChanged, so an edit in the mobile, code, either password or name
        // field, or a text change on the birthday or last-menses labels, triggers the same
        // re-check.
        TextView view_et_mobile = (TextView) hasViews.internalFindViewById(R.id.et_mobile);
        if (view_et_mobile!= null) {
            view_et_mobile.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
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
        TextView view_et_code = (TextView) hasViews.internalFindViewById(R.id.et_code);
        if (view_et_code!= null) {
            view_et_code.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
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
        TextView view_et_password1 = (TextView) hasViews.internalFindViewById(R.id.et_password1);
        if (view_et_password1!= null) {
            view_et_password1.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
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
        TextView view_et_password2 = (TextView) hasViews.internalFindViewById(R.id.et_password2);
        if (view_et_password2!= null) {
            view_et_password2.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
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
        TextView view_et_true_name = (TextView) hasViews.internalFindViewById(R.id.et_true_name);
        if (view_et_true_name!= null) {
            view_et_true_name.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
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
        // A plain TextView still fires afterTextChanged when code calls setText on it, so filling
        // this label from a picker counts as a change.
        TextView view_tv_birthday_year = (TextView) hasViews.internalFindViewById(R.id.tv_birthday_year);
        if (view_tv_birthday_year!= null) {
            view_tv_birthday_year.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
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
        TextView view_tv_last_menses_date = (TextView) hasViews.internalFindViewById(R.id.tv_last_menses_date);
        if (view_tv_last_menses_date!= null) {
            view_tv_last_menses_date.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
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
        // Called last, after every field and listener is in place, so onAfterViews can use any
        // bound view.
        onAfterViews();
    }

    /**
     * Overwrites a field only when its key is present. Missing keys, or an intent with no extras
     * at all, leave doctorId and isAgreed at their current values.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DOCTOR_ID_EXTRA)) {
                doctorId = ((String) extras_.getString(DOCTOR_ID_EXTRA));
            }
            if (extras_.containsKey(IS_AGREED_EXTRA)) {
                // Read with getSerializable and cast to Boolean, matching IntentBuilder_.isAgreed,
                // which stores a Boolean under the same key.
                isAgreed = ((Boolean) extras_.getSerializable(IS_AGREED_EXTRA));
            }
        }
    }

    /**
     * Re-reads extras whenever the intent is replaced, so values from a new intent override the
     * old ones for the keys it carries.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is registered at most once at a
        // time across repeated start/stop cycles.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, mirroring registration after super.onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Hands the parent's body to UiThreadExecutor with zero delay, so the dialog is touched on the
     * main thread even when this is called from a background task.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.showDefaultProgressDialog();
            }

        }
, 0);
    }

    /**
     * Same UI-thread hand-off as showDefaultProgressDialog, so a background task can close the
     * dialog it opened.
     */
    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.dismissDefaultProgressDialog();
            }

        }
, 0);
    }

    /**
     * UI-thread hand-off; resId is final so the Runnable can capture it.
     */
    @Override
    public void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.showToast(resId);
            }

        }
, 0);
    }

    /**
     * Lets background tasks report a Throwable; the parent's handling runs on the UI thread.
     */
    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.showNetError(e);
            }

        }
, 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.showToast(msg);
            }

        }
, 0);
    }

    /**
     * All four arguments are captured and passed unchanged to the parent on the UI thread, which
     * can update iv_battery there.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView iv_battery, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.refreshBattery(isUnbind, deviceState, iv_battery, battery);
            }

        }
, 0);
    }

    /**
     * Callback for the send-code result. It runs on the UI thread, so the parent can update views
     * from the isSuccess flag and the response.
     */
    @Override
    void onSendRegisterCode(final boolean isSuccess, final BaseBean<RegisterCode> resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.onSendRegisterCode(isSuccess, resp);
            }

        }
, 0);
    }

    /**
     * Completion callback for registration, moved onto the UI thread.
     */
    @Override
    void onRegisterFinish() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateAccount_.super.onRegisterFinish();
            }

        }
, 0);
    }

    /**
     * Runs the parent's lookup on BackgroundExecutor and returns at once. Any Throwable is passed
     * to the default uncaught-exception handler instead of being lost inside the executor.
     */
    @Override
    void getShopInfoByIDCode(final String shopIdCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateAccount_.super.getShopInfoByIDCode(shopIdCode);
                }catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * The parent's register runs on a background thread with all ten arguments passed unchanged.
     * Its result has to come back through UI-thread methods such as onRegisterFinish.
     */
    @Override
    void register(final int shopId, final String account, final String verifyCode, final String password, final String true_name, final String birthday, final String last_menses_date, final int is_menopause, final String menses_duration, final String menses_period) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateAccount_.super.register(shopId, account, verifyCode, password, true_name, birthday, last_menses_date, is_menopause, menses_duration, menses_period);
                }catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Same background pattern and error forwarding as getShopInfoByIDCode.
     */
    void updateShopInfo(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateAccount_.super.updateShopInfo(shopCode);
                }catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Background variant; same error forwarding.
     */
    void updateShopInfo2Main(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateAccount_.super.updateShopInfo2Main(shopCode);
                }catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Background variant; same error forwarding.
     */
    void updateShopInfo2Login(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateAccount_.super.updateShopInfo2Login(shopCode);
                }catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Builds the Intent for this activity and starts it from either a Context or a support
     * Fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCreateAccount_.IntentBuilder_>
    {

        /**
         * Null when built from a Context; startForResult uses that to pick how it starts the
         * activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCreateAccount_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the Context for the Intent, while the fragment is kept so
            // the result is delivered to it.
            super(fragment.getActivity(), ActivityCreateAccount_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Three cases. With a fragment, it calls the fragment's startActivityForResult. With an
         * Activity context, it goes through ActivityCompat with lastOptions. Any other Context
         * gets plain startActivity, so requestCode is dropped and no result comes back.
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
            // Wraps the context so the caller can chain actions after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Stored under DOCTOR_ID_EXTRA; injectExtras_ reads it with getString.
         */
        public ActivityCreateAccount_.IntentBuilder_ doctorId(String doctorId) {
            return super.extra(DOCTOR_ID_EXTRA, doctorId);
        }

        /**
         * Stored as a Serializable Boolean, which is why injectExtras_ reads it with
         * getSerializable.
         */
        public ActivityCreateAccount_.IntentBuilder_ isAgreed(Boolean isAgreed) {
            return super.extra(IS_AGREED_EXTRA, isAgreed);
        }

    }

}
