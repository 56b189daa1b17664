/*
 * Subclass of ActivitySearchHelp that supplies its wiring. onCreate swaps in this activity's
 * OnViewChangedNotifier while init_ loads prefs, the app instance and the intent extras; the later
 * setContentView fires onViewChanged, which binds the views, hooks the search icon and text
 * watcher, and ends by calling onAfterViews. A receiver for the TemperatureFall broadcast is live
 * only between onStart and onStop and forwards each intent to onTemperatureFall. Toast, dialog,
 * network-error and battery helpers are handed to the main thread by UiThreadExecutor, while the
 * shop-info methods run the superclass code on BackgroundExecutor. IntentBuilder_ writes the type
 * and isAboutDevice extras that injectExtras_ reads back.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

public final class ActivitySearchHelp_ extends ActivitySearchHelp implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * renaming one side alone breaks the handoff.
     */
    public final static String TYPE_EXTRA = "type";
    public final static String IS_ABOUT_DEVICE_EXTRA = "isAboutDevice";
    /**
     * Collects the listeners registered during init_ and notifies them on every setContentView
     * call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder; getBean returns null for any class never passed to putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Starts empty; init_ adds the single action before onStart registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            onTemperatureFall(intent);
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to come before init_, because registerOnViewChangedListener attaches to
        // whichever notifier is current; init_ also runs before super.onCreate so prefs, app and
        // extras are set by then.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Placed after the previous notifier is restored, but it notifies through the
        // onViewChangedNotifier_ field directly, so onViewChanged and onAfterViews still run here,
        // after super.onCreate.
        setContentView(R.layout.activity_search_help);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller whose target type doesn't match the view fails with
        // ClassCastException at its assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // The action string must match the one used by the broadcast sender, or onTemperatureFall
        // never fires.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies, so calling any setContentView again rebinds every view field,
        // re-adds the listeners and runs onAfterViews again.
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

    /**
     * Entry points for launching this screen; chain type() and isAboutDevice() before start.
     */
    public static ActivitySearchHelp_.IntentBuilder_ intent(Context context) {
        return new ActivitySearchHelp_.IntentBuilder_(context);
    }

    public static ActivitySearchHelp_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivitySearchHelp_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast of the stored bean; returns null when nothing was put for the class.
        return ((T)(beans_.get(clazz)));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the current layout has no view with that id.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        ivSearch = hasViews.internalFindViewById(R.id.ivSearch);
        etSearch = hasViews.internalFindViewById(R.id.etSearch);
        llResult = hasViews.internalFindViewById(R.id.llResult);
        llHistory = hasViews.internalFindViewById(R.id.llHistory);
        tvResultEmpty = hasViews.internalFindViewById(R.id.tvResultEmpty);
        rvResult = hasViews.internalFindViewById(R.id.rvResult);
        rvHistory = hasViews.internalFindViewById(R.id.rvHistory);
        {
            View view = hasViews.internalFindViewById(R.id.ivSearch);
            // The null checks let a layout without the id skip the listener instead of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ivSearch();
                    }

                }
                );
            }
        }
        {
            // Cast to TextView because addTextChangedListener is declared there; the etSearch
            // EditText qualifies as a subclass.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.etSearch));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Do nothing.
                    }

                    // Only the after-change callback is forwarded, once per edit, with the whole
                    // current text.
                    public void afterTextChanged(Editable s) {
                        onAfterTextChanged(s);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                        // Do nothing.
                    }

                }
                );
            }
        }
        // Called last so onAfterViews sees every field bound and both listeners attached.
        onAfterViews();
    }

    private void injectExtras_() {
        // With no extras, or with a key missing, type and isAboutDevice keep whatever value they
        // already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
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
        // A replacement intent re-runs injectExtras_, so keys it carries overwrite the fields and
        // keys it lacks leave them unchanged.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration and unregistration are paired across onStart and onStop, so broadcasts
        // reach the screen only while it is started; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Each UI helper wraps the superclass call in a Runnable for the main thread, so it can be
        // called from the background tasks below; the arguments are final so the Runnable can
        // capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySearchHelp_.super.showDefaultProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySearchHelp_.super.dismissDefaultProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void showToast(final int content) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySearchHelp_.super.showToast(content);
            }
        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySearchHelp_.super.showNetError(error);
            }
        }
        , 0);
    }

    @Override
    public void showToast(final String content) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySearchHelp_.super.showToast(content);
            }
        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean inUse, final State deviceConnectState, final ImageView imageView, final int electricity) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySearchHelp_.super.refreshBattery(inUse, deviceConnectState, imageView, electricity);
            }
        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String message) {
        // The superclass call runs off the main thread; any Throwable is passed to the default
        // uncaught exception handler rather than disappearing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySearchHelp_.super.updateShopInfo2Login(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void updateShopInfo2Main(final String message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySearchHelp_.super.updateShopInfo2Main(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void updateShopInfo(final String message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySearchHelp_.super.updateShopInfo(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String id_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySearchHelp_.super.getShopInfoByIDCode(id_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Intent builder for this activity that also records a launching fragment, so results can be
     * routed back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySearchHelp_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySearchHelp_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Needs a fragment attached to an activity, since getActivity() supplies the context.
            super(fragment.getActivity(), ActivitySearchHelp_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result routing: a fragment gets the result in its own onActivityResult; an Activity
            // context uses ActivityCompat with the stored options; any other context just starts
            // the activity, ignoring requestCode, because no result can come back.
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

        @Override
        public ActivitySearchHelp_.IntentBuilder_ type(String type) {
            // Overrides the base builder's type(String) so the value is stored as the "type" extra
            // that injectExtras_ reads.
            return super.extra(TYPE_EXTRA, type);
        }

        public ActivitySearchHelp_.IntentBuilder_ isAboutDevice(boolean isAboutDevice) {
            return super.extra(IS_ABOUT_DEVICE_EXTRA, isAboutDevice);
        }
    }
}
