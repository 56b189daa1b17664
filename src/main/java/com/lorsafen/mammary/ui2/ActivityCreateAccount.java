/*
 * Runs the account sign-up screen: the user picks a country dialling code, asks for a verification
 * code for a phone number, fills in password, name, birth year and menstrual details, and submits
 * everything to the server in one registration request. Choosing a country also switches the HTTP
 * host, rebuilds the client and fetches a new access token, and every later request is signed with
 * that token. The verification-code response must arrive before confirming, because its object id
 * is sent with the registration. A 60-second countdown locks the code button, and a successful
 * registration stores the user and opens the main screen.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterCountryCode;
import com.lorsafen.mammary.bean.CountryCode;
import com.lorsafen.mammary.bean.RegisterCode;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@EActivity(R.layout.activity_create_account)
public class ActivityCreateAccount extends BaseActivity  implements TokenListener {
    @ViewById
    Toolbar toolbar;
    @ViewById
    Button btn_get_code;
    @ViewById
    EditText et_mobile;
    @ViewById
    Button btn_confirm;
    @ViewById
    EditText et_code;
    @ViewById
    CheckBox cbx_save_password;

    @ViewById
    EditText et_password1, et_password2;
    @ViewById
    TextView tv_birthday_year, tv_last_menses_date;
    @ViewById
    TextView tv_menses_duration, tv_menses_period;
    @ViewById
    CheckBox cbx_menses_stop;
    @ViewById
    LinearLayout ll_menses_duration, ll_menses_period;

    @ViewById
    TextView tv_pihint_last_menses_date_key;
    @ViewById
    EditText et_true_name;
    @ViewById
    TextView tv_country_code;

    /**
     * Passed in when the screen is started and sent unchanged as "doctor_id" in the registration
     * body.
     */
    @Extra
    String doctorId = "";
    /**
     * Sent as "is_agreed" in the registration body.
     */
    @Extra
    Boolean isAgreed = false;

    AdapterCountryCode mAdapterCountryCode;
    EditText etSearch;
    Dialog mSelectCountryCodeDialog;
    /**
     * Holds the current search result and is refilled on every search before it is handed to the
     * adapter.
     */
    ArrayList<CountryCode> searchCCList = new ArrayList<>();
    /**
     * Set only by a successful verification-code response; btn_confirm refuses to register while
     * it is null.
     */
    RegisterCode registerCode;
    boolean isGetCode;

    /**
     * Dialling code without its leading character, sent as "user_prefix" and saved with the
     * password; initView and country selection overwrite this default.
     */
    String userPrefix = "86";

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    /**
     * Clears the token listener registered in initView so the app object no longer points at this
     * activity, closes the dialog if it was ever built, and stops the countdown.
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
     * The listener is registered before getToken so the token result can reach this activity, and
     * the HTTP client is rebuilt before the token request so it goes to the current host.
     */
    private void initView() {
        Log.e(TAG, "doctorId:" + doctorId + " isAgreed:" + isAgreed);
        mApp.setTokenListener(this);
        CountryCode cc = buildCountryCode();
        mApp.rebuildHttp();
        mApp.getToken();

        String shortCountryCode = getShortCountryCode(cc.name + " " + cc.code);
        tv_country_code.setText(cc.name + " " + shortCountryCode);
        // Drops the first character of the short code, so a short code such as "+86" is stored as
        // "86".
        userPrefix = shortCountryCode.substring(1);
        // The checkbox follows the saved preference, which defaults to true when never set.
        cbx_save_password.setChecked(myPrefs.savePassword().getOr(true));
    }

    @CheckedChange
    void cbx_save_passwordCheckedChanged(CompoundButton cb, boolean isChecked) {
        myPrefs.savePassword().put(isChecked);
    }

    @Click
    void iv_pihint_menses_stop() {
        showNoteDialog(R.string.pihint_menses_stop, R.string.pihint_menses_stop_desc, R.string.understand);
    }

    /**
     * With the stop box checked, the date row asks for a different value and the duration and
     * period rows are hidden, since they are not asked for in that case.
     */
    @CheckedChange(R.id.cbx_menses_stop)
    void checkedChangeOnMensesStop(CompoundButton cb, boolean isChecked) {
        if (isChecked) {
            tv_pihint_last_menses_date_key.setText(R.string.pihint_recommend_test_date);
        } else {
            tv_pihint_last_menses_date_key.setText(R.string.pihint_last_menses_date_key);
        }
        ll_menses_duration.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        ll_menses_period.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Strips the day unit from the shown text and parses the rest, so "28" followed by the unit
     * gives 28; empty or unparseable text leaves 0 as the starting value.
     */
    @Click
    void tv_menses_duration() {
        int value = 0;
        try {
            value = Integer.parseInt(tv_menses_duration.getText().toString().replace(getString(R.string.unit_day), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectMensesDuration(value, tv_menses_duration);
    }

    @Click
    void tv_menses_period() {
        int value = 0;
        try {
            value = Integer.parseInt(tv_menses_period.getText().toString().replace(getString(R.string.unit_day), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectMensesPeriod(value, tv_menses_period);
    }

    /**
     * Returns early when the base class reports the token invalid. Otherwise both the button and
     * the phone field are disabled before the number is checked, so a second tap cannot start
     * another request; they are re-enabled on empty input, on failure or when the countdown ends.
     */
    @Click
    void btn_get_code() {
        if (isInvalidToken()) {
            return;
        }

        btn_get_code.setEnabled(false);
        et_mobile.setEnabled(false);
        final String account = et_mobile.getText().toString().trim();
        if (StringUtils.isEmptyOrNull(account)) {
            showToast(R.string.phone_number_error);
            btn_get_code.setEnabled(true);
            et_mobile.setEnabled(true);
            return;
        }

        // The request is built and subscribed on a separate thread rather than in the click
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getVerifyCode(account);
            }
        }).start();
    }

    /**
     * Runs after any of the listed fields changes. The confirm button is enabled only when phone,
     * code, name, birth year and date are non-empty and both passwords are at least four
     * characters long; duration and period are not checked here.
     */
    @TextChange(value = {R.id.et_code, R.id.et_mobile, R.id.et_password1, R.id.et_password2,
            R.id.et_true_name, R.id.tv_birthday_year, R.id.tv_last_menses_date})
    public void onAfterTextChanged() {
        if (!TextUtils.isEmpty(et_mobile.getText())
                && !TextUtils.isEmpty(et_code.getText())
                && et_password1.length() > 3
                && et_password2.length() > 3
                && !TextUtils.isEmpty(et_true_name.getText())
                && !TextUtils.isEmpty(tv_birthday_year.getText())
                && !TextUtils.isEmpty(tv_last_menses_date.getText())) {
            btn_confirm.setEnabled(true);
        } else {
            btn_confirm.setEnabled(false);
        }
    }

    @Click
    void tv_country_code() {
        showSelectCountryCodeDialog();
    }

    /**
     * Builds the dialog, its adapter and the search field once on first use and reuses them
     * afterwards, so the search and cancel handlers can rely on mAdapterCountryCode and etSearch
     * existing.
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
                public void onClick(View view, int position, Object item) {
                    if (item == null) {
                        return;
                    }
                    onSelectCountryCodeClick((CountryCode) item);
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
            // The dialog cannot be dismissed by back or an outside touch; only the cancel handler
            // or a selection closes it.
            mSelectCountryCodeDialog.setCanceledOnTouchOutside(false);
            mSelectCountryCodeDialog.setCancelable(false);
            mSelectCountryCodeDialog.setContentView(view);
            mSelectCountryCodeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSelectCountryCodeDialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        mSelectCountryCodeDialog.show();
    }

    /**
     * Replaces the adapter contents with the base-class search result for the keyword.
     */
    private void searchCountryCode(String keyword) {
        searchCCList.clear();
        searchCCList.addAll(super.searchCountryCodeByKeywords(keyword));
        mAdapterCountryCode.clear();
        mAdapterCountryCode.addItem(searchCCList);
    }

    /**
     * The view argument is ignored, which lets onSelectCountryCodeClick call this with null.
     * Clearing the field and searching with an empty keyword resets the list for the next time the
     * dialog opens.
     */
    View.OnClickListener onCancelCountryCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectCountryCodeDialog.dismiss();
            etSearch.setText("");
            searchCountryCode("");
        }
    };

    void onSelectCountryCodeClick(CountryCode countryCode) {
        if (countryCode == null) {
            showToast(R.string.search_help_result_empty);
            return;
        }

        // "+86" selects Host_SH and every other code selects Host_HK; the client is then rebuilt
        // and a new token requested so later signed calls go to the new host with a token from it.
        if (countryCode.code.equals("+86")) {
            Constant.Host_Def = Constant.Host_SH;
        } else {
            Constant.Host_Def = Constant.Host_HK;
        }
        mApp.rebuildHttp();
        mApp.getToken();

        String shortCountryCode = getShortCountryCode(countryCode.name + " " + countryCode.code);
        tv_country_code.setText(countryCode.name + " " + shortCountryCode);
        userPrefix = shortCountryCode.substring(1);
        onCancelCountryCodeClick.onClick(null);
    }

    /**
     * httpTime is in seconds. The signature covers the access token, that time and the serialized
     * body, so the body must not change between signing and sending, and the same time and token
     * are passed with the request.
     */
    void getVerifyCode(String account) {
        long httpTime = System.currentTimeMillis() / 1000;
        JsonObject body = new JsonObject();
        body.addProperty("user_name", account);
        body.addProperty("type", "reg");
        body.addProperty("user_prefix", userPrefix);
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), httpTime, body.toString());
        subscription = mApp.getHttpBuilder().getService().
                senRegisterCode(body,
                        "/api/publics/senRegisterCode", httpTime, "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<RegisterCode>>() {
                    @Override
                    public void error(Throwable e) {
                        onSendRegisterCode(false, null);
                        showNetError(e);
                    }

                    @Override
                    public void next(BaseBean<RegisterCode> registerCodeBaseBean) {
                        onSendRegisterCode(true, registerCodeBaseBean);
                    }
                });
    }

    /**
     * Three outcomes: a transport error or a server refusal re-enables the button and phone field,
     * while an accepted request keeps them locked, stores the code data and starts the countdown,
     * whose onFinish unlocks them.
     */
    void onSendRegisterCode(boolean isSuccess, BaseBean<RegisterCode> bean) {
        if (!isSuccess) {
            btn_get_code.setEnabled(true);
            et_mobile.setEnabled(true);
        } else {
            if (bean.isSuccess()) {
                registerCode = bean.getData();
                countDownTimer.start();
            } else {
                btn_get_code.setEnabled(true);
                et_mobile.setEnabled(true);
                showToast(bean.getMessage());
            }
        }
    }

    /**
     * Starts the year picker at 70 unless the view's tag holds a parseable number, in which case
     * that number is used.
     */
    @Click
    void tv_birthday_year() {
        int y = 70;
        if (tv_birthday_year.getTag() != null) {
            try {
                y = Integer.valueOf(tv_birthday_year.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        selectBirthdayYear(tv_birthday_year, y);
    }

    /**
     * With the stop box checked the field takes a day count read from the tag, starting from 0
     * when there is no tag; otherwise a date picker fills the text.
     */
    @Click
    void tv_last_menses_date() {
        if (cbx_menses_stop.isChecked()) {
            int days = 0;
            if (tv_last_menses_date.getTag() != null) {
                days = Integer.parseInt(tv_last_menses_date.getTag().toString());
            }
            selectMensesStopDays(days, tv_last_menses_date);
        } else {
            showDatePickDlg(tv_last_menses_date, null);
        }
    }

    /**
     * Uses setClickable rather than setEnabled, so the enabled state kept by onAfterTextChanged is
     * left alone; onRegisterFinish makes it clickable again after the request ends.
     */
    @Click
    void btn_confirm() {
        if (isInvalidToken()) {
            return;
        }
        btn_confirm.setClickable(false);
        if (registerCode == null) {
            showToast(R.string.please_get_code_first);
            btn_confirm.setClickable(true);
            return;
        }
        String account = et_mobile.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String password1 = et_password1.getText().toString().trim();
        String password2 = et_password2.getText().toString().trim();
        // Passwords are compared after trimming, and the trimmed value is what gets sent and
        // saved.
        if (!password1.equals(password2)) {
            showToast(R.string.password_not_inconsistent_please_reset);
            btn_confirm.setClickable(true);
            return;
        }

        String trueName = et_true_name.getText().toString();
        // The birth year is the shown text with a fixed display string removed.
        String birthdayYear = tv_birthday_year.getText().toString().replace(getString(R.string.pihint_birthday_year_value), "");
        int lastMensesStop = 0;
        String lastMensesDate = "";
        // With the stop box checked, is_menopause is 1 and the date is a fixed year-month prefix
        // followed by the tag's day number, 1 when there is no tag; a tag of "5" yields that
        // prefix plus "5".
        if (cbx_menses_stop.isChecked()) {
            lastMensesStop = 1;
            int day = 1;
            if (tv_last_menses_date.getTag() != null) {
                day = Integer.parseInt(tv_last_menses_date.getTag().toString());
            }
            lastMensesDate = "2021-12-" + day;
        } else {
            lastMensesDate = tv_last_menses_date.getText().toString();
        }
        String mensesDuration = tv_menses_duration.getText().toString().replace(getString(R.string.unit_day), "");
        String mensesPeriod = tv_menses_period.getText().toString().replace(getString(R.string.unit_day), "");
        register(mApp.shopInfo.id, account, code, password1, trueName, birthdayYear, lastMensesDate, lastMensesStop, mensesDuration, mensesPeriod);
    }

    /**
     * When a bind URL is saved, its "on" and "src" query parameters are sent as order_no and
     * source inside insure_info, which is added to the body as a JSON string rather than a nested
     * object.
     */
    void register(int shopId, String accont, String code, String pwd, String trueName, String birthdayYear, String lastMensesDate, int lastMensesStop, String mensesDuration , String mensesPeriod) {
        String urlStr = myPrefs.bindIdCodeURL().get();
        JsonObject insureInfo = new JsonObject();
        if (!TextUtils.isEmpty(urlStr)) {
            Map<String, String> paramMap = getURLQueryMap(urlStr);
            insureInfo.addProperty("order_no", paramMap.get("on"));
            insureInfo.addProperty("source", paramMap.get("src"));
        }

        // The time here comes from StringUtils.getHttpTimeMillis, while getVerifyCode divides
        // System.currentTimeMillis by 1000; it is signed and sent the same way as there.
        long httpTime = StringUtils.getHttpTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("user_name", accont);
        body.addProperty("valid_id", registerCode.getObjectId());
        body.addProperty("valid_code", code);
        body.addProperty("user_password", pwd);
        body.addProperty("time_zone", mApp.getTimeZone());
        body.addProperty("true_name", trueName);
        body.addProperty("birthday", birthdayYear);
        body.addProperty("is_menopause", lastMensesStop);
        body.addProperty("last_menses_date", lastMensesDate);
        body.addProperty("menses_duration", mensesDuration);
        body.addProperty("menses_period", mensesPeriod);
        body.addProperty("doctor_id", doctorId);
        body.addProperty("is_agreed", isAgreed);
        body.addProperty("shop_id", shopId);
        body.addProperty("is_test", mApp.shopInfo.is_test);
        body.addProperty("insure_info", insureInfo.toString());


        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), httpTime, body.toString());
        subscription = mApp.getHttpBuilder().getService().
                registerAndLogin(body, httpTime, "/api/publics/registerV28", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<UserInfo>>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        onRegisterFinish();
                    }

                    @Override
                    public void next(BaseBean<UserInfo> loginResult) {
                        // Runs first so the confirm button becomes clickable again on every
                        // outcome, including a success without data.
                        onRegisterFinish();
                        if (loginResult.isSuccess()) {
                            if (loginResult.getData() == null) {
                                showToast(loginResult.getMessage());
                                return;
                            }
                            // The password is stored on the user object, and the saved bind URL is
                            // cleared so its insure info is sent only once.
                            loginResult.getData().setPassword(pwd);
                            mApp.setUserInfo(loginResult.getData());
                            myPrefs.account().put(accont);
                            myPrefs.bindIdCodeURL().put("");
                            // Password and country prefix are saved only when the save-password
                            // preference is on, which it is by default.
                            if (myPrefs.savePassword().getOr(true)) {
                                myPrefs.password().put(pwd);
                                myPrefs.countryCode().put(userPrefix);
                            }

                            ActivityMain_.intent(context).start();
                            // Finishing removes the sign-up screen so back does not return to it.
                            finish();
                        } else {
                            showToast(loginResult.getMessage());
                        }

                    }
                });
    }

    /**
     * Keeps everything from "://" on and puts "http" in front, so any scheme is swapped for http
     * before java.net.URL parses it. Input without "://" or without a query gives an empty map.
     */
    private static Map<String, String> getURLQueryMap(String urlStr) {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        if (urlStr == null || urlStr.length() == 0 || !urlStr.contains("://")) {
            return query_pairs;
        }
        try {
            urlStr = urlStr.substring(urlStr.indexOf("://"));
            urlStr = "http" + urlStr;
            URL url = new URL(urlStr);
            String query = url.getQuery();
            if (query == null) {
                return query_pairs;
            }

            // 获取所有参数对
            if (query.length() > 0) {
                // A query "on=7&src=a&k=" yields on to 7 and src to a; k is dropped because pairs
                // with an empty key or an empty value fail the index check. A repeated key keeps
                // its last value, and a decoding error keeps the pairs read so far.
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    if (idx > 0 && idx < pair.length() - 1) {
                        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query_pairs;
    }

    void onRegisterFinish() {
        btn_confirm.setClickable(true);
    }

    @Click
    void tv_one_key_login() {
    }

    /**
     * Counts down 60000 ms in 1000 ms steps, showing whole seconds left on the code button, so
     * 59500 ms remaining shows "59"; on finish the phone field and button are unlocked and the
     * label restored.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            btn_get_code.setText(l / 1000 + "");
        }

        @Override
        public void onFinish() {
            et_mobile.setEnabled(true);
            btn_get_code.setEnabled(true);
            btn_get_code.setText(R.string.get_code);
        }
    };

    @Override
    public void onTokenListener(TokenObject token, boolean isSuccess) {

    }
}
