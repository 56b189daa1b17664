/*
 * Subclass of ActivityContactUs that fills in its preferences, app instance and views, listens for
 * a temperature-fall broadcast, and runs selected base methods on the UI thread or a background
 * executor. During onCreate, init_ runs while this class's OnViewChangedNotifier is the current
 * one, so the activity registers itself as a view listener there. The later setContentView then
 * notifies it. onViewChanged looks up the toolbar, recycler view and feedback button and finally
 * calls onAfterViews. The receiver is live only between onStart and onStop, and the static intent
 * methods return a builder that launches this activity from a Context or a support Fragment.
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ServicePhone;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityContactUs_
    extends ActivityContactUs
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_. notifyViewChanged on it is what calls onViewChanged
     * after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class. Putting a second bean for the same class replaces the first, and
     * an absent class yields null from getBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Gets its single TemperatureFall action in init_, which runs in onCreate, so it is filled
     * before onStart registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to onTemperatureFall on this activity, and only while it
     * is registered between onStart and onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityContactUs_
                .this
                .onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current only around init_ and super.onCreate, so
        // registerOnViewChangedListener attaches to it, and the previous one is restored
        // afterwards. The setContentView below still reaches this activity because it notifies
        // onViewChangedNotifier_ directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating goes through the overridden setContentView, which ends in onViewChanged and
        // onAfterViews, so view fields are null until this line has run.
        setContentView(R.layout.activity_contact_us);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Backs the lookups in onViewChanged and returns null for an id the layout lacks.
        return findViewById(id);
    }

    /**
     * Called before super.onCreate, so myPrefs and mApp are already assigned when the base
     * onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies only after super has set the layout, so the id lookups in
        // onViewChanged can find the new views.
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

    public static ActivityContactUs_.IntentBuilder_ intent(Context context) {
        return new ActivityContactUs_.IntentBuilder_(context);
    }

    public static ActivityContactUs_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityContactUs_.IntentBuilder_(supportFragment);
    }

    /**
     * The unchecked cast holds because putBean's signature only accepts a bean of the key's own
     * type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> someClass) {
        return (T) beans_.get(someClass);
    }

    @Override
    public <T> void putBean(Class<T> someClass, T bean) {
        beans_.put(someClass, bean);
    }

    /**
     * toolbar and recyclerView are assigned even when null. Only the feedback button is
     * null-checked before its click handler is attached. onAfterViews runs last so it sees every
     * bound field.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        View view_btnFeedBack = hasViews.internalFindViewById(R.id.btnFeedback);
        if (view_btnFeedBack!= null) {
            view_btnFeedBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityContactUs_
                        .this
                        .btnFeedback();
                }

            }
            );
        }
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps each registration paired with exactly
        // one unregistration.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, reversing the order used in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // runTask with an empty id and zero delay runs the base method on the main thread. Callers
        // on worker threads can therefore use it, and the same pattern repeats in the UI-thread
        // overrides below.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityContactUs_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityContactUs_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msg) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityContactUs_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityContactUs_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String hint) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityContactUs_.super.showToast(hint);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean warn, final State deviceState, final ImageView ivBattery, final int battery) {
        // The view and values are captured as finals so the deferred call sees the arguments given
        // at call time.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityContactUs_.super.refreshBattery(warn, deviceState, ivBattery, battery);
            }

        }
        , 0);
    }

    @Override
    void refreshByShopInfo(final ArrayList<ServicePhone> items) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityContactUs_.super.refreshByShopInfo(items);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        // Runs the base method on the background executor. Any Throwable is handed to the default
        // uncaught-exception handler for the current thread instead of being dropped silently. The
        // next three overrides work the same way.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityContactUs_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityContactUs_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String idCode) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityContactUs_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityContactUs_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Carries the target class plus any extras, and remembers a fragment when built from one.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityContactUs_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ActivityContactUs_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in this order. With a fragment, the result comes back to that
         * fragment. With an Activity context, ActivityCompat is used along with lastOptions. Any
         * other context gets a plain startActivity, so the requestCode is dropped and no result
         * returns.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if ((context)instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
