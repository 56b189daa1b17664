/*
 * Lets a user reset an account password by phone: a verification code is requested from the
 * server, then that code and the new password, typed twice, are sent back. Before any request the
 * HTTP client is rebuilt and a token is fetched, first in initView and again whenever a country is
 * picked, since the picked code also switches Constant.Host_Def. getVerifyCode stores the returned
 * RegisterCode and starts a 60-second countdown. btnConfirm will not proceed until that
 * RegisterCode exists, then hands its object id to resetPassword, which runs on a background
 * thread.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterCountryCode;
import com.lorsafen.mammary.bean.CountryCode;
import com.lorsafen.mammary.bean.DataEmpty;
import com.lorsafen.mammary.bean.RegisterCode;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(R.layout.activity_reset_password)
/**
 * 重置密码
 */
public class ActivityResetPassword extends BaseActivity implements TokenListener {
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.btnConfirm)
    Button btnConfirm;
    @ViewById(R.id.btnGetCode)
    Button btnGetCode;
    @ViewById(R.id.etMobile)
    EditText etMobile;
    @ViewById(R.id.etCode)
    EditText etCode;
    @ViewById(R.id.etPassword1)
    EditText etPassword1;
    @ViewById(R.id.etPassword2)
    EditText etPassword2;
    @ViewById(R.id.tvCountryCode)
    TextView tvCountryCode;
    @ViewById(R.id.cbxSavePassword)
    CheckBox cbxSavePassword;
    /**
     * Dialing prefix sent as user_prefix with the code request. initView and
     * onSelectCountryCodeClick overwrite it by dropping the first character of the short country
     * string; if that string were "+44", the prefix would be "44".
     */
    String userPrefix = "86";
    /**
     * Built on the first tap of tvCountryCode and reused after that; onDestroy dismisses it if it
     * exists.
     */
    Dialog mSelectCountryCodeDialog;
    AdapterCountryCode mAdapterCountryCode;
    EditText etSearch;
    /**
     * Buffer for the latest search results; it is cleared and refilled on each search before being
     * handed to the adapter.
     */
    ArrayList<CountryCode> searchCCList = new ArrayList<>();
    /**
     * Result of the last successful code request, null until then. btnConfirm refuses to reset
     * without it because its object id is sent as valid_id.
     */
    RegisterCode registerCode;
    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    @Override
    /**
     * 有两个Dialog影响退出界面
     */
    protected void onDestroy() {
        super.onDestroy();
        dismissDefaultProgressDialog();
        if (mSelectCountryCodeDialog != null) {
            mSelectCountryCodeDialog.dismiss();
        }
        // Cancelling the timer stops onTick and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer.cancel();
    }

    /**
     * 重置密码时，需要获取一次Token
     */
    private void initView() {
        CountryCode cc = buildCountryCode();
        // The client is rebuilt before the token request, the same order onSelectCountryCodeClick
        // uses after switching Constant.Host_Def.
        mApp.rebuildHttp();
        mApp.getToken();
        String countryStr = getShortCountryCode(cc.name + " " + cc.code);
        tvCountryCode.setText(countryStr);
        userPrefix = countryStr.substring(1);
        // Stays disabled until onAfterTextChanged finds every field filled in.
        btnConfirm.setEnabled(false);
        // Defaults to checked when no preference is stored. If this changes the box's state, the
        // checked-change handler writes the value back to myPrefs.
        cbxSavePassword.setChecked(myPrefs.savePassword().getOr(true));
    }
    @CheckedChange(R.id.cbxSavePassword)
    void cbxSavePasswordCheckedChanged(CompoundButton buttonView, boolean isChecked){
        myPrefs.savePassword().put(isChecked);
    }
    @Click(R.id.btnGetCode)
    void btnGetCode() {
        // The progress dialog is dismissed by getVerifyCode when the number is empty, or when the
        // request succeeds or fails.
        showDefaultProgressDialog();
        getVerifyCode();
    }
    /**
     * Runs after any of the four fields changes. Mobile and code only need to be non-empty, while
     * each password needs at least four characters: "abc" keeps the button off, and "abcd" in both
     * fields turns it on. Whether the two passwords match is checked later in btnConfirm.
     */
    @AfterTextChange({R.id.etMobile,R.id.etCode,R.id.etPassword1, R.id.etPassword2})
    public void onAfterTextChanged() {
        if (TextUtils.isEmpty(etMobile.getText())) {
            btnConfirm.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(etCode.getText())) {
            btnConfirm.setEnabled(false);
            return;
        }
        if (etPassword1.length() > 3 && etPassword2.length() > 3) {
            btnConfirm.setEnabled(true);
        } else
            btnConfirm.setEnabled(false);
    }
    @Click(R.id.tvCountryCode)
    void tvCountryCode() {
        showSelectCountryCodeDialog();
    }
    /*=================选择手机国家码 BEGIN==========================================*/
    private void showSelectCountryCodeDialog() {
        // The dialog is built only on the first call and is just shown afterwards, so the adapter
        // and search box survive between openings until the cancel handler resets them.
        if (mSelectCountryCodeDialog == null) {
            mSelectCountryCodeDialog = new Dialog(this, R.style.DialogStyle);
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_select_country_code_list, null);
            RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
            mAdapterCountryCode = new AdapterCountryCode(context);
            // The full list comes from the base class's countryCodeList.
            mAdapterCountryCode.addItem(countryCodeList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(mAdapterCountryCode);
            mAdapterCountryCode.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(View view, int position, Object item) {
                    // Guards the cast below; a null item is ignored rather than passed on.
                    if (item == null)
                        return;
                    onSelectCountryCodeClick((CountryCode) item);
                }
            });
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            etSearch = layout.findViewById(R.id.etSearch);
            layout.findViewById(R.id.tvCancel).setOnClickListener(onCancelCountryCodeClick);
            layout.findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keywords = etSearch.getText().toString();
                    searchCountryCode(keywords);
                }
            });
            // The dialog cannot be closed by a back press or an outside tap, only by the cancel
            // view or by choosing a country, and both paths go through onCancelCountryCodeClick.
            mSelectCountryCodeDialog.setCanceledOnTouchOutside(false);
            mSelectCountryCodeDialog.setCancelable(false);
            mSelectCountryCodeDialog.setContentView(layout);
            mSelectCountryCodeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSelectCountryCodeDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mSelectCountryCodeDialog.show();
    }

    /**
     * Replaces the adapter contents with the base class's keyword matches. The cancel handler
     * calls this with an empty keyword after clearing the search box.
     */
    private void searchCountryCode(String keywords) {
        searchCCList.clear();
        searchCCList.addAll(super.searchCountryCodeByKeywords(keywords));
        mAdapterCountryCode.clear();
        mAdapterCountryCode.addItem(searchCCList);
    }

    /**
     * Shared by the cancel view and onSelectCountryCodeClick, which passes a null view that goes
     * unused here.
     */
    View.OnClickListener onCancelCountryCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectCountryCodeDialog.dismiss();
            etSearch.setText("");
            searchCountryCode("");
        }
    };

    /**
     * A code of "+86" selects Constant.Host_SH, and any other code selects Constant.Host_HK. The
     * client is then rebuilt and a new token requested, so later requests go out after the host
     * switch. The short code and userPrefix are updated as in initView, then the dialog closes.
     */
    void onSelectCountryCodeClick(CountryCode cc) {
        if (cc == null) {
            showToast(R.string.search_help_result_empty);
            return;
        }
        if (cc.code.equals("+86")) {
            Constant.Host_Def = Constant.Host_SH;
        } else {
            Constant.Host_Def = Constant.Host_HK;
        }
        mApp.rebuildHttp();
        mApp.getToken();
        String countryStr = getShortCountryCode(cc.name + " " + cc.code);
        tvCountryCode.setText(countryStr);
        userPrefix = countryStr.substring(1);
        onCancelCountryCodeClick.onClick(null);
    }
    /*=================选择手机国家码 END==========================================*/

    protected void getVerifyCode() {
        if (isInvalidToken()) return;
        // Locks the code button and mobile field for the duration of the request. The empty-number
        // exit and the error callback unlock them; on success they stay locked until the
        // countdown's onFinish releases them.
        btnGetCode.setEnabled(false);
        etMobile.setEnabled(false);
        String mobile = etMobile.getText().toString().trim();
        if (StringUtils.isEmptyOrNull(mobile)) {
            showToast(R.string.phone_number_error);
            btnGetCode.setEnabled(true);
            etMobile.setEnabled(true);
            dismissDefaultProgressDialog();
            return;
        }
        // Timestamp in seconds. The same value is sent with the request and fed into the
        // signature, so the two must match.
        long currentTime = System.currentTimeMillis() / 1000;
        String service_code = "100001";
        JsonObject object = new JsonObject();
        object.addProperty("user_name", mobile);
        object.addProperty("type", "forget");
        object.addProperty("user_prefix", userPrefix);
        // The MD5 signature covers the access token, the timestamp and the exact JSON text being
        // sent, so the body must not change after this line.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), currentTime, object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .senRegisterCode(object, "/api/publics/senRegisterCode", currentTime, service_code, mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<RegisterCode>())
                .subscribe(new RxSubscriber<RegisterCode>() {
                    @Override
                    public void error(Throwable e) {
                        btnGetCode.setEnabled(true);
                        etMobile.setEnabled(true);
                        dismissDefaultProgressDialog();
                        showNetError(e);
                    }

                    @Override
                    public void next(RegisterCode object) {
                        dismissDefaultProgressDialog();
                        registerCode = object;
                        // Starts the 60-second lock on the code button.
                        countDownTimer.start();
                    }
                });
    }

    @Click(R.id.btnCancel)
    void btnCancel() {
        finish();
    }

    @Click(R.id.btnConfirm)
    void btnConfirm() {
        if (isInvalidToken()) return;
        // Blocks repeated taps while the request runs. Each rejection below restores clickability,
        // and resetPassword's callbacks restore it when the request ends.
        btnConfirm.setClickable(false);

        if (registerCode == null) {
            dismissDefaultProgressDialog();
            showToast(R.string.please_get_code_first);
            btnConfirm.setClickable(true);
            return;
        }

        final String mobile = etMobile.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etPassword1.getText().toString().trim();
        String password2 = etPassword2.getText().toString().trim();
        // The comparison happens after trimming, so " abcd" and "abcd" count as equal, and the
        // trimmed value is the one sent.
        if (!password.equals(password2)) {
            showToast(R.string.password_not_inconsistent_please_reset);
            btnConfirm.setClickable(true);
            return;
        }
        resetPassword(mobile, code, password);
    }

    /**
     * Without a token it requests one and returns; onTokenListener then calls btnConfirm again on
     * success. Otherwise it sends the stored code id, the typed code, the new password and the
     * time zone, signed as in getVerifyCode but with StringUtils.getHttpTimeMillis as the time. On
     * success the new password is stored in myPrefs and the screen closes; on a failure result the
     * server's message is shown.
     */
    @Background
    void resetPassword( String mobile, String code,  String password) {
        if(mApp.getTokenObject()==null){
            mApp.getToken();
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("user_name", mobile);
        object.addProperty("valid_id", registerCode.getObjectId());
        object.addProperty("valid_code", code);
        object.addProperty("user_password", password);
        object.addProperty("time_zone", mApp.getTimeZone());
        long currentTime = StringUtils.getHttpTimeMillis();
        String service_code = "100001";
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), currentTime, object.toString());
        mApp.getHttpBuilder().getService()
                .resetPassByCode(object, "/api/publics/resetPassByCode", currentTime, service_code, mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<DataEmpty>() {
                    @Override
                    public void error(Throwable e) {
                        btnConfirm.setClickable(true);
                        showNetError(e);
                    }

                    @Override
                    public void next(DataEmpty object) {
                        btnConfirm.setClickable(true);
                        if (object.isSuccess()) {
                            showToast(R.string.password_change_succeed_login_later);
                            myPrefs.password().put(password);
                            finish();
                        } else
                            showToast(object.getMessage());
                    }
                });
    }

    /**
     * Selects which flow onTokenListener resumes: true retries getVerifyCode, false retries
     * btnConfirm.
     */
    boolean isGetCode;
    /**
     * On a failed token request it undoes the UI locks of the matching flow, namely the progress
     * dialog plus either the code button and mobile field or the confirm button's clickability.
     */
    @Override
    public void onTokenListener(TokenObject tokenObject, boolean isSuccess) {
        if(isGetCode){
            if(isSuccess){
                getVerifyCode();
            }else {
                dismissDefaultProgressDialog();
                btnGetCode.setEnabled(true);
                etMobile.setEnabled(true);
            }
            return;
        }

        if(isSuccess){
            btnConfirm();
        }else {
            dismissDefaultProgressDialog();
            btnConfirm.setClickable(true);
        }
    }
    /**
     * Counts down 60 seconds in 1-second ticks and shows whole seconds on the code button, so
     * 59000 ms remaining shows "59". onFinish re-enables the mobile field and the button and
     * restores the label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnGetCode.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            etMobile.setEnabled(true);
            btnGetCode.setEnabled(true);
            btnGetCode.setText(R.string.get_code);
        }
    };
}
