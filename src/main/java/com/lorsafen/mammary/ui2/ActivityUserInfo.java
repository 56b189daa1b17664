/*
 * Shows the user profile held by the application object as read-only text and check boxes. Each
 * onResume refills every field from mApp.getUserInfo(), so changes made on the edit screen opened
 * by tvAction appear when this screen returns. The two info icons open note dialogs, and checking
 * the menopause box relabels the date row and hides the three menstrual rows.
 */
package com.lorsafen.mammary.ui2;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.UserInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 个人信息，显示只读状态的个人信息
 */
@EActivity(R.layout.activity_user_info)
public class ActivityUserInfo extends BaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView tvName;// 姓名
    @ViewById
    TextView tvNickname;// 昵称
    @ViewById
    TextView tvBirthday;// 生日
    @ViewById
    TextView tvGender;//性别
    @ViewById
    TextView tvWeight;// 体重
    @ViewById
    TextView tvHeight;// 身高
    @ViewById
    TextView tvLastMensesDate;//上次月经时间
    @ViewById
    TextView tvMensesDuration;// 月经持续
    @ViewById
    TextView tvMensesPeriod;// 月经周期
    @ViewById
    CheckBox cbxMensesIrregularity;//经期不规则
    @ViewById
    CheckBox cbxMensesPause;//绝经中
    @ViewById
    CheckBox cbxMensesStop;//绝经后
    @ViewById
    CheckBox cbxSmokingHistory;// 有无吸烟
    @ViewById
    CheckBox cbxMammaryHyperplasia;// 有无乳腺增生
    @ViewById
    TextView tvMammaryNodules;//乳腺结节 【乳腺体检报告】
    @ViewById
    CheckBox cbxAllergicHistory;// 有无过敏反应
    @ViewById
    TextView tv_email;// 邮件
    @ViewById
    LinearLayout ll_pihint_menses_period;// 月经周期
    @ViewById
    LinearLayout ll_pihint_menses_irregularity;//经期不规则
    @ViewById
    LinearLayout ll_pihint_menses_duration;// 月经持续
    @ViewById
    TextView tv_pihint_last_menses_date_key;//上次月经时间  推测下次检测时间



    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);

        initView();
    }


    @Override
    public void onResume() {
        // Refreshed on every resume rather than once in onAfterViews, so returning from the edit
        // screen shows the stored changes.
        fillData(mApp.getUserInfo());
        super.onResume();
    }

    @Click
    void tvAction() {
        ActivityUserInfoEdit_.intent(context).start();
    }

    private void initView() {
    }

    /***
     * 填充用户资料
     */
    private void fillData(UserInfo user) {
        tvName.setText(user.getTrue_name());
        tvNickname.setText(user.getNickname());
        tvBirthday.setText(user.getBirthday());
        // Only the value 1 maps to the man string; 0 or any other value shows the women string.
        tvGender.setText(user.getSex() == 1 ? R.string.man : R.string.women);
        // An empty weight is shown as 0 before the unit, so "" displays as "0" followed by the
        // pihint_weight_val text. Height gets no such default.
        tvWeight.setText((TextUtils.isEmpty(user.getWeight()) ? "0" : user.getWeight()) + getString(R.string.pihint_weight_val));
        tvHeight.setText(user.height + getString(R.string.pihint_height_val));

        // 月经
        tvLastMensesDate.setText(user.getLast_menses_date());
        // Duration and period are shown as the raw value followed by the day unit; for example, 5
        // becomes 5 followed by the unit_day text.
        tvMensesDuration.setText(user.getMenses_duration() + getString(R.string.unit_day));
        tvMensesPeriod.setText(user.getMenses_period() + getString(R.string.unit_day));

        // 是否有不规则现象/是否绝经中了
        cbxMensesIrregularity.setChecked(user.menses_Irregular == 1);
        // These flags, like the irregularity flag above, are ints where only 1 checks the box. The
        // smoking, hyperplasia and allergy flags below come through boolean getters instead.
        cbxMensesPause.setChecked(user.is_perimenopause == 1);
        cbxMensesStop.setChecked(user.is_menopause == 1);

        cbxSmokingHistory.setChecked(user.isSmoking_history());
        cbxMammaryHyperplasia.setChecked(user.isMammary_hyperplasia());

        // 填充【乳腺体检报告】
        tvMammaryNodules.setText(user.mammary_nodules + getString(R.string.unit_level));

        cbxAllergicHistory.setChecked(user.isAllergic_history());
        tv_email.setText(user.email);
    }

    @Click(R.id.iv_pihint_menses_pause)
    void iv_pihint_menses_pause() {
        // Opens the shared note dialog with a title, a description and the understand button text,
        // all given as string resources.
        showNoteDialog(R.string.pihint_menses_pause, R.string.pihint_menses_pause_desc, R.string.understand);
    }


    @Click(R.id.iv_pihint_menses_stop)
    void iv_pihint_menses_stop() {
        showNoteDialog(R.string.pihint_menses_stop, R.string.pihint_menses_stop_desc, R.string.understand);
    }

    /**
     * Bound to the cbx_menses_stop view by id. When it is checked, the date row is relabelled to
     * the recommended test date and the duration, period and irregularity rows are hidden with
     * GONE, which frees their space. Unchecking restores the last-menses label and shows all three
     * rows.
     */
    @CheckedChange(R.id.cbx_menses_stop)
    void checkedChangeOnMensesStop(CompoundButton buttonView, boolean isCheck) {
        if (isCheck) { // 如果是绝经了
            tv_pihint_last_menses_date_key.setText(R.string.pihint_recommend_test_date);
            ll_pihint_menses_duration.setVisibility(View.GONE);
            ll_pihint_menses_period.setVisibility(View.GONE);
            ll_pihint_menses_irregularity.setVisibility(View.GONE);
        } else {
            tv_pihint_last_menses_date_key.setText(R.string.pihint_last_menses_date_key);
            ll_pihint_menses_duration.setVisibility(View.VISIBLE);
            ll_pihint_menses_period.setVisibility(View.VISIBLE);
            ll_pihint_menses_irregularity.setVisibility(View.VISIBLE);
        }
    }

}
