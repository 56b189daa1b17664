/*
 * Adds the AndroidAnnotations plumbing to ActivityProHelp. onCreate sets up fields through init_
 * and then inflates activity_pro_help, which triggers onViewChanged to bind the toolbar and help
 * views, wire their clicks and call onAfterViews. A TemperatureFall broadcast receiver is live
 * only between onStart and onStop. The parent's dialog, toast and battery methods are reposted
 * through UiThreadExecutor, and the shop-info methods run as BackgroundExecutor tasks. The static
 * intent methods return a builder that starts this screen from a Context or a Fragment.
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

public final class ActivityProHelp_
    extends ActivityProHelp
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity. It is made the static current notifier only during onCreate, so the
     * listener registration in init_ attaches here, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class. A class never put gives null, and putting the
     * same class again replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Gets its single action in init_ and is reused by every onStart registration.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each matching broadcast intent to the parent's onTemperatureFall. It is registered
     * without a Handler, so onReceive runs on the main thread.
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
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // super.onCreate returns. Until then, registrations made in init_ go to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so myPrefs, mApp and the filter action are already set
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored. The setContentView override below
        // then fires onViewChanged, so view fields stay null until this line.
        setContentView(R.layout.activity_pro_help);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If the caller expects the wrong view type, the ClassCastException
        // is thrown where the result is assigned, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        // At this point the current static notifier is onViewChangedNotifier_ because of the swap
        // in onCreate, so this activity listens to its own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        // Only broadcasts whose action equals this exact string reach onTemperatureFall.
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent sets the content. Replacing the content view
        // therefore rebinds every field and runs onAfterViews again.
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

    public static ActivityProHelp_ .IntentBuilder_ intent(Context context) {
        return new ActivityProHelp_ .IntentBuilder_(context);
    }

    /**
     * With a Fragment, startForResult routes the request through that fragment, so the result
     * comes back to it.
     */
    public static ActivityProHelp_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivityProHelp_ .IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        // The cast is unchecked, so asking for a class whose stored bean has another type fails at
        // the caller.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById returns null for ids missing from the current layout, which is why
        // the listener code below checks each view first.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tvHelpArticle = ((TextView) hasViews.internalFindViewById(R.id.tvHelpArticle));
        tvHelpDocument = ((TextView) hasViews.internalFindViewById(R.id.tvHelpDocument));
        tvHelpVideo = ((TextView) hasViews.internalFindViewById(R.id.tvHelpVideo));
        // The icons are only needed for click wiring, so they stay local rather than becoming
        // fields.
        View ivHelpArticle = hasViews.internalFindViewById(R.id.ivHelpArticle);
        View ivHelpDocument = hasViews.internalFindViewById(R.id.ivHelpDocument);
        View ivHelpVideo = hasViews.internalFindViewById(R.id.ivHelpVideo);
        // Each text and its matching icon call the same method, so tapping either one opens the
        // same help section.
        if (tvHelpArticle!= null) {
            tvHelpArticle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toHelpArticle();
                }

            }
            );
        }
        if (ivHelpArticle!= null) {
            ivHelpArticle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toHelpArticle();
                }

            }
            );
        }
        if (tvHelpDocument!= null) {
            tvHelpDocument.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toHelpDocument();
                }

            }
            );
        }
        if (ivHelpDocument!= null) {
            ivHelpDocument.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toHelpDocument();
                }

            }
            );
        }
        if (tvHelpVideo!= null) {
            tvHelpVideo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toHelpVideo();
                }

            }
            );
        }
        if (ivHelpVideo!= null) {
            ivHelpVideo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toHelpVideo();
                }

            }
            );
        }
        // onAfterViews runs last, after every field and listener is in place.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and paired with the unregister in onStop. Broadcasts sent
        // while the screen is stopped are not seen.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop keeps the register and unregister calls balanced
        // across repeated start and stop cycles.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // The parent call is handed to UiThreadExecutor with an empty id and zero delay, so
        // background code such as the shop-info tasks can call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProHelp_.super.showDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProHelp_.super.dismissDefaultProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final int i) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProHelp_.super.showToast(i);
            }

        }
        , 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProHelp_.super.showNetError(e);
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String s) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProHelp_.super.showToast(s);
            }

        }
        , 0);
    }

    @Override
    public void refreshBattery(final boolean flag, final State state, final ImageView imageView, final int i) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProHelp_.super.refreshBattery(flag, state, imageView, i);
            }

        }
        , 0);
    }

    @Override
    void updateShopInfo2Login(final String s) {
        // The parent's updateShopInfo2Login runs as a background task with an empty id, zero delay
        // and an empty serial. Any Throwable is handed to the default uncaught-exception handler
        // instead of being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityProHelp_.super.updateShopInfo2Login(s);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo2Main(final String s) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityProHelp_.super.updateShopInfo2Main(s);
                } catch (Throwable e ) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateShopInfo(final String shopId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityProHelp_.super.updateShopInfo(shopId);
                } catch (Throwable e ) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityProHelp_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e ) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects the target class, the extras and the optional fragment, then picks how to launch in
     * startForResult.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityProHelp_ .IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityProHelp_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for building the Intent.
            super(fragment.getActivity(), ActivityProHelp_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launches the screen itself. Otherwise an Activity context uses
            // ActivityCompat with lastOptions. Any other context, such as an Application, falls
            // back to plain startActivity, which drops requestCode and returns no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter is built on the same context that was used for the launch.
            return new PostActivityStarter(context);
        }

    }

}
