/*
 * Wires up the feedback screen at runtime: on creation it sets the prefs and app objects, loads
 * the layout, binds the view fields and the submit click, then calls onAfterViews. During init_ an
 * OnViewChangedNotifier belonging to this instance is made the current one, so the activity
 * registers itself with it, and every setContentView variant fires it, which leads to
 * onViewChanged. Many inherited UI methods are overridden to post their work to the main thread,
 * so the submit worker thread and the network callbacks can call them; the four shop-info methods
 * are pushed to a background executor instead. A receiver for the temperature-fall action is
 * registered between onStart and onStop, and IntentBuilder_ starts the screen from a context or a
 * fragment.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Common;
import com.lorsafen.mammary.bean.Uploaded;
import com.lorsafen.mammary.http.BaseBean;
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

public final class ActivityFeedback_
    extends ActivityFeedback
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_, so the registerOnViewChangedListener call inside init_
        // attaches this activity to its own notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout after super.onCreate fires onViewChanged through the override below,
        // so the views are bound and onAfterViews runs from here.
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // mApp must be set here, before onAfterViews and the upload and submit code read its token
        // and HTTP service.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // This is the only action the receiver listens for, and it is added once per instance.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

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

    public static ActivityFeedback_.IntentBuilder_ intent(Context context) {
        return new ActivityFeedback_.IntentBuilder_(context);
    }

    public static ActivityFeedback_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityFeedback_.IntentBuilder_(supportFragment);
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each matching broadcast to the inherited onTemperatureFall handler.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(
            Context context, Intent intent) {
            onTemperatureFall(intent);
        }
    }
    ;

    /**
     * Backs getBean and putBean for this activity; looking up a class that was never stored
     * returns null.
     */
    private final Map<Class<?> , Object> beans_ = (Map)new HashMap();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Each view is found by id, so an id missing from the layout leaves its field null; the click
     * listener is attached only when the submit button exists.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        etContent = ((EditText) hasViews.internalFindViewById(R.id.etContent));
        etContact = ((EditText) hasViews.internalFindViewById(R.id.etContact));
        rvAddImage = ((RecyclerView) hasViews.internalFindViewById(R.id.rvAddImage));
        btnSubmit = ((Button) hasViews.internalFindViewById(R.id.btnSubmit));
        {
            View view = hasViews.internalFindViewById(R.id.btnSubmit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        btnSubmit();
                    }
                }
                );
            }
        }
        // Runs last, so every field above is assigned before the setup code touches it.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so broadcasts sent while
        // the screen is stopped are not received.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Posting to the main thread lets the submit worker thread and the upload callbacks show and
     * hide progress without touching views from other threads.
     */
    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    /**
     * Both showToast overloads and showNetError are forwarded the same way, so messages can be
     * raised from the submit thread.
     */
    @Override
    public void showToast(final  int msgId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.showToast(msgId);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final  Throwable ex) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.showNetError(ex);
            }
        }, 0L);
    }

    @Override
    public void showToast(final  String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.showToast(msg);
            }
        }, 0L);
    }

    /**
     * The battery view update is posted to the main thread the same way, with every argument
     * captured as final.
     */
    @Override
    public void refreshBattery(final  boolean isConnectedCurrentPJ,final  State state,final  ImageView bivDevice, final  int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.refreshBattery(isConnectedCurrentPJ, state, bivDevice, battery);
            }
        }, 0L);
    }

    /**
     * tryUploadImage and both upload callbacks also run on the main thread, so the upload queue
     * and uploadedImages are changed only there.
     */
    @Override
    void tryUploadImage(final  ArrayList<ImageItem> uploadingImages) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.tryUploadImage(uploadingImages);
            }
        }, 0L);
    }

    @Override
    void onImageUploadFailed(final  ImageItem item,final  Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.onImageUploadFailed(item, e);
            }
        }, 0L);
    }

    @Override
    void onImageUploadSuccess(final  ImageItem item,final  Uploaded respData) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.onImageUploadSuccess(item, respData);
            }
        }, 0L);
    }

    /**
     * showResult can call finish and show a dialog, so it is posted to the main thread like the
     * others.
     */
    @Override
    void showResult(final  BaseBean<Common> resp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.showResult(resp);
            }
        }, 0L);
    }

    /**
     * The shop-info methods run on a background executor; any exception is passed to the default
     * uncaught-exception handler, so it is not lost inside the executor.
     */
    @Override
    void updateShopInfo2Login(final  String deviceNumber) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.updateShopInfo2Login(deviceNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final  String deviceNumber) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.updateShopInfo2Main(deviceNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final  String deviceNumber) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.updateShopInfo(deviceNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final  String idcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.getShopInfoByIDCode(idcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this screen; when created from a fragment, results are
     * delivered to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityFeedback_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFeedback_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityFeedback_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment is tried first, then an Activity context; a plain Context cannot receive
            // a result, so it only starts the activity and the request code goes unused.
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
