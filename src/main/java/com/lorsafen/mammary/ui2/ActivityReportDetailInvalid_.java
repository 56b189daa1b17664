/*
 * Subclass of ActivityReportDetailInvalid that carries out its injection, view binding and thread
 * switching. onCreate installs its own view notifier, loads the prefs, the app instance and the
 * report extra, then sets the layout. Setting the content view triggers onViewChanged, which binds
 * the toolbar and date view, attaches click listeners and calls onAfterViews last. A receiver for
 * the temperature-fall broadcast is registered only between onStart and onStop. UI helpers are
 * moved to the UI thread, shop-info helpers run on a background executor, and IntentBuilder_
 * starts the screen with a report extra.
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
import com.lorsafen.mammary.bean.RecordDaily;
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

public final class ActivityReportDetailInvalid_ extends ActivityReportDetailInvalid implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier for this instance; onCreate makes it current so that the listener registration in
     * init_ attaches to this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class; a second put for the same class replaces the
     * first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Extra key; it matches the literal that injectExtras_ reads and that report() writes.
     */
    public static final String REPORT_EXTRA = "report";
    /**
     * Passes each matching broadcast's intent to onTemperatureFall; it receives nothing while
     * unregistered.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ActivityReportDetailInvalid_.this.onTemperatureFall(intent);
        }
    };

    /**
     * The order matters. The notifier swap must surround init_ so this activity registers as
     * listener. The previous notifier is restored after super.onCreate. setContentView runs last,
     * so onViewChanged fires after the extras and mApp are in place.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        this.setContentView(R.layout.activity_report_detail_invalid);
    }

    /**
     * findViewById returns null for an id that is not in the layout; onViewChanged checks for that
     * on the clickable views.
     */
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        this.myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mApp = MammaryApp_.getInstance();
        this.injectExtras_();
        // The filter gets its action here, before onStart first registers the receiver with it.
        this.intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    /**
     * Each overload sends the notification after the view is set, so calling setContentView again
     * rebinds the views and runs onAfterViews again.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityReportDetailInvalid_.IntentBuilder_ intent(Context context) {
        return new ActivityReportDetailInvalid_.IntentBuilder_(context);
    }

    public static ActivityReportDetailInvalid_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityReportDetailInvalid_.IntentBuilder_(supportFragment);
    }

    /**
     * Unchecked cast; returns null when no bean was stored for the class.
     */
    public <T> T getBean(Class<T> clazz) {
        return (T) this.beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        this.beans_.put(clazz, bean);
    }

    /**
     * toolbar and tvTitleTime are assigned even when null, while listeners are attached only to
     * views that exist. onAfterViews runs last, after every field is bound.
     */
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        this.tvTitleTime = (TextView) hasViews.internalFindViewById(R.id.tvTitleTime);
        View view_ivContactUs = hasViews.internalFindViewById(R.id.ivContactUs);
        View view_btnProHelp = hasViews.internalFindViewById(R.id.btnProHelp);
        View view_btnFeedback = hasViews.internalFindViewById(R.id.btnFeedback);
        if (view_ivContactUs != null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActivityReportDetailInvalid_.this.ivContactUs();
                }
            });
        }

        if (view_btnProHelp != null) {
            view_btnProHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActivityReportDetailInvalid_.this.btnProHelp();
                }
            });
        }

        if (view_btnFeedback != null) {
            view_btnFeedback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActivityReportDetailInvalid_.this.btnFeedback();
                }
            });
        }

        this.onAfterViews();
    }

    /**
     * report is overwritten only when the key is present, so with no extras it keeps its previous
     * value (null on first creation). The stored value must be a RecordDaily, or the cast throws
     * ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("report")) {
                this.report = (RecordDaily) extras_.getSerializable("report");
            }

        }
    }

    /**
     * Re-reads the extras so report follows the new intent; the views are not refilled here.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        this.injectExtras_();
    }

    /**
     * The registerReceiver here is paired with the unregisterReceiver in onStop. Unregistering a
     * receiver that is not registered throws IllegalArgumentException, so the two calls must stay
     * balanced.
     */
    public void onStart() {
        super.onStart();
        this.registerReceiver(this.onTemperatureFallReceiver_, this.intentFilter1_);
    }

    public void onStop() {
        this.unregisterReceiver(this.onTemperatureFallReceiver_);
        super.onStop();
    }

    /**
     * Each UI helper from here on passes the base implementation to UiThreadExecutor with no
     * delay. That lets worker threads call it, such as the thread readReport starts, which calls
     * showNetError.
     */
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ActivityReportDetailInvalid_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ActivityReportDetailInvalid_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    public void showToast(final int msgRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ActivityReportDetailInvalid_.super.showToast(msgRes);
            }
        }, 0L);
    }

    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ActivityReportDetailInvalid_.super.showNetError(e);
            }
        }, 0L);
    }

    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ActivityReportDetailInvalid_.super.showToast(msg);
            }
        }, 0L);
    }

    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView imageView, final int battery) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ActivityReportDetailInvalid_.super.refreshBattery(isUnbind, deviceState, imageView, battery);
            }
        }, 0L);
    }

    /**
     * Each shop-info method from here on runs the base implementation on BackgroundExecutor. Any
     * Throwable goes to the default uncaught exception handler instead of being lost on the worker
     * thread.
     */
    void updateShopInfo2Login(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityReportDetailInvalid_.super.updateShopInfo2Login(code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    void updateShopInfo2Main(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityReportDetailInvalid_.super.updateShopInfo2Main(code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    void updateShopInfo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityReportDetailInvalid_.super.updateShopInfo(code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityReportDetailInvalid_.super.getShopInfoByIDCode(code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    /**
     * Builds the intent that starts this activity; call report(...) before starting so the screen
     * receives its record.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityReportDetailInvalid_.IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReportDetailInvalid_.class);
        }

        /**
         * Uses fragment.getActivity() as the context, so the fragment must be attached when the
         * builder is created.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityReportDetailInvalid_.class);
            this.fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the result returns to that fragment. With an Activity context,
         * ActivityCompat starts it and passes lastOptions along. Any other context starts the
         * activity plainly, ignores requestCode, and gets no result back.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (this.fragmentSupport_ != null) {
                this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent);
            }

            return new PostActivityStarter(this.context);
        }

        /**
         * Stores the record under the report key as a Serializable; injectExtras_ reads it back
         * with getSerializable.
         */
        public ActivityReportDetailInvalid_.IntentBuilder_ report(RecordDaily report) {
            return (ActivityReportDetailInvalid_.IntentBuilder_) super.extra("report", report);
        }
    }
}
