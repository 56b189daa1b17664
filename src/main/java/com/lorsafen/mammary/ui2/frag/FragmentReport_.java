/*
 * A subclass of FragmentReport that supplies its view and wiring. onCreate registers it with a
 * private OnViewChangedNotifier, onCreateView inflates fragment_report, and onViewCreated fires
 * that notifier. The notifier calls onViewChanged, which looks up the widgets, attaches the
 * contact and tab listeners, and then runs onAfterViews. onDestroyView drops every widget
 * reference again. loadData is overridden so that network replies are handled on the main thread,
 * and FragmentBuilder_ creates instances with arguments.
 */
package com.lorsafen.mammary.ui2.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.PRecord;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentReport_ extends FragmentReport
        implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current. This one is
        // therefore swapped in for the call and the previous one restored afterwards, leaving any
        // enclosing notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups made then yield null
        // instead of throwing.
        return(contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false; the fragment framework adds the returned view to
            // the container.
            contentView_ = inflater.inflate(R.layout.fragment_report, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, lookups return null, and the parent's widget fields stay null until
        // onViewChanged runs for a new view.
        contentView_ = null;
        rgTab = null;
        llAll = null;
        llValid = null;
        rvAll = null;
        rvValid = null;
        srlAll = null;
        srlValid = null;
        ivHeaderLogo = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this fragment, since init_ registered it with this notifier.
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
        rgTab = hasViews.internalFindViewById(R.id.rgTab);
        llAll = hasViews.internalFindViewById(R.id.llAll);
        llValid = hasViews.internalFindViewById(R.id.llValid);
        rvAll = hasViews.internalFindViewById(R.id.rvAll);
        rvValid = hasViews.internalFindViewById(R.id.rvValid);
        srlAll = hasViews.internalFindViewById(R.id.srlAll);
        srlValid = hasViews.internalFindViewById(R.id.srlValid);
        ivHeaderLogo = hasViews.internalFindViewById(R.id.ivHeaderLogo);
        View view_ivContactUs = hasViews.internalFindViewById(R.id.ivContactUs);
        CompoundButton view_rbAll = (CompoundButton) hasViews.internalFindViewById(R.id.rbAll);
        CompoundButton view_rbValid = (CompoundButton) hasViews.internalFindViewById(R.id.rbValid);
        // A view missing from the layout simply gets no listener.
        if (view_ivContactUs!= null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentReport_.this.ivContactUs();
                }
            });
        }
        if (view_rbAll != null) {
            view_rbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    FragmentReport_.this.onCheckedChanged(compoundButton, ((boolean) isChecked));
                }
            });
        }
        if (view_rbValid != null) {
            view_rbValid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    FragmentReport_.this.onCheckedChanged(compoundButton, ((boolean) isChecked));
                }
            });
        }
        // Called last so that both tab listeners are attached before onAfterViews checks the All
        // tab, and every widget field is set before the lists are built.
        onAfterViews();
    }

    @Override
    void loadData(final PRecord pRecord, final boolean isAll) {
        // Queues the parent's loadData on the main thread with no delay, so the adapters and swipe
        // layouts are touched there wherever the subscriber calls from. The page check in
        // getReports runs before this post, not when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentReport_.super.loadData(pRecord, isAll);
            }
        }, 0);

    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentReport> {

        @Override
        public FragmentReport build() {
            FragmentReport_ fragment_ = new FragmentReport_();
            // The arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
