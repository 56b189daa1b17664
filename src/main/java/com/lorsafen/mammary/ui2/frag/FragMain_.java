/*
 * Subclass of FragMain that supplies its view setup, bean storage, broadcast receivers and
 * main-thread dispatch. onCreate installs this instance's notifier and runs init_, which registers
 * the fragment as a view listener and fills in the two intent-filter actions. onCreateView
 * inflates frag_main if the parent returned no view, and onViewCreated fires the notifier so that
 * onViewChanged looks up every view field, attaches click, long-click and touch handlers, and
 * finally calls onAfterViews. The two receivers are registered between onStart and onStop, and
 * onDestroyView clears all view references. Several FragMain update methods are overridden so that
 * their bodies run through UiThreadExecutor on the main thread.
 */
package com.lorsafen.mammary.ui2.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.LineChart;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.bean.SamplingPoint;
import com.lorsafen.mammary.bean.Summary;
import com.renmenia.bluetooth.enums.State;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragMain_
        extends FragMain
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Root view kept from onCreateView until onDestroyView; internalFindViewById returns null
     * while it is unset.
     */
    private View contentView_;

    /**
     * Per-instance notifier; onCreate swaps it in while init_ runs, so the registration in init_
     * lands here rather than on any other instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans keyed by class; putBean with a class already present replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Receives the SamplingChanged action that init_ adds; it only takes effect once onStart
     * registers the receiver.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the whole intent to FragMain's handler on the thread that delivers the
            // broadcast.
            FragMain_.this.onSamplingChanged(intent);
        }
    };

    /**
     * Receives the StatusChanged action that init_ adds; it is paired with the receiver below.
     */
    private final IntentFilter intentFilter2_ = new IntentFilter();

    private final BroadcastReceiver onStatusChangedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragMain_.this.onStatusChanged(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back afterward; init_ has to run while
        // this instance's notifier is installed, and before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations elsewhere do not attach to this
        // fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type only fails with ClassCastException when the
        // caller assigns it.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the layout is inflated only when the parent returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.frag_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Runs after super, then drops every view reference so views from a destroyed layout are
        // not held while the fragment instance lives on; each field is null until the next
        // onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        tvTitle = null;
        tvStateL = null;
        tvStateR = null;
        tvHello = null;
        tvNotifyCount = null;
        tv_next_test_date_value = null;
        tv_monitoring_start_time = null;
        tv_monitoring_syn_time = null;
        tv_valid_data_value = null;
        tv_instruction_hint = null;
        tvTHSynTimeVal = null;
        tv_emall = null;
        rlNotifyCount = null;
        rl_connected_action = null;
        rl_disconnect = null;
        ll_monitoring_unstart = null;
        ll_monitoring_start = null;
        ll_next_test_date = null;
        ll_disconnect_action = null;
        ll_connected = null;
        btn_bind = null;
        btn_phrs = null;
        btn_monitoring_end = null;
        ivHeaderLogo = null;
        ivBatteryL = null;
        ivBatteryR = null;
        iv_emall = null;
        vp_instruction = null;
        rg_instruction = null;
        lcTH = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The action strings here must match those used by the senders of these broadcasts, or the
        // receivers never fire.
        intentFilter1_.addAction("com.lorsafen.mammary.action.SamplingChanged");
        intentFilter2_.addAction("com.lorsafen.mammary.action.StatusChanged");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the parent's onViewCreated; it calls onViewChanged with this fragment as
        // HasViews, so lookups go through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a new builder on each call; build() then yields a FragMain_ carrying the builder's
     * arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class has been stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; the listener blocks below check
        // each view before use.
        tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        tvStateL = hasViews.internalFindViewById(R.id.tvStateL);
        tvStateR = hasViews.internalFindViewById(R.id.tvStateR);
        tvHello = hasViews.internalFindViewById(R.id.tvHello);
        tvNotifyCount = hasViews.internalFindViewById(R.id.tvNotifyCount);
        tv_next_test_date_value = hasViews.internalFindViewById(R.id.tv_next_test_date_value);
        tv_monitoring_start_time = hasViews.internalFindViewById(R.id.tv_monitoring_start_time);
        tv_monitoring_syn_time = hasViews.internalFindViewById(R.id.tv_monitoring_syn_time);
        tv_valid_data_value = hasViews.internalFindViewById(R.id.tv_valid_data_value);
        tv_instruction_hint = hasViews.internalFindViewById(R.id.tv_instruction_hint);
        tvTHSynTimeVal = hasViews.internalFindViewById(R.id.tvTHSynTimeVal);
        tv_emall = hasViews.internalFindViewById(R.id.tv_emall);
        rlNotifyCount = hasViews.internalFindViewById(R.id.rlNotifyCount);
        rl_connected_action = hasViews.internalFindViewById(R.id.rl_connected_action);
        rl_disconnect = hasViews.internalFindViewById(R.id.rl_disconnect);
        ll_monitoring_unstart = hasViews.internalFindViewById(R.id.ll_monitoring_unstart);
        ll_monitoring_start = hasViews.internalFindViewById(R.id.ll_monitoring_start);
        ll_next_test_date = hasViews.internalFindViewById(R.id.ll_next_test_date);
        ll_disconnect_action = hasViews.internalFindViewById(R.id.ll_disconnect_action);
        ll_connected = hasViews.internalFindViewById(R.id.ll_connected);
        btn_bind = hasViews.internalFindViewById(R.id.btn_bind);
        btn_phrs = hasViews.internalFindViewById(R.id.btn_phrs);
        btn_monitoring_end = hasViews.internalFindViewById(R.id.btn_monitoring_end);
        ivHeaderLogo = hasViews.internalFindViewById(R.id.ivHeaderLogo);
        ivBatteryL = hasViews.internalFindViewById(R.id.ivBatteryL);
        ivBatteryR = hasViews.internalFindViewById(R.id.ivBatteryR);
        iv_emall = hasViews.internalFindViewById(R.id.iv_emall);
        vp_instruction = hasViews.internalFindViewById(R.id.vp_instruction);
        rg_instruction = hasViews.internalFindViewById(R.id.rg_instruction);
        lcTH = hasViews.internalFindViewById(R.id.lcTH);
        // These views are looked up only to attach click handlers and are not kept in fields.
        View view_ivSettings = hasViews.internalFindViewById(R.id.ivSettings);
        View view_ivNotify = hasViews.internalFindViewById(R.id.ivNotify);
        View view_iv_tv_next_test_date = hasViews.internalFindViewById(R.id.iv_tv_next_test_date);
        View view_rl_user_account = hasViews.internalFindViewById(R.id.rl_user_account);
        View view_iv_ent_video = hasViews.internalFindViewById(R.id.iv_ent_video);
        View view_iv_ent_values = hasViews.internalFindViewById(R.id.iv_ent_values);
        View view_rl_about_device = hasViews.internalFindViewById(R.id.rl_about_device);
        View view_rl_pro_help = hasViews.internalFindViewById(R.id.rl_pro_help);
        if (view_ivSettings != null) {
            view_ivSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.ivSettings();
                }
            });
        }
        if (btn_bind != null) {
            btn_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.btn_bind();
                }
            });
            // Returning true consumes the long press, so no click is delivered after it.
            btn_bind.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragMain_.this.btnBindLongClick();
                    return true;
                }
            });
        }
        if (view_ivNotify != null) {
            view_ivNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.ivNotify();
                }
            });
        }
        // The date value text and the icon next to it both call onNextTestDateClick.
        if (tv_next_test_date_value != null) {
            tv_next_test_date_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.onNextTestDateClick();
                }
            });
        }
        if (view_iv_tv_next_test_date != null) {
            view_iv_tv_next_test_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.onNextTestDateClick();
                }
            });
        }
        if (btn_phrs != null) {
            btn_phrs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.btn_phrs();
                }
            });
            btn_phrs.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragMain_.this.btn_phrsLongClick();
                    return true;
                }
            });
        }
        if (btn_monitoring_end != null) {
            btn_monitoring_end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.btn_monitoring_end();
                }
            });
            btn_monitoring_end.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragMain_.this.btn_monitoring_endLongClick();
                    return true;
                }
            });
        }
        if (iv_emall != null) {
            iv_emall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.iv_emall();
                }
            });
        }
        if (view_rl_user_account != null) {
            view_rl_user_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.rl_user_account();
                }
            });
        }
        if (view_iv_ent_video != null) {
            view_iv_ent_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.iv_ent_video();
                }
            });
        }
        if (view_iv_ent_values != null) {
            view_iv_ent_values.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.iv_ent_values();
                }
            });
        }
        if (view_rl_about_device != null) {
            view_rl_about_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.rl_about_device();
                }
            });
        }
        if (view_rl_pro_help != null) {
            view_rl_pro_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragMain_.this.rl_pro_help();
                }
            });
        }
        // The hint text and the pager below share one long-press handler, onInstructionLongClick.
        if (tv_instruction_hint != null) {
            tv_instruction_hint.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragMain_.this.onInstructionLongClick();
                    return true;
                }
            });
            // onInstructionTouch sees every touch event on the hint, and returning true marks each
            // one as consumed.
            tv_instruction_hint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    FragMain_.this.onInstructionTouch(motionEvent);
                    return true;
                }
            });
        }
        if (vp_instruction != null) {
            vp_instruction.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragMain_.this.onInstructionLongClick();
                    return true;
                }
            });
        }
        // The two battery icons react only to long presses, each calling its own side's method.
        if (ivBatteryL != null) {
            ivBatteryL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragMain_.this.ivBatteryL();
                    return true;
                }
            });
        }
        if (ivBatteryR != null) {
            ivBatteryR.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragMain_.this.ivBatteryR();
                    return true;
                }
            });
        }
        // Called last, once every field is bound and every listener is attached.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getActivity is non-null between onStart and onStop, and each receiver registered here is
        // unregistered exactly once in onStop.
        getActivity().registerReceiver(onSamplingChangedReceiver_, intentFilter1_);
        getActivity().registerReceiver(onStatusChangedReceiver_, intentFilter2_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the order in onStart.
        getActivity().unregisterReceiver(onSamplingChangedReceiver_);
        getActivity().unregisterReceiver(onStatusChangedReceiver_);
        super.onStop();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragMain> {

        @Override
        public FragMain build() {
            // Builds the subclass, so fragments made through the builder get all the wiring above.
            FragMain_ fragment_ = new FragMain_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    void refreshState(final State state, final boolean safe, final TextView tv, final int stateResId) {
        // Runs the parent body through UiThreadExecutor with no delay, so callers on any thread
        // can update views; the final parameters are captured by the runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.refreshState(state, safe, tv, stateResId);
            }
        }, 0L);
    }

    /**
     * Same main-thread dispatch as refreshState, passing the report through unchanged.
     */
    @Override
    void loadReportInfo(final Report reportInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.loadReportInfo(reportInfo);
            }
        }, 0L);
    }

    @Override
    void refreshBySummary(final Summary item) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.refreshBySummary(item);
            }
        }, 0L);
    }

    /**
     * The list and the refresh flag are handed over as they are; the chart update runs later on
     * the main thread.
     */
    @Override
    void refreshLineData(final List<SamplingPoint> list, final boolean isRefresh) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.refreshLineData(list, isRefresh);
            }
        }, 0L);
    }

    /**
     * Battery and status refreshes for either side follow the same main-thread pattern.
     */
    @Override
    void refreshBattery(final boolean left) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.refreshBattery(left);
            }
        }, 0L);
    }

    @Override
    void refreshStatus(final boolean left) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.refreshStatus(left);
            }
        }, 0L);
    }

    @Override
    void hideConnectDialog() {
        // Delayed by 1000 ms, so the connect dialog closes about one second after this call rather
        // than right away.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.hideConnectDialog();
            }
        }, 1000);
    }

    /**
     * The device data is captured and shown in the hint dialog once the task runs on the main
     * thread.
     */
    @Override
    void showNextTestDateHintDialog(final AboutDevice respData) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.showNextTestDateHintDialog(respData);
            }
        }, 0L);
    }

    /**
     * Even this call is routed through the main thread with no delay before the parent body runs.
     */
    @Override
    void getCouponList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragMain_.super.getCouponList();
            }
        }, 0L);
    }
}
