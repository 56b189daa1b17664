/*
 * Lets the user view and edit a stored profile and send it to the server. Once the views are
 * bound, onAfterViews fills each field from the app's cached UserInfo and appends unit strings to
 * the numeric values. saveUserInfo later strips those same units, rebuilds a JSON object, signs it
 * with the access token and a timestamp, and posts it through updateUser. On success the returned
 * UserInfo replaces the cached one and the screen closes. Gender is picked in a dialog built on
 * first use and kept in sexDialog, which onDestroy dismisses.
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_info_edit)
public class ActivityUserInfoEdit extends BaseActivity {
	@ViewById
	Toolbar toolbar;
	@ViewById
	EditText etName, etNickname, etWeight, etHeight, etMammaryNodules, et_email;
	@ViewById
	TextView tvGender, tv_birthday, tvMensesDuration, tvLastMensesDate, tvMensesPeriod;
	@ViewById
	TextView tv_pihint_last_menses_date_key;
	@ViewById
	CheckBox cbxMensesIrregularity, cbxMensesPause, cbxMensesStop;
	@ViewById
	CheckBox cbxSmokingHistory, cbxMammaryHyperplasia, cbxAllergicHistory;
	@ViewById
	Button btnConfirm;
	@ViewById
	LinearLayout ll_pihint_menses_duration, ll_pihint_menses_period, ll_pihint_menses_irregularity;

	/**
	 * Runs only after the layout views are bound, because fillData writes straight into those
	 * fields.
	 */
	@AfterViews
	void onAfterViews() {
		initToolbar(toolbar);
		initView();

		UserInfo data = mApp.getUserInfo();
		fillData(data);
	}

	@Override
	protected void onDestroy() {
		// The gender dialog may still be open when the activity ends, so it is handed to
		// dismissDialog before teardown.
		dismissDialog(sexDialog);
		super.onDestroy();
	}

	private void initView() {
	}

	/**
	 * Each numeric value is shown with its unit suffix appended, for example "55" followed by the
	 * weight unit. saveUserInfo recovers the raw value by deleting exactly that suffix, so the
	 * same string resources must be used in both places. An empty weight is shown as 0 plus the
	 * unit.
	 */
	private void fillData(UserInfo info) {
		etName.setText(info.getTrue_name());
		etNickname.setText(info.getNickname());
		tv_birthday.setText(info.getBirthday());
		// Only sex 1 shows the man label, and any other value shows the women label.
		tvGender.setText(info.getSex() == 1 ? R.string.man : R.string.women);
		etWeight.setText((TextUtils.isEmpty(info.getWeight()) ? "0" : info.getWeight()) + getString(R.string.pihint_weight_val));
		etHeight.setText(info.height + getString(R.string.pihint_height_val));
		tvLastMensesDate.setText(info.getLast_menses_date());
		tvMensesDuration.setText(info.getMenses_duration() + getString(R.string.unit_day));
		tvMensesPeriod.setText(info.getMenses_period() + getString(R.string.unit_day));
		cbxMensesIrregularity.setChecked(info.menses_Irregular == 1);
		cbxMensesPause.setChecked(info.is_perimenopause == 1);
		// fillData sets this box after the checked-change listener is attached. If the stored
		// value changes the box's state, checkedChangeOnMensesStop runs and the menses rows switch
		// to match.
		cbxMensesStop.setChecked(info.is_menopause == 1);
		cbxSmokingHistory.setChecked(info.isSmoking_history());
		cbxMammaryHyperplasia.setChecked(info.isMammary_hyperplasia());
		etMammaryNodules.setText(info.mammary_nodules + getString(R.string.unit_level));

		cbxAllergicHistory.setChecked(info.isAllergic_history());
		et_email.setText(info.email);
	}

	@Click
	void tvGender() {
		// Passes whether the shown text equals the man label, so the dialog preselects the
		// matching radio button.
		showSelectSex(tvGender.getText().toString().equals(getString(R.string.man)));
	}

	@Click
	void tvMensesDuration() {
		// Recovers the number by deleting the day unit from the shown text, so "28" plus the unit
		// becomes 28. If the rest is not a plain integer, the exception is printed and 0 is passed
		// on.
		int day = 0;
		try {
			day = Integer.parseInt(tvMensesDuration.getText().toString().replace(getString(R.string.unit_day), ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectMensesDuration(day, tvMensesDuration);
	}

	@Click
	void tvMensesPeriod() {
		// Uses the same parsing as tvMensesDuration, so a failure leaves day at 0.
		int day = 0;
		try {
			day = Integer.parseInt(tvMensesPeriod.getText().toString().replace(getString(R.string.unit_day), ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectMensesPeriod(day, tvMensesPeriod);
	}

	@Click
	void cbxMensesPause() {
	}

	@CheckedChange(R.id.cbxMensesStop)
	void checkedChangeOnMensesStop(CompoundButton view, boolean isMensesStop) {
		if (isMensesStop) {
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

	@Click
	void iv_pihint_menses_pause() {
		showNoteDialog(R.string.pihint_menses_pause, R.string.pihint_menses_pause_desc, R.string.understand);
	}

	@Click
	void iv_pihint_menses_stop() {
		showNoteDialog(R.string.pihint_menses_stop, R.string.pihint_menses_stop_desc, R.string.understand);
	}

	@Click
	void tv_birthday() {
		// The birthday picker gets a fixed reference date built from a string, while the last
		// menses picker below gets null.
		showDatePickDlg(tv_birthday, DateUtils.getDate("1970-01-01 00:00:00"));
	}

	@Click
	void tvLastMensesDate() {
		showDatePickDlg(tvLastMensesDate, null);
	}

	@Click({R.id.btnConfirm, R.id.tvAction})
	void saveUserInfo() {
		String name = etName.getText().toString();
		String nickName = etNickname.getText().toString();
		String birthday = tv_birthday.getText().toString();
		// Any text other than the man label is sent as 2.
		int sex = tvGender.getText().toString().equals(getString(R.string.man)) ? 1 : 2;
		String weight = etWeight.getText().toString().replace(getString(R.string.pihint_weight_val), "");
		String height = etHeight.getText().toString().replace(getString(R.string.pihint_height_val), "");
		String lastMensesDate = tvLastMensesDate.getText().toString();
		String mensesDuration = tvMensesDuration.getText().toString().replace(getString(R.string.unit_day), "");
		String mensesPeriod = tvMensesPeriod.getText().toString().replace(getString(R.string.unit_day), "");
		int menses_Irregular = cbxMensesIrregularity.isChecked() ? 1 : 0;
		int is_perimenopause = cbxMensesPause.isChecked() ? 1 : 0;
		int is_menopause = cbxMensesStop.isChecked() ? 1 : 0;
		int smoking_history = cbxSmokingHistory.isChecked() ? 1 : 0;
		int allergic_history = cbxAllergicHistory.isChecked() ? 1 : 0;
		int mammary_hyperplasia = cbxMammaryHyperplasia.isChecked() ? 1 : 0;
		// Starts from the cached level, so nodule text that cannot be parsed keeps the previous
		// value instead of failing the save.
		int mammary_nodules = mApp.getUserInfo().mammary_nodules;
		try {
			mammary_nodules = Integer.valueOf(etMammaryNodules.getText().toString().replace(getString(R.string.unit_level), ""));
		} catch (Exception e) {
			//no op
 		}
		String email = et_email.getText().toString();

		// Only nickname and birthday are required, and every other field may be sent empty.
		if (StringUtils.isEmptyOrNull(nickName) || StringUtils.isEmptyOrNull(birthday)) {
			showToast(R.string.please_perfect_info_first);
			return;
		}

		JsonObject jo = new JsonObject();
		jo.addProperty("true_name", name);
		jo.addProperty("nickname", nickName);
		jo.addProperty("sex", sex);
		jo.addProperty("birthday", birthday);
		jo.addProperty("weight", weight);
		jo.addProperty("height", height);
		jo.addProperty("last_menses_date", lastMensesDate);
		jo.addProperty("menses_duration", mensesDuration);
		jo.addProperty("menses_period", mensesPeriod);
		jo.addProperty("menses_Irregular", menses_Irregular);
		jo.addProperty("is_perimenopause", is_perimenopause);
		jo.addProperty("is_menopause", is_menopause);
		jo.addProperty("smoking_history", smoking_history);
		jo.addProperty("mammary_hyperplasia", mammary_hyperplasia);
		jo.addProperty("mammary_nodules", mammary_nodules);
		jo.addProperty("allergic_history", allergic_history);
		jo.addProperty("email", email);


		// The timestamp is taken once and used both inside the signature and as the request
		// parameter, so the two always agree.
		String time = String.valueOf(StringUtils.getHttpTimeMillis());
		// The signature covers the serialized JSON, so jo must not change after this point.
		String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), Long.valueOf(time), jo.toString());

		mApp.getHttpBuilder().getService()
				.updateUser(jo, Long.valueOf(time), "/api/user/updateUser", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
				.compose(new RxTransformer<>())
				.subscribe(new RxSubscriber<UserInfo>() {
					@Override
					public void error(Throwable e) {
						showNetError(e);
					}

					@Override
					public void next(UserInfo data) {
						// The server's returned profile becomes the cached one before the screen
						// closes, so later reads of getUserInfo see it.
						mApp.setUserInfo(data);
						finish();
					}
				});
	}


	//选择性别
	private Dialog sexDialog;
	private RadioGroup radioGroup;

	/**
	 * The dialog and radioGroup are created together on first use and reused afterwards. Each call
	 * rechecks the button matching isMan and tags the group with the matching label.
	 */
	private void showSelectSex(boolean isMan) {
		if (sexDialog == null) {
			sexDialog = new Dialog(this, R.style.Dialog);
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_select_sex, null);
			contentView.findViewById(R.id.dialog_select_sex_cancel_bt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sexDialog.dismiss();
				}
			});
			contentView.findViewById(R.id.dialog_select_sex_confirm_bt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// rb1 maps to man, and any other selection, including none, maps to women.
					if (radioGroup.getCheckedRadioButtonId() == R.id.dialog_select_sex_rb1) {
						tvGender.setText(R.string.man);
					} else {
						tvGender.setText(R.string.women);
					}
					sexDialog.dismiss();
				}
			});
			radioGroup = contentView.findViewById(R.id.dialog_select_sex_radio_group);
			sexDialog.setContentView(contentView);
			// The dialog cannot be cancelled, so it closes only through its cancel or confirm
			// button.
			sexDialog.setCancelable(false);
		}
		radioGroup.check(isMan ? R.id.dialog_select_sex_rb1 : R.id.dialog_select_sex_rb2);
		radioGroup.setTag(getString(isMan ? R.string.man : R.string.women));
		sexDialog.show();
	}

}
