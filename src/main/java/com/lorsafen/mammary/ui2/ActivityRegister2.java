/*
 * Collects the new user's profile after registration and sends it to the updateUser endpoint. Text
 * fields, date pickers, day-count pickers and a reusable gender dialog fill the form's views.
 * btnConfirm reads everything back from those views, strips unit suffixes, checks the required
 * entries and posts the signed JSON. On success the returned UserInfo replaces the app's user,
 * keeping the previous user's action fields, and the main screen opens; toMain skips the form
 * instead.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register2)
public class ActivityRegister2 extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    EditText etName, etNickname, etWeight, etHeight;

    @ViewById
    TextView tvGender, tv_birthday, tvLastMensesDate, tvMensesPeriod, tvMensesDuration;
    @ViewById
    TextView tv_pihint_last_menses_date_key;

    @ViewById
    CheckBox cbxMensesIrregularity, cbxMensesPause, cbxMensesStop, cbxSmokingHistory;
    @ViewById
    CheckBox cbxAllergicHistory, cbxMammaryHyperplasia;
    @ViewById
    EditText etMammaryNodules;
    @ViewById
    Button btnConfirm;
    @ViewById
    LinearLayout ll_pihint_menses_period, ll_pihint_menses_duration, ll_pihint_menses_irregularity;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
        fillData();
    }

    @Override
    protected void onDestroy() {
        dismissDialog(sexDialog);
        super.onDestroy();
    }

    /**
     * Only the nickname gates Confirm; edits to name, weight and height merely re-run the check.
     * btnConfirm also requires a birthday and a chosen last-menses date.
     */
    @AfterTextChange({R.id.etName, R.id.etNickname, R.id.etWeight, R.id.etHeight})
    public void onAfterTextChanged() {
        if (TextUtils.isEmpty(etNickname.getText())) {
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setEnabled(true);
        }
    }

    /**
     * The current label decides the preselected option. Any text other than the man string, such
     * as an initial placeholder, opens with the second radio button checked.
     */
    @Click
    void tvGender() {
        showSelectSex(tvGender.getText().toString().equals(getString(R.string.man)));
    }

    private Dialog sexDialog;

    /**
     * Creates the dialog once and assigns radioGroup there, then re-checks the radio button on
     * every showing. This makes each opening reflect the current label rather than an earlier
     * unconfirmed choice. Cancel leaves tvGender unchanged, and the dialog cannot be dismissed
     * with back.
     */
    private void showSelectSex(boolean isSelectMan) {
        if (sexDialog == null) {
            sexDialog = new Dialog(this, R.style.Dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_sex, null);
            view.findViewById(R.id.dialog_select_sex_cancel_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sexDialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_select_sex_confirm_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rb1 maps to man; any other checked id, including none, writes the women
                    // string.
                    if (radioGroup.getCheckedRadioButtonId() == R.id.dialog_select_sex_rb1) {
                        tvGender.setText(R.string.man);
                    } else {
                        tvGender.setText(R.string.women);
                    }
                    sexDialog.dismiss();
                }
            });
            radioGroup = view.findViewById(R.id.dialog_select_sex_radio_group);
            sexDialog.setContentView(view);
            sexDialog.setCancelable(false);
        }
        int id = isSelectMan ? R.id.dialog_select_sex_rb1 : R.id.dialog_select_sex_rb2;
        radioGroup.check(id);
        radioGroup.setTag(getString(isSelectMan ? R.string.man : R.string.women));
        sexDialog.show();
    }

    /**
     * Uses the current label as the preselected value. Text that is not a bare integer, such as a
     * placeholder or a value with a day unit (which btnConfirm strips), gives 0.
     */
    @Click
    void tvMensesDuration() {
        int result = 0;
        try {
            result = Integer.parseInt(tvMensesDuration.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectMensesDuration(result, tvMensesDuration);
    }

    /**
     * Same parsing as tvMensesDuration, with 0 as the fallback, for the period picker.
     */
    @Click
    void tvMensesPeriod() {
        int result = 0;
        try {
            result = Integer.parseInt(tvMensesPeriod.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectMensesPeriod(result, tvMensesPeriod);
    }

    /**
     * Runs on every click, so the explanatory note appears both when the box becomes checked and
     * when it becomes unchecked.
     */
    @Click
    void cbxMensesPause() {
        showNoteDialog(R.string.pihint_menses_pause, R.string.pihint_menses_pause_desc, R.string.understand);
    }

    /**
     * Checking menopause relabels the date field as a recommended test date, shows the note, and
     * hides the duration, period and irregularity rows. Unchecking restores the label and rows.
     * Hidden rows keep their contents, and btnConfirm still sends them.
     */
    @CheckedChange(R.id.cbxMensesStop)
    void checkedChangeOnMensesStop(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            tv_pihint_last_menses_date_key.setText(R.string.pihint_recommend_test_date);
            showNoteDialog(R.string.pihint_menses_stop, R.string.pihint_menses_stop_desc, R.string.understand);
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

    /**
     * Stays null until showSelectSex builds the dialog; the dialog's button listeners read it only
     * after that.
     */
    private RadioGroup radioGroup;

    private void initView() {
    }

    @Click
    void tv_birthday() {
        // The birthday picker starts at 1970-01-01, while the last-menses picker is given null.
        showDatePickDlg(tv_birthday, DateUtils.getDate("1970-01-01 00:00:00"));
    }

    @Click
    void tvLastMensesDate() {
        showDatePickDlg(tvLastMensesDate, null);
    }

    private void fillData() {

    }

    /**
     * Opens the main screen and closes this one without sending the form.
     */
    @Click
    void toMain() {
        ActivityMain_.intent(context).start();
        finish();
    }

    /**
     * Sex is 1 when the label equals the man string and 2 otherwise, and each checkbox becomes 1
     * or 0. Weight, height, duration and period have their unit strings removed and are sent as
     * strings. The required-field check runs only after every field has been read.
     */
    @Click
    void btnConfirm() {
        String true_name_tips = etName.getText().toString();
        String nickname = etNickname.getText().toString();//名称
        String birthday = tv_birthday.getText().toString();//生日
        int sex = tvGender.getText().toString().equals(getString(R.string.man)) ? 1 : 2;//性别
        String weight = etWeight.getText().toString().replace(getString(R.string.pihint_weight_val), "");//体重
        String height = etHeight.getText().toString().replace(getString(R.string.pihint_height_val), "");//身高
        String last_menses_date = tvLastMensesDate.getText().toString();//上次月经来潮日期
        String menses_duration = tvMensesDuration.getText().toString().replace(getString(R.string.unit_day), "");//月经持续时间
        String menses_period = tvMensesPeriod.getText().toString().replace(getString(R.string.unit_day), "");//月经周期
        int menses_Irregular = cbxMensesIrregularity.isChecked() ? 1 : 0;//月经是否不规律
        int is_perimenopause = cbxMensesPause.isChecked() ? 1 : 0;//是否围绝经期
        int is_menopause = cbxMensesStop.isChecked() ? 1 : 0;//是否绝经
        int smoking_history = cbxSmokingHistory.isChecked() ? 1 : 0;//吸烟史
        int allergic_history = cbxAllergicHistory.isChecked() ? 1 : 0;//过敏史
        int mammary_hyperplasia = cbxMammaryHyperplasia.isChecked() ? 1 : 0;//乳腺增生
        // Defaults to the current user's stored value. The parse below replaces it only when the
        // field, minus its level unit, is an integer, so empty or non-numeric input keeps the
        // stored value.
        int mammary_nodules = mApp.getUserInfo().mammary_nodules;//乳节
        try {
            mammary_nodules = Integer.valueOf(etMammaryNodules.getText().toString().replace(getString(R.string.unit_level), ""));//乳节
        } catch (Exception e) {
        }

        // The last-menses date counts as missing while its label still contains the placeholder
        // text.
        if (StringUtils.isEmptyOrNull(nickname) || StringUtils.isEmptyOrNull(birthday) || last_menses_date.contains(getString(R.string.pihint_last_menses_date_val))) {
            showToast(R.string.please_perfect_info_first);
            return;
        }
        JsonObject updateJson = new JsonObject();
        updateJson.addProperty("true_name", true_name_tips);
        updateJson.addProperty("nickname", nickname);
        updateJson.addProperty("sex", sex);
        updateJson.addProperty("birthday", birthday);
        updateJson.addProperty("weight", weight);
        updateJson.addProperty("height", height);
        updateJson.addProperty("last_menses_date", last_menses_date);
        updateJson.addProperty("menses_duration", menses_duration);
        updateJson.addProperty("menses_period", menses_period);
        updateJson.addProperty("menses_Irregular", menses_Irregular);
        updateJson.addProperty("is_perimenopause", is_perimenopause);
        updateJson.addProperty("is_menopause", is_menopause);
        updateJson.addProperty("smoking_history", smoking_history);
        updateJson.addProperty("mammary_hyperplasia", mammary_hyperplasia);
        updateJson.addProperty("mammary_nodules", mammary_nodules);
        updateJson.addProperty("allergic_history", allergic_history);
        // Signed the same way as the registration requests: the access token, this timestamp and
        // the exact JSON text that is also sent.
        long time = StringUtils.getHttpTimeMillis();
        String token = mApp.getTokenObject().getAccess_token();
        String sign = MD5Utils.getSign(token, time, updateJson.toString());
        mApp.getHttpBuilder().getService().updateUser(updateJson, time, "/api/user/updateUser", "100001", token, "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }

                    // Copies action and action_param from the user held before the update, because
                    // the reply replaces that user. A null reply is still stored, and the main
                    // screen still opens.
                    @Override
                    public void next(UserInfo t) {
                        if (t != null && mApp.getUserInfo() != null) {
                            t.action = mApp.getUserInfo().action;
                            t.action_param = mApp.getUserInfo().action_param;
                        }
                        mApp.setUserInfo(t);
                        ActivityMain_.intent(context).start();
                        finish();
                    }
                });
    }
}
