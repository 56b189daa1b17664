/*
 * Shows the user's account screen: once its views are bound, it sends a signed request for
 * insurance orders and shows the insurance row only when the reply holds a non-empty data list.
 * The progress dialog opened before the request is closed in loadData on both success and failure.
 * The remaining click handlers each open another screen.
 */
package com.lorsafen.mammary.ui2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.PInsurance;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_account)
public class ActivityUserAccount extends BaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    RelativeLayout rl_user_insurance;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);

        initView();
    }

    @Click
    void tvTitle() {

    }

    private void initView() {
        getData(true);

    }

    private void getData(boolean flag) {
        // Returns before the dialog is shown when the token check fails, so no dialog is left open
        // without a matching dismiss.
        if (isInvalidToken()) return;
        showDefaultProgressDialog();
        JsonObject json = new JsonObject();
        json.addProperty("p", 1);

        long timestamp = StringUtils.getHttpTimeMillis();
        // The signature covers the access token, this exact timestamp and the body text {"p":1},
        // so the same timestamp and body object must be the ones sent below.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, json.toString());

        // The subscription is kept in the inherited field. Both callbacks end in loadData, and the
        // error path passes null.
        subscription = mApp.getHttpBuilder().getService().insureOrder(
                json, timestamp, "/api/user/insureOrder", "YOUR_APP_ID",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang,
                sign).compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<PInsurance>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        loadData(null);
                    }

                    @Override
                    public void next(PInsurance piInsurance) {
                        loadData(piInsurance);
                    }
                });
    }

    /***
     * 加载投保信息
     */
    @UiThread
    void loadData(PInsurance piInsurance) {
        dismissDefaultProgressDialog();
        // A null reply, a null list and an empty list all hide the row. INVISIBLE keeps the row's
        // space in the layout, unlike GONE.
        if (piInsurance == null || piInsurance.data == null) {
            rl_user_insurance.setVisibility(View.INVISIBLE);
        } else if (piInsurance.data.isEmpty()) {
            rl_user_insurance.setVisibility(View.INVISIBLE);
        } else {
            rl_user_insurance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /***
     * 钱包
     */
    @Click(R.id.rl_report_bill)
    void rl_report_bill() {
        ActivityWallet_.intent(this).start();
    }

    /***
     * 优惠券
     */
    @Click(R.id.rl_coupon)
    void rl_coupon() {
        ActivityCouponList_.intent(this).start();
    }

    /***
     * 保险订单
     */
    @Click(R.id.rl_user_insurance)
    void rl_user_insurance() {
        ActivityInsuranceList_.intent(this).start();
    }

}
