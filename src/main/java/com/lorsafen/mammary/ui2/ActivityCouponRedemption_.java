/*
 * Subclass that IntentBuilder_ starts. It injects the preferences, the application object and the
 * pid extra, binds the layout's views once setContentView runs, attaches click, long-click and
 * focus listeners, and then calls onAfterViews. Methods that touch the UI are overridden to pass
 * their work to the main thread through UiThreadExecutor, and the shop-info methods to a
 * background pool through BackgroundExecutor, so they can be called from any thread. A broadcast
 * receiver for one action is registered only between onStart and onStop.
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
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.Uploaded;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.lzy.imagepicker.bean.ImageItem;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;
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

public final class ActivityCouponRedemption_
    extends ActivityCouponRedemption
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier for this instance. onViewChanged hears from it each time a setContentView variant
     * has set the content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String PID_EXTRA = "pid";
    /**
     * Holds one bean per class key. putBean replaces any earlier entry for the same class, and
     * getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast to onTemperatureFall in the base classes. It is registered
     * only while the activity is started.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityCouponRedemption_.this.onTemperatureFall(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in before init_ so that the registration there attaches this
        // activity to its own notifier. The previous notifier is restored after super.onCreate, so
        // later registrations go back to it. setContentView then triggers onViewChanged, which
        // binds the views and calls onAfterViews.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_coupon_redemption);
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Runs before super.onCreate and before any layout exists: it sets prefs and mApp, reads pid
     * from the launching intent, and gives the receiver's filter its single action.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        injectExtras_();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each setContentView variant notifies after setting the content, so any later layout change
     * rebinds every view field and calls onAfterViews again.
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

    public static ActivityCouponRedemption_ .IntentBuilder_ intent(Context context) {
        return new ActivityCouponRedemption_ .IntentBuilder_(context);
    }

    public static ActivityCouponRedemption_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCouponRedemption_ .IntentBuilder_(fragment);
    }

    @Override
    public<T > T getBean(Class<T > beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public<T > void putBean(Class<T > beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Looks up each view by id and assigns the fields the base class uses. A missing id leaves its
     * field null, and that view's listener is skipped. Cancel, confirm, a long press on the
     * tvRedemption view and a focus change on the receipt-time field each call the base method of
     * the same name. onAfterViews runs last, so it sees the bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        etMerchant = hasViews.internalFindViewById(R.id.etMerchant);
        etReceiptTime = hasViews.internalFindViewById(R.id.etReceiptTime);
        etReceiptNumber = hasViews.internalFindViewById(R.id.etReceiptNumber);
        etReceiptQuantity = hasViews.internalFindViewById(R.id.etReceiptQuantity);
        rvAddImage = hasViews.internalFindViewById(R.id.rvAddImage);
        btnCancel = hasViews.internalFindViewById(R.id.btnCancel);
        btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        llUpload = hasViews.internalFindViewById(R.id.llUpload);
        View view_tvRedemption = hasViews.internalFindViewById(R.id.tvRedemption);
        if (btnCancel!= null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCouponRedemption_.this.btnCancel();
                }

            }
            );
        }
        if (btnConfirm!= null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCouponRedemption_.this.btnConfirm();
                }

            }
            );
        }
        if (view_tvRedemption!= null) {
            view_tvRedemption.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ActivityCouponRedemption_.this.tvRedemption();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }

            }
            );
        }
        if (etReceiptTime!= null) {
            etReceiptTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ActivityCouponRedemption_.this.etReceiptTime(hasFocus);
                }

            }
            );
        }
        onAfterViews();
    }

    /**
     * Reads pid only when the intent has extras and contains the key. Otherwise pid keeps its
     * current value, which is 0 on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PID_EXTRA)) {
                pid = extras_.getInt(PID_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent re-reads the extras, so pid follows the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matched by the unregister call in onStop, which comes before super.onStop, so broadcasts
        // arrive only while the activity is started.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Each of these UI overrides passes the base call to the main-thread executor with zero delay.
     * The dialog, toast or view work therefore runs on the UI thread even when it is called from
     * the redemption thread or a network callback.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.showToast(msgRes);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.showToast(msg);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean bind, final State state, final ImageView btBattery, final int power) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.refreshBattery(bind, state, btBattery, power);
            }

        }
        , 0);
    }

    /**
     * The upload start is queued rather than run inline, even when onActivityResult calls it on
     * the UI thread.
     */
    @Override
    void tryUploadImage(final ArrayList<ImageItem> resultImages) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.tryUploadImage(resultImages);
            }

        }
        , 0);
    }

    @Override
    void onImageUploadFailed(final ImageItem item, final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.onImageUploadFailed(item, e);
            }

        }
        , 0);
    }

    /**
     * The upload callbacks are also queued on the UI thread, so uploadedImages and the adapter
     * change there, in the order the callbacks arrive.
     */
    @Override
    void onImageUploadSuccess(final ImageItem item, final Uploaded respData) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.onImageUploadSuccess(item, respData);
            }

        }
        , 0);
    }

    /**
     * showResult is reached from the request made on the redemption thread, so its dialog is built
     * on the UI thread.
     */
    @Override
    void showResult(final DataStr respData) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCouponRedemption_.super.showResult(respData);
            }

        }
        , 0);
    }

    /**
     * The shop-info methods run their base implementation as a background task. Anything thrown
     * goes to the thread's default uncaught exception handler instead of being lost inside the
     * executor.
     */
    @Override
    void updateShopInfo2Login(final String id_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponRedemption_.super.updateShopInfo2Login(id_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String id_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponRedemption_.super.updateShopInfo2Main(id_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String id_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponRedemption_.super.updateShopInfo(id_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String id_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCouponRedemption_.super.getShopInfoByIDCode(id_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that starts this activity. pid(int) stores the extra that injectExtras_
     * reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCouponRedemption_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCouponRedemption_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so the result goes
         * back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCouponRedemption_.class);
            fragmentSupport_ = fragment;
        }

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

        public ActivityCouponRedemption_.IntentBuilder_ pid(int pid) {
            return super.extra(PID_EXTRA, pid);
        }

    }

}
