/*
 * Lists the current shop's service phone numbers in a RecyclerView, and tapping an entry calls
 * toCallPhone with the trimmed number. The numbers come from mApp.shopInfo when its service_phone
 * list is non-empty; otherwise shopQuery fetches them by idCode. Both routes end in
 * refreshByShopInfo, which hands the list to the adapter.
 */
package com.lorsafen.mammary.ui2;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.adapter.AdapterContactUs;
import com.lorsafen.mammary.bean.ServicePhone;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;

public class ActivityContactUs extends BaseActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;

    AdapterContactUs mAdapter;

    void onAfterViews() {
        initToolbar(toolbar);

        initView();
    }

    private void initView() {
        mAdapter = new AdapterContactUs();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object object) {
                // A tap with no bound object is ignored. Otherwise the object is cast to
                // ServicePhone, and the number is trimmed so surrounding spaces do not reach the
                // call.
                if (object == null) return;
                ServicePhone servicePhone = (ServicePhone) object;
                toCallPhone(servicePhone.phone.trim());
            }
        });

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        // The cached list is used only when it is non-null and non-empty. An empty list also
        // triggers a query.
        if (mApp.shopInfo.service_phone != null && !mApp.shopInfo.service_phone.isEmpty()) {
            refreshByShopInfo(mApp.shopInfo.service_phone);
        } else {
            getShopInfoByIDCode(mApp.shopInfo.idCode);
        }
    }

    void btnFeedback() {
        ActivityFeedback_.intent(this).start();
    }

    @Override
    void getShopInfoByIDCode(String idCode) {
        // Without a token it asks the app for one and returns, with no query and no list refresh.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }

        showDefaultProgressDialog();

        JsonObject requestData = new JsonObject();
        // The body is a JSON object with one "code" property. The sign is computed over
        // requestData.toString(), the same text that is sent.
        requestData.addProperty("code", idCode);

        long currentServerTimeMillis = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), currentServerTimeMillis, requestData.toString());

        // The subscription is kept in the inherited field.
        subscription = mApp.getHttpBuilder()
                .getService()
                .shopQuery(requestData,
                        currentServerTimeMillis,
                        "/api/publics/shopQuery",
                        "100001",
                        mApp.getTokenObject().getAccess_token(),
                        "1.0",
                        Constant.Lang,
                        sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<ShopInfo>() {
                    @Override
                    public void error(Throwable t) {
                        dismissDefaultProgressDialog();
                        showNetError(t);
                        // After an error the adapter still receives a refresh, called with null.
                        refreshByShopInfo(null);
                    }

                    @Override
                    public void next(ShopInfo shopInfo) {
                        dismissDefaultProgressDialog();
                        // Only the returned service_phone list is used here; the ShopInfo is not
                        // stored in mApp, so mApp.shopInfo is not updated.
                        shopInfo.idCode = idCode;

                        refreshByShopInfo(shopInfo.service_phone);
                    }
                });
    }

    /**
     * Called from initView and from both query callbacks. It hands the list to mAdapter.addItem.
     */
    void refreshByShopInfo(ArrayList<ServicePhone> list) {
        mAdapter.addItem(list);
    }
}
