/*
 * Lets the user search for a doctor by name and phone and passes the chosen doctor back to whoever
 * opened this screen, while also showing a contact line with the shop's service phone.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;

public class ActivityBindDoctor extends BaseActivity {

    Toolbar toolbar;

    TextView tv_error;
    TextView tv_contact_us;
    EditText et_query_name_val;
    EditText et_query_phone_val;
    Button btn_search;


    /**
     * Called by ActivityBindDoctor_ once the views are bound, so toolbar and tv_contact_us are set
     * here.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initData();
    }

    private void initData() {
        String shopPhone = "";
        // Treats a null or empty phone the same; in that case shopPhone stays empty and the label
        // ends with a bare line break.
        if (null == mApp.shopInfo.service_phone || mApp.shopInfo.service_phone.isEmpty()) {
            // No service phone yet: load the shop info, using the default ID code when none is known
            if (mApp.shopInfo.isEmpty()) {
                getShopInfoByIDCode("6666");
            } else {
                getShopInfoByIDCode(mApp.shopInfo.idCode);
            }
        } else {
            shopPhone = mApp.shopInfo.getServicePhone();
        }
        tv_contact_us.setText(getString(R.string.bind_id_code_contact_us) + "\r\n" + shopPhone);
    }


    /**
     * Request code 98 is matched in ActivityBindDoctor_.onActivityResult, which hands the outcome
     * to onDoctorSelectResult.
     */
    void btn_search() {
        ActivityDoctorSelect_.intent(this).queryName(et_query_name_val.getText().toString())
                .queryPhone(et_query_phone_val.getText().toString()).startForResult(98);
    }

    /**
     * Passes the selection on and closes only on RESULT_OK; any other result leaves this screen
     * open for another search.
     */
    void onDoctorSelectResult(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
