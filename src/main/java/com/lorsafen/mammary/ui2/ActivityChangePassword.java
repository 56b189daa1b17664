/*
 * Lets the signed-in user set a new password. Both entry fields must be filled and match, and then
 * a signed updateUser request is sent. On success the returned user info is stored, the login
 * screen is opened and mApp.exit(false) is called before this screen finishes. The view fields are
 * assigned from outside this class, which expects onAfterViews to be called once they are bound.
 */
package com.lorsafen.mammary.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

public class ActivityChangePassword extends BaseActivity implements View.OnClickListener, TextWatcher {
    Toolbar toolbar;

    Button submitBt;

    EditText newPasswordEt1;

    EditText newPasswordEt2;

    /**
     * All four view fields must already be assigned. initView leaves submit disabled until
     * afterTextChanged approves the input.
     */
    void onAfterViews() {
        initView();
        initToolbar();
    }

    private void initView() {
        submitBt.setOnClickListener(this);
        submitBt.setEnabled(false);

        newPasswordEt1.addTextChangedListener(this);
        newPasswordEt2.addTextChangedListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.password_change);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_24dp);
        toolbar.setNavigationOnClickListener(this);
    }

    /**
     * Only submitBt is recognised by id. Every other click routed here, such as the toolbar
     * navigation icon, closes the screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitBt) {
            submit();
        } else {
            finish();
        }
    }

    private void submit() {
        // The length rule in afterTextChanged can enable the button for different passwords, e.g.
        // "abcd" and "abce", so the contents are compared here. Clearing both fields fires
        // afterTextChanged again, which disables the button.
        if (!newPasswordEt1.getText().toString().equals(newPasswordEt2.getText().toString())) {
            showToast(R.string.password_not_inconsistent_please_reset);
            newPasswordEt1.setText("");
            newPasswordEt2.setText("");
            return;
        }

        showDefaultProgressDialog();
        JsonObject body = new JsonObject();
        body.addProperty("user_password", newPasswordEt1.getText().toString());
        body.addProperty("time_zone", mApp.getTimeZone());

        // The nonce and the body's JSON text both go into the signature, so the body must not
        // change after sign is computed.
        long nonce = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), nonce, body.toString());
        mApp.getHttpBuilder().getService()
                .updateUser(body, nonce, "/api/user/updateUser", "YOUR_APP_ID", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<UserInfo>())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void error(Throwable e) {
                        dismissDefaultProgressDialog();
                        showNetError(e);
                    }

                    @Override
                    public void next(UserInfo userInfo) {
                        dismissDefaultProgressDialog();
                        // Device info is reset before the returned user is stored; then the login
                        // screen is opened and the app exits.
                        mApp.resetDeviceInfo();
                        mApp.setUserInfo(userInfo);
                        ActivityLogin_.intent(ActivityChangePassword.this)
                                .start();
                        mApp.exit(false);
                        finish();
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Enables submit only when both fields hold at least four characters and have equal
        // length. "abc" and "abc" keep it disabled, while "abcd" and "abce" enable it and are
        // rejected later in submit.
        if (newPasswordEt1.getText().length() > 3 && newPasswordEt2.getText().length() > 3 && newPasswordEt1.length() == newPasswordEt2.length()) {
            submitBt.setEnabled(true);
        } else {
            submitBt.setEnabled(false);
        }
    }
}
