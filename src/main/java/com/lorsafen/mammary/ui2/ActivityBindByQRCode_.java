/*
 * Wraps the parent binding activity with AndroidAnnotations plumbing. Before the parent's onCreate
 * it sets the preferences and app references, then loads the layout. On that layout change it
 * looks up the views, attaches click handlers that call the parent's scan, cancel and bind
 * methods, and calls onAfterViews. A receiver for the temperature-fall action is live only between
 * onStart and onStop and hands each intent to onTemperatureFall. The overridden UI methods are
 * re-posted to the UI thread, the shop-info and ID-code lookups run on a background executor, and
 * IntentBuilder_ starts the screen from a Context or a Fragment.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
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

public final class ActivityBindByQRCode_
    extends ActivityBindByQRCode
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It is installed as the current notifier during init_ so the listener
     * registered there attaches to it, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class, so there is at most one bean per class; a second
     * putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();
    /**
     * Filled with the single temperature-fall action in init_ and used for the receiver
     * registration in onStart.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Registered only between onStart and onStop, so temperature-fall broadcasts reach the
     * activity only while it is started.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityBindByQRCode_.this.onTemperatureFall(intent);
        }

    }
    ;

    /**
     * Starting point for a launch; call start() or startForResult() on the returned builder.
     */
    public static ActivityBindByQRCode_.IntentBuilder_ intent(Context context) {
        return new ActivityBindByQRCode_.IntentBuilder_(context);
    }

    /**
     * With the fragment variant, startForResult routes through the fragment, so the result is
     * delivered to that fragment.
     */
    public static ActivityBindByQRCode_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBindByQRCode_.IntentBuilder_(fragment);
    }

    /**
     * Unchecked cast of the stored bean; returns null when nothing was put for that class.
     */
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Order matters. This instance's notifier is swapped in before init_ so the listener
     * registered there lands on it, and the previous notifier is restored after super.onCreate.
     * setContentView comes last, so the view lookup in onViewChanged runs with myPrefs and mApp
     * already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_bind_by_qrcode);
    }

    /**
     * Lets the notifier's listeners resolve views against this activity during onViewChanged.
     */
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so the parent's onCreate already sees myPrefs and mApp set.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // The only action the receiver matches; broadcasts with any other action are not delivered
        // to it.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each overload notifies only after the view tree is replaced. View fields are therefore
     * re-bound, and onAfterViews runs again, every time content is set.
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

    /**
     * A lookup returns null when the layout lacks that id. The field then stays null and the
     * matching click listener is skipped. The toolbar area, rlScan and tvScan all lead to
     * scanQRCode.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        ll_scan_qrcode = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_scan_qrcode));
        et_device_sn = ((EditText) hasViews.internalFindViewById(R.id.et_device_sn));
        tv_bind_status_left_val = ((TextView) hasViews.internalFindViewById(R.id.tv_bind_status_left_val));
        tv_bind_status_right_val = ((TextView) hasViews.internalFindViewById(R.id.tv_bind_status_right_val));
        btn_bind_device_sn = ((Button) hasViews.internalFindViewById(R.id.btn_bind_device_sn));
        View view_btn_cancel = hasViews.internalFindViewById(R.id.btn_cancel);
        View view_rlScan = hasViews.internalFindViewById(R.id.rlScan);
        View view_tvScan = hasViews.internalFindViewById(R.id.tvScan);
        if (ll_scan_qrcode!= null) {
            ll_scan_qrcode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindByQRCode_.this.scanQRCode();
                }

            }
            );
        }
        if (view_btn_cancel!= null) {
            view_btn_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindByQRCode_.this.btn_cancel();
                }

            }
            );
        }
        if (view_rlScan!= null) {
            view_rlScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindByQRCode_.this.scanQRCode();
                }

            }
            );
        }
        if (view_tvScan!= null) {
            view_tvScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindByQRCode_.this.scanQRCode();
                }

            }
            );
        }
        if (btn_bind_device_sn!= null) {
            btn_bind_device_sn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindByQRCode_.this.btn_bind_device_sn();
                }

            }
            );
        }
        // Called after every field and listener above is set, so it can use all bound views.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay in matching lifecycle
        // callbacks.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, mirroring the registration after super.onStart.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent's handling runs first for every code, and only request code 888 is also
        // passed to onOpenCameraResult.
        if (requestCode == 888) {
            onOpenCameraResult(resultCode, data);
        }
    }

    /**
     * Hands the parent's call to the UI thread through UiThreadExecutor, so callers on worker
     * threads can use it. Each override down to rescanConfirm uses this same wrapping.
     */
    @Override
    public void showDefaultProgressDialog() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.showDefaultProgressDialog();
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.dismissDefaultProgressDialog();
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void showToast(final int msg_res) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.showToast(msg_res);
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void showNetError(final Throwable throwable) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.showNetError(throwable);
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void showToast(final String msg) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.showToast(msg);
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void refreshBattery(final boolean isLeft, final State deviceState, final ImageView state, final int progress) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                // The arguments are final captures, so the deferred parent call gets exactly the
                // values passed in.
                ActivityBindByQRCode_.super.refreshBattery(isLeft, deviceState, state, progress);
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void refreshView() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.refreshView();
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void showBindDeviceError(final BaseBean<UserInfo> bean) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.showBindDeviceError(bean);
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void rescanConfirm() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ActivityBindByQRCode_.super.rescanConfirm();
            }

        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    /**
     * Runs the parent's method on a BackgroundExecutor thread and returns at once; the other
     * shop-info methods and getShopInfoByIDCode below follow the same pattern.
     */
    @Override
    void updateShopInfo2Login(final String reslut) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindByQRCode_.super.updateShopInfo2Login(reslut);
                } catch (Throwable e) {
                    // A throwable from the parent call is passed to the default uncaught exception
                    // handler rather than ending inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String reslut) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindByQRCode_.super.updateShopInfo2Main(reslut);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String reslut) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindByQRCode_.super.updateShopInfo(reslut);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String text) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindByQRCode_.super.getShopInfoByIDCode(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent for this activity; fragmentSupport_ is set only by the Fragment
     * constructor.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBindByQRCode_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBindByQRCode_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), ActivityBindByQRCode_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch takes precedence, so the result returns to the fragment. Otherwise
            // an Activity context starts for result with any options set on the builder.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the intent is started
                    // plainly and requestCode is not used.
                    context.startActivity(intent);
                }
            }
            // Returned on every path, wrapping the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
