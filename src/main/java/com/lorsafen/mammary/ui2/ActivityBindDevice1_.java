/*
 * Extends ActivityBindDevice1 with the wiring its plain methods leave out. It reads the isLeftSide
 * extra and binds views and click handlers once a layout is set. It keeps a receiver for the
 * TemperatureFall action registered between onStart and onStop. UI helpers are moved onto the main
 * thread and the shop info calls onto a background executor. Setup in onCreate runs before the
 * base onCreate, and view binding is driven by setContentView through onViewChanged, which ends by
 * calling onAfterViews; IntentBuilder_ writes the same isLeftSide key that injectExtras_ reads
 * back.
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
import android.widget.Button;
import android.widget.EditText;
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

public final class ActivityBindDevice1_
    extends ActivityBindDevice1
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by injectExtras_ and IntentBuilder_.isLeftSide; the builder writes the same
     * text as a literal, so a change here must be made in both places or the flag silently keeps
     * its current value.
     */
    public final static String IS_LEFT_SIDE_EXTRA = "isLeftSide";
    /**
     * Per-activity notifier: onCreate makes it the current one so that init_ registers this
     * activity with it, and each setContentView variant fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; keys are classes, so putting a second bean of the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Gets the TemperatureFall action in init_ and is reused each time onStart registers the
     * receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast to onTemperatureFall on this activity; it only receives
     * while registered, that is from onStart to onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityBindDevice1_
                .this
                .onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that the static registerOnViewChangedListener call
        // inside init_ attaches to it; the previous notifier is restored right after
        // super.onCreate, so the swap lasts only for this setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so myPrefs, mApp and isLeftSide are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers notifyViewChanged, which binds the view fields and
        // calls onAfterViews; until this line every view field is still null.
        setContentView(R.layout.activity_bind_device1);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        // Only this one action is added, so the receiver ignores every other broadcast.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each setContentView variant notifies after the layout is in place, so replacing the content
     * view binds the fields again and runs onAfterViews a second time.
     */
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

    public static ActivityBindDevice1_ .IntentBuilder_ intent(Context context) {
        return new ActivityBindDevice1_ .IntentBuilder_(context);
    }

    public static ActivityBindDevice1_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityBindDevice1_ .IntentBuilder_(supportFragment);
    }

    /**
     * Returns null when no bean of that class was put; the cast is unchecked, so a mismatched type
     * would only fail where the result is used.
     */
    @Override
    public<T > T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Looks up each view by id and attaches listeners only to views the layout contains; a missing
     * id leaves the field null and skips its listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        et_device_sn = hasViews.internalFindViewById(R.id.et_device_sn);
        btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        title = hasViews.internalFindViewById(R.id.title);
        ivHint1 = hasViews.internalFindViewById(R.id.ivHint1);
        // The rlScan container and the tvScan label are only looked up locally, and both start the
        // same scanQRCode action.
        View view_rlScan = hasViews.internalFindViewById(R.id.rlScan);
        View view_tvScan = hasViews.internalFindViewById(R.id.tvScan);
        if (view_rlScan != null) {
            view_rlScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindDevice1_.this.scanQRCode();
                }

            }
            );
        }
        if (view_tvScan != null) {
            view_tvScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindDevice1_.this.scanQRCode();
                }

            }
            );
        }
        if (btnConfirm!= null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindDevice1_.this.btnConfirm();
                }

            }
            );
        }
        // Returning true consumes the long press, so no ordinary click follows once ivHint1 has
        // run.
        if (ivHint1 != null) {
            ivHint1.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ActivityBindDevice1_.this.ivHint1();
                    return true;
                }

            }
            );
        }
        // Runs last, after every field and listener above is in place.
        onAfterViews();
    }

    /**
     * Overwrites isLeftSide only when the key is present; with no extras or no key the field keeps
     * its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_LEFT_SIDE_EXTRA)) {
                isLeftSide = extras_.getBoolean(IS_LEFT_SIDE_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so isLeftSide follows the newest intent
     * given to setIntent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops broadcasts from reaching onTemperatureFall once
        // the activity is no longer visible.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Hands the base call to the UI thread executor, so it may be called from a background task
     * such as the shop info calls below.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDevice1_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDevice1_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDevice1_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDevice1_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDevice1_.super.showToast(msg);
            }

        }
        , 0);
    }

    /**
     * Uses the same UI-thread hand-off as the dialog and toast methods; all four arguments are
     * captured as finals for the runnable.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindDevice1_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }

        }
        , 0);
    }

    /**
     * Queues the base method on a background thread and returns at once; the caller gets no
     * result, so the base method must report its outcome itself.
     */
    @Override
    void updateShopInfo2Login(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDevice1_.super.updateShopInfo2Login(code);
                } catch (final Throwable e) {
                    // A failure inside the task goes to the default uncaught exception handler
                    // rather than ending unseen inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDevice1_.super.updateShopInfo2Main(code);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDevice1_.super.updateShopInfo(code);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindDevice1_.super.getShopInfoByIDCode(code);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the start intent for this activity; when made from a fragment it starts through that
     * fragment, so the result returns to the fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBindDevice1_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBindDevice1_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityBindDevice1_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Checks the fragment first, then an Activity, then any other Context; a plain Context
         * cannot receive a result, so in that case the activity starts without the request code
         * and no result arrives.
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
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under the key injectExtras_ reads, so the started activity sees it in
         * isLeftSide.
         */
        public ActivityBindDevice1_ .IntentBuilder_ isLeftSide(boolean isLeftSide) {
            return super.extra("isLeftSide", isLeftSide);
        }

    }

}
