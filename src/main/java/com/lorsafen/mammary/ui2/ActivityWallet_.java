/*
 * Extends ActivityWallet with the wiring the AndroidAnnotations library expects. It creates the
 * preference and app objects, finds the wallet screen's views, hooks their click and check
 * listeners, and keeps a temperature-fall broadcast receiver registered between onStart and
 * onStop. onCreate runs init_ under this activity's own view notifier, so once setContentView
 * loads the layout, onViewChanged binds the fields and then calls onAfterViews. The parent's UI
 * methods are re-posted to the main thread through UiThreadExecutor, while the shop-info methods
 * run on BackgroundExecutor threads. IntentBuilder_ builds and starts the Intent that opens this
 * screen.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Statement;
import com.lorsafen.mammary.bean.StatementPage;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityWallet_ extends ActivityWallet implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Tells this activity, through onViewChanged, each time its content view is set; only
     * listeners registered while it is the current notifier are attached to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class through putBean and read back by getBean; a class that was never
     * stored gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Filled with the temperature-fall action in init_ and used to register the receiver in
     * onStart.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    /**
     * Forwards each matching broadcast's Intent to onTemperatureFall; with no handler given at
     * registration, Android calls this on the main thread.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onTemperatureFall(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so registerOnViewChangedListener in
        // init_ attaches to it; the previous notifier is restored once super.onCreate returns, so
        // registrations made elsewhere afterwards are not caught here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so myPrefs and mApp are set before any code in the
        // parent's onCreate could read them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout fires notifyViewChanged and so onViewChanged; the view fields are
        // therefore still unbound during super.onCreate.
        setContentView(R.layout.activity_wallet);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view's real class, or a
        // ClassCastException appears where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // The receiver gets only broadcasts carrying exactly this action string.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies after the parent call, so onViewChanged rebinds
        // the fields to the new view tree and runs onAfterViews again.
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
     * Returns a builder whose Intent targets ActivityWallet_ itself, so the wiring in this class
     * runs when the screen opens.
     */
    public static ActivityWallet_.IntentBuilder_ intent(Context context) {
        return new ActivityWallet_.IntentBuilder_(context);
    }

    /**
     * Fragment form: a later startForResult sends the result to that fragment.
     */
    public static ActivityWallet_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityWallet_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are reassigned on every content change; an id missing from the layout leaves its
        // field null.
        tv_report_count = (TextView) hasViews.internalFindViewById(R.id.tv_report_count);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        rg_tab = (RadioGroup) hasViews.internalFindViewById(R.id.rg_tab);
        rv_report = (RecyclerView) hasViews.internalFindViewById(R.id.rv_report);
        srl_report = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.srl_report);
        // These four views only receive listeners, so they stay local, and each one is skipped
        // when the layout lacks it.
        View view_tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        View view_iv_top_up = hasViews.internalFindViewById(R.id.iv_top_up);
        View view_rb_report = hasViews.internalFindViewById(R.id.rb_report);
        View view_rb_coupon = hasViews.internalFindViewById(R.id.rb_coupon);

        if (view_tvTitle!= null) {
            view_tvTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    tvTitle();
                }

            }
            );
        }
        if (view_iv_top_up!= null) {
            view_iv_top_up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    iv_top_up();
                }

            }
            );
        }
        // Both tab buttons report to the same onCheckedChanged with the button and its new checked
        // state; each view must be a CompoundButton or the cast throws.
        if (view_rb_report!= null) {
            ((CompoundButton) view_rb_report).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    ActivityWallet_.this.onCheckedChanged(((CompoundButton) compoundButton), z);
                }

            }
            );
        }
        if (view_rb_coupon!= null) {
            ((CompoundButton) view_rb_coupon).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    ActivityWallet_.this.onCheckedChanged(((CompoundButton) compoundButton), z);
                }

            }
            );
        }
        // Runs last, after every field above is assigned and every listener is attached.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the activity is started, so temperature-fall broadcasts
        // sent while it is stopped are not received.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, undoing the registration in onStart; each stop follows
        // one start, so the receiver is not unregistered twice.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the parent's dialog call to the main thread with zero delay, so it can be called
        // from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.showDefaultProgressDialog();
            }

        }
, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.dismissDefaultProgressDialog();
            }

        }
, 0);
    }

    @Override
    public void showToast(final int msgId) {
        // Same main-thread posting for toasts and network errors; the message or Throwable is
        // captured as a final value for the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.showToast(msgId);
            }

        }
, 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.showNetError(e);
            }

        }
, 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.showToast(msg);
            }

        }
, 0);
    }

    /**
     * imageView may only be changed on the main thread, so the parent's update runs there with the
     * captured arguments.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
, 0);
    }

    /**
     * The parent's page handling runs on the main thread, so a response obtained on a background
     * thread can be passed straight in.
     */
    @Override
    void loadData(final StatementPage respBody) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.loadData(respBody);
            }

        }
, 0);
    }

    /**
     * Also posted to the main thread, since the parent's update works on the screen with the given
     * statements.
     */
    @Override
    void updateReportTime(final List<Statement> checkDates) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityWallet_.super.updateReportTime(checkDates);
            }

        }
, 0);
    }

    /**
     * Runs the parent's call on a BackgroundExecutor thread and returns at once; any Throwable
     * goes to the default uncaught-exception handler, so a failure is reported there and not lost
     * inside the pool.
     */
    @Override
    void updateShopInfo2Login(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWallet_.super.updateShopInfo2Login(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Same background pattern: the caller does not wait, and errors reach the default handler.
     */
    @Override
    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWallet_.super.updateShopInfo2Main(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Background run like the other shop-info calls; code is captured as a final value for the
     * task.
     */
    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWallet_.super.updateShopInfo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Background run; a result the parent wants to show must reach the screen through the
     * main-thread methods above.
     */
    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityWallet_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Builds an Intent aimed at ActivityWallet_ and starts it from a context or a fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityWallet_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; when present, the fragment launches the screen and
         * receives its result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityWallet_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), ActivityWallet_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in order: the fragment, so its onActivityResult gets the
            // result; an Activity context, through ActivityCompat with any stored options; or any
            // other context, which just starts the screen and drops requestCode, since it cannot
            // receive a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain follow-up steps on the same context once the launch
            // is requested.
            return new PostActivityStarter(context);
        }

    }

}
