/*
 * Subclass of FragRecord that supplies its views and threading through AndroidAnnotations.
 * onCreate registers it with its own view notifier, onViewCreated fires that notifier, and
 * onViewChanged then binds the view fields, wires the contact button and calls onAfterViews.
 * Request methods are moved to a background executor, and the methods that touch views are handed
 * back to the UI thread so the base class's callbacks can update the screen. onDestroyView clears
 * the bound fields, so they are usable only while a view exists. Instances come from builder(),
 * which attaches the argument bundle.
 */
package com.lorsafen.mammary.ui2.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.RecordMonthly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragRecord_ extends FragRecord
        implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public static FragRecord_.FragmentBuilder_ builder() {
        return new FragRecord_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is made current only while init_ runs, so the registration lands
        // on it; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView has cleared the content view, so lookups made after that
        // find nothing.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the inherited onCreateView gives no view, the frag_record layout is inflated instead.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_record, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references releases the old view tree; onViewChanged fills them in again
        // when a new view is created.
        contentView_ = null;
        eListView = null;
        swipeRefreshLayout = null;
        ivHeaderLogo = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds views and runs onAfterViews, each time a view is
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        eListView = ((ExpandableListView) hasViews.internalFindViewById(R.id.eListView));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        ivHeaderLogo = ((ImageView) hasViews.internalFindViewById(R.id.ivHeaderLogo));
        {
            View view = hasViews.internalFindViewById(R.id.ivContactUs);
            // When the layout has no contact button, no listener is set.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragRecord_.this.ivContactUs();
                    }
                });
            }
        }
        // Runs last so FragRecord's setup sees bound views.
        onAfterViews();
    }

    @Override
    void loadData(final ArrayList<RecordMonthly> data) {
        // Hands the list update to the UI thread, since it is called from request callbacks.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragRecord_.super.loadData(data);
            }
        }, 0L);
    }

    @Override
    void showResult(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragRecord_.super.showResult(msg);
            }
        }, 0L);
    }

    @Override
    void getReports() {
        // Runs the request off the main thread; any throwable is passed to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragRecord_.super.getReports();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void checkCreateReportMonthly(final RecordMonthly item) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragRecord_.super.checkCreateReportMonthly(item);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestCreateReportMonthly(final String month) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragRecord_.super.requestCreateReportMonthly(month);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragRecord_.FragmentBuilder_, FragRecord> {


        @Override
        public FragRecord build() {
            // Always builds the subclass so the bindings and thread routing above apply.
            FragRecord_ fragment_ = new FragRecord_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
