/*
 * A subclass of FragmentTemp that supplies its view and event wiring. onCreate registers it with
 * its own OnViewChangedNotifier, onCreateView inflates fragment_temp, and onViewCreated triggers
 * onViewChanged. onViewChanged looks up the chart, text, pager and radio-group widgets into the
 * parent's fields, attaches click, long-click and touch handlers, and runs onAfterViews. While
 * attached to an activity, it receives the com.lorsafen.mammary.action.SamplingChanged broadcast
 * and passes the intent to onSamplingChanged. fillView and refreshLineData are overridden so their
 * bodies run as tasks posted to the main thread.
 */
package com.lorsafen.mammary.ui2.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.SamplingPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentTemp_ extends FragmentTemp
        implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes init_ register this fragment with its own notifier, then restores the notifier
        // that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists; the listener setup below checks for that.
        return(contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_temp, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Widget fields are cleared once the view is gone, and onViewChanged sets them again for
        // the next view.
        rlDisconnect = null;
        svConnected = null;
        lcTemp = null;
        lcEnvTemp = null;
        lcHumidity = null;
        tvTempSynTimeVal = null;
        tvEnvTempSynTimeVal = null;
        tvHumiditySynTimeVal = null;
        tvDisconnectHint1 = null;
        tvInstructionHint = null;
        vpInstruction = null;
        rgInstruction = null;
        ivHeaderLogo = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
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
        rlDisconnect = hasViews.internalFindViewById(R.id.rlDisconnect);
        svConnected = hasViews.internalFindViewById(R.id.svConnected);
        lcTemp = hasViews.internalFindViewById(R.id.lcTemp);
        lcEnvTemp = hasViews.internalFindViewById(R.id.lcEnvTemp);
        lcHumidity = hasViews.internalFindViewById(R.id.lcHumidity);
        tvTempSynTimeVal = hasViews.internalFindViewById(R.id.tvTempSynTimeVal);
        tvEnvTempSynTimeVal = hasViews.internalFindViewById(R.id.tvEnvTempSynTimeVal);
        tvHumiditySynTimeVal = hasViews.internalFindViewById(R.id.tvHumiditySynTimeVal);
        tvDisconnectHint1 = hasViews.internalFindViewById(R.id.tvDisconnectHint1);
        tvInstructionHint = hasViews.internalFindViewById(R.id.tvInstructionHint);
        vpInstruction = hasViews.internalFindViewById(R.id.vpInstruction);
        rgInstruction = hasViews.internalFindViewById(R.id.rgInstruction);
        ivHeaderLogo = hasViews.internalFindViewById(R.id.ivHeaderLogo);
        // These four views are needed only to attach click handlers, so they are kept in locals
        // rather than fields.
        View view_ivTempRotate = hasViews.internalFindViewById(R.id.ivTempRotate);
        View view_ivEnvTempRotate = hasViews.internalFindViewById(R.id.ivEnvTempRotate);
        View view_ivHumidityRotate = hasViews.internalFindViewById(R.id.ivHumidityRotate);
        View view_btnToConnect = hasViews.internalFindViewById(R.id.btnToConnect);
        if (view_ivTempRotate!= null) {
            view_ivTempRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTemp_.this.ivTempRotate();
                }
            });
        }
        if (view_ivEnvTempRotate!= null) {
            view_ivEnvTempRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTemp_.this.ivEnvTempRotate();
                }
            });
        }
        if (view_ivHumidityRotate!= null) {
            view_ivHumidityRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTemp_.this.ivHumidityRotate();
                }
            });
        }
        if (view_btnToConnect!= null) {
            view_btnToConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTemp_.this.btnToConnect();
                }
            });
        }
        if (tvInstructionHint != null) {
            tvInstructionHint.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragmentTemp_.this.onInstructionLongClick();
                    // Returning true marks the long press as handled, so no click is delivered
                    // after it.
                    return true;
                }
            });
            tvInstructionHint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The touch handler returns true for every event, so the hint view's own touch
                    // handling does not run and the event goes only to onInstructionTouch.
                    FragmentTemp_.this.onInstructionTouch(((MotionEvent)(motionEvent)));
                    return true;
                }
            });
        }
        if (vpInstruction != null) {
            vpInstruction.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FragmentTemp_.this.onInstructionLongClick();
                    return true;
                }
            });
        }
        // Runs after every field and listener is set, so the parent's setup sees a fully bound
        // view.
        onAfterViews();
    }

    /**
     * Filled with the action in onAttach and used there for the receiver registration.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver onSamplingChangedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler gets onReceive on the main thread, so
            // onSamplingChanged runs there too.
            FragmentTemp_.this.onSamplingChanged(intent);
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        intentFilter1_.addAction("com.lorsafen.mammary.action.SamplingChanged");
        // The receiver is registered with the host activity for the whole attachment, not only
        // while the view exists, so a broadcast can arrive while the widget fields are null.
        getActivity().registerReceiver(onSamplingChangedReceiver_, intentFilter1_);
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, while getActivity still returns the host that holds
        // the registration.
        getActivity().unregisterReceiver(onSamplingChangedReceiver_);
        super.onDetach();
    }

    @Override
    void fillView() {
        // Posted with an empty id and no delay, so the parent's fillView runs later on the main
        // thread, outside the caller's stack.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentTemp_.super.fillView();
            }
        }, 0);

    }

    @Override
    void refreshLineData(final List<SamplingPoint> items, final boolean useLimit) {
        // Chart updates are posted the same way. items and useLimit are final so the runnable can
        // capture them, and the list is read when the task runs, not when it is queued.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentTemp_.super.refreshLineData(items, useLimit);
            }
        }, 0);

    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentTemp> {

        @Override
        public FragmentTemp build() {
            // build returns this subclass, so the view binding and receiver above are in place.
            FragmentTemp_ fragment_ = new FragmentTemp_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
