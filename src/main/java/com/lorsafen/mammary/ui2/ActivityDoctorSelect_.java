/*
 * Wraps the doctor selection screen so that its fields, views, extras and threading are set up
 * before its own logic runs. In onCreate it installs its own view notifier, fills in the
 * preferences, the app instance and the query extras, then sets the layout. Setting the layout
 * fires onViewChanged, which binds the title, toolbar, list and refresh views, hooks up the filter
 * click and only then calls onAfterViews. While the screen is started, a receiver passes
 * TemperatureFall broadcasts to onTemperatureFall. Display methods are posted to the UI thread and
 * data and shop calls run in the background, while IntentBuilder_ launches the screen with the
 * same extra keys that injectExtras_ reads.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.DoctorList;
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

public final class ActivityDoctorSelect_
    extends ActivityDoctorSelect
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and IntentBuilder_.queryPhone; the builder writes the literal
     * "queryPhone", so both spellings must change together.
     */
    public static final String QUERY_PHONE_EXTRA = "queryPhone";
    public static final String QUERY_NAME_EXTRA = "queryName";
    /**
     * Holds the listeners registered during init_; each setContentView override fires it so the
     * view fields are bound again for the new content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; it starts empty and is only filled through putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Filled with its single action in init_, before onStart first registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Only receives broadcasts between onStart and onStop, and it calls onTemperatureFall on the
     * main thread with the raw intent.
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
        // While this notifier is installed, the registerOnViewChangedListener call inside init_
        // adds this activity to onViewChangedNotifier_ and not to whatever notifier was active
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs, mApp and the extras are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later registrations elsewhere are not added to
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the view fields stay null during the parent's onCreate;
        // code that needs them belongs in onAfterViews, which this call reaches through
        // onViewChanged.
        setContentView(R.layout.activity_doctor_select);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        // Registers against the notifier that onCreate has just installed, which is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Reads the extras of the launching intent; setIntent repeats this when a new intent
        // arrives.
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change re-runs onViewChanged, which rebinds the fields, reattaches the
        // filter click and calls onAfterViews again.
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

    public static ActivityDoctorSelect_.IntentBuilder_ intent(Context context) {
        return new ActivityDoctorSelect_.IntentBuilder_(context);
    }

    /**
     * The fragment form lets startForResult deliver the result to the fragment rather than to its
     * host activity.
     */
    public static ActivityDoctorSelect_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityDoctorSelect_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when nothing was stored for the class; the cast is unchecked, so a bean
        // stored under the wrong class fails only where the caller uses it.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the current layout lacks that id, so these fields can be null
        // after a content change.
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        {
            View view = hasViews.internalFindViewById(R.id.iv_filter);
            // The click is wired only when the filter view exists, so a layout without it skips
            // the listener and does not throw.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        iv_filter();
                    }

                }
                );
            }
        }
        // Runs last, once every field above is assigned, so onAfterViews can rely on the bound
        // views.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, queryPhone and queryName keep their current values.
        if (extras_!= null) {
            // A key that is missing leaves the field as it was, so after setIntent a missing key
            // keeps the earlier intent's value rather than clearing it.
            if (extras_.containsKey(QUERY_PHONE_EXTRA)) {
                queryPhone = extras_.getString(QUERY_PHONE_EXTRA);
            }
            if (extras_.containsKey(QUERY_NAME_EXTRA)) {
                queryName = extras_.getString(QUERY_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The new intent is stored first, because injectExtras_ reads it back through getIntent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so the two calls stay balanced across every start
        // and stop cycle.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Removed before super.onStop, so no broadcast reaches the screen once stopping begins.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 97 is handled, by passing resultCode and the possibly null data to
        // onDoctorSelectedResult; any other code is ignored here.
        switch (requestCode) {
            case 97:
                onDoctorSelectedResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Posts the parent's method to the UI thread executor with no delay, so it can be called
        // from a background task and returns without waiting for the dialog.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDoctorSelect_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDoctorSelect_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDoctorSelect_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable t) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDoctorSelect_.super.showNetError(t);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDoctorSelect_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDoctorSelect_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    @Override
    void loadData(final DoctorList resp) {
        // The response from the background getData path is handed to the parent's loadData on the
        // UI thread, so list views are only touched there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDoctorSelect_.super.loadData(resp);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String shopUid) {
        // Runs the parent's method on a background thread, so the caller returns at once and gets
        // no signal of when it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDoctorSelect_.super.updateShopInfo2Login(shopUid);
                } catch (Throwable e) {
                    // Anything thrown in the background task goes to the thread's default uncaught
                    // exception handler instead of disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String shopUid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDoctorSelect_.super.updateShopInfo2Main(shopUid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String shopUid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDoctorSelect_.super.updateShopInfo(shopUid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String shopUid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDoctorSelect_.super.getShopInfoByIDCode(shopUid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getData() {
        // The parent's getData runs off the main thread; it can pass results to loadData, which
        // posts back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityDoctorSelect_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDoctorSelect_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when it is set, startForResult launches through
         * the fragment.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDoctorSelect_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Takes the context from the fragment's activity, so the fragment has to be attached
            // when the builder is created.
            super(fragment.getActivity(), ActivityDoctorSelect_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launching through the fragment sends the result to the fragment's onActivityResult
            // and not to the host activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so the request
                    // code is dropped and the screen is started plainly.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityDoctorSelect_.IntentBuilder_ queryPhone(String queryPhone) {
            // Puts the value under the key that injectExtras_ reads back into queryPhone on the
            // new screen.
            return super.extra("queryPhone", queryPhone);
        }

        public ActivityDoctorSelect_.IntentBuilder_ queryName(String queryName) {
            return super.extra("queryName", queryName);
        }

    }

}
