package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.ui2.frag.FragMain_;
import com.lorsafen.mammary.ui2.frag.FragRecord;
import com.lorsafen.mammary.ui2.frag.FragRecord_;
import com.lorsafen.mammary.ui2.frag.FragmentDevice_;
import com.lorsafen.mammary.ui2.frag.FragmentReport_;
import com.lorsafen.mammary.ui2.frag.FragmentTemp_;

/**
 * The home screen after login. It hosts the shop's home fragment and its report fragment in
 * fl_container and switches between them with the rg_tabs bar. The fragments start the
 * monitoring guide (20), the monitoring end (40) and settings (304) through getActivity(), and
 * the bind screens start the guide through mApp.getMainActivity(), so those results come here.
 */
public class ActivityMain extends BaseActivity {
    RadioGroup rg_tabs;
    RadioButton rb_home, rb_temp, rb_report;

    /**
     * Fragment tags. A fragment already in the fragment manager under its tag (after recreate) is
     * reused instead of building a second one.
     */
    static final String TAG_HOME = "home", TAG_TEMP = "temp", TAG_REPORT = "report";

    /**
     * The tab fragments for this shop. tempFragment is null when the home fragment already has
     * the charts (FragMain), and then rb_temp is hidden.
     */
    Fragment homeFragment, tempFragment, reportFragment;

    void onAfterViews() {
        // Home is the root screen: the login or welcome screens that led here close under it.
        mApp.finishBelow(this);
        initFragments();
        rb_temp.setVisibility(tempFragment == null ? View.GONE : View.VISIBLE);
        // Checking the home tab runs onTabCheckedChanged, which shows the home fragment. If rb_home
        // is already checked (views rebound), the fragment is shown directly.
        if (rg_tabs.getCheckedRadioButtonId() == R.id.rb_home) {
            showTab(TAG_HOME);
        } else {
            rg_tabs.check(R.id.rb_home);
        }
    }

    /**
     * Pro and Med shops get FragMain, which holds the status panels and the chart together.
     * Other (Lite) shops get FragmentDevice, whose charts are in FragmentTemp on a tab of their
     * own. The report tab is the fullest list the shop's code serves: FragRecord (months with
     * their daily reports and the monthly request) for Pro and Med, FragmentReport (all and valid
     * daily reports) for Lite.
     */
    private void initFragments() {
        ShopInfo shopInfo = mApp.shopInfo;
        if (shopInfo.isServicePro() || shopInfo.isServiceMed()) {
            homeFragment = findOrBuild(TAG_HOME, FragMain_.builder().build());
            tempFragment = null;
            reportFragment = findOrBuild(TAG_REPORT, FragRecord_.builder().build());
        } else {
            homeFragment = findOrBuild(TAG_HOME, FragmentDevice_.builder().build());
            tempFragment = findOrBuild(TAG_TEMP, FragmentTemp_.builder().build());
            reportFragment = findOrBuild(TAG_REPORT, FragmentReport_.builder().build());
        }
    }

    private Fragment findOrBuild(String tag, Fragment built) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.getClass() == built.getClass()) {
            return fragment;
        }
        return built;
    }

    private Fragment getTabFragment(String tag) {
        if (TAG_TEMP.equals(tag)) {
            return tempFragment;
        } else if (TAG_REPORT.equals(tag)) {
            return reportFragment;
        }
        return homeFragment;
    }

    /**
     * Hides every other tab fragment and shows (or adds) the one for tag. A hidden fragment keeps
     * its view, so answers to the requests it sent still find their views, and is held at STARTED,
     * so it is paused and drops the Bluetooth and upload listeners; when it is shown again, its
     * onResume registers them and reloads its data.
     */
    void showTab(String tag) {
        Fragment target = getTabFragment(tag);
        if (target == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (String other : new String[]{TAG_HOME, TAG_TEMP, TAG_REPORT}) {
            Fragment fragment = fm.findFragmentByTag(other);
            if (fragment != null && fragment != target) {
                if (fragment == getTabFragment(other)) {
                    transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                } else {
                    // Left from before a recreate under another shop type.
                    transaction.remove(fragment);
                }
            }
        }
        boolean shownAgain = target.isHidden();
        if (!target.isAdded()) {
            transaction.add(R.id.fl_container, target, tag);
        }
        transaction.show(target).setMaxLifecycle(target, Lifecycle.State.RESUMED);
        // Run now, so the next switch finds this one's fragment by tag (a restored tab check
        // right after onAfterViews would otherwise leave two fragments shown).
        transaction.commitNow();
        // FragRecord asks for its months only when its view is made, and a hidden tab keeps its
        // view: it asks again as a pull on its list does.
        if (shownAgain && target instanceof FragRecord) {
            ((FragRecord) target).onRefresh();
        }
    }

    void onTabCheckedChanged(CompoundButton button, boolean isChecked) {
        button.setBackgroundColor(getResources().getColor(isChecked ? R.color.pink2 : R.color.white1));
        if (!isChecked) {
            return;
        }
        if (button.getId() == R.id.rb_home) {
            showTab(TAG_HOME);
        } else if (button.getId() == R.id.rb_temp) {
            showTab(TAG_TEMP);
        } else if (button.getId() == R.id.rb_report) {
            showTab(TAG_REPORT);
        }
    }

    /**
     * Result 2 means monitoring started (or was already running). The home tab shows it; its
     * fragment reloads the summary and report in onResume.
     */
    void onMonitoringGuideResult(int resultCode, Intent data) {
        if (resultCode == RESULT_CODE_SUCCESS) {
            rg_tabs.check(R.id.rb_home);
        }
    }

    /**
     * Result 2 means the monitoring screen closed normally (report ended or cancelled). The home
     * tab shows the new state after its onResume reload.
     */
    void onMonitoringEndResult(int resultCode, Intent data) {
        if (resultCode == RESULT_CODE_SUCCESS) {
            rg_tabs.check(R.id.rb_home);
        }
    }

    /**
     * The settings language picker sets mApp.isLangChanged; clearing it before recreate keeps a
     * later return from recreating again.
     */
    void onSettingsResult(int resultCode, Intent data) {
        if (mApp.isLangChanged) {
            mApp.isLangChanged = false;
            recreate();
        }
    }
}
