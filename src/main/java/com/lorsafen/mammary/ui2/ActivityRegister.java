/*
 * Drives phone-number sign-up as two signed requests followed by an automatic login. The user
 * picks a country from a searchable bottom dialog. That choice also switches the API host,
 * rebuilds the HTTP client and fetches a new token. Get-code sends the number with the dialing
 * prefix; a successful reply stores a RegisterCode and starts a one-minute lockout. Confirm needs
 * that RegisterCode and posts the code, password, shop id and any insurance order parsed from a
 * saved URL. On success it logs in with the same credentials and opens ActivityRegister2. Each
 * request body is signed by MD5Utils.getSign from the access token, a timestamp and the JSON text.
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
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@EActivity(R.layout.activity_register)
public class ActivityRegister extends com.lorsafen.mammary.ui2.BaseActivity implements TokenListener {

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView tvCountryCode;
    @ViewById
    EditText etMobile, etCode, etPassword1, etPassword2;
    @ViewById
    CheckBox cbxSavePassword;
    @ViewById
    Button btnGetCode, btnConfirm;

    boolean isGetCode;
    /**
     * Set only from a successful send-code reply; btnConfirm refuses to register while it is null,
     * and register sends its object id as valid_id.
     */
    RegisterCode registerCode;
    /**
     * Built on the first tvCountryCode click and reused afterwards, so it stays null until the
     * user opens the picker.
     */
    Dialog mSelectCountryCodeDialog;
    /**
     * Holds the latest search results; searchCountryCode clears and refills it before handing it
     * to the adapter.
     */
    ArrayList<CountryCode> searchCCList = new ArrayList<>();
    /**
     * Found inside the dialog's view, so it is null until showSelectCountryCodeDialog has run
     * once.
     */
    EditText etSearch;
    AdapterCountryCode mAdapterCountryCode;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    /**
     * Defaults to 86. initView and onSelectCountryCodeClick overwrite it with the shortened
     * country label minus its first character. It is sent as user_prefix by the code and login
     * requests.
     */
    String userPrefix = "86";

    /**
     * Clears the token listener so the app object stops calling into this activity. Dismisses the
     * picker only if it was built, and cancels the countdown so onFinish no longer runs against
     * these views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApp.setTokenListener(null);
        if (mSelectCountryCodeDialog != null) {
            mSelectCountryCodeDialog.dismiss();
        }
        countDownTimer.cancel();
    }

    /**
     * Registers for token callbacks before getToken is called, so a reply arriving early still
     * reaches this listener. The starting country comes from buildCountryCode and is shown in
     * short form; the save-password box defaults to checked when nothing is stored.
     */
    private void initView() {
        mApp.setTokenListener(this);
        CountryCode tempCountryCode = buildCountryCode();
        mApp.rebuildHttp();
        mApp.getToken();//核心网络请求接口更改后, 重新获取一次token
        String tempCountry = tempCountryCode.name + " " + tempCountryCode.code;
        tempCountry = getShortCountryCode(tempCountry);
        tvCountryCode.setText(tempCountry);
        userPrefix = tempCountry.substring(1);
        cbxSavePassword.setChecked(myPrefs.savePassword().getOr(true));
    }

    /**
     * Persists every toggle at once, so the preference read by silentLogin after registration
     * matches the box's last state.
     */
    @CheckedChange
    void cbxSavePasswordCheckedChanged(CompoundButton button, boolean isChecked) {
        myPrefs.savePassword().put(isChecked);
    }

    @LongClick
    void btnGetCodeLongClick() {
        checkRegisterCode();
    }

    private void checkRegisterCode() {
        if (registerCode != null && mApp.shopInfo != null) {
            "8850".equals(mApp.shopInfo.idCode);
        }
    }

    /**
     * Returns at once when isInvalidToken reports true. Otherwise it disables the button and
     * number field before validating, so repeat taps are ignored. An empty number re-enables both;
     * otherwise getVerifyCode runs on a new thread, and onSendRegisterCode or the countdown's
     * onFinish re-enables them later.
     */
    @Click
    void btnGetCode() {
        if (isInvalidToken()) return;
        btnGetCode.setEnabled(false);
        etMobile.setEnabled(false);
        final String account = etMobile.getText().toString().trim();
        if (StringUtils.isEmptyOrNull(account)) {
            showToast(R.string.phone_number_error);
            btnGetCode.setEnabled(true);
            etMobile.setEnabled(true);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getVerifyCode(account);
                }
            }).start();
        }
    }

    /**
     * Confirm stays disabled until the number and code are non-empty and both password fields hold
     * at least four characters. For example, a length of 3 keeps it off and 4 turns it on. Whether
     * the two passwords match is checked only in btnConfirm.
     */
    @AfterTextChange({R.id.etMobile, R.id.etCode, R.id.etPassword1, R.id.etPassword2})
    public void onAfterTextChanged() {
        if (TextUtils.isEmpty(etMobile.getText()) || TextUtils.isEmpty(etCode.getText()) || etPassword1.length() <= 3 || etPassword2.length() <= 3) {
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setEnabled(true);
        }
    }

    @Click
    void tv_one_key_login() {
    }

    @Click
    void tvCountryCode() {
        showSelectCountryCodeDialog();
    }

    /**
     * Creates the dialog once. The adapter starts with countryCodeList, item taps go to
     * onSelectCountryCodeClick, and the search icon filters by the typed text. Back and outside
     * taps are disabled, so the dialog is left through tvCancel or a selection. It is laid out
     * full width at the bottom.
     */
    private void showSelectCountryCodeDialog() {
        if (mSelectCountryCodeDialog == null) {
            mSelectCountryCodeDialog = new Dialog(this, R.style.DialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_country_code_list, null);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            mAdapterCountryCode = new AdapterCountryCode(context);
            mAdapterCountryCode.addItem(countryCodeList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(mAdapterCountryCode);
            mAdapterCountryCode.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(View v, int position, Object data) {
                    if (data == null) return;
                    onSelectCountryCodeClick((CountryCode) data);
                }
            });
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            etSearch = view.findViewById(R.id.etSearch);
            view.findViewById(R.id.tvCancel).setOnClickListener(onCancelCountryCodeClick);
            view.findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = etSearch.getText().toString();
                    searchCountryCode(keyword);
                }
            });
            mSelectCountryCodeDialog.setCanceledOnTouchOutside(false);
            mSelectCountryCodeDialog.setCancelable(false);
            mSelectCountryCodeDialog.setContentView(view);
            mSelectCountryCodeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSelectCountryCodeDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mSelectCountryCodeDialog.show();
    }

    /**
     * Also called after a selection. It hides the dialog, empties the search box and re-runs the
     * search with an empty keyword, so the next opening starts unfiltered. Its View argument is
     * never read, which is why it can be called with null.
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
     * Needs the dialog to have been built, because mAdapterCountryCode is created in
     * showSelectCountryCodeDialog. The adapter's contents are replaced, not appended to.
     */
    private void searchCountryCode(String keyword) {
        searchCCList.clear();
        searchCCList.addAll(searchCountryCodeByKeywords(keyword));
        mAdapterCountryCode.clear();
        mAdapterCountryCode.addItem(searchCCList);
    }

    /**
     * Chooses the API host from the dialing code: exactly "+86" selects Host_SH, and any other
     * code selects Host_HK. Because the host changes, the HTTP client is rebuilt and a new token
     * requested. The label and userPrefix are then updated, and the dialog is closed and reset.
     */
    void onSelectCountryCodeClick(CountryCode data) {
        if (data == null) {
            showToast(R.string.search_help_result_empty);
            return;
        }
        if (data.code.equals("+86")) {
            Constant.Host_Def = Constant.Host_SH;
        } else {
            Constant.Host_Def = Constant.Host_HK;
        }
        mApp.rebuildHttp();
        mApp.getToken();//核心网络请求接口更改后, 重新获取一次token
        String country = data.name + " " + data.code;
        country = getShortCountryCode(country);
        tvCountryCode.setText(country);
        userPrefix = country.substring(1);
        onCancelCountryCodeClick.onClick(null);
    }


    /**
     * Runs on the worker thread started by btnGetCode, and its timestamp is in whole seconds. The
     * body holds user_name, type "reg" and user_prefix; its serialized text is what gets signed,
     * and the same object is passed to senRegisterCode.
     */
    void getVerifyCode(String account) {
        long time = System.currentTimeMillis() / 1000;
        JsonObject object = new JsonObject();
        object.addProperty("user_name", account);
        object.addProperty("type", "reg");
        object.addProperty("user_prefix", userPrefix);
        String description = object.toString();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, description);
        // Both outcomes go through onSendRegisterCode. On a transport error it is told
        // success=false before the error is shown.
        subscription = mApp.getHttpBuilder().getService().senRegisterCode(object, "/api/publics/senRegisterCode", time, "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<RegisterCode>>() {
                    @Override
                    public void error(Throwable e) {
                        onSendRegisterCode(false, null);
                        showNetError(e);
                    }

                    @Override
                    public void next(BaseBean<RegisterCode> baseBean) {
                        onSendRegisterCode(true, baseBean);
                    }
                });
    }

    /**
     * Counts down one minute in one-second ticks. The button shows the remaining whole seconds;
     * for example, 42500 ms left shows 42. onFinish restores the number field, the button and its
     * label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            btnGetCode.setText(l / 1000 + "");
        }

        @Override
        public void onFinish() {
            etMobile.setEnabled(true);
            btnGetCode.setEnabled(true);
            btnGetCode.setText(R.string.get_code);
        }
    };

    /**
     * A transport failure, or a reply whose isSuccess is false, re-enables the button and number
     * field; the reply case also toasts the server message. A successful reply stores the
     * RegisterCode and starts the countdown, leaving the controls disabled until onFinish.
     */
    void onSendRegisterCode(boolean success, BaseBean<RegisterCode> baseBean) {
        if (!success) {
            btnGetCode.setEnabled(true);
            etMobile.setEnabled(true);
        } else if (baseBean.isSuccess()) {
            registerCode = baseBean.getData();
            countDownTimer.start();
        } else {
            btnGetCode.setEnabled(true);
            etMobile.setEnabled(true);
            showToast(baseBean.getMessage());
        }
    }

    /**
     * Blocks repeat taps with setClickable, which leaves the enabled state set by
     * onAfterTextChanged untouched. Each early return restores clickability, and onRegisterFinish
     * does so once the request ends.
     */
    @Click
    void btnConfirm() {
        if (isInvalidToken()) return;
        btnConfirm.setClickable(false);
        if (registerCode == null) {
            showToast(R.string.please_get_code_first);
            btnConfirm.setClickable(true);
            return;
        }
        final String account = etMobile.getText().toString().trim();
        final String verifyCode = etCode.getText().toString().trim();
        final String password = etPassword1.getText().toString().trim();
        final String password2 = etPassword2.getText().toString().trim();
        // Both passwords are compared after trimming, so surrounding spaces neither cause a
        // mismatch nor reach the server.
        if (!password.equals(password2)) {
            showToast(R.string.password_not_inconsistent_please_reset);
            btnConfirm.setClickable(true);
            return;
        }
        // register reads mApp.shopInfo.id and is_test, so it assumes shopInfo is non-null at this
        // point.
        new Thread(new Runnable() {
            @Override
            public void run() {
                register(mApp.shopInfo.id, account, verifyCode, password);
            }
        }).start();
    }

    /**
     * insure_info carries the saved bind URL's on and src parameters, or an empty JSON object when
     * no URL is stored. It is added as a JSON string, not as a nested object. The timestamp comes
     * from StringUtils.getHttpTimeMillis, not from the seconds value used by getVerifyCode.
     */
    private void register(int shopId, String account, String verifyCode, String password) {
        String insure_url = myPrefs.bindIdCodeURL().get();
        JsonObject userInsureJson = new JsonObject();
        if (!TextUtils.isEmpty(insure_url)) {
            Map<String, String> insureSplitMap = getURLQueryMap(insure_url);
            // If the URL lacks an on or src parameter, the map returns null and the property is
            // written as a JSON null.
            userInsureJson.addProperty("order_no", insureSplitMap.get("on"));
            userInsureJson.addProperty("source", insureSplitMap.get("src"));
        }
        String url = "/api/publics/registerByPhoneCode";
        long time = StringUtils.getHttpTimeMillis();
        JsonObject object = new JsonObject();
        object.addProperty("user_name", account);
        object.addProperty("valid_id", registerCode.getObjectId());
        object.addProperty("valid_code", verifyCode);
        object.addProperty("user_password", password);
        object.addProperty("time_zone", mApp.getTimeZone());
        object.addProperty("shop_id", shopId);
        object.addProperty("is_test", mApp.shopInfo.is_test);
        object.addProperty("insure_info", userInsureJson.toString());
        String description = object.toString();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, description);
        // On success the stored bind URL is cleared so it is not attached to a later registration.
        // silentLogin then runs with the same account, password and current userPrefix. Failures
        // only toast, and onRegisterFinish runs in every outcome.
        subscription = mApp.getHttpBuilder().getService().registerByPhoneCode(object, time, url, "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<DataEmpty>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        onRegisterFinish();
                    }

                    @Override
                    public void next(DataEmpty dataEmpty) {
                        onRegisterFinish();
                        if (dataEmpty.isSuccess()) {
                            showToast(R.string.register_succeed);
                            myPrefs.bindIdCodeURL().put("");
                            silentLogin(account, password, userPrefix);
                        } else {
                            showToast(dataEmpty.getMessage());
                        }
                    }
                });
    }

    private static Map<String, String> getURLQueryMap(String urlString) {
        // 将 URL 转为 Map
        Map<String, String> p = new LinkedHashMap<>();
        if (urlString == null || urlString.length() == 0) return p;
        if (!urlString.contains("://")) return p;
        try {
            urlString = urlString.substring(urlString.indexOf("://"));
            URL url = new URL("http" + urlString);
            String query = url.getQuery();
            if (query == null) return p;
            if (query.length() > 0) {
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    if (idx > 0 && idx < pair.length() - 1)
                        p.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    void onRegisterFinish() {
        btnConfirm.setClickable(true);
    }

    @Override
    public void onTokenListener(TokenObject tokenObject, boolean isException) {
    }

    /**
     * Logs in with the newly registered credentials, using the same signing scheme, and passes the
     * response through RxTransformer. A null UserInfo is ignored. Otherwise the account is saved;
     * the password and prefix are saved only when the save-password preference (default true) is
     * set, and then ActivityRegister2 opens.
     */
    private void silentLogin(String account, String password, String userPrefix) {
        if (isInvalidToken()) return;
        JsonObject params = new JsonObject();
        params.addProperty("user_name", account);
        params.addProperty("user_password", password);
        params.addProperty("user_prefix", userPrefix);
        params.addProperty("time_zone", mApp.getTimeZone());
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, params.toString());
        mApp.getHttpBuilder().getService().login(params, "/api/publics/login", time, "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }

                    @Override
                    public void next(final UserInfo userInfo) {
                        if (userInfo == null) return;
                        userInfo.setPassword(password);
                        mApp.setUserInfo(userInfo);
                        myPrefs.account().put(account);
                        if (myPrefs.savePassword().getOr(true)) {
                            myPrefs.password().put(password);
                            myPrefs.countryCode().put(userPrefix);
                        }
                        ActivityRegister2_.intent(context).start();
                    }
                });
    }
}
