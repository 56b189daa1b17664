/*
 * Drives the login screen. On setup it rebuilds the HTTP client, requests an access token, shows
 * the default country code and partner logo, and restores the saved account and password. When the
 * mobile field loses focus, a background thread asks the server whether the account exists, and
 * refreshAccountError then enables or disables the login button. Pressing login posts signed
 * credentials from another thread; success stores the user and preferences and passes the org code
 * to updateShopInfo2Main, while failure shows a message through refreshLoginError. Picking a
 * country code in the bottom dialog switches Constant.Host_Def, rebuilds HTTP and fetches a new
 * token.
 */
package com.lorsafen.mammary.ui2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterCountryCode;
import com.lorsafen.mammary.bean.CountryCode;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@SuppressLint("Registered")
@EActivity
public class ActivityLogin extends BaseActivity implements TokenListener {

    @ViewById
    ImageView ivPartnerLogo;

    @ViewById
    Button btnLogin;

    @ViewById
    EditText etMobile;

    @ViewById
    EditText etPassword;

    @ViewById
    CheckBox cbxSavePassword;

    @ViewById
    TextView tvCountryCode;

    @ViewById
    TextView tvAccountError;

    @ViewById
    TextView tvLoginError;

    /**
     * Dialing prefix sent with login. initView and onSelectCountryCodeClick set it by dropping the
     * first character of the shown code, so a shown "+852" gives "852".
     */
    String userPrefix = "86";

    /**
     * Built on the first open of the picker and reused after that; onDestroy dismisses it if it
     * exists.
     */
    Dialog mSelectCountryCodeDialog;
    AdapterCountryCode mAdapterCountryCode;

    /**
     * Holds the latest search result; it is cleared and refilled on each search, then pushed into
     * the adapter.
     */
    ArrayList<CountryCode> searchCCList = new ArrayList<>();

    /**
     * Runs once the views are bound, so initView can use the view fields.
     */
    @AfterViews
    void onAfterViews() {
        initView();
        initData();
    }

    private void initData() {
    }

    /**
     * The client is rebuilt and this activity set as token listener before getToken, so the token
     * reply reaches onTokenListener.
     */
    private void initView() {
        CountryCode cc = buildCountryCode();

        mApp.rebuildHttp();
        mApp.setTokenListener(this);
        mApp.getToken();
        String code = getShortCountryCode(cc.name + " " + cc.code);
        tvCountryCode.setText(code);
        userPrefix = code.substring(1);

        // A non-empty idCode selects the shop's own login image; otherwise a fixed default image
        // URL is loaded.
        String idCode = mApp.shopInfo.idCode;
        Log.e(TAG, "idCode:" + idCode);
        String url = !TextUtils.isEmpty(idCode) ?
                mApp.shopInfo.login_image :
                "http://cdn.example/tmp/uploads/1/20210115/7042ff2496732211d564d0bd7243e042.png";
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.ic_animated_vector_loading)
                .error(R.drawable.icon_alert)
                .fitCenter()
                .into(ivPartnerLogo);

