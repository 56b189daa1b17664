/*
 * Lets the user pick a partner shop by a four-character ID code taken from a scanned QR code, from
 * a QR code in a picked gallery image, or from four characters found on the clipboard at startup.
 * Every source ends in updateUIForIDCode, which stores the accepted code in inputIdCode and asks
 * the application object for a token; the token callback then requests the shop info for that
 * code. A shop-updated broadcast hands the application's current ShopInfo to refreshByShopInfo,
 * which fills the views and keeps the shop that the confirm button later saves. Confirm then leads
 * to doctor binding or straight to account creation.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.widget.GlideImageLoader;
import com.lorsafen.mammary.zxing.CaptureActivity;
import com.lorsafen.mammary.zxing.QRCodeParseUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.net.URL;
import java.util.ArrayList;

public class ActivityBindIDCode2 extends BaseActivity implements TokenListener {

    Toolbar toolbar;
    TextView tv_scan_hint, tv_error, tv_contact_us, tv_id_code_val, tv_partner_name_val, tv_rebind_hint;
    ImageView iv_partner_logo, iv_begin, iv_login;
    Button btn_confirm;

    ShopInfo shopInfo = null;
    ClipboardManager mClipboardManager;

    /**
     * Separator used to cut the code out of a scanned link; the code is the path segment just
     * before the last slash.
     */
    private final String SPLIT = "/";//水晶头模式中http链接特殊字符
    /**
     * Length that every parsed code is padded or cut to.
     */
    private final int CODE_LEN = 4;
    /**
     * Last code accepted by updateUIForIDCode; onTokenListener reads it once a token arrives, and
     * while it is empty no shop lookup is made.
     */
    String inputIdCode = "";
    /**
     * Images returned by the picker; only the first one is decoded.
     */
    ArrayList<ImageItem> resultImages = null;

    /**
     * Runs once the views are bound; initData registers the token listener before checkClipboard
     * can start a token request.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initData();
        initImagePicker();
        checkClipboard();// 检查当前系统剪切板
    }

    /**
     * Shows the stored service phone if there is one. Otherwise the phone stays blank and the shop
     * info is requested, using the stored code, or 6666 when the stored shop is empty;
     * refreshByShopInfo fills the phone in later.
     */
    private void initData() {
        mApp.setTokenListener(this);

        String tvSubTitle = "";
        if (null != mApp.shopInfo.service_phone
                && !mApp.shopInfo.service_phone.isEmpty()) {
            tvSubTitle = mApp.shopInfo.getServicePhone();
        } else {
            if (mApp.shopInfo.isEmpty()) {
                getShopInfoByIDCode("6666");
            } else {
                getShopInfoByIDCode(mApp.shopInfo.idCode);
            }
        }
        tv_contact_us.setText(getString(R.string.bind_id_code_contact_us) + "\r\n" + tvSubTitle);

    }

    /**
     * Needs a shop kept by refreshByShopInfo, and saves it before branching. Medical-service shops
     * go to doctor binding under request 98, whose result returns through onDoctorSelectResult, so
     * this activity stays open and finishes only once account creation starts.
     */
    void btn_confirm() {

        if (shopInfo == null) {
            showToast(R.string.bind_id_code_error);
            return;
        }
        saveShopInfo(shopInfo);

        if (shopInfo.isServiceMed()) {
            ActivityBindDoctor_.intent(ActivityBindIDCode2.this).startForResult(98);//绑定医生页面
        } else {
            ActivityCreateAccount_.intent(this).start();
            finish();
        }
    }

    /**
     * Handles request 98: on success, passes the chosen doctor id and the agreement flag (false
     * when absent) on to account creation; any other result leaves the user on this screen.
     */
    void onDoctorSelectResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String doctorId = data.getStringExtra("doctorId");
            boolean isAgreed = data.getBooleanExtra("isAgreed", false);
            ActivityCreateAccount_.intent(ActivityBindIDCode2.this).doctorId(doctorId).isAgreed(isAgreed).start();
            finish();
        }
    }

    /**
     * Ignores the broadcast intent and reads the shop from the application object instead.
     */
    public void onShopUpdated(Intent intent) {
        refreshByShopInfo(mApp.shopInfo);
    }

    /**
     * With null, disables confirm, shows the error and clears the images and texts; otherwise
     * shows the shop's name, code, phone and three images and keeps the shop for btn_confirm.
     * Glide shows a loading drawable while fetching and an alert icon on failure. Any exception is
     * printed and the screen stays as far as it got.
     */
    void refreshByShopInfo(ShopInfo shopInfo) {
        try {
            if (shopInfo == null) {
                btn_confirm.setEnabled(false);
                tv_error.setVisibility(View.VISIBLE);
                iv_begin.setImageDrawable(null);
                iv_login.setImageDrawable(null);
                iv_partner_logo.setImageDrawable(null);
                tv_partner_name_val.setText("");
                tv_id_code_val.setText("");
                return;
            }
            tv_scan_hint.setText(R.string.bind_id_code_confirm);
            String service_phone = shopInfo.getServicePhone();
            tv_contact_us.setText(getString(R.string.bind_id_code_contact_us) + "\r\n" + service_phone);

            btn_confirm.setEnabled(true);
            tv_error.setVisibility(View.GONE);
            tv_partner_name_val.setText(shopInfo.shop_name);
            tv_id_code_val.setText(shopInfo.idCode);
            this.shopInfo = shopInfo;

            Glide.with(this).load(this.shopInfo.begin_image).placeholder(R.drawable.ic_animated_vector_loading).error(R.drawable.icon_alert).fitCenter().into(iv_begin);
            Glide.with(this).load(this.shopInfo.login_image).placeholder(R.drawable.ic_animated_vector_loading).error(R.drawable.icon_alert).fitCenter().into(iv_login);
            Glide.with(this).load(this.shopInfo.logo).placeholder(R.drawable.ic_animated_vector_loading).error(R.drawable.icon_alert).fitCenter().into(iv_partner_logo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When hasCameraPermission returns false nothing opens here; the scanner's result returns
     * under request 888.
     */
    void toScan() {
        if (hasCameraPermission()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            startActivityForResult(intent, 888);
        }
    }

    /**
     * The picker is a shared singleton, so the limit is set again before each pick.
     */
    void toImage() {
        ImagePicker.getInstance().setSelectLimit(1);//选取上限1张
        Intent intent2 = new Intent(context, ImageGridActivity.class);
        startActivityForResult(intent2, 100);  //单选返回
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) {//Scan
                String scanData = data.getStringExtra("data");
                checkScanData(scanData);
            }
        } else if (resultCode == 1004 && data != null && requestCode == 100) {
            resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

            //ImageItem 输出解码
            if (resultImages != null && !resultImages.isEmpty()) {
                ImageItem imageItem = resultImages.get(0);
                String strResult = QRCodeParseUtils.syncDecodeQRCode(context, imageItem.path);//解码结果
                if (!TextUtils.isEmpty(strResult)) {
                    checkScanData(strResult);
                } else {
                    showToast(R.string.bind_id_code_error);
                }
            }
        }
    }

    /**
     * Turns raw scan text into a code, possibly empty, and hands it on; the log records both.
     */
    void checkScanData(String scanData) {
        String scanCode = parseIdCode(scanData);//解析ID
        Log.e(TAG, "scanData:" + scanData + " code:" + scanCode);
        updateUIForIDCode(scanCode);
    }

    /**
     * A code of any length other than four only shows the error, leaving inputIdCode and the shown
     * code unchanged. A valid code clears the partner name, shows the code, becomes inputIdCode
     * and starts the token request whose answer arrives in onTokenListener.
     */
    void updateUIForIDCode(String idCode) {
        tv_rebind_hint.setText(R.string.rebind_hint);
        if (idCode.length() != 4) {
            tv_error.setVisibility(View.VISIBLE);
        } else {
            tv_partner_name_val.setText("");
            tv_id_code_val.setText("");
            tv_error.setVisibility(View.GONE);
            tv_id_code_val.setText(idCode);
            inputIdCode = idCode;
            mApp.getTokenWithIDCode(idCode);
        }
    }

    /**
     * Two fixed links map straight to their codes. Otherwise the code is the segment between the
     * last two slashes, padded with leading zeros or cut to four characters: .../rj/0016/ gives
     * 0016, .../rj/16/ gives 0016 and .../rj/123456/ gives 1234. The segment must be followed by a
     * slash, so .../rj/0016 takes rj and gives 00rj. Text with fewer than two slashes gives an
     * empty string, which updateUIForIDCode rejects.
     */
    private String parseIdCode(String str) {
        if (str.equals("http://www.qrcode-vendor.example/ruxian/"))//表示 ID 为 8888
            return "8888";
        if (str.equals("http://www.qrcode-vendor.example/rukang/"))//表示 ID 为 1008
            return "1008";

        String strCode = "";
        if (str.contains(SPLIT)) {
            String scanData = str.substring(0, str.lastIndexOf(SPLIT));//木靶：.../b2c/common/rj/0016  水晶头：.../ruxian/8888
            // Called only for its side effect of storing the link; the parsed code does not depend
            // on it.
            parseURL(str);
            if (scanData.contains(SPLIT)) {
                String strEnd = scanData.substring(scanData.lastIndexOf(SPLIT) + 1);//0016，8888
                if (strEnd.length() < CODE_LEN) {   //0xx
                    String add = "";
                    for (int nlen = CODE_LEN - strEnd.length(); nlen > 0; nlen--) {
                        add += "0";
                    }
                    strCode = add + strEnd;
                } else if (strEnd.length() > CODE_LEN) {//ooxx
                    strCode = strEnd.substring(0, CODE_LEN);
                } else {
                    strCode = strEnd;
                }
            }
        }
        return strCode;
    }

    /**
     * Stores the whole link in preferences only when it parses as a URL with a non-empty query; a
     * malformed link throws inside the try and is just printed.
     */
    private void parseURL(String url) {
        URL uri = null;
        try {
            uri = new URL(url);
            Log.w("【parseURL】", "getQuery: " + uri.getQuery());
            if (!TextUtils.isEmpty(uri.getQuery()))
                myPrefs.bindIdCodeURL().put(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 666) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 888);
                } else {
                    showToast(R.string.turn_on_permissions);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Accepts the clipboard only when its first item is text of exactly four characters and each
     * character passes isValidIDCode on its own; anything else is only logged or ignored.
     */
    private void checkClipboard() {
        if (mClipboardManager == null) return;
        ClipData clipData = mClipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence clipText = clipData.getItemAt(0).getText();
            if (clipText == null) {
                Log.e(TAG, "clipData.getItemAt(0).getText() is null:");
                return;
            }
            String pasteTxt = clipText.toString();
            Log.e(TAG, "ClipData pasteTxt:" + pasteTxt); // 如果要限定必须是某类型的文本，可加判断
            if (!TextUtils.isEmpty(pasteTxt) && pasteTxt.length() == 4) {
                if (isValidIDCode(pasteTxt.substring(0, 1))
                        && isValidIDCode(pasteTxt.substring(1, 2))
                        && isValidIDCode(pasteTxt.substring(2, 3))
                        && isValidIDCode(pasteTxt.substring(3, 4))) {
                    updateUIForIDCode(pasteTxt);
                }
            }
        } else {
            Log.e(TAG, "ClipData pasteTxt is null");
        }
    }

    @Override
    public void onTokenListener(TokenObject tokenObject, boolean isSuccess) {
        if (isSuccess) {
            if (!TextUtils.isEmpty(inputIdCode))
                getShopInfoByIDCode(inputIdCode);
        } else {
            showToast(R.string.sever_error);
        }
    }

    @Override
    protected void onDestroy() {
        mApp.setTokenListener(null);
        super.onDestroy();
    }

    /**
     * Sets up the shared picker for one image, with a camera button and an 800 by 800 rectangular
     * crop saved as a 1000 by 1000 file.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    void iv_settings() {
        // The result comes back under request 304 to onSettingsResult.
        ActivityNewbieSettings_.intent(this).startForResult(304);
    }

    /**
     * Ignores the result code; only a language change matters, and it is handed to
     * recreateByLangChanged.
     */
    void onSettingsResult(int resultCode, Intent data) {
        if (mApp.isLangChanged) {
            mApp.recreateByLangChanged();
        }
    }

    /**
     * Bound to a long press on the hint text; sends the fixed code down the same path as a scan.
     */
    void tv_scan_hint() {
        updateUIForIDCode("6666"); //test ID code
    }
}
