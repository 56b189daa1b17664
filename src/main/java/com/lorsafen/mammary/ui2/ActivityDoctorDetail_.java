/*
 * Extends ActivityDoctorDetail with the wiring the base class relies on. It injects preferences,
 * the application object and the Doctor extra, finds every view after setContentView, attaches
 * click and check listeners, then calls onAfterViews. onCreate makes its own OnViewChangedNotifier
 * current only while init_ registers this activity, so each later setContentView reaches
 * onViewChanged. A broadcast receiver for the TemperatureFall action is live between onStart and
 * onStop, UI helpers are re-posted to the main thread, and shop-info calls run on a background
 * executor. IntentBuilder_ is how callers start the screen and pass the doctor.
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
import com.lorsafen.mammary.bean.Doctor;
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

public final class ActivityDoctorDetail_
        extends ActivityDoctorDetail
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its listener; every setContentView overload notifies it after the
     * layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key under which IntentBuilder_.item stores the Doctor and injectExtras_ reads it back.
     */
    public final static String ITEM_EXTRA = "item";
    /**
     * Filled with the TemperatureFall action in init_ and used to register the receiver in
     * onStart.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the whole intent to onTemperatureFall; a receiver registered without a handler
            // is called on the main thread.
            ActivityDoctorDetail_.this.onTemperatureFall(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so that registerOnViewChangedListener in init_
        // attaches to it rather than to whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier before the layout is set; the listener is already bound to
        // onViewChangedNotifier_, which setContentView notifies directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means onViewChanged, and so onAfterViews, runs after prefs, mApp
        // and item are in place.
        setContentView(R.layout.activity_doctor_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface; an id absent from the
        // layout yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Extras are read before super.onCreate so item is set before any view code reads it.
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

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

    public static ActivityDoctorDetail_.IntentBuilder_ intent(Context context) {
        return new ActivityDoctorDetail_.IntentBuilder_(context);
    }

    public static ActivityDoctorDetail_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityDoctorDetail_.IntentBuilder_(fragment);
    }

    /**
     * Bean store keyed by class; getBean returns null for a class never put, and putBean replaces
     * an earlier bean of the same class.
     */
    private final Map<Class<?> , Object > beans_ = (new HashMap<Class<?> , Object > ());

    @SuppressWarnings({
            "unchecked",
            "hiding"
    })
    @Override
    public <T >T getBean(Class<T> name) {
        return ((T) beans_.get(name));
    }

    @SuppressWarnings("hiding")
    @Override
    public <T >void putBean(Class<T> name, T bean) {
        beans_.put(name, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs for each setContentView call; a field becomes null when its id is absent, which is
        // why listeners below go only on non-null views.
        tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        iv_photo = hasViews.internalFindViewById(R.id.iv_photo);
        tv_name = hasViews.internalFindViewById(R.id.tv_name);
        tv_phone = hasViews.internalFindViewById(R.id.tv_phone);
        tv_daily_schedule = hasViews.internalFindViewById(R.id.tv_daily_schedule);
        tv_address = hasViews.internalFindViewById(R.id.tv_address);
        tv_informed_consent = hasViews.internalFindViewById(R.id.tv_informed_consent);
        cbx_agree_1 = hasViews.internalFindViewById(R.id.cbx_agree_1);
        cbx_agree_2 = hasViews.internalFindViewById(R.id.cbx_agree_2);
        btn_confirm = hasViews.internalFindViewById(R.id.btn_confirm);
        webView = hasViews.internalFindViewById(R.id.webView);
        // These two views are only clicked, never read later, so they stay local rather than
        // becoming fields.
        View view_iv_filter = hasViews.internalFindViewById(R.id.iv_filter);
        View view_btn_cancel = hasViews.internalFindViewById(R.id.btn_cancel);
        if (view_iv_filter!= null) {
            view_iv_filter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDoctorDetail_.this.iv_filter();
                }

            });
        }
        if (tv_informed_consent!= null) {
            tv_informed_consent.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDoctorDetail_.this.tv_informed_consent();
                }

            });
        }
        if (btn_confirm!= null) {
            btn_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDoctorDetail_.this.btn_confirm();
                }

            });
        }
        if (view_btn_cancel!= null) {
            view_btn_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDoctorDetail_.this.btn_cancel();
                }

            });
        }
        if (cbx_agree_1!= null) {
            // Both boxes route to the same onCheckedChanged, which reads both states itself.
            cbx_agree_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    ActivityDoctorDetail_.this.onCheckedChanged(buttonView, b);
                }
            });
        }
        if (cbx_agree_2 != null) {
            cbx_agree_2 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    ActivityDoctorDetail_.this.onCheckedChanged(buttonView, b);
                }
            });
        }
        // Called last so initView sees every field and listener set.
        onAfterViews();
    }

    private void injectExtras_() {
        // Without extras or an item key, item keeps its previous value, which is null on first
        // creation.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ITEM_EXTRA)) {
                item = ((Doctor) extras_.getSerializable(ITEM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads item from a replacement intent so later reads of item use the new doctor.
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here is undone in onStop, so the receiver only hears broadcasts while
        // the activity is started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, mirroring the registration after super.onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts to the main thread with no delay, so these UI helpers can be called from
        // background work such as the shop-info tasks below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityDoctorDetail_ .super.showDefaultProgressDialog();
            }
        }
                , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityDoctorDetail_ .super.dismissDefaultProgressDialog();
            }
        }
                , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityDoctorDetail_ .super.showToast(msgRes);
            }
        }
                , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityDoctorDetail_ .super.showNetError(e);
            }
        }
                , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityDoctorDetail_ .super.showToast(msg);
            }
        }
                , 0);
    }

    @Override
    public void refreshBattery(final boolean charging, final State tState, final ImageView ivBattery, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityDoctorDetail_ .super.refreshBattery(charging, tState, ivBattery, battery);
            }
        }
                , 0);
    }

    @Override
    void updateShopInfo2Login(final String code) {
        // Runs the base implementation on a BackgroundExecutor thread; any Throwable is passed to
        // the default uncaught-exception handler instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityDoctorDetail_.super.updateShopInfo2Login(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String code) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityDoctorDetail_.super.updateShopInfo2Main(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String code) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityDoctorDetail_.super.updateShopInfo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        // Same background pattern as updateShopInfo2Login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityDoctorDetail_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent for this screen: start with intent(context) or intent(fragment), add the
     * doctor through item, then call startForResult.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityDoctorDetail_.IntentBuilder_ >
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDoctorDetail_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ActivityDoctorDetail_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment caller gets the result in its own onActivityResult; an activity caller
            // gets it through ActivityCompat with any lastOptions; any other context starts the
            // screen plainly and no result can come back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }
            else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                }
                else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityDoctorDetail_.IntentBuilder_ item(Doctor item) {
            // Uses the same "item" key as ITEM_EXTRA; the Doctor must be serializable because
            // injectExtras_ reads it with getSerializable.
            return super.extra("item", item);
        }

    }

}
