/*
 * Extends ActivityBindByBluetooth to supply the wiring its annotated members rely on. It creates
 * the preferences and application objects, binds views and click handlers once a layout is set,
 * and listens for the temperature-fall broadcast while the activity is started. It also routes
 * activity results by request code and moves selected parent methods onto the UI thread or a
 * background executor. onCreate runs init_ while this instance's notifier is installed, so the
 * view-change registration lands here. The later setContentView then fires onViewChanged, which
 * binds fields and finally calls onAfterViews; callers launch the screen through the static intent
 * builders.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ScanedDevice;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.utils.MyPrefs_;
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

public final class ActivityBindByBluetooth_
        extends ActivityBindByBluetooth
        implements BeanHolder, org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Collects the listener registered in init_ and is fired by every setContentView overload
     * below.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Backs getBean/putBean with one object per class key: a second put for the same class
     * replaces the first, and get returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Filled in init_ with a single action; onStart uses it when registering the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Hands each matching broadcast's intent unchanged to onTemperatureFall; it only receives
     * between onStart and onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityBindByBluetooth_ .this.onTemperatureFall(intent);
		}

	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so myPrefs, mApp and the intent filter already exist when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, which triggers onViewChanged and,
        // through it, onAfterViews.
        setContentView(R.layout.activity_bind_by_bluetooth);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // caller's cast; an id missing from the layout yields null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Only broadcasts carrying exactly this action string reach onTemperatureFallReceiver_.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so fields get bound whichever form is used; calling
        // setContentView a second time rebinds them and runs onAfterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
            View view,
            ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityBindByBluetooth_.IntentBuilder_ intent(Context context) {
        return new ActivityBindByBluetooth_.IntentBuilder_(context);
    }

    public static ActivityBindByBluetooth_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBindByBluetooth_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; the caller must request the same class it stored under.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can return null if the layout lacks the id; only the two buttons are
        // null-checked before use here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        ll_step1 = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step1));
        ll_step3 = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_step3));
        btn_open_bt = ((Button) hasViews.internalFindViewById(R.id.btn_open_bt));
        btn_open_lbs = ((Button) hasViews.internalFindViewById(R.id.btn_open_lbs));
        iv_device_logo = ((ImageView) hasViews.internalFindViewById(R.id.iv_device_logo));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        lottieView = ((LottieAnimationView) hasViews.internalFindViewById(R.id.lottieView));
        if (btn_open_bt != null) {
            btn_open_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBindByBluetooth_.this.btn_open_bt();
                }
            });
        }
        if (btn_open_lbs != null) {
            btn_open_lbs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBindByBluetooth_.this.btn_open_lbs();
                }
            });
        }
        // Called last so that every field above is already assigned when the parent's setup code
        // runs.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so broadcasts sent while the
        // activity is stopped are never delivered.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop mirrors the register-after-super order in onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 30 and 333 are dispatched; any other code stops after the super call.
        switch (requestCode) {
            case 30:
                onOpenBluetoothResult(resultCode, data);
                break;
            case 333:
                onOpenBTResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Hands the parent's implementation to the main thread through UiThreadExecutor with zero
        // delay, so callers on any thread may use it without waiting for it to finish.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int msg) {
        // Arguments are final so the posted task can capture them; the same pattern holds for
        // every UI-thread override below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.showToast(msg);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.showNetError(e);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.showToast(msg);
            }
        }, 0L);
    }

    /**
     * All four arguments are captured as given and passed to the parent on the main thread.
     */
    @Override
    public void refreshBattery(final boolean left, final State state, final ImageView imageView, final int bak) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.refreshBattery(left, state, imageView, bak);
            }
        }, 0L);
    }

    @Override
    void refreshView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.refreshView();
            }
        }, 0L);
    }

    /**
     * The parent's scan start is moved to the main thread, as are the scan-stop and bind callbacks
     * that follow.
     */
    @Override
    void scanDevice() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.scanDevice();
            }
        }, 0L);
    }

    @Override
    void onScanStop() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.onScanStop();
            }
        }, 0L);
    }

    @Override
    void onBindSuccess(final ArrayList<ScanedDevice> data) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.onBindSuccess(data);
            }
        }, 0L);
    }

    @Override
    void onBindFailed(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.onBindFailed(message);
            }
        }, 0L);
    }

    @Override
    void showBindDeviceError(final BaseBean<UserInfo> resp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindByBluetooth_.super.showBindDeviceError(resp);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String deviceMac) {
        // Runs the parent's method on BackgroundExecutor with no delay, so the caller returns at
        // once. Any Throwable is forwarded to the default uncaught-exception handler instead of
        // vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindByBluetooth_.super.updateShopInfo2Login(deviceMac);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String deviceMac) {
        // Same background handling as updateShopInfo2Login, delegating to updateShopInfo2Main.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindByBluetooth_.super.updateShopInfo2Main(deviceMac);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String deviceMac) {
        // Same background handling, delegating to updateShopInfo.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindByBluetooth_.super.updateShopInfo(deviceMac);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String deviceMac) {
        // Same background handling, delegating to getShopInfoByIDCode.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindByBluetooth_.super.getShopInfoByIDCode(deviceMac);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent that targets this activity class; the fragment form routes startForResult
     * through the fragment so that the result returns there.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityBindByBluetooth_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBindByBluetooth_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes its context from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ActivityBindByBluetooth_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Tries the fragment first, then an Activity context. A context that is neither, such
            // as an application context, falls back to startActivity, which drops the request code
            // and returns no result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context the intent was started from.
            return new PostActivityStarter(context);
        }

    }

}
