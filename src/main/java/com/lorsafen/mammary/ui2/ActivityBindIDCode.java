/*
 * Collects a four-character ID code in four edit boxes, filled by typing, by pasting from the
 * clipboard, or by reading a QR code from the camera or a picked image, and then shows the images
 * of the shop that code belongs to. Whichever way the code arrives, it is stored in inputIdCode
 * and passed to mApp.getTokenWithIDCode. The token result comes back through onTokenListener,
 * which calls getShopInfoByIDCode with inputIdCode. refreshByShopInfo then draws the answer.
 * inputIdCode must therefore be set before the token callback fires. At startup an agreement
 * dialog blocks the screen, and agreeing to it triggers the clipboard check and the permission
 * request.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.Permit;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.widget.GlideImageLoader;
import com.lorsafen.mammary.zxing.CaptureActivity;
import com.lorsafen.mammary.zxing.QRCodeParseUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import java.net.URL;
import java.util.ArrayList;

/**
 * Because of AndroidAnnotations, the generated subclass ActivityRegister_ / ActivitySystemInfo_
 * style is used for navigation, and the views and system services below are injected before
 * onAfterViews runs.
 */
@EActivity(R.layout.activity_bind_id_code)
public class ActivityBindIDCode extends BaseActivity implements TokenListener {

    @ViewById(R.id.etCode1)
    EditText etCode1;

    @ViewById(R.id.etCode2)
    EditText etCode2;

    @ViewById(R.id.etCode3)
    EditText etCode3;

    @ViewById(R.id.etCode4)
    EditText etCode4;

    @ViewById(R.id.tvError)
    TextView tvError;

    @ViewById(R.id.ivBegin)
    ImageView ivBegin;

    @ViewById(R.id.ivLogin)
    ImageView ivLogin;

    @ViewById(R.id.ivPartnerLogo)
    ImageView ivPartnerLogo;



    /**
     * Holds the last shop returned by a successful lookup. A failed lookup leaves it unchanged.
     */
    ShopInfo shopInfo = null;
    /**
     * Code shared between the entry paths and onTokenListener. An empty value means
     * onTokenListener does not start a shop query.
     */
    String inputIdCode = "";


    @AfterViews
    void onAfterViews() {
        // Registering as the token listener must happen before any code can be submitted, or the
        // token result would not reach onTokenListener.
        initData();
        showAgreementialog();
        initEvent();
        initImagePicker();

    }

    private void initData() {
        mApp.setTokenListener(this);
    }

    private void toTest() {
    }

    /**
     * Each box change focuses the first empty box, stopping there, so the boxes are filled left to
     * right. Only when all four have text does focus advance past the edited box, the code get
     * assembled and a token be requested.
     */
    @AfterTextChange({R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4})
    void onAfterTextChanged(TextView tv, Editable text) {
        if (etCode1.getText().length() == 0) {
            focusKeywordView(etCode1);
            return;
        }
        if (etCode2.getText().length() == 0) {
            focusKeywordView(etCode2);
            return;
        }
        if (etCode3.getText().length() == 0) {
            focusKeywordView(etCode3);
            return;
        }
        if (etCode4.getText().length() == 0) {
            focusKeywordView(etCode4);
            return;
        }
        if (tv.getId() == R.id.etCode1) {
            focusKeywordView(etCode2);
        } else if (tv.getId() == R.id.etCode2) {
            focusKeywordView(etCode3);

        } else if (tv.getId() == R.id.etCode3) {
            focusKeywordView(etCode4);

        }
        // inputIdCode is assigned here for typed codes. updateUIForIDCode sets it to the whole
        // scanned or pasted code after filling the boxes, and onTokenListener reads it afterwards.
        inputIdCode = etCode1.getText().toString() + etCode2.getText().toString() +
                etCode3.getText().toString() + etCode4.getText().toString();
        // The request is sent only when the four boxes together hold exactly four characters. For
        // example "1","2","3","4" gives "1234" and is sent, while a box holding two characters
        // gives a length of 5 and nothing is sent.
        if (inputIdCode.length() == 4) {
            mApp.getTokenWithIDCode(inputIdCode);
        }
    }

    private void initEvent() {
        etCode1.setOnKeyListener(onKeyListener);
        etCode2.setOnKeyListener(onKeyListener);
        etCode3.setOnKeyListener(onKeyListener);
        etCode4.setOnKeyListener(onKeyListener);
    }


