/*
 * Extends ActivityAboutDevice with its wiring. onCreate injects the preferences, the application
 * instance and the intent extras, then setContentView sends a view-changed notification that binds
 * the view fields, hooks the ivAction click and calls onAfterViews. A broadcast receiver for the
 * TemperatureFall action is registered in onStart and removed in onStop, and it passes each intent
 * to onTemperatureFall. Several superclass methods are overridden so that their bodies run on the
 * main thread through UiThreadExecutor or on a worker through BackgroundExecutor. The nested
 * IntentBuilder_ builds the launching intent, and injectExtras_ reads its extras back.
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
import com.lorsafen.mammary.bean.PAboutDevice;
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
 * Registered as both a view-change listener and a bean holder; all injection happens in init_
 * before the superclass onCreate runs.
 */
public final class ActivityAboutDevice_
    extends ActivityAboutDevice
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_; IntentBuilder_ writes the same strings as literals, so a
     * rename must change both places.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String TYPE_EXTRA = "type";
    public static final String IS_ABOUT_DEVICE_EXTRA = "isAboutDevice";
    /**
     * Collects the listener registered in init_ and notifies it from each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean instances keyed by class; getBean returns null for a class never stored, and putBean
     * replaces any earlier bean stored under that class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Gets its single action in init_, before onStart first registers the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Delivers TemperatureFall broadcasts to onTemperatureFall only between onStart and onStop,
     * while it is registered.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityAboutDevice_.this.onTemperatureFall(intent);
        }

    }
    ;

    /**
     * Entry point for launching this screen from a Context: chain title, type and isAboutDevice,
     * then start.
     */
    public static ActivityAboutDevice_.IntentBuilder_ intent(Context context) {
        return new ActivityAboutDevice_.IntentBuilder_(context);
    }

    /**
     * Launches from a support Fragment so that startForResult returns the result to that fragment.
     */
    public static ActivityAboutDevice_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityAboutDevice_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration made in init_ lands in
        // onViewChangedNotifier_; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so myPrefs, mApp and the extras are already set before any
        // superclass onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; setting the layout triggers onViewChanged, which
        // binds the views and calls onAfterViews.
        setContentView(R.layout.activity_about_device);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; it returns null when the id is not in the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The action must be in the filter before onStart registers the receiver; init_ ensures
        // this by running inside onCreate.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the content is set, so every call rebinds the view fields
        // and runs onAfterViews again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes whatever the layout holds, so an id missing from the layout leaves its
        // field null.
        tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        swipeRefreshLayout = hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        {
            View view = hasViews.internalFindViewById(R.id.ivAction);
            // The click handler is attached only when ivAction exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityAboutDevice_.this.ivAction();
                    }

                }
                );
            }
        }
        // Runs last, after every field above has been assigned.
        onAfterViews();
    }

    private void injectExtras_() {
        // An extra overwrites its field only when its key is present, so absent keys keep the
        // field's current value; a key stored with a null string still sets the field to null.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = ((String) extras_.getString(TITLE_EXTRA));
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = ((String) extras_.getString(TYPE_EXTRA));
            }
            if (extras_.containsKey(IS_ABOUT_DEVICE_EXTRA)) {
                isAboutDevice = extras_.getBoolean(IS_ABOUT_DEVICE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reading the extras again lets a replacement intent update title, type and isAboutDevice;
        // keys the new intent lacks keep the values from the earlier one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; the two must stay balanced, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, the reverse of the order used in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Queued on the main thread with no delay and no cancel id, so this method and the other
        // main-thread overrides below can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAboutDevice_.super.showDefaultProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAboutDevice_.super.dismissDefaultProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAboutDevice_.super.showToast(msgRes);
            }
        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAboutDevice_.super.showNetError(e);
            }
        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAboutDevice_.super.showToast(msg);
            }
        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView iv, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAboutDevice_.super.refreshBattery(isUnbind, deviceState, iv, battery);
            }
        }
        , 0);
    }

    @Override
    void loadData(final PAboutDevice resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAboutDevice_.super.loadData(resp);
            }
        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String shop_id) {
        // Runs the superclass body on a BackgroundExecutor worker with no id, delay or serial key,
        // and the caller returns at once; the three methods below use the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAboutDevice_.super.updateShopInfo2Login(shop_id);
                } catch (Throwable e) {
                    // Anything thrown goes to the default uncaught-exception handler, as it would
                    // on an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String shop_id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAboutDevice_.super.updateShopInfo2Main(shop_id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String shop_id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAboutDevice_.super.updateShopInfo(shop_id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String id_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAboutDevice_.super.getShopInfoByIDCode(id_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launching intent for ActivityAboutDevice_; each extra setter returns the builder
     * so calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAboutDevice_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAboutDevice_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity becomes the context for the
            // intent.
            super(fragment.getActivity(), ActivityAboutDevice_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch sends the result to the fragment. Otherwise an Activity context
            // goes through ActivityCompat with any stored options, and any other context starts
            // the activity plainly, ignoring requestCode and getting no result.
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

        public ActivityAboutDevice_.IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        /**
         * Overrides the inherited type(String) so that it stores the value as the "type" extra
         * that injectExtras_ reads.
         */
        @Override
        public ActivityAboutDevice_.IntentBuilder_ type(String type) {
            return super.extra("type", type);
        }

        public ActivityAboutDevice_.IntentBuilder_ isAboutDevice(boolean isAboutDevice) {
            return super.extra("isAboutDevice", isAboutDevice);
        }

    }

}
