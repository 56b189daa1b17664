/*
 * Subclasses ActivitySettings to wire up the settings screen. onCreate makes this activity's
 * notifier current, runs init_ to set myPrefs and mApp, then inflates activity_settings, which
 * triggers onViewChanged. That method binds the toolbar, version text and health-sheet row,
 * attaches tap handlers to the logout, profile, language, notification, agreement, privacy,
 * collection-info, feedback, FAQ, tutorial and return-policy rows plus long-press handlers on
 * logout and version, and then calls onAfterViews. While started, a receiver forwards
 * TemperatureFall broadcasts to onTemperatureFall. UI overrides are handed to the main thread
 * through UiThreadExecutor, shop-info methods run on BackgroundExecutor, and IntentBuilder_ starts
 * the screen.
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
import android.widget.RelativeLayout;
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

public final class ActivitySettings_
        extends ActivitySettings
        implements BeanHolder, HasViews, OnViewChangedListener {


    /**
     * Every setContentView override fires this notifier so onViewChanged binds and wires the views
     * of whichever layout was just attached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Storage behind getBean and putBean; putting the same class key twice keeps only the latest
     * value, and an unknown key reads back null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Gets its one action in init_, before onStart uses it; only that action reaches the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Lives as long as the activity but is registered only between onStart and onStop.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered without a Handler, so this runs on the main thread.
            ActivitySettings_.this.onTemperatureFall(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current lets the registration inside init_ attach this activity as
        // its listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass onCreate already sees myPrefs and mApp.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before, so this activity does not catch later
        // registrations.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Uses the overridden setContentView, so all view binding and onAfterViews happen as the
        // last step of onCreate.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast lets the call site pick the view type; a mismatch fails at that site
        // with ClassCastException.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // myPrefs is rebuilt on every onCreate, with this activity as its context.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MammaryApp_.getInstance();
        {
            // The action string must match the one senders use, or onTemperatureFall is never
            // called.
            intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after the superclass has attached the layout; replacing the content later
        // rebinds the fields, reattaches listeners and runs onAfterViews again.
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
     * Used as, for example, ActivitySettings_.intent(this).start() to open the settings screen.
     */
    public static ActivitySettings_.IntentBuilder_ intent(Context context) {
        return new ActivitySettings_.IntentBuilder_(context);
    }

    /**
     * The Fragment form routes startForResult replies back to that fragment.
     */
    public static ActivitySettings_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivitySettings_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the current layout lacks that id; the null checks below
        // then leave the row without a listener.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tvVersionValue = (TextView) hasViews.internalFindViewById(R.id.tvVersionValue);
        rl_health_sheet = (RelativeLayout) hasViews.internalFindViewById(R.id.rl_health_sheet);
        // These rows are needed only to attach listeners, so they stay locals and no field holds
        // them after this method.
        View view_tvLogout = hasViews.internalFindViewById(R.id.tvLogout);
        View view_tvLogoutLine = hasViews.internalFindViewById(R.id.tvLogoutLine);
        View view_rlPrefect = hasViews.internalFindViewById(R.id.rlPrefect);
        View view_rlLanguage = hasViews.internalFindViewById(R.id.rlLanguage);
        View view_rlNotification = hasViews.internalFindViewById(R.id.rlNotification);
        View view_rlUserAgreement = hasViews.internalFindViewById(R.id.rlUserAgreement);
        View view_rlPrivacyPolicy = hasViews.internalFindViewById(R.id.rlPrivacyPolicy);
        View view_rlCollectionInfo = hasViews.internalFindViewById(R.id.rlCollectionInfo);
        View view_rlFeedback = hasViews.internalFindViewById(R.id.rlFeedback);
        View view_rlFAQ = hasViews.internalFindViewById(R.id.rlFAQ);
        View view_rlTutorial = hasViews.internalFindViewById(R.id.rl_tutorial);
        View view_rlReturnPolicy = hasViews.internalFindViewById(R.id.rl_return_policy);
        // tvLogout and tvLogoutLine share handlers: a tap calls onLogout and a long press calls
        // cleanLogout, so both paths are reachable from either view.
        if (view_tvLogout != null) {
            view_tvLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.onLogout();
                }
            });
            view_tvLogout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ActivitySettings_.this.cleanLogout();
                    // Returning true consumes the long press, so the same gesture does not also
                    // trigger onLogout.
                    return true;
                }
            });
        }
        if (view_tvLogoutLine != null) {
            view_tvLogoutLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.onLogout();
                }
            });
            view_tvLogoutLine.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ActivitySettings_.this.cleanLogout();
                    return true;
                }
            });
        }

        // Each row's tap goes straight to one superclass navigation method; a missing row is
        // simply inert.
        if (view_rlPrefect != null) {
            view_rlPrefect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toPrefect();
                }
            });
        }
        // Unlike the locals, rl_health_sheet is a field, so the superclass keeps a reference to
        // this row beyond the listener set here.
        if (rl_health_sheet != null) {
            rl_health_sheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toHealthSheet();
                }
            });
        }
        if (view_rlLanguage != null) {
            view_rlLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toLanguage();
                }
            });
        }
        if (view_rlNotification != null) {
            view_rlNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toNotification();
                }
            });
        }
        if (view_rlUserAgreement != null) {
            view_rlUserAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toUserAgreement();
                }
            });
        }
        if (view_rlPrivacyPolicy != null) {
            view_rlPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toPrivacyPolicy();
                }
            });
        }
        if (view_rlCollectionInfo != null) {
            view_rlCollectionInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toCollectionInfo();
                }
            });
        }
        if (view_rlFeedback != null) {
            view_rlFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toFeedback();
                }
            });
        }
        if (view_rlFAQ != null) {
            view_rlFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toFAQ();
                }
            });
        }
        if (view_rlTutorial != null) {
            view_rlTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toTutorial();
                }
            });
        }
        if (view_rlReturnPolicy != null) {
            view_rlReturnPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySettings_.this.toReturnPolicy();
                }
            });
        }
        // Only a long press is handled here; it calls the superclass method that shares the name
        // tvVersionValue with this field.
        if (tvVersionValue != null) {
            tvVersionValue.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true marks the long press consumed, so no tap handling follows it.
                    ActivitySettings_.this.tvVersionValue();
                    return true;
                }
            });
        }
        // Called last, so onAfterViews sees every bound field and every listener already in place.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so repeated start and stop cycles never stack
        // registrations.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass stop logic, so no broadcast arrives while the activity
        // is stopping.
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Hands the superclass body to the main thread with zero delay, so background code may
        // call these UI methods.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettings_.super.showDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettings_.super.dismissDefaultProgressDialog();
            }
        }, 0);
    }

    @Override
    public void showToast(final int msgRes) {
        // msgRes is captured as final, so the queued runnable uses the value given at call time.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettings_.super.showToast(msgRes);
            }
        }, 0);
    }

    @Override
    public void showNetError(final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettings_.super.showNetError(e);
            }
        }, 0);
    }

    @Override
    public void showToast(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettings_.super.showToast(msg);
            }
        }, 0);
    }

    /**
     * All four arguments are captured, so the battery icon is updated on the main thread with the
     * state passed in.
     */
    @Override
    public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView ivBattery, final int iResId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivitySettings_.super.refreshBattery(isUnbind, deviceState, ivBattery, iResId);
            }
        }, 0);
    }

    /**
     * Returns to the caller at once; the superclass body runs on a BackgroundExecutor thread with
     * zero delay.
     */
    @Override
    void updateShopInfo2Login(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettings_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    // A Throwable from the background body goes to the default uncaught-exception
                    // handler rather than back to the caller, who has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Same background pattern as updateShopInfo2Login, for the superclass updateShopInfo2Main.
     */
    @Override
    void updateShopInfo2Main(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettings_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Same background pattern, for the superclass updateShopInfo.
     */
    @Override
    void updateShopInfo(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettings_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Same background pattern; any result must reach the screen through the superclass, since this
     * returns nothing.
     */
    @Override
    void getShopInfoByIDCode(final String idCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ActivitySettings_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                                       @Override
                                       public void execute() {
                                           runnable.run();
                                       }
                                   }
        );
    }

    /**
     * Builds an explicit intent for ActivitySettings_ and picks a launch path from how it was
     * created.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivitySettings_.IntentBuilder_> {

        /**
         * Non-null only after the Fragment constructor, which makes startForResult deliver replies
         * to that fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySettings_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment has to be attached, because its activity becomes the intent's context.
            super(fragment.getActivity(), ActivitySettings_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, results reach its onActivityResult; with an Activity context,
            // ActivityCompat also applies lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // Any other context cannot receive a result, so requestCode is ignored here.
                context.startActivity(intent);
            }
            // Returned for chaining calls after the launch, on the same context.
            return new PostActivityStarter(context);
        }

    }

}