        etMobile.setText(myPrefs.account().get());
        etPassword.setText(myPrefs.password().get());
        // savePassword defaults to true when it was never set, and is written back so later reads
        // see an explicit value.
        boolean isSavePassword = myPrefs.savePassword().getOr(true);
        cbxSavePassword.setChecked(isSavePassword);
        myPrefs.savePassword().put(isSavePassword);

        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus triggers the check; an empty account disables login without
                // asking the server.
                if (!hasFocus) {
                    final String account = etMobile.getText().toString();
                    if (TextUtils.isEmpty(account)) {
                        btnLogin.setEnabled(false);
                        return;
                    }
                    // The check runs off the main thread, and userPrefix is read when the thread
                    // runs, not when focus was lost.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkAccount(account, userPrefix);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Sends the account to the userExist endpoint, signed with the current access token and a
     * server-aligned timestamp. synchronized keeps overlapping calls from repeated focus changes
     * from interleaving inside this method. The reply goes to refreshAccountError and failures go
     * to showNetError. The subscription is kept in the shared subscription field.
     */
    private synchronized void checkAccount(String account, String userPrefix) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_name", account);
        long timestamp = StringUtils.getHttpTimeMillis();
        // The signature covers the token, the timestamp and the exact JSON text sent, so the body
        // must not change after this line.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, jsonObject.toString());
        subscription = mApp.getHttpBuilder().getService().userExist(
                jsonObject,
                timestamp,
                "/api/publics/userExist",
                "100001",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<DataStr>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }

                    @Override
                    public void next(DataStr baseBean) {
                        refreshAccountError(baseBean);
                    }
                });

    }

    /**
     * Success hides the error and enables login; any failure shows the server message and keeps
     * login disabled. onAfterTextChanged honours this by checking whether the error text is
     * visible.
     */
    @UiThread
    void refreshAccountError(DataStr resp) {
        if (resp.isSuccess()) {
            tvAccountError.setVisibility(View.INVISIBLE);
            btnLogin.setEnabled(true);
        } else {
            // 账号不可用
            tvAccountError.setVisibility(View.VISIBLE);
            tvAccountError.setText(resp.getMessage());
            btnLogin.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops token callbacks from reaching this destroyed activity; the
        // dialog is dismissed so its window does not outlive it.
        mApp.setTokenListener(null);
        if (mSelectCountryCodeDialog != null) {
            mSelectCountryCodeDialog.dismiss();
        }
    }

    @CheckedChange
    void cbxSavePasswordCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Saved at once, so login reads the current choice from preferences rather than from the
        // checkbox.
        myPrefs.savePassword().put(checked);
    }

    @Click
    void tvResetPassword() {
        ActivityResetPassword_.intent(this).start();
    }

    @Click
    void tvRegister() {
        ActivityRegisterAgreement_.intent(this).start();
    }

    @Click
    void btnLogin() {
        // With an invalid token nothing happens; otherwise the button is disabled to stop double
        // submits, and refreshLoginError enables it again after a failure.
        if (isInvalidToken()) return;

        btnLogin.setEnabled(false);

        // The field text is read on the main thread before the worker starts.
        final String mobile = etMobile.getText().toString();
        final String password = etPassword.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                login(mobile, password, userPrefix);
            }
        }).start();
    }

    /**
     * Builds a JSON body with account, password, prefix and time zone, signs it the same way as
     * checkAccount, and posts it to the login endpoint. A failed response shows its message, and a
     * success without data shows a generic failure. On success the user, with the typed password,
     * is stored in the app and the account is saved. The password and prefix are saved only when
     * savePassword is on; otherwise the saved password is removed.
     */
    @WorkerThread
    public void login(String account, String password, String userPrefix) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_name", account);
        jsonObject.addProperty("user_password", password);
        jsonObject.addProperty("user_prefix", userPrefix);
        jsonObject.addProperty("time_zone", mApp.getTimeZone());

        long timestamp = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, jsonObject.toString());
        mApp.getHttpBuilder().getService().login(
                jsonObject,
                "/api/publics/login",
                timestamp,
                "100001",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign).subscribe(new RxSubscriber<BaseBean<UserInfo>>() {

            @Override
            public void error(Throwable e) {
                showNetError(e);
                // Network errors show a toast and also the inline message, which enables login
                // again.
                refreshLoginError(getString(R.string.net_error));
            }

            @Override
            public void next(BaseBean<UserInfo> resp) {
                if (!resp.isSuccess()) {
                    refreshLoginError(resp.getMessage());
                    return;
                } else if (resp.getData() == null) {
                    refreshLoginError(getString(R.string.login_failed_try_later));
                    return;
                }

                resp.getData().setPassword(password);
                mApp.setUserInfo(resp.getData());
                myPrefs.account().put(account);
                // Reads the preference, not the checkbox; cbxSavePasswordCheckedChanged keeps the
                // two in step.
                if (myPrefs.savePassword().getOr(true)) {
                    myPrefs.password().put(password);
                    myPrefs.countryCode().put(userPrefix);
                } else {
                    myPrefs.password().remove();
                }

                // 获取商家信息
                updateShopInfo2Main(mApp.getUserInfo().org_code);
            }
        });
    }

    /**
     * An empty message hides the error line. In every case login is enabled again so the user can
     * retry.
     */
    @UiThread
    void refreshLoginError(String message) {
        if (TextUtils.isEmpty(message)) {
            tvLoginError.setVisibility(View.INVISIBLE);
        } else {
            tvLoginError.setText(message);
            tvLoginError.setVisibility(View.VISIBLE);
        }
        btnLogin.setEnabled(true);
    }

    /**
     * Enables login only when the password has more than three characters and no account error is
     * visible. For example "abc" keeps it disabled, while "abcd" enables it unless tvAccountError
     * is showing.
     */
    @AfterTextChange(R.id.etPassword)
    public void onAfterTextChanged() {
        if (etPassword.getText().length() > 3) {
            // 如果账号可用，则激活按钮
            if (tvAccountError.getVisibility() == View.VISIBLE) {
                btnLogin.setEnabled(false);
            }else {
                btnLogin.setEnabled(true);
            }
        } else {
            btnLogin.setEnabled(false);
        }
    }

    /**
     * Login is enabled again whether or not the token request succeeded; a failure only adds a
     * toast.
     */
    @Override
    public void onTokenListener(TokenObject token, boolean success) {
        if (success) {
            btnLogin.setEnabled(true);
        } else {
            // token错误
            btnLogin.setEnabled(true);

            showToast(R.string.login_failed_try_later);
        }
    }

    @Click
    void tvCountryCode() {
        showSelectCountryCodeDialog();
    }

    /**
     * Closes the picker and resets the list by searching with an empty keyword.
     * onSelectCountryCodeClick also calls it with null, which works because the view argument is
     * unused.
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
     * Builds the dialog only on the first call. It holds countryCodeList in a divided RecyclerView
     * with a search field and cancel and search buttons. Back and outside touches are disabled, so
     * only cancel or a selection closes it. It spans the screen width and sits at the bottom.
     */
    private void showSelectCountryCodeDialog() {
        if (mSelectCountryCodeDialog == null) {
            mSelectCountryCodeDialog = new Dialog(this, R.style.DialogStyle);
            View aci_view = LayoutInflater.from(this).inflate(R.layout.dialog_select_country_code_list, null);

            RecyclerView recyclerView = aci_view.findViewById(R.id.recyclerView);
            mAdapterCountryCode = new AdapterCountryCode(context);
            mAdapterCountryCode.addItem(countryCodeList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(mAdapterCountryCode);
            mAdapterCountryCode.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(View v, int position, Object o) {
                    if (o == null) {
                        return;
                    }
                    CountryCode item = (CountryCode) o;
                    onSelectCountryCodeClick(item);
                }
            });
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            // etSearch is assigned only here, so the cancel listener needs the dialog to have been
            // built first.
            etSearch = aci_view.findViewById(R.id.etSearch);
            aci_view.findViewById(R.id.tvCancel).setOnClickListener(onCancelCountryCodeClick);
            aci_view.findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = etSearch.getText().toString();
                    searchCountryCode(keyword);
                }
            });

            mSelectCountryCodeDialog.setCanceledOnTouchOutside(false);
            mSelectCountryCodeDialog.setCancelable(false);

            mSelectCountryCodeDialog.setContentView(aci_view);
            mSelectCountryCodeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSelectCountryCodeDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mSelectCountryCodeDialog.show();
    }

    EditText etSearch;

    /**
     * Replaces the adapter contents with the base class's keyword matches. It uses
     * mAdapterCountryCode, so the dialog must already exist.
     */
    private void searchCountryCode(String keyword) {
        searchCCList.clear();
        searchCCList.addAll(super.searchCountryCodeByKeywords(keyword));
        mAdapterCountryCode.clear();
        mAdapterCountryCode.addItem(searchCCList);
    }

    /**
     * A null item shows an empty-result toast. Otherwise "+86" selects Host_SH and any other code
     * selects Host_HK as the shared Constant.Host_Def. The client is then rebuilt and a token
     * requested so later calls use the new host. After that the shown code and userPrefix are
     * updated, and the picker is closed and reset.
     */
    void onSelectCountryCodeClick(CountryCode item) {
        if (item == null) {
            showToast(R.string.search_help_result_empty);
            return;
        }

        if (item.code.equals("+86")) {
            Constant.Host_Def = Constant.Host_SH;
        } else {
            Constant.Host_Def = Constant.Host_HK;
        }

        mApp.rebuildHttp();
        mApp.getToken();
        String code = getShortCountryCode(item.name + " " + item.code);
        tvCountryCode.setText(code);
        userPrefix = code.substring(1);

        onCancelCountryCodeClick.onClick(null);
    }

    @LongClick(R.id.ivPartnerLogo)
    void ivPartnerLogo() {
        etMobile.setText("13800000000");
        etPassword.setText("PASSWORD_PLACEHOLDER");
    }

    @LongClick(R.id.tvLoginKey)
    void tvLoginKey() {
        etMobile.setText("90000000");
        etPassword.setText("PASSWORD_PLACEHOLDER");
    }

    /**
     * Request code 304 must match the one onSettingsResult listens for.
     */
    @Click
    void iv_settings() {
        ActivityNewbieSettings_
                .intent(this)
                .startForResult(304);
    }

    /**
     * Ignores the result code. If the language changed, the flag is cleared and the activity is
     * recreated so the new language applies.
     */
    @OnActivityResult(304)
    void onSettingsResult(int result, Intent data) {
        if (mApp.isLangChanged) {
            mApp.isLangChanged = false;
            recreate();
        }
    }
}