    /**
     * On the delete key the previous box gets focus; on the first box focus stays put. Returning
     * false leaves the key event unconsumed, so normal handling still runs.
     */
    View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_DEL) {

                if (view.getId() == R.id.etCode1) {
                    focusKeywordView(etCode1);

                } else if (view.getId() == R.id.etCode2) {
                    focusKeywordView(etCode1);

                } else if (view.getId() == R.id.etCode3) {
                    focusKeywordView(etCode2);

                } else if (view.getId() == R.id.etCode4) {
                    focusKeywordView(etCode3);
                }
            }
            return false;
        }
    };

    /**
     * Moves on to registration and closes this screen whether or not a shop has been loaded.
     */
    @Click(R.id.btnConfirm)
    void btnConfirm() {
        ActivityRegister_
                .intent(this)
                .start();
        finish();
    }

    /**
     * Queries the shop for a code once a valid token exists. The body is {"code": code}, and it is
     * signed with MD5Utils.getSign over the access token, the request timestamp and that JSON
     * text. The same token and timestamp are sent along in the call.
     */
    @Override
    void getShopInfoByIDCode(final String code) {
        if (isInvalidToken()) {
            return;
        }

        final JsonObject object = new JsonObject();
        object.addProperty("code", code);

        long timeMillis = StringUtils.getHttpTimeMillis();
        String httpSign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeMillis, object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .shopQuery(object, timeMillis, "/api/publics/shopQuery", "YOUR_APP_ID", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, httpSign)
                .compose(new RxTransformer<ShopInfo>())
                .subscribe(new RxSubscriber<ShopInfo>() {
                    @Override
                    public void next(ShopInfo result) {
                        // The response does not carry the code itself, so it is attached here for
                        // later use.
                        result.idCode = code;
                        refreshByShopInfo(result);
                    }

                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        // Passing null resets the screen to its error state after the network
                        // error has been shown.
                        refreshByShopInfo(null);
                    }

                });
    }

    /**
     * Null shows the error text and clears all three images. Otherwise it hides the keyboard,
     * takes focus off the boxes, stores the shop and loads the begin, login and logo images, each
     * with a loading placeholder and an alert icon on failure. Any exception is printed rather
     * than thrown.
     */
    void refreshByShopInfo(ShopInfo shopInfo) {
        try {
            if (shopInfo == null) {
                tvError.setVisibility(View.VISIBLE);
                ivBegin.setImageDrawable(null);
                ivLogin.setImageDrawable(null);
                ivPartnerLogo.setImageDrawable(null);
                return;
            }
            hideInputMethod();
            etCode1.clearFocus();
            etCode2.clearFocus();
            etCode3.clearFocus();
            etCode4.clearFocus();
            tvError.setVisibility(View.INVISIBLE);
            this.shopInfo = shopInfo;
            Glide.with(this).load(this.shopInfo.begin_image)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(ivBegin);
            Glide.with(this).load(this.shopInfo.login_image)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(ivLogin);
            Glide.with(this).load(this.shopInfo.logo)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(ivPartnerLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final String SPLIT = "/";
    /**
     * Width the parsed code is left-padded to with zeros.
     */
    private final int CODE_LEN = 4;//正确的扫码数据长度

    @Click(R.id.ivScan)
    void toScan() {
        // Each cleared box fires onAfterTextChanged, which moves focus back to the first box. The
        // code is then requested again through the image-selection dialog.
        etCode1.setText("");
        etCode2.setText("");
        etCode3.setText("");
        etCode4.setText("");
        showSelectImageDialog();
    }


    /**
     * Must match the request code used when CaptureActivity is started in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SCAN = 888;
    /**
     * Image-picker results are recognised by this request code together with
     * ImagePicker.RESULT_CODE_ITEMS.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 100;
    ArrayList<ImageItem> resultImages = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                // The scanner returns its decoded text in the "data" extra.
                String scanData = data.getStringExtra("data");
                checkScanData(scanData);
            }
        } else {
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                if (data != null && requestCode == REQUEST_SELECT_IMAGES_CODE) {
                    resultImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (resultImages != null && !resultImages.isEmpty()) {
                        // Only the first picked image is decoded, synchronously on this thread.
                        // Text that decodes as empty shows the error toast instead.
                        ImageItem item = resultImages.get(0);
                        String result = QRCodeParseUtils.syncDecodeQRCode(context, item.path);
                        if (!TextUtils.isEmpty(result)) {
                            checkScanData(result);
                        } else {
                            showToast(R.string.bind_id_code_error);
                        }
                    }
                }
            }
        }

    }

    /**
     * Both scan paths end here: the raw text becomes an ID code and is applied to the boxes.
     */
    void checkScanData(String scanData) {
        Log.e(TAG, "scanData:" + scanData);
        //parse URL
        String id_code = parseIdCode(scanData);
        updateUIForIDCode(id_code);
    }

    /**
     * A code shorter than four characters, including the empty string parseIdCode returns for text
     * without "/", only shows the error text. Otherwise the first four characters go one per box,
     * e.g. "0012" → "0","0","1","2". The whole string becomes inputIdCode and a token is
     * requested.
     */
    void updateUIForIDCode(String id_code) {
        if (id_code.length() < 4) {
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.INVISIBLE);
            etCode1.setText(id_code.substring(0, 1));
            etCode2.setText(id_code.substring(1, 2));
            etCode3.setText(id_code.substring(2, 3));
            etCode4.setText(id_code.substring(3, 4));
            inputIdCode = id_code;
            mApp.getTokenWithIDCode(id_code);
        }
    }


    /**
     * Two fixed addresses map straight to fixed codes. Any other text takes the path segment just
     * before the last "/". For example "a/b/12/c" gives url "a/b/12" and code "12", padded to
     * "0012". If the text has no "/" before its last one, the result is empty.
     */
    private String parseIdCode(String data) {
        if (data.equals("http://www.scan.example/ruxian/")) {
            return "8888";
        }
        if (data.equals("http://www.scan.example/rukang/")) {
            return "1008";
        }
        String _data = "";
        if (data.contains(SPLIT)) {
            String url = data.substring(0, data.lastIndexOf(SPLIT));
            // The full scanned text is handed to parseURL for its side effect on preferences; its
            // result does not affect the returned code.
            parseURL(data);
            if (url.contains(SPLIT)) {
                String code = url.substring(url.lastIndexOf(SPLIT) + 1);
                if (code.length() < CODE_LEN) {
                    //补齐至4位
                    for (int i = CODE_LEN - code.length(); i > 0; i--) {
                        _data += "0";
                    }
                    _data += code;
                } else {
                    _data = code;
                }
            }
        }
        return _data;
    }

    //解析URL参数
    private void parseURL(String url) {
        try {
            URL mURL = new URL(url);
            Log.w("【parseURL】", "getQuery: " + mURL.getQuery());
            if (!TextUtils.isEmpty(mURL.getQuery())) {
                // The full scanned URL is kept in preferences only when it has a query string.
                // Text that is not a valid URL throws, and the exception is only printed.
                myPrefs.bindIdCodeURL().put(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set once the permission check has run, so agreeing to the dialog again does not repeat the
     * request.
     */
    boolean isCheckedPermission = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 666 is the request code used in checkPermission. The scanner opens only when exactly one
        // result comes back and it is granted.
        if (requestCode == 666) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(this, CaptureActivity.class);
                    startActivityForResult(i, REQUEST_CODE_SCAN);
                } else {
                    showToast(R.string.turn_on_permissions);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * When every permission is already granted nothing further happens here. Otherwise the request
     * result continues in onRequestPermissionsResult.
     */
    private void checkPermission() {
        isCheckedPermission = true;
        if (Permit.isGranted(Permit.getAll())) {
        } else {
            ActivityCompat.requestPermissions(this, Permit.getAll(), 666);
        }
    }

    protected Dialog mAgreementDialog;

    /**
     * Builds the dialog once and reuses it, returning early if it is already visible. It cannot be
     * dismissed by touch or back, so the user must pick agree or refuse.
     */
    public void showAgreementialog() {
        if (mAgreementDialog == null) {
            mAgreementDialog = new Dialog(this, R.style.Dialog);
        } else if (mAgreementDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null);

        TextView tv1 = view.findViewById(R.id.tv_hint_notice);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySystemInfo_.intent(context).titleId(R.string.settings_user_agreement)
                        .type("user_know").start();
            }
        });

        TextView tv2 = view.findViewById(R.id.tv_hint_privacy);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySystemInfo_.intent(context).titleId(R.string.settings_privacy_policy)
                        .type("private").start();
            }
        });
        tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        Button btn_agree = view.findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreementDialog.dismiss();
                // Agreeing is the point where the clipboard is read and permissions are asked for,
                // so neither happens before consent.
                checkClipboard();
                if (!isCheckedPermission) {
                    checkPermission();
                }
            }
        });

        Button btn_refuse = view.findViewById(R.id.btn_refuse);
        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreementDialog.dismiss();
                // Refusing closes this screen entirely.
                finish();
            }
        });

        mAgreementDialog.setCanceledOnTouchOutside(false);
        mAgreementDialog.setCancelable(false);
        mAgreementDialog.setContentView(view);
        Window dialogWindow = mAgreementDialog.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mAgreementDialog.show();
    }

    @SystemService
    ClipboardManager mClipboardManager;

    /**
     * A clipboard entry is used only if its first item is text of exactly four characters and each
     * character passes isValidIDCode. It is then applied exactly like a scanned code.
     */
    private void checkClipboard() {

        if (mClipboardManager == null) {
            return;
        }
        ClipData clipData = mClipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence itemAtText = clipData.getItemAt(0).getText();
            if (itemAtText == null) {
                Log.e(TAG, "clipData.getItemAt(0).getText() is null:");
                return;
            }
            String pasteTxt = itemAtText.toString();
            Log.e(TAG, "ClipData pasteTxt:" + pasteTxt);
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
    public void onTokenListener(TokenObject tokenObject, boolean success) {
        if (success) {
            if (!TextUtils.isEmpty(inputIdCode)) {
                getShopInfoByIDCode(inputIdCode);
            }
        } else {
            showToast(R.string.sever_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (mAgreementDialog != null) {
            mAgreementDialog.dismiss();
        }
    }

    /**
     * Configures the shared ImagePicker singleton for one image with an 800×800 rectangular crop
     * saved at 1000×1000. Its results return through onActivityResult under
     * REQUEST_SELECT_IMAGES_CODE.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }


}
