/*
 * Splash screen that, once its views are bound, prepares shop info, the country code and the HTTP
 * client, then sends the user to the newbie guide or to loading.
 */
package com.lorsafen.mammary.ui2;

import android.content.ClipboardManager;
import android.util.Log;

import com.lorsafen.mammary.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splash)
public class ActivitySplash extends BaseActivity {
    ClipboardManager mClipboardManager;

    @AfterViews
    void onAfterViews() {
        mApp.initShopInfo();
        buildCountryCode();
        mApp.rebuildHttp();
        toMainEntry();
    }

    @UiThread
    void toMainEntry() {
        // With no shop info the guide opens and the splash finishes; otherwise setup continues
        // into toLoading.
        if (mApp.shopInfo.isEmpty()) {
            ActivityNewbieGuide_.intent(this).start();
            finish();
        } else {
            mApp.initPgyerSDK();
            Log.e(TAG, "idCode:" + mApp.shopInfo.idCode);
            toLoading();
        }
    }
}
