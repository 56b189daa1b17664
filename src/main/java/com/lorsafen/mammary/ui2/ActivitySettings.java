/*
 * Settings screen. onAfterViews sets up the toolbar and fills the version text, requests shop info
 * and reads the health-sheet URL, while keeping that row hidden. The other handlers open further
 * screens, some with web URLs built with Constant.getLangParamByURL(), or log out, either plainly
 * or after clearing the stored credentials. The language picker is a bottom dialog built once and
 * reused; its shared click handler saves the chosen locale and code, notifies the app and
 * recreates the activity so the new language takes effect.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.LanguageUtils;

import java.util.Locale;

public class ActivitySettings extends BaseActivity {
    Toolbar toolbar;
    RelativeLayout rl_health_sheet;
    TextView tvVersionValue;
    protected Dialog mSelectLanguageDialog;

    String healthSheetUrl;
    /**
     * Shared by all four language rows; an id matching none of them leaves the simplified Chinese
     * default but does not update Constant.Lang. recreate() only schedules the rebuild, so
     * isLangChanged is still set before the new instance starts.
     */
    View.OnClickListener onSelectLangClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Locale locale = Locale.SIMPLIFIED_CHINESE;
            if (view.getId() == R.id.rlLangCS) {
                locale = Locale.SIMPLIFIED_CHINESE;
                // The short code goes both to Constant.Lang and to prefs; tapping rlLangJP, for
                // example, stores "jp" alongside Locale.JAPANESE.
                Constant.Lang = "sh";
            } else if (view.getId() == R.id.rlLangCT) {
                locale = Locale.TRADITIONAL_CHINESE;
                Constant.Lang = "ch";
            } else if (view.getId() == R.id.rlLangJP) {
                locale = Locale.JAPANESE;
                Constant.Lang = "jp";
            } else if (view.getId() == R.id.rlLangEN) {
                locale = Locale.ENGLISH;
                Constant.Lang = "en";
            }
            LanguageUtils.saveLanguage(context, locale);
            myPrefs.lang().put(Constant.Lang);
            mSelectLanguageDialog.dismiss();
            mApp.onLanguageChanged();
            recreate();
            mApp.isLangChanged=true;
        }
    };

    void onAfterViews() {
        initToolbar(toolbar);
        fillData();
    }

    private void fillData() {
        tvVersionValue.setText(getVersion());
        getShopInfoByIDCode(mApp.shopInfo.idCode);
        healthSheetUrl = mApp.userInfo.health_scale;
        // Trimmed only when present; a null URL stays null.
        if (healthSheetUrl != null) healthSheetUrl = healthSheetUrl.trim();

        // The row is hidden whether or not a URL was found.
        rl_health_sheet.setVisibility(View.GONE);
    }

    /**
     * Tapping the version value shows the current host.
     */
    void tvVersionValue() {
        showToast("host:"+mApp.getHost());
    }

    void onLogout() {
        showConfirmDialog(R.string.confirm_logout, new OnShowConfirmListener() {
            @Override
            public void onConfirm() {
                confirmLogout();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Unlike onLogout, removes the stored account, password and shop string before the shared
     * logout path.
     */
    void cleanLogout() {
        myPrefs.account().remove();
        myPrefs.password().remove();
        myPrefs.shopString().remove();
        confirmLogout();
    }

    void confirmLogout() {
        mApp.logout();
        ActivityLogin_.intent(this).start();
        // As after a password change: the home screen under this one closes too, so it is not
        // left under the login screen (and not taken for the main screen after the next login).
        mApp.exit(false);

        // The login screen is started before this one finishes, so the task is not left empty.
        finish();
    }

    void toPrefect() {
        ActivityUserInfo_.intent(this).start();
    }


    void toHealthSheet() {
        // Joined with "&", so the stored URL is expected to carry a query already; toFAQ uses "?"
        // instead.
        String url = healthSheetUrl + "&" + Constant.getLangParamByURL();
        Log.e(TAG, "Health Sheet URL:" + url);
        ActivityHealthSheet_.intent(this).url(url).start();
    }

    void toLanguage() {
        showSelectLanguageDialog();
    }


    void toNotification() {
        ActivitySettingsNotification_.intent(this).start();
    }

    void toUserAgreement() {
        // These three launchers differ only in title and in the type string passed to
        // ActivitySystemInfo.
        ActivitySystemInfo_.intent(this).titleId(R.string.settings_user_agreement).type("user_know").start();
    }

    void toPrivacyPolicy() {
        ActivitySystemInfo_.intent(this).titleId(R.string.settings_privacy_policy).type("private").start();
    }

    void toCollectionInfo() {
        ActivitySystemInfo_.intent(this).titleId(R.string.settings_collection_info).type("person").start();
    }

    void toFeedback() {
        ActivityFeedback_.intent(this).start();
    }

    void showSelectLanguageDialog() {
        // Built lazily and reused, so the layout and click listeners are set only on the first
        // call.
        if (mSelectLanguageDialog == null) {
            mSelectLanguageDialog = new Dialog(this, R.style.DialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_language, null);

            view.findViewById(R.id.rlLangCS).setOnClickListener(onSelectLangClick);

            view.findViewById(R.id.rlLangCT).setOnClickListener(onSelectLangClick);

            view.findViewById(R.id.rlLangEN).setOnClickListener(onSelectLangClick);
            view.findViewById(R.id.rlLangJP).setOnClickListener(onSelectLangClick);

            view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectLanguageDialog.dismiss();
                }
            });
            // Back and outside taps can't close it; only the cancel row or a language choice
            // dismisses it.
            mSelectLanguageDialog.setCanceledOnTouchOutside(false);
            mSelectLanguageDialog.setCancelable(false);
            mSelectLanguageDialog.setContentView(view);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width dialog anchored at the
            // bottom.
            mSelectLanguageDialog.getWindow().setLayout(-1, -2);
            mSelectLanguageDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mSelectLanguageDialog.show();
    }

    void toFAQ() {
        String url = mApp.shopInfo.qa_url + "?" + Constant.getLangParamByURL();
        ActivityWebView_.intent(this).titleId(R.string.faq).url(url).start();
    }

    void toTutorial() {
        ActivityWebTutorial_.intent(this).start();
    }

    void toReturnPolicy() {
        // Passes the shop's refund rule text as the article body.
        ActivityHelpArticle_.intent(this).title(getString(R.string.settings_return_policy)).content(mApp.shopInfo.refund_rule).start();
    }
}
