/*
 * Extends ActivityRegister2 to wire up the registration screen. In onCreate, init_ fills in prefs
 * and the app reference, registers this object for view-change callbacks and sets up the broadcast
 * filter. Then setContentView triggers onViewChanged, which binds every view field, attaches
 * click, check and text listeners, and finally calls onAfterViews. The temperature-fall receiver
 * is registered only between onStart and onStop. The UI helpers are re-run on the main thread,
 * while the four shop-info calls run on a background executor, which passes any failure to the
 * default uncaught handler. IntentBuilder_ starts this screen from a Context or a support
 * Fragment.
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

public final class ActivityRegister2_
        extends ActivityRegister2
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Owned by this activity. Listeners registered while it is installed as the current notifier
     * attach to this instance rather than to another screen's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whatever notifier was current so it can be put back
        // afterwards, which keeps the swap limited to init_ and the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so myPrefs, mApp and the filter action are already set when the
        // superclass onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies onViewChangedNotifier_ directly, so view binding
        // does not depend on the notifier restored just above.
        setContentView(R.layout.activity_register2);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // This is the filter's only action, and it must be added before onStart registers the
        // receiver.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies. Calling any of them again rebinds the view
        // fields, attaches fresh listeners and runs onAfterViews again.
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

    public static ActivityRegister2_.IntentBuilder_ intent(Context context) {
        return new ActivityRegister2_.IntentBuilder_(context);
    }

    public static ActivityRegister2_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityRegister2_.IntentBuilder_(supportFragment);
    }

    /**
     * Per-activity bean store keyed by class. getBean returns null for a class never stored, and
     * putBean replaces an earlier bean stored under the same class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>(); @Override @SuppressWarnings("unchecked") public <T> T getBean(Class<T> clazz) { return (T) beans_.get(clazz); } @Override public <T> void putBean(Class<T> clazz, T bean) { beans_.put(clazz, bean); }


    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the current layout lacks that id, which is why each listener
        // below is attached only after a null check.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        etName = (EditText) hasViews.internalFindViewById(R.id.etName);
        etNickname = (EditText) hasViews.internalFindViewById(R.id.etNickname);
        etWeight = (EditText) hasViews.internalFindViewById(R.id.etWeight);
        etHeight = (EditText) hasViews.internalFindViewById(R.id.etHeight);
        etMammaryNodules = (EditText) hasViews.internalFindViewById(R.id.etMammaryNodules);
        tvGender = (TextView) hasViews.internalFindViewById(R.id.tvGender);
        tv_birthday = (TextView) hasViews.internalFindViewById(R.id.tv_birthday);
        tvMensesDuration = (TextView) hasViews.internalFindViewById(R.id.tvMensesDuration);
        tvLastMensesDate = (TextView) hasViews.internalFindViewById(R.id.tvLastMensesDate);
        tvMensesPeriod = (TextView) hasViews.internalFindViewById(R.id.tvMensesPeriod);
        tv_pihint_last_menses_date_key = (TextView) hasViews.internalFindViewById(R.id.tv_pihint_last_menses_date_key);
        cbxMensesIrregularity = (CheckBox) hasViews.internalFindViewById(R.id.cbxMensesIrregularity);
        cbxMensesPause = (CheckBox) hasViews.internalFindViewById(R.id.cbxMensesPause);
        cbxMensesStop = (CheckBox) hasViews.internalFindViewById(R.id.cbxMensesStop);
        cbxSmokingHistory = (CheckBox) hasViews.internalFindViewById(R.id.cbxSmokingHistory);
        cbxMammaryHyperplasia = (CheckBox) hasViews.internalFindViewById(R.id.cbxMammaryHyperplasia);
        cbxAllergicHistory = (CheckBox) hasViews.internalFindViewById(R.id.cbxAllergicHistory);
        btnConfirm = (Button) hasViews.internalFindViewById(R.id.btnConfirm);
        ll_pihint_menses_duration = (LinearLayout) hasViews.internalFindViewById(R.id.ll_pihint_menses_duration);
        ll_pihint_menses_period = (LinearLayout) hasViews.internalFindViewById(R.id.ll_pihint_menses_period);
        ll_pihint_menses_irregularity = (LinearLayout) hasViews.internalFindViewById(R.id.ll_pihint_menses_irregularity);
        // Each click is forwarded to the superclass method of the same name, so the behaviour
        // lives in ActivityRegister2.
        if (tvGender != null) {
            tvGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRegister2_.this.tvGender();
                }
            });
        }
        if (tvMensesDuration != null) {
            tvMensesDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRegister2_.this.tvMensesDuration();
                }
            });
        }
        if (tvMensesPeriod != null) {
            tvMensesPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRegister2_.this.tvMensesPeriod();
                }
            });
        }
        if (cbxMensesPause != null) {
            cbxMensesPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRegister2_.this.cbxMensesPause();
                }
            });
        }
        if (tv_birthday != null) {
            tv_birthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRegister2_.this.tv_birthday();
                }
            });
        }
        if (tvLastMensesDate != null) {
            tvLastMensesDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRegister2_.this.tvLastMensesDate();
                }
            });
        }
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRegister2_.this.btnConfirm();
                }
            });
        }
        // This is a checked-change listener rather than a click listener, so it also fires when
        // code calls setChecked with a new value, not just on taps.
        if (cbxMensesStop != null) {
            cbxMensesStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ActivityRegister2_.this.checkedChangeOnMensesStop(buttonView, isChecked);
                }
            });
        }
        // This looks up the same view as etNickname again. Only afterTextChanged is forwarded, and
        // it fires on every edit, including setText calls.
        TextView view_etNickname = (TextView) hasViews.internalFindViewById(R.id.etNickname);
        if (view_etNickname != null) {
            view_etNickname.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ActivityRegister2_.this.onAfterTextChanged();
                }
            });
        }
        // Runs last, so onAfterViews can rely on every view field and listener above being in
        // place.
        onAfterViews();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes the received intent unchanged to onTemperatureFall on the activity.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityRegister2_.this.onTemperatureFall(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Pairing registration with onStart and removal with onStop means broadcasts arrive only
        // while the screen is started, and unregisterReceiver always finds the receiver it
        // registered.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // The receiver is removed before the superclass stop logic runs.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // The superclass call is handed to the main thread with no delay, so callers on background
        // threads can use it. The same pattern repeats for every UI helper below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityRegister2_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityRegister2_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityRegister2_.super.showToast(msgRes);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityRegister2_.super.showNetError(e);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityRegister2_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityRegister2_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    @Override
    void toMain() {
        // Navigation to the main screen is also moved onto the main thread, so the background
        // shop-info tasks can call it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityRegister2_.super.toMain();
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // Returns at once and runs the superclass request on a background thread. The empty serial
        // key means calls are not queued behind each other.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityRegister2_.super.updateShopInfo2Login(code);
                } catch (Throwable e) {
                    // Routing the Throwable to the default handler keeps it from being silently
                    // lost inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String code) {
        // This method, updateShopInfo and getShopInfoByIDCode follow the same pattern: return at
        // once, run off the main thread, and pass failures to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityRegister2_.super.updateShopInfo2Main(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityRegister2_.super.updateShopInfo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityRegister2_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for ActivityRegister2_. It remembers the fragment when given one,
     * so results go back to that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityRegister2_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRegister2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached; its activity serves as the intent's context.
            super(fragment.getActivity(), ActivityRegister2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch choice: a fragment gets its own result. Otherwise an Activity context starts
            // for result with the last options. Any other context just starts the activity, so
            // requestCode is ignored and no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the same context so the caller can chain a transition after the launch.
            return new PostActivityStarter(context);
        }
    }

}
