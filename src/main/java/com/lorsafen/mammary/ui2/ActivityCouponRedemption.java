/*
 * Collects a receipt (merchant, date, receipt number and quantity) for a coupon and sends it to
 * the server as a redemption request. The subclass binds the views and then calls onAfterViews,
 * which sets up the image picker and the form. Every field edit re-runs checkFormFull, which
 * toggles the confirm button and the upload section. Picked images are uploaded one at a time from
 * a shared queue, and each one that succeeds joins uploadedImages. Confirm validates the form,
 * then redemption runs on a separate thread and signs a JSON body, and showResult reports the
 * answer in a dialog that leads to the shop screen.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.ImagePickerAdapter;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.Uploaded;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.FileUtil;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.widget.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ActivityCouponRedemption extends BaseActivity {
    Toolbar toolbar;
    /**
     * The subclass's onViewChanged assigns these before it calls onAfterViews, so they are null
     * until then.
     */
    EditText etMerchant, etReceiptTime, etReceiptNumber, etReceiptQuantity;
    RecyclerView rvAddImage;
    Button btnCancel, btnConfirm;
    LinearLayout llUpload;
	
    /**
     * Sent as coupon_type_id in redemption. It is read from the pid extra of the launching intent
     * and stays 0 when that extra is absent.
     */
    int pid;
    
    /**
     * Runs only after the views are bound, so the fields used by both helpers are set.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initImagePicker();
        initView();
    }

    private ImagePickerAdapter adapter;
    private int maxImgCount = 4;               //允许选择图片最大数
    /**
     * Holds the last list returned by the picker or the preview screen. After tryUploadImage it is
     * the same object as uploadingImages, so it empties as the queue drains.
     */
    ArrayList<ImageItem> resultImages = null;
    /**
     * Configures the process-wide ImagePicker singleton. The select limit of 9 set here is
     * replaced by the number of free slots each time the add tile is tapped, so the grid never
     * takes more than maxImgCount images.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(9);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1004 for request 100, which the grid picker was started with, carries newly
        // picked items to upload. Result 1005 for request 101, which the preview screen was
        // started with, carries the list left after deletions; that list replaces uploadedImages
        // without uploading anything again.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {

                //添加图片返回
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (resultImages != null) {
                    tryUploadImage(resultImages);
                }
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == 101) {
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (resultImages != null) {
                    uploadedImages.clear();
                    uploadedImages.addAll(resultImages);
                    adapter.setImages(uploadedImages);
                }
            }
        }
    }

    private ArrayList<ImageItem> uploadedImages;
    /**
     * Disables the grid and shows the progress dialog for the whole batch. Both are restored only
     * when nextUploadImage finds the queue empty.
     */
    void tryUploadImage(ArrayList<ImageItem> resultImages) {
        rvAddImage.setEnabled(false);
        showDefaultProgressDialog();

        // The queue is the caller's list object itself, so nextUploadImage empties it by removing
        // items from the front.
        uploadingImages = resultImages;
        nextUploadImage();
    }

    ArrayList<ImageItem> uploadingImages;
    /**
     * Uploads the head of the queue, and the success or failure callback calls this method again,
     * so images go up strictly one after another. For example, three picked images give three
     * requests, and each starts only after the previous one has answered.
     */
    void nextUploadImage() {
        if(uploadingImages.isEmpty()) {
            rvAddImage.setEnabled(true);
            dismissDefaultProgressDialog();
            return;
        }

        // The item is removed before the request is sent, so an image that fails is dropped from
        // the batch rather than retried.
        final ImageItem item = uploadingImages.remove(0);
        File file = new File(item.path);
        byte[] bytes = FileUtil.readFile(file);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), bytes);
        // Reads the whole file into memory and sends it as the form part named image, under the
        // file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        long tsMillis = StringUtils.getHttpTimeMillis();
        // The signature is built from the access token and the same timestamp that is passed to
        // the call, so the two must stay paired.
        String signature = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), tsMillis, "");
        subscription = mApp.getHttpBuilder().getService().uploadImage(
                body, tsMillis, "/api/user/uploadImage", "100001",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, signature)
                .compose(new RxTransformer<Uploaded>())
                .subscribe(new RxSubscriber<Uploaded>() {
                    @Override
                    public void error(Throwable e) {
                        onImageUploadFailed(item, e);
                    }

                    @Override
                    public void next(Uploaded respData) {
                        onImageUploadSuccess(item, respData);
                    }
                });
    }

    /**
     * Shows the error and moves to the next image. The failed item is never added to
     * uploadedImages, so it does not appear in the grid.
     */
    void onImageUploadFailed(ImageItem item, Throwable e) {
        showNetError(e);
        nextUploadImage();
    }

    void onImageUploadSuccess(ImageItem item, Uploaded respData) {
        // Stores the server's path on the item before it joins uploadedImages, the list that is
        // later passed to getUploadedImages.
        item.name = respData.path;
        uploadedImages.add(item);
        adapter.setImages(uploadedImages);
        nextUploadImage();
    }

    private void initView() {
        // The merchant comes from the application's shop info and cannot be edited, and the
        // quantity starts at 1. These setText calls run before the watchers are attached, so
        // checkFormFull does not run for them.
        etMerchant.setText(mApp.shopInfo.shop_name);
        etMerchant.setEnabled(false);
        etReceiptQuantity.setText("1");

        uploadedImages = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, uploadedImages, maxImgCount);
        adapter.setOnItemClickListener(new ImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position -1 is the add tile. There the picker limit becomes the number of free
                // slots; for example, 4 minus 1 uploaded gives 3. Any other position opens the
                // preview screen on the current images, starting at the tapped one, and its result
                // comes back as request 101.
                if (position == -1) {
                    ImagePicker.getInstance().setSelectLimit(maxImgCount - uploadedImages.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(context, ImagePreviewDelActivity.class);
                    intent.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
                    intent.putExtra("selected_image_position", position);
                    intent.putExtra("extra_from_items", true);
                    startActivityForResult(intent, 101);
                }
            }
        });
        rvAddImage.setLayoutManager(new GridLayoutManager(this, 4));
        rvAddImage.setHasFixedSize(true);
        rvAddImage.setAdapter(adapter);

        etMerchant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFormFull();
            }
        });
        etReceiptTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFormFull();
            }
        });
        etReceiptNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFormFull();
            }
        });
        etReceiptQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFormFull();
            }
        });
    }

    /**
     * Enables confirm only when all four fields are non-empty. When they are, a quantity above 1
     * shows the upload section and 1 or less hides it: "2" shows it and "1" hides it. A quantity
     * that is not a number leaves the section as it was but still enables confirm, so
     * isInvalidData has to reject it later.
     */
    private void checkFormFull() {
        String merchant = etMerchant.getText().toString();
        String receiptTime = etReceiptTime.getText().toString();
        String receiptNumber = etReceiptNumber.getText().toString();
        String receiptQuantity = etReceiptQuantity.getText().toString();

        boolean confirm = true;
        if (TextUtils.isEmpty(merchant) || TextUtils.isEmpty(receiptTime)
                || TextUtils.isEmpty(receiptNumber) || TextUtils.isEmpty(receiptQuantity)) {
            confirm = false;
        }
        if(confirm) {
            try {
                int quantity = Integer.valueOf(receiptQuantity);
                if(quantity > 1) {
                    llUpload.setVisibility(View.VISIBLE);
                } else {
                    llUpload.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        btnConfirm.setEnabled(confirm);
    }

    // Long press fills the form with sample values
    void tvRedemption() {
        // Each setText fires the watchers, so after the last call the form is complete and
        // quantity 2 shows the upload section.
        etMerchant.setText("test");
        etReceiptTime.setText("2021-04-05");
        etReceiptNumber.setText("123456");
        etReceiptQuantity.setText("2");
    }

    void btnCancel() {
        finish();
    }

    /**
     * Opens the date picker whenever the field gains focus. Losing focus does nothing.
     */
    void etReceiptTime(boolean hasFocus) {
        if(hasFocus) {
            showDatePickDlg(etReceiptTime, null);
        }
    }

    /**
     * The form is checked on the calling thread first. Only a valid form starts a new thread for
     * redemption.
     */
    void btnConfirm() {
        if(isInvalidData()) {
            showToast(R.string.coupon_redemption_upload_hint);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                redemption();
            }
        }).start();
    }

    /**
     * Returns false only when the form is complete and the quantity is exactly 1, or when it is
     * above 1 and getUploadedImages gives a non-empty string. A quantity of 0, a negative one, or
     * text that fails to parse (the exception is caught) returns true. For example, "3" with no
     * uploads is invalid.
     */
    private boolean isInvalidData() {
        try {
            String merchant = etMerchant.getText().toString();
            String receiptTime = etReceiptTime.getText().toString();
            String receiptNumber = etReceiptNumber.getText().toString();
            String receiptQuantity = etReceiptQuantity.getText().toString();

            if(!TextUtils.isEmpty(merchant) && !TextUtils.isEmpty(receiptTime)
                    && !TextUtils.isEmpty(receiptNumber) && !TextUtils.isEmpty(receiptQuantity)) {
                int quantity = Integer.valueOf(receiptQuantity);
                if(quantity == 1) {
                    return false;
                } else if(quantity > 1) {
                    String imagesStr = getUploadedImages(uploadedImages);
                    if(!TextUtils.isEmpty(imagesStr)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs on the thread started by btnConfirm. It returns without sending when isInvalidToken
     * returns true.
     */
    void redemption() {
        if(isInvalidToken()) return;

        String merchant = etMerchant.getText().toString();
        String receiptTime = etReceiptTime.getText().toString();
        String receiptNumber = etReceiptNumber.getText().toString();
        String receiptQuantity = etReceiptQuantity.getText().toString();
        String images = getUploadedImages(uploadedImages);

        // pid is sent as a number, the quantity as the raw field text, and images as the string
        // built by getUploadedImages.
        JsonObject json = new JsonObject();
        json.addProperty("coupon_type_id", pid);
        json.addProperty("rec_time", receiptTime);
        json.addProperty("rec_sn", receiptNumber);
        json.addProperty("shop_name", merchant);
        json.addProperty("number", receiptQuantity);
        json.addProperty("images", images);

        long tsMillis = StringUtils.getHttpTimeMillis();
        // This signature covers the serialized JSON, so the body must not change after this line.
        String signature = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), tsMillis, json.toString());
        subscription = mApp.getHttpBuilder().getService().couponGet(
                json, tsMillis, "/api/coupon/couponGet", "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang, signature
        ).subscribe(new RxSubscriber<DataStr>() {
            @Override
            public void error(Throwable e) {
                showNetError(e);
            }

            @Override
            public void next(DataStr respData) {
                showResult(respData);
            }
        });
    }

    /**
     * Both outcomes show a dialog whose button opens the shop screen and closes this one. Success
     * adds a title; failure logs the server's message and shows it with an empty title.
     */
    void showResult(DataStr respData) {
        if(respData.isSuccess()) {
            String title = getString(R.string.coupon_redemption_success);
            showCenterDialog(title, respData.getMessage(), getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityEShop_.intent(context).start();
                    finish();
                }
            });
        } else {
            Log.e("showResult", "getMessage : " + respData.getMessage());
            showCenterDialog("", respData.getMessage(), getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityEShop_.intent(context).start();
                    finish();
                }
            });
        }
    }
}
