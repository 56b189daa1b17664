/*
 * Wires a FragReportLite subclass to its layout through the AndroidAnnotations API. onCreate
 * registers the fragment with its own view-change notifier. onCreateView keeps or inflates the
 * view, and onViewCreated fires that notifier, which calls onViewChanged to look up the views by
 * id, attach the contact click handler and then run onAfterViews. loadData is re-routed to the
 * main thread, onDestroyView drops the view references, and the static builder creates this
 * subclass with its arguments.
 */
package com.lorsafen.mammary.ui2.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public final class FragReportLite_
    extends FragReportLite
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each instance owns its notifier; onCreate makes it current so the registration in init_
     * lands here, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so the static registration binds this fragment
        // to its own notifier; the previous one is put back afterwards so other fragments don't
        // register with this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no layout, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fixed layout is inflated only when the parent supplied no view, so a parent-built
        // view takes precedence.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_report_lite, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, for example on the back stack, so the references are
        // dropped here and reassigned by onViewChanged when a new view is created.
        contentView_ = null;
        tvTitle = null;
        llValid = null;
        rvValid = null;
        srlValid = null;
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

    public static FragReportLite_ .FragmentBuilder_ builder() {
        return new FragReportLite_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class never stored with putBean; a later putBean for the same class
        // replaces the earlier bean.
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        llValid = hasViews.internalFindViewById(R.id.llValid);
        rvValid = hasViews.internalFindViewById(R.id.rvValid);
        srlValid = hasViews.internalFindViewById(R.id.srlValid);
        ivHeaderLogo = hasViews.internalFindViewById(R.id.ivHeaderLogo);
        View view_ivContactUs = hasViews.internalFindViewById(R.id.ivContactUs);
        // If the layout lacks this view no listener is set, and the contact action is unreachable.
        if (view_ivContactUs!= null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivContactUs();
                }

            });
        }
        // Runs last so the parent's setup sees every field above already assigned.
        onAfterViews();
    }

    @Override
    void loadData(final PRecord p) {
        // The parent's loadData is queued to the main thread with zero delay, so it touches views
        // there whatever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragReportLite_.super.loadData(p);
            }

        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragReportLite>
    {


        @Override
        public FragReportLite build() {
            // Builds this subclass rather than the parent so the wiring above applies, and
            // attaches the builder's arguments before returning.
            FragReportLite_ fragment_ = new FragReportLite_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
