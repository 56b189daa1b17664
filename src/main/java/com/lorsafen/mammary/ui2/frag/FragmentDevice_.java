/*
 * Extends FragmentDevice with the lifecycle wiring that AndroidAnnotations expects. onCreate
 * registers this fragment as a view-change listener. onCreateView supplies the root view, and
 * onViewCreated then triggers onViewChanged, which binds the view fields, attaches click and
 * long-click handlers and finally calls onAfterViews. Between onStart and onStop, two broadcast
 * receivers forward sampling and status intents to the superclass handlers. Several superclass
 * UI-refresh methods are re-routed through UiThreadExecutor so that their bodies run on the main
 * thread. The nested builder creates this subclass, so the wiring applies to every fragment it
 * builds.
 */
package com.lorsafen.mammary.ui2.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.MessageNumber;
import com.lorsafen.mammary.bean.RangeMonths;
import com.lorsafen.mammary.bean.Report;
import com.renmenia.bluetooth.enums.State;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentDevice_
        extends FragmentDevice
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. init_ registers this fragment with it, and notifyViewChanged in
     * onViewCreated calls back into onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class. A key that was never put yields null from the HashMap lookup.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Starts with no actions. init_ adds the sampling action during onCreate, which the fragment
     * lifecycle runs before onStart registers the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes every intent matching intentFilter1_ to onSamplingChanged. It is registered without a
     * handler, so delivery happens on the main thread.
     */
    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onSamplingChanged(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Same pattern as the sampling receiver, but it matches intentFilter2_ and forwards to
     * onStatusChanged.
     */
    private final BroadcastReceiver onStatusChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onStatusChanged(intent);
        }

    }
    ;
    /**
     * Root view of the fragment. It is null before onCreateView and again after onDestroyView, and
     * while null every internalFindViewById lookup returns null.
     */
    private View contentView_;

    /**
     * Entry point for building a configured instance; see FragmentBuilder_ below.
     */
    public static FragmentDevice_.FragmentBuilder_ builder() {
        return new FragmentDevice_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast. If the stored value is not of type T, the failure appears as a
        // ClassCastException where the caller uses the result, not here.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps in this fragment's notifier and returns the one that was current.
        // init_ registers with whichever notifier is current, so this swap makes the registration
        // land on onViewChangedNotifier_. Restoring the previous notifier afterwards leaves any
        // outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ must run before super.onCreate so that the listener and intent filters are ready
        // before any superclass setup.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks up ids only within this fragment's own root, so ids with the same value in other
        // fragments of the activity are never matched.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view. Only when it returns null is the fragment_device
        // layout inflated, with attachToRoot false because the fragment manager attaches the
        // returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_device, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the references after super lets the detached view tree be collected while the
        // fragment instance itself survives, for example on the back stack. Fields are rebound on
        // the next onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        tvStateL = null;
        tvStateR = null;
        tvHello = null;
        tvNotifyCount = null;
        tvEShop2 = null;
        tv_next_test_date_value = null;
        tv_monitoring_start_time = null;
        tv_monitoring_syn_time = null;
        tv_valid_data_value = null;
        rlNotifyCount = null;
        rl_connected_action = null;
        ll_monitoring_unstart = null;
        ll_monitoring_start = null;
        ll_next_test_date = null;
        ll_disconnect_action = null;
        btnBind = null;
        btn_phrs = null;
        btn_monitoring_end = null;
        btn_newbie_guide = null;
        ivHeaderLogo = null;
        ivEShop2 = null;
        ivBatteryL = null;
        ivBatteryR = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Because onCreate swapped notifiers first, this registers with onViewChangedNotifier_ and
        // not with a shared one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_.addAction("com.lorsafen.mammary.action.SamplingChanged");
        intentFilter2_.addAction("com.lorsafen.mammary.action.StatusChanged");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated runs first. The notify call then passes this fragment to
        // onViewChanged, whose lookups succeed because contentView_ was set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart pairs with unregistration in onStop, so broadcasts reach the
        // handlers only while the fragment is started.
        getActivity().registerReceiver(onSamplingChangedReceiver_, intentFilter1_);
        getActivity().registerReceiver(onStatusChangedReceiver_, intentFilter2_);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop matches the onStart order in reverse. Each receiver is
        // unregistered exactly once per start.
        getActivity().unregisterReceiver(onSamplingChangedReceiver_);
        getActivity().unregisterReceiver(onStatusChangedReceiver_);
        super.onStop();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id. The casts assume each id is bound to
        // the matching widget type.
        tvStateL = ((TextView) hasViews.internalFindViewById(R.id.tvStateL));
        tvStateR = ((TextView) hasViews.internalFindViewById(R.id.tvStateR));
        tvHello = ((TextView) hasViews.internalFindViewById(R.id.tvHello));
        tvNotifyCount = ((TextView) hasViews.internalFindViewById(R.id.tvNotifyCount));
        tvEShop2 = ((TextView) hasViews.internalFindViewById(R.id.tvEShop2));
        tv_next_test_date_value = ((TextView) hasViews.internalFindViewById(R.id.tv_next_test_date_value));
        tv_monitoring_start_time = ((TextView) hasViews.internalFindViewById(R.id.tv_monitoring_start_time));
        tv_monitoring_syn_time = ((TextView) hasViews.internalFindViewById(R.id.tv_monitoring_syn_time));
        tv_valid_data_value = ((TextView) hasViews.internalFindViewById(R.id.tv_valid_data_value));
        rlNotifyCount = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlNotifyCount));
        rl_connected_action = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_connected_action));
        ll_monitoring_unstart = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_monitoring_unstart));
        ll_monitoring_start = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_monitoring_start));
        ll_next_test_date = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_next_test_date));
        ll_disconnect_action = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_disconnect_action));
        btnBind = ((Button) hasViews.internalFindViewById(R.id.btnBind));
        btn_phrs = ((Button) hasViews.internalFindViewById(R.id.btn_phrs));
        btn_monitoring_end = ((Button) hasViews.internalFindViewById(R.id.btn_monitoring_end));
        btn_newbie_guide = ((Button) hasViews.internalFindViewById(R.id.btn_newbie_guide));
        ivHeaderLogo = ((ImageView) hasViews.internalFindViewById(R.id.ivHeaderLogo));
        ivEShop2 = ((ImageView) hasViews.internalFindViewById(R.id.ivEShop2));
        ivBatteryL = ((ImageView) hasViews.internalFindViewById(R.id.ivBatteryL));
        ivBatteryR = ((ImageView) hasViews.internalFindViewById(R.id.ivBatteryR));
        // These views are only needed to attach listeners, so they stay local and are not kept as
        // fields.
        View view_ivSettings = hasViews.internalFindViewById(R.id.ivSettings);
        View view_ivContactUs = hasViews.internalFindViewById(R.id.ivContactUs);
        View view_ivAboutDevice = hasViews.internalFindViewById(R.id.ivAboutDevice);
        View view_ivProHelp = hasViews.internalFindViewById(R.id.ivProHelp);
        View view_ivEntVideo = hasViews.internalFindViewById(R.id.ivEntVideo);
        View view_ivEntValues = hasViews.internalFindViewById(R.id.ivEntValues);
        View view_ivNotify = hasViews.internalFindViewById(R.id.ivNotify);
        View view_ivUserAccount = hasViews.internalFindViewById(R.id.iv_user_account);
        View view_ibHelp = hasViews.internalFindViewById(R.id.ibHelp);
        View view_ibHelpSecond = hasViews.internalFindViewById(R.id.ib_help);
        View view_ivTvNextTestDate = hasViews.internalFindViewById(R.id.iv_tv_next_test_date);
        // Each null check skips wiring for an id that is absent from the inflated layout, so a
        // trimmed layout does not crash here.
        if (view_ivSettings!= null) {
            view_ivSettings.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivSettings();
                }

            });
        }
        if (view_ivContactUs!= null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivContactUs();
                }

            });
        }
        if (btn_newbie_guide!= null) {
            btn_newbie_guide.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btn_newbie_guide();
                }

            });
        }
        if (btnBind!= null) {
            btnBind.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnBind();
                }

            });
            // Returning true consumes the long press, so the plain click handler does not also
            // fire for it.
            btnBind.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    btnBindLongClick();
                    return true;
                }

            });
        }
        if (view_ivAboutDevice!= null) {
            view_ivAboutDevice.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivAboutDevice();
                }

            });
        }
        if (view_ivProHelp!= null) {
            view_ivProHelp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivProHelp();
                }

            });
        }
        if (view_ivEntVideo!= null) {
            view_ivEntVideo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivEntVideo();
                }

            });
        }
        if (view_ivEntValues!= null) {
            view_ivEntValues.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivEntValues();
                }

            });
        }
        if (view_ivNotify!= null) {
            view_ivNotify.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivNotify();
                }

            });
        }
        if (ivEShop2!= null) {
            ivEShop2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivEShop2();
                }

            });
        }
        if (view_ivUserAccount!= null) {
            view_ivUserAccount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    iv_user_account();
                }

            });
        }
        // The ibHelp and ib_help ids are separate views, and both route to onHelpClick.
        if (view_ibHelp!= null) {
            view_ibHelp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onHelpClick();
                }

            });
        }
        if (view_ibHelpSecond!= null) {
            view_ibHelpSecond.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onHelpClick();
                }

            });
        }
        if (view_ivTvNextTestDate!= null) {
            view_ivTvNextTestDate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    iv_tv_next_test_date();
                }

            });
        }
        if (btn_phrs!= null) {
            btn_phrs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btn_phrs();
                }

            });
            btn_phrs.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    btn_phrsLongClick();
                    return true;
                }

            });
        }
        if (btn_monitoring_end!= null) {
            btn_monitoring_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btn_monitoring_end();
                }

            });
            btn_monitoring_end.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    btn_monitoring_endLongClick();
                    return true;
                }

            });
        }
        // The battery images respond only to long presses. A short tap has no handler here.
        if (ivBatteryL!= null) {
            ivBatteryL.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ivBatteryL();
                    return true;
                }

            });
        }
        if (ivBatteryR!= null) {
            ivBatteryR.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    ivBatteryR();
                    return true;
                }

            });
        }
        // Runs last, so every bound field and listener is in place when the superclass setup code
        // executes.
        onAfterViews();
    }

    @Override
    void refreshState(final State deviceState, final boolean isUnbind, final TextView textView, final int descResId) {
        // Queues the superclass body on the main thread, which lets callers on background threads
        // update views. The arguments are final so the runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.refreshState(deviceState, isUnbind, textView, descResId);
            }

        }, 0L);
    }

    @Override
    void loadReportInfo(final Report item) {
        // Same main-thread hand-off for the report, whose item is captured unchanged for the
        // deferred call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.loadReportInfo(item);
            }

        }, 0L);
    }

    @Override
    void refreshUserBestCheck(final RangeMonths resp) {
        // Main-thread hand-off for the best-check range response.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.refreshUserBestCheck(resp);
            }

        }, 0L);
    }

    @Override
    void refreshNotifyUnreadCount(final MessageNumber resp) {
        // Main-thread hand-off for the unread message count.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.refreshNotifyUnreadCount(resp);
            }

        }, 0L);
    }

    @Override
    void refreshBattery(final boolean isLeft) {
        // isLeft selects the side. Only the flag is captured, and the superclass reads the current
        // state when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.refreshBattery(isLeft);
            }

        }, 0L);
    }

    @Override
    void refreshStatus(final boolean isLeft) {
        // Same pattern as refreshBattery, for the per-side status.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.refreshStatus(isLeft);
            }

        }, 0L);
    }

    @Override
    void hideConnectDialog() {
        // Delayed by 1000 ms, the same delay as showConnectDialog. Equal delays keep the calling
        // order: a show at time t followed by a hide at t+200 runs the show at t+1000 and the hide
        // at t+1200.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.hideConnectDialog();
            }

        }, 1000);
    }

    @Override
    void showConnectDialog() {
        // Also delayed by 1000 ms, so the dialog appears one second after the call and not
        // immediately.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.showConnectDialog();
            }

        }, 1000);
    }

    @Override
    void getCouponList() {
        // The coupon fetch itself is dispatched onto the main thread, with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.getCouponList();
            }

        }, 0L);
    }

    @Override
    void showNextTestDateHintDialog(final AboutDevice respData) {
        // Shows the hint dialog on the main thread, since dialogs must be created there. respData
        // is captured for the deferred call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentDevice_.super.showNextTestDateHintDialog(respData);
            }

        }, 0L);
    }

    /**
     * Builder whose build result is typed as FragmentDevice but is always a FragmentDevice_
     * instance.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentDevice_.FragmentBuilder_, FragmentDevice>
    {


        @Override
        public FragmentDevice build() {
            // Instantiating the subclass, not FragmentDevice, is what lets the receivers, view
            // binding and main-thread overrides above take effect. The builder's args bundle
            // becomes the fragment arguments.
            FragmentDevice_ fragment_ = new FragmentDevice_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
