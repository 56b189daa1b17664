package com.lorsafen.mammary.ui2;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.LocaleUtils;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

public class ActivityRegisterAgreement extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView tvCopyRight;
    @ViewById
    Button btnConfirm;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    private void initView() {
        Locale locale;

        // A stored language also overwrites the global Constant.Lang. For example, "en" maps to
        // ENGLISH, while any unlisted code stays SIMPLIFIED_CHINESE.
        if (myPrefs.lang().exists()) {
            Constant.Lang = myPrefs.lang().getOr("sh");
            locale = Locale.SIMPLIFIED_CHINESE;
            if (Constant.Lang.equals("ch")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (Constant.Lang.equals("en")) {
                locale = Locale.ENGLISH;
            } else if (Constant.Lang.equals("jp")) {
                locale = Locale.JAPANESE;
            }
        } else {
            locale = getResources().getConfiguration().locale;
        }

        if (LocaleUtils.isCM(locale.getCountry())) {
            tvCopyRight.setText(R.string.reg_agree_copyright_sh);
        } else {
            tvCopyRight.setText(R.string.reg_agree_copyright_hk);
        }

        // The request is made only when shopInfo is empty, so later visits do not fetch it again.
        if (mApp.shopInfo.isEmpty()) {
            getShopInfoByIDCode("6666");
        }
    }

    @CheckedChange
    void cbxAgreeCheckedChanged(CompoundButton button, boolean isChecked) {
        // The button mirrors the checkbox, so confirm works only while the agreement is ticked.
        btnConfirm.setEnabled(isChecked);
    }

    @Click
    void btnConfirm() {
        ActivityBindIDCode2_.intent(this).start();
        // Finishing removes this screen from the back stack, so Back from the binding screen does
        // not return here.
        finish();
    }

    @Click
    void btnCancel() {
        finish();
    }


    @Click
    void toUserAgreement() {
        ActivitySystemInfo_.intent(this).titleId(R.string.settings_user_agreement).type("user_know").start();
    }

    @Click
    void toPrivacyPolicy() {
        ActivitySystemInfo_.intent(this).titleId(R.string.settings_privacy_policy).type("private").start();
    }

    @Click
    void toCollectionInfo() {
        ActivitySystemInfo_.intent(this).titleId(R.string.settings_collection_info).type("person").start();
    }


}
