package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.CountryCode;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Permit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_newbie_guide)
public class ActivityNewbieGuide extends BaseActivity implements TokenListener {
    @ViewById
    ImageView iv_bg;
    /**
     * Created once and reused; showAgreementialog returns early while it is showing, so repeated
     * calls never stack two copies.
     */
    protected Dialog mAgreementDialog;
    CountryCode countryCode = null;
    @ViewById
    TextView tv_version_val;
    @ViewById
    TextView tv_copyright;
    /**
     * Set by the subclass's init_ from the system clipboard service; checkClipboard does nothing
     * while it is null.
     */
    ClipboardManager mClipboardManager;
    boolean isCheckedPermission = false;

    @AfterViews
    void onAfterViews() {
        // Registered before initView and the dialog, so a token callback arriving at any point
        // reaches onTokenListener until onDestroy clears it.
        mApp.setTokenListener(this);
        initView();
        showAgreementialog();
    }

    private void initView() {
        tv_version_val.setText(getVersion());
        countryCode = buildCountryCode();
        String idCode = mApp.shopInfo.idCode;
        Log.e(TAG, "idCode:" + idCode + " name:" + countryCode.name + " code:" + countryCode.code);
        if (countryCode.code.equals("+86")) {
            tv_copyright.setText(R.string.copyright_cn);
        } else {
            tv_copyright.setText(R.string.copyright_other);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener set in onAfterViews and onAcceptLicenseAgreement, so token results
        // are no longer sent to this finished activity.
        mApp.setTokenListener(null);
    }

    @Override
    public void onTokenListener(TokenObject tokenObject, boolean success) {
        // On success the shop is looked up by the stored code, or by the fixed "6666" when
        // shopInfo reports empty; the subclass runs getShopInfoByIDCode on a background thread and
        // posts showToast to the UI thread.
        if (success) {
            if (mApp.shopInfo.isEmpty()) {
                getShopInfoByIDCode("6666");
            } else {
                getShopInfoByIDCode(mApp.shopInfo.idCode);
            }
        } else {
            showToast(R.string.net_error);
        }
    }

    public void onShopUpdated(Intent intent) {
    }

    @LongClick
    void ll_version() {
        showToast("host:" + mApp.getHost());
    }

    @Click
    void btn_newbie() {
        ActivityRegisterAgreement_.intent(this).start();
    }

    @Click
    void btn_registered() {
        toLogin();
    }

    @Click
    void iv_settings() {
        // Request code 304 must match the @OnActivityResult(304) handler below, or the language
        // check never runs.
        ActivityNewbieSettings_.intent(this).startForResult(304);
    }

    @OnActivityResult(304)
    void onSettingsResult(int result, Intent data) {
        // The settings screen sets isLangChanged after a language pick; the flag is reset before
        // recreate() so a later return from settings without a change does not rebuild this screen
        // again.
        if (mApp.isLangChanged) {
            mApp.isLangChanged = false;
            recreate();
        }
    }

    private void checkPermission() {
        isCheckedPermission = true;
        if (Permit.isGranted(Permit.getAll())) {
            return;
        }
        ActivityCompat.requestPermissions(this, Permit.getAll(), 666);
    }

    /**
     * A fresh layout is inflated on each call that gets past the showing check, so the listeners
     * are attached to new views on the same Dialog.
     */
    public void showAgreementialog() {
        if (mAgreementDialog == null) {
            mAgreementDialog = new Dialog(this, R.style.Dialog);
        } else if (mAgreementDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null);
        TextView tvHintNotice = view.findViewById(R.id.tv_hint_notice);
        tvHintNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySystemInfo_.intent(context)
                        .titleId(R.string.settings_user_agreement)
                        .type("user_know")
                        .start();
            }
        });
        TextView tvHintPrivacy = view.findViewById(R.id.tv_hint_privacy);
        tvHintPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySystemInfo_.intent(context)
                        .titleId(R.string.settings_privacy_policy)
                        .type("private")
                        .start();
            }
        });
        tvHintPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvHintNotice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        Button btn_agree = view.findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: checkClipboard writes any valid code to mApp.shopInfo.idCode
                // before the token request starts, so onTokenListener can already use it.
                mApp.initPgyerSDK();
                mAgreementDialog.dismiss();
                checkClipboard();
                onAcceptLicenseAgreement();
            }
        });
        Button btn_refuse = view.findViewById(R.id.btn_refuse);
        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAgreementDialog.dismiss();
                // Refusing closes the whole activity, not just the dialog.
                finish();
            }
        });
        // Back presses and outside touches are both disabled, so the agree and refuse buttons are
        // the only ways out.
        mAgreementDialog.setCanceledOnTouchOutside(false);
        mAgreementDialog.setCancelable(false);
        mAgreementDialog.setContentView(view);
        mAgreementDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAgreementDialog.show();
    }

    void onAcceptLicenseAgreement() {
        // Set again right before the token request so this activity is the listener that receives
        // its outcome.
        mApp.setTokenListener(this);
        mApp.rebuildHttp();
        mApp.getToken();
    }

    private void checkClipboard() {
        if (mClipboardManager == null) {
            return;
        }
        ClipData clipData = mClipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // Only the first clip item is read; a clip without text gives null here and ends the
            // check.
            CharSequence cSequence = clipData.getItemAt(0).getText();
            if (cSequence == null) {
                Log.e(TAG, "clipData.getItemAt(0).getText() is null:");
                return;
            }
            String pasteTxt = cSequence.toString();
            Log.e(TAG, "ClipData pasteTxt:" + pasteTxt);
            // Only text of exactly four characters is considered, and each one-character substring
            // must pass isValidIDCode; for "ab12" the checks run on "a", "b", "1" and "2", and one
            // failure leaves the stored code unchanged.
            if (!TextUtils.isEmpty(pasteTxt) && pasteTxt.length() == 4) {
                if (isValidIDCode(pasteTxt.substring(0, 1)) && isValidIDCode(pasteTxt.substring(1, 2)) && isValidIDCode(pasteTxt.substring(2, 3)) && isValidIDCode(pasteTxt.substring(3, 4))) {
                    mApp.shopInfo.idCode = pasteTxt;
                }
            }
        } else {
            Log.e(TAG, "ClipData pasteTxt is null");
        }
    }
}
