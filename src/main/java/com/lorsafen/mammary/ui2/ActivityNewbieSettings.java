/*
 * Settings screen reached from the newbie guide. It shows the current language and app version and
 * lists the shop's service phone numbers, fetched by shop code. It also opens the agreement,
 * privacy, notification and language pages. A signed shopQuery request fills the phone list once a
 * token exists, and tapping an entry dials its number. Choosing a language saves it, recreates the
 * screen and sets mApp.isLangChanged, which the guide reads on return to rebuild itself.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterContactUs2;
import com.lorsafen.mammary.bean.ServicePhone;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.LanguageUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Locale;

@EActivity(R.layout.activity_newbie_settings)
public class ActivityNewbieSettings extends BaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView tv_language_val;
    @ViewById
    TextView tv_version_value;
    @ViewById
    Button btn_newbie_guide;
    @ViewById
    RecyclerView rc_contact_us;
    /**
     * Created in initView before queryShop is called, since the query's callback adds items to it.
     */
    AdapterContactUs2 mAdapter;
    /**
     * Built on first use by showSelectLanguageDialog and reused on later calls.
     */
    protected Dialog mSelectLanguageDialog;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
        refreshLang();
    }

    private void refreshLang() {
        // Maps the stored code to a label: "sh", "ch" and "jp" have their own strings, and any
        // other value, "en" included, shows English.
        if (Constant.Lang.equals("sh")) {
            tv_language_val.setText(R.string.lang_cs);
        } else if (Constant.Lang.equals("ch")) {
            tv_language_val.setText(R.string.lang_ct);
        } else if (Constant.Lang.equals("jp")) {
            tv_language_val.setText(R.string.lang_jp);
        } else {
            tv_language_val.setText(R.string.lang_en);
        }
    }

    private void initView() {
        tv_version_value.setText(getVersion());
        mAdapter = new AdapterContactUs2();
        rc_contact_us.setLayoutManager(new LinearLayoutManager(this));
        rc_contact_us.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                // Rows without data are ignored; otherwise the item is cast to ServicePhone and
                // its trimmed phone string is dialled through toCallPhone.
                if (data == null) {
                    return;
                }
                ServicePhone companyInfo = (ServicePhone) data;
                toCallPhone(companyInfo.phone.trim());
            }
        });
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        rc_contact_us.addItemDecoration(mDividerItemDecoration);
        if (mApp.shopInfo.isEmpty()) {//如未查询到盒子码,则使用默认的盒子码"6666"进行查询
            queryShop("6666");
        } else {
            queryShop(mApp.shopInfo.idCode);
        }
    }

    void queryShop(final String idCode) {
        // Without a token the method only asks for one and returns. Nothing in this class repeats
        // the query afterwards, so the phone list stays empty on this visit unless queryShop is
        // called again.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        this.showDefaultProgressDialog();
        JsonObject ReqObj = new JsonObject();
        ReqObj.addProperty("code", idCode);//盒子码
        // The sign combines the access token, this timestamp and the JSON text of the request
        // body, and the same timestamp is sent with the request.
        long timeStamp = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeStamp, ReqObj.toString());
        subscription = mApp.getHttpBuilder()
                .getService()
                .shopQuery(ReqObj, timeStamp, "/api/publics/shopQuery", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<ShopInfo>())
                .subscribe(new RxSubscriber<ShopInfo>() {
                    @Override
                    public void error(Throwable e) {
                        // The progress dialog is dismissed on both paths, so a failed request does
                        // not leave it on screen.
                        ActivityNewbieSettings.this.dismissDefaultProgressDialog();
                        showNetError(e);
                    }

                    @Override
                    public void next(ShopInfo shopInfo) {
                        ActivityNewbieSettings.this.dismissDefaultProgressDialog();
                        // The requested code is stored in the response before saving, so the saved
                        // shop keeps the code it was queried with.
                        shopInfo.idCode = idCode;
                        saveShopInfo(shopInfo);
                        // Reads the phones from mApp.shopInfo rather than the local shopInfo, so
                        // the list shows whatever saveShopInfo left in the app object.
                        refreshByShopInfo(mApp.shopInfo.service_phone);
                    }
                });
    }

    void refreshByShopInfo(ArrayList<ServicePhone> mServicePhones) {
        mAdapter.addItem(mServicePhones);
    }

    @LongClick
    void tv_version_value() {
        showToast("host:" + mApp.getHost());
    }

    @Click(R.id.rl_language)
    void toLanguage() {
        showSelectLanguageDialog();
    }

    @Click(R.id.rl_notification)
    void toNotification() {
        ActivitySettingsNotification_.intent(this).start();
    }

    @Click(R.id.rl_user_agreement)
    void toUserAgreement() {
        ActivitySystemInfo_.intent(this)
                .titleId(R.string.settings_user_agreement)
                .type("user_know")
                .start();
    }

    @Click(R.id.rl_privacy_policy)
    void toPrivacyPolicy() {
        ActivitySystemInfo_.intent(this)
                .titleId(R.string.settings_privacy_policy)
                .type("private")
                .start();
    }

    @Click
    void btn_newbie_guide() {
    }

    View.OnClickListener onSelectLangClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Simplified Chinese is the starting value; a view matching none of the four ids keeps
            // that locale and leaves Constant.Lang unchanged. Tapping rlLangJP, for example, sets
            // "jp", which refreshLang turns into R.string.lang_jp after the recreate.
            Locale locale = Locale.SIMPLIFIED_CHINESE;
            if (v.getId() == R.id.rlLangCS) {
                locale = Locale.SIMPLIFIED_CHINESE;
                Constant.Lang = "sh";
            } else if (v.getId() == R.id.rlLangCT) {
                locale = Locale.TRADITIONAL_CHINESE;
                Constant.Lang = "ch";
            } else if (v.getId() == R.id.rlLangJP) {
                locale = Locale.JAPANESE;
                Constant.Lang = "jp";
            } else if (v.getId() == R.id.rlLangEN) {
                locale = Locale.ENGLISH;
                Constant.Lang = "en";
            }
            // The locale and the language code are both saved before recreate(), so the rebuilt
            // activity reads the new language.
            LanguageUtils.saveLanguage(context, locale);
            myPrefs.lang().put(Constant.Lang);
            mSelectLanguageDialog.dismiss();
            mApp.onLanguageChanged();
            recreate();
            // The guide's onSettingsResult reads and clears this flag when settings returns with
            // code 304, and then recreates the guide screen too.
            mApp.isLangChanged = true;
        }
    };

    void showSelectLanguageDialog() {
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
            // Only the four language rows and Cancel close the dialog; it spans the full width and
            // is anchored to the bottom of the screen.
            mSelectLanguageDialog.setCanceledOnTouchOutside(false);
            mSelectLanguageDialog.setCancelable(false);
            mSelectLanguageDialog.setContentView(view);
            mSelectLanguageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSelectLanguageDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mSelectLanguageDialog.show();
    }
}
