/*
 * Wires ActivityInsuranceList into the AndroidAnnotations runtime. onCreate installs its own
 * view-change notifier, sets up prefs, the app object and an intent filter, and then inflates the
 * layout. Each setContentView overload triggers onViewChanged, which binds the toolbar, list and
 * refresh layout and then calls onAfterViews. UI-facing methods, loadData among them, are re-run
 * on the main thread through UiThreadExecutor, while the shop-info methods run on
 * BackgroundExecutor. A broadcast receiver is registered in onStart and removed in onStop, and
 * IntentBuilder_ starts this screen from a context or a fragment.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.InsuranceOrder;
import com.lorsafen.mammary.bean.PInsurance;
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

public final class ActivityInsuranceList_
    extends ActivityInsuranceList
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Only listeners registered while this notifier is current, such as this activity in init_,
     * are told when its content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each matching broadcast's intent to the inherited onTemperatureFall.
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
        // Makes this notifier current while init_ and super.onCreate run, so the registration in
        // init_ lands on it. The previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored. The override still notifies
        // onViewChangedNotifier_ directly, so the fields are bound and onAfterViews runs within
        // onCreate.
        setContentView(R.layout.activity_insurance_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast: if the caller expects the wrong view type, the failure appears as a
        // ClassCastException at the caller.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // These fields are set before super.onCreate runs.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = ((MammaryApp_) MammaryApp_.getInstance());
        // This is the only action in the filter, so the receiver gets just this broadcast.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so onViewChanged can find the views.
        // The two overloads below follow the same order.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never passed to putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id has to exist in the inflated layout. Otherwise the field is null and initToolbar
        // or initList receives null.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        rv_items = hasViews.internalFindViewById(R.id.rv_items);
        srl_items = hasViews.internalFindViewById(R.id.srl_items);
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts are received only between onStart and onStop. Registration and removal must
        // stay paired, because Android throws IllegalArgumentException when unregistering a
        // receiver that is not registered.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Runs the inherited method on the main thread, so it can be called from network callbacks
        // such as getData's.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.showDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.dismissDefaultProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.showToast(resId);
            }

        }
        , 0L);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.showNetError(error);
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.showToast(message);
            }

        }
        , 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0L);
    }

    @Override
    void loadData(final PInsurance response) {
        // loadData goes through the main thread, because getData's subscriber calls it after its
        // stale-page check, and it updates views and the adapter.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.loadData(response);
            }

        }
        , 0L);
    }

    @Override
    void showExpirationHintDialog(final InsuranceOrder item) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInsuranceList_.super.showExpirationHintDialog(item);
            }

        }
        , 0L);
    }

    @Override
    void updateShopInfo2Login(final String shopCode) {
        // Runs the inherited method on a background thread. Any exception goes to the thread's
        // default uncaught handler rather than being lost inside the executor. The three methods
        // below do the same.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceList_.super.updateShopInfo2Login(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceList_.super.updateShopInfo2Main(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceList_.super.updateShopInfo(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String shopCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityInsuranceList_.super.getShopInfoByIDCode(shopCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent for this activity, starting it either from a Context or from a Fragment so
     * that the result returns to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityInsuranceList_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment has to be attached when
            // the builder is created.
            super(fragment.getActivity(), ActivityInsuranceList_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself. An activity context starts for a result with
            // any options set, and any other context uses plain startActivity, so no result is
            // delivered.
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

}
