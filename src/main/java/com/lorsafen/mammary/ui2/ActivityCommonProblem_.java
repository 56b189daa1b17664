/*
 * Subclass that wires ActivityCommonProblem to AndroidAnnotations runtime classes. onCreate
 * injects myPrefs and mApp, and setContentView triggers onViewChanged, which binds the view
 * fields, attaches the click and text listeners and then calls onAfterViews. Between onStart and
 * onStop it listens for the TemperatureFall broadcast. The dialog, toast, error and battery
 * methods are sent through UiThreadExecutor, and the shop-info methods run on BackgroundExecutor.
 * IntentBuilder_ starts this screen from a Context or a support Fragment.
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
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

public final class ActivityCommonProblem_
    extends ActivityCommonProblem
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Calls onViewChanged on its registered listeners each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Gets its single action in init_, which runs before onStart registers the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to the inherited onTemperatureFall with the received
     * intent.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            ActivityCommonProblem_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making onViewChangedNotifier_ the current notifier lets the register call in init_
        // attach this activity to it. The previous notifier is restored after super.onCreate, so
        // nested setups do not mix.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the overridden setContentView notifies listeners, view binding and onAfterViews
        // run at the end of onCreate, after the restore.
        setContentView(R.layout.activity_common_problem);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so myPrefs and mApp are set before any superclass code can use
     * them.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies listeners, so calling setContentView again binds the views again
        // and runs onAfterViews again.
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

    public static ActivityCommonProblem_ .IntentBuilder_ intent(Context context) {
        return new ActivityCommonProblem_ .IntentBuilder_(context);
    }

    public static ActivityCommonProblem_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityCommonProblem_ .IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast: it is correct only if putBean stored an instance of beanClass.
        return((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout. The listener blocks below
        // check for null, but onAfterViews uses these fields directly.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tvResultEmpty = ((TextView) hasViews.internalFindViewById(R.id.tvResultEmpty));
        etSearch = ((EditText) hasViews.internalFindViewById(R.id.etSearch));
        ivSearch = ((ImageView) hasViews.internalFindViewById(R.id.ivSearch));
        elvFAQ = ((ExpandableListView) hasViews.internalFindViewById(R.id.elvFAQ));
        gvClass = ((GridView) hasViews.internalFindViewById(R.id.gvClass));
        View view_ivContactUs = (View) hasViews.internalFindViewById(R.id.ivContactUs);
        if (view_ivContactUs!= null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCommonProblem_.this.ivContactUs();
                }

            }
            );
        }
        if (ivSearch!= null) {
            ivSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCommonProblem_.this.ivSearch();
                }

            }
            );
        }
        {
            // etSearch is looked up again as a TextView. Only afterTextChanged forwards; the other
            // two callbacks are empty.
            TextView view_etSearch = ((TextView) hasViews.internalFindViewById(R.id.etSearch));
            if (view_etSearch!= null) {
                view_etSearch.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        ActivityCommonProblem_.this.onAfterTextChanged(s);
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
        }
        // Called last, once every field is bound, because initView uses gvClass, elvFAQ and
        // etSearch.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means broadcasts arrive only while the
        // screen is started. The calls must stay paired, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Runs the superclass method on the main thread whatever thread the caller is on. The
        // RxSubscriber callbacks in the parent class call this path. The empty id and zero delay
        // mean the task is not delayed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCommonProblem_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCommonProblem_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCommonProblem_.super.showToast(resId);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable t) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCommonProblem_.super.showNetError(t);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCommonProblem_.super.showToast(message);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean aliveIsUnbind, final State state, final ImageView imageView, final int battery) {
        // The parameters are final so the Runnable can capture them and pass them unchanged to the
        // superclass method on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCommonProblem_.super.refreshBattery(aliveIsUnbind, state, imageView, battery);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String id) {
        // Runs the superclass method on a background thread. Any Throwable is passed to the
        // default uncaught-exception handler rather than being dropped silently by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityCommonProblem_.super.updateShopInfo2Login(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityCommonProblem_.super.updateShopInfo2Main(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityCommonProblem_.super.updateShopInfo(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityCommonProblem_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent that opens this screen. The Fragment constructor uses
     * fragment.getActivity() as the context and keeps the fragment so that startForResult can go
     * through it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCommonProblem_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCommonProblem_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCommonProblem_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three routes. A fragment receives its own result. An Activity context
            // starts for result with lastOptions. Any other Context falls back to startActivity,
            // so requestCode is ignored and no result comes back.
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
