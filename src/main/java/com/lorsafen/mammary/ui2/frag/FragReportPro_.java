/*
 * Binds a FragReportPro subclass to its report list layout through the AndroidAnnotations API.
 * During onCreate the fragment registers as a listener on its own notifier. After onCreateView
 * returns, onViewCreated triggers onViewChanged, which assigns the view fields by id, hooks the
 * contact button and calls onAfterViews. Response handling via loadData is forced onto the main
 * thread, view fields are cleared when the view is destroyed, and builder() yields this subclass
 * carrying the supplied arguments.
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
import com.lorsafen.mammary.bean.PReportMonthly;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragReportPro_
    extends FragReportPro
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; made current during onCreate and fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier before init_ makes the static registration attach to it;
        // restoring the previous one keeps other fragments from registering here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // No layout exists before onCreateView or after onDestroyView, so lookups then return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the report layout only if the parent returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_report_pro, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references so a fragment kept without its view doesn't hold them;
        // onViewChanged sets them again for the next view.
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

    public static FragReportPro_.FragmentBuilder_ builder() {
        return new FragReportPro_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Yields null for a class that was never stored; storing a class again overwrites the
        // earlier bean.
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
        // A layout without this view simply gets no contact click handler.
        if (view_ivContactUs!= null) {
            view_ivContactUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ivContactUs();
                }

            });
        }
        // Called after every field is assigned, since onAfterViews sets up the list using rvValid
        // and srlValid.
        onAfterViews();
    }

    @Override
    void loadData(final PReportMonthly p) {
        // Queues the parent's loadData on the main thread with no delay, so adapter and spinner
        // updates from network callbacks happen there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragReportPro_.super.loadData(p);
            }

        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragReportPro_.FragmentBuilder_, FragReportPro>
    {


        @Override
        public FragReportPro build() {
            // Creating this subclass keeps the wiring above in effect; the collected arguments are
            // set before it is returned.
            FragReportPro_ fragment_ = new FragReportPro_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
