/*
 * Runs the receipt screen by binding its views, turning the annotated methods into listeners, and
 * moving marked calls onto the right thread. onCreate sets up the fields and registers for view
 * changes; its final setContentView triggers onViewChanged. onViewChanged looks up each view,
 * attaches the click, long-click and focus listeners, and then calls onAfterViews. UI methods are
 * re-posted through UiThreadExecutor, and the shop-info updates run through BackgroundExecutor. A
 * broadcast receiver is registered in onStart and removed in onStop, and IntentBuilder_ starts
 * this screen from an activity or a fragment.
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
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.Uploaded;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.lzy.imagepicker.bean.ImageItem;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityTopUp_ extends ActivityTopUp
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; onViewChanged is the listener it calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for getBean and putBean, keyed by class and holding one instance per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ runs, so the registration there
        // attaches to it. The previous notifier is restored afterwards so that other components
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout after super.onCreate fires onViewChanged, so onAfterViews runs with
        // the view fields already bound.
        setContentView(R.layout.activity_top_up);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Sets the inherited prefs and app fields and the filter action before any view or
        // receiver code relies on them.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after inflating, so replacing the content view
        // rebinds the fields and runs onAfterViews again.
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
     * Entry points for building a launch intent for this screen, from a context or from a support
     * fragment.
     */
    public static ActivityTopUp_.IntentBuilder_ intent(Context context) {
        return new ActivityTopUp_.IntentBuilder_(context);
    }

    public static ActivityTopUp_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityTopUp_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean of that class has been stored.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, and the matching listener is
        // skipped.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        etMerchant = hasViews.internalFindViewById(R.id.etMerchant);
        etReceiptTime = hasViews.internalFindViewById(R.id.etReceiptTime);
        etReceiptNumber = hasViews.internalFindViewById(R.id.etReceiptNumber);
        rvAddImage = hasViews.internalFindViewById(R.id.rvAddImage);
        btnCancel = hasViews.internalFindViewById(R.id.btnCancel);
        btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        View view_tvReceipt = hasViews.internalFindViewById(R.id.tvReceipt);
        if (btnCancel!= null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityTopUp_.this.btnCancel();
                }
            });
        }
        if (btnConfirm!= null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityTopUp_.this.btnConfirm();
                }
            });
        }
        if (view_tvReceipt!= null) {
            view_tvReceipt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ActivityTopUp_.this.tvReceipt();
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
        if (etReceiptTime!= null) {
            etReceiptTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ActivityTopUp_.this.etReceiptTime(hasFocus);
                }
            });
        }
        // Called last, after every listener has been attached.
        onAfterViews();
    }

    /**
     * Holds the TemperatureFall action added in init_; the receiver below forwards each matching
     * broadcast to onTemperatureFall.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityTopUp_.this.onTemperatureFall(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration here in onStart is paired with removal in onStop, which unregisters before
        // calling super.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Each of these overrides posts the inherited call to the main thread with no delay.
        // Callers on worker threads, such as topup or an Rx callback, can therefore use it, but
        // the call returns before the work runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.showToast(msgRes);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.showNetError(e);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView iv, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.refreshBattery(isUnbind, deviceState, iv, battery);
            }
        }, 0L);
    }

    @Override
    void tryUploadImage(final ArrayList<ImageItem> images) {
        // Because these overrides post to the main thread, the upload loop's Rx callbacks in the
        // parent continue on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.tryUploadImage(images);
            }
        }, 0L);
    }

    @Override
    void onImageUploadFailed(final ImageItem item, final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.onImageUploadFailed(item, e);
            }
        }, 0L);
    }

    @Override
    void onImageUploadSuccess(final ImageItem item, final Uploaded resp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.onImageUploadSuccess(item, resp);
            }
        }, 0L);
    }

    @Override
    void showResult(final DataStr resp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityTopUp_.super.showResult(resp);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String json) {
        // Runs the inherited method as a BackgroundExecutor task, and any Throwable is passed to
        // the default uncaught handler. The next three methods follow the same pattern.
        org.androidannotations.api.BackgroundExecutor.Task task_ = new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityTopUp_.super.updateShopInfo2Login(json);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        ;
        org.androidannotations.api.BackgroundExecutor.execute(task_);
    }

    @Override
    void updateShopInfo2Main(final String json) {
        org.androidannotations.api.BackgroundExecutor.Task task_ = new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityTopUp_.super.updateShopInfo2Main(json);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        ;
        org.androidannotations.api.BackgroundExecutor.execute(task_);
    }

    @Override
    void updateShopInfo(final String json) {
        org.androidannotations.api.BackgroundExecutor.Task task_ = new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityTopUp_.super.updateShopInfo(json);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        ;
        org.androidannotations.api.BackgroundExecutor.execute(task_);
    }

    @Override
    void getShopInfoByIDCode(final String IDCode) {
        org.androidannotations.api.BackgroundExecutor.Task task_ = new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityTopUp_.super.getShopInfoByIDCode(IDCode);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        ;
        org.androidannotations.api.BackgroundExecutor.execute(task_);
    }

    /**
     * Builds the launch intent for this subclass. The fragment constructor records the fragment so
     * that results return to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityTopUp_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityTopUp_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityTopUp_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Uses the fragment if there is one, then an Activity context with the stored options.
            // Any other context falls back to startActivity, so the request code is dropped and no
            // result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
