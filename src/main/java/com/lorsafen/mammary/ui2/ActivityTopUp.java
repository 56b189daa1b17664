/*
 * Lets a user enter a receipt's merchant, date and number, attach up to four photos, and submit
 * them together as one report. Photos picked in the grid picker are uploaded one at a time by
 * nextUploadImage, whose success and failure callbacks each call it again until the pending list
 * is empty. Each photo the server accepts is appended to uploadedImages, which the grid adapter
 * displays and which checkFormFull counts. Confirm is enabled only while all three fields have
 * text and at least one photo is uploaded; topup then sends the fields and the uploaded paths in a
 * signed request.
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@EActivity(R.layout.activity_top_up)
public class ActivityTopUp extends BaseActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.etMerchant)
    EditText etMerchant;
    @ViewById(R.id.etReceiptTime)
    EditText etReceiptTime;
    @ViewById(R.id.etReceiptNumber)
    EditText etReceiptNumber;
    @ViewById(R.id.rvAddImage)
    RecyclerView rvAddImage;
    @ViewById(R.id.btnCancel)
    Button btnCancel;
    @ViewById(R.id.btnConfirm)
    Button btnConfirm;

    /**
     * Photos the server has accepted, in display order. The adapter holds this same list, so it is
     * cleared and refilled rather than replaced. It is created in initView and stays null until
     * onAfterViews has run.
     */
    private ArrayList<ImageItem> uploadedImages;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initImagePicker();
        initView();
    }


    private ImagePickerAdapter adapter;
    /**
     * Cap on photos in the grid. The add tile lowers the picker's select limit by the number
     * already uploaded.
     */
    private int maxImgCount = 4;

    /**
     * Configures the shared ImagePicker singleton's loader, camera tile and crop box. The limit of
     * 9 set here is overwritten with maxImgCount minus the uploaded count each time the add tile
     * is tapped.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * Last list returned by the picker or the preview. For request 100 it is also the queue the
     * upload loop drains, so it empties as uploads proceed.
     */
    ArrayList<ImageItem> resultImages = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the grid picker started from the add tile, and its picks go to the upload
        // loop. Request 101 is the preview, whose returned list is the set of photos kept after
        // deletions. That list replaces uploadedImages outright, and the form is rechecked because
        // the count may now be zero.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (resultImages != null) {
                    tryUploadImage(resultImages);
                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == 101) {
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (resultImages != null) {
                    uploadedImages.clear();
                    uploadedImages.addAll(resultImages);
                    adapter.setImages(uploadedImages);
                }
            }
            checkFormFull();
        }
    }


    /**
     * Queue of photos still to send. nextUploadImage removes items from its head, so the list is
     * mutated in place.
     */
    ArrayList<ImageItem> uploadingImages;

    /**
     * Disables the grid and shows the progress dialog for the whole batch. Both are undone only
     * when the queue is empty.
     */
    @UiThread
    void tryUploadImage(ArrayList<ImageItem> images) {
        rvAddImage.setEnabled(false);
        showDefaultProgressDialog();
        uploadingImages = images;
        nextUploadImage();
    }

    /**
     * Sends the head of the queue and returns at once; the next photo is sent from that upload's
     * callback, so only one upload is in flight. With three picks, remove-upload-callback runs
     * three times. A fourth call then finds the list empty, re-enables the grid and hides the
     * dialog.
     */
    void nextUploadImage() {
        if (uploadingImages.isEmpty()) {
            rvAddImage.setEnabled(true);
            dismissDefaultProgressDialog();
        } else {
            final ImageItem item = uploadingImages.remove(0);
            File file = new File(item.path);
            // The whole file is read into memory and posted as the multipart part named image.
            byte[] bytes = FileUtil.readFile(file);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), bytes);
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

            long nowStamp = StringUtils.getHttpTimeMillis();
            // The signature covers an empty JSON string, because this payload travels as multipart
            // rather than as JSON.
            String json = "";
            String tokenStr = mApp.getTokenObject().getAccess_token();
            String sign = MD5Utils.getSign(tokenStr, nowStamp, json);

            // Stores the subscription in the shared field, replacing any earlier one. The
            // timestamp, token, language and signature are passed alongside the service path.
            subscription = mApp.getHttpBuilder().getService()
                    .uploadImage(body, nowStamp, "/api/user/uploadImage", "100001", tokenStr, "1.0", Constant.Lang, sign)
                    .compose(new RxTransformer<>())
                    .subscribe(new RxSubscriber<Uploaded>() {
                        @Override
                        public void next(Uploaded resp) {
                            onImageUploadSuccess(item, resp);
                        }

                        @Override
                        public void error(Throwable e) {
                            onImageUploadFailed(item, e);
                        }
                    });
        }
    }

    /**
     * A failed photo is reported and dropped, and the loop still moves on to the next one, so one
     * bad file does not stop the batch.
     */
    @UiThread
    void onImageUploadFailed(ImageItem item, Throwable e) {
        showNetError(e);
        nextUploadImage();
    }

    @UiThread
    void onImageUploadSuccess(ImageItem item, Uploaded resp) {
        // The server's path is kept in the item's name field. The item then joins uploadedImages,
        // which topup hands to getUploadedImages.
        item.name = resp.path;
        uploadedImages.add(item);
        adapter.setImages(uploadedImages);
        checkFormFull();
        nextUploadImage();
    }

    private void initView() {
        // Merchant is fixed to the current shop's name. The field is disabled, so only code can
        // change it.
        etMerchant.setText(mApp.shopInfo.shop_name);
        etMerchant.setEnabled(false);

        uploadedImages = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, uploadedImages, maxImgCount);
        adapter.setOnItemClickListener(new ImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == -1) {   //点击的是添加按钮
                    // Allows only the remaining slots; for example, with one photo uploaded the
                    // picker allows 3 more (4 - 1).
                    ImagePicker.getInstance().setSelectLimit(maxImgCount - uploadedImages.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    startActivityForResult(intent, 100);
                } else {    //查看大图
                    Intent intent = new Intent(context, ImagePreviewDelActivity.class);
                    // The preview receives the adapter's current list and the tapped position, and
                    // its edited list comes back under request 101.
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

        // Each of the three watchers re-evaluates the confirm button after any edit.
        etMerchant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkFormFull();
            }
        });
        etReceiptTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkFormFull();
            }
        });
        etReceiptNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkFormFull();
            }
        });
    }

    /**
     * Enables confirm only when merchant, date and number are non-empty and at least one photo has
     * uploaded. For example, all text filled with zero photos leaves the button disabled.
     */
    private void checkFormFull() {
        String merchant = etMerchant.getText().toString();
        String time = etReceiptTime.getText().toString();
        String number = etReceiptNumber.getText().toString();
        boolean enable = !TextUtils.isEmpty(merchant) && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(number) && !uploadedImages.isEmpty();
        btnConfirm.setEnabled(enable);
    }

    /**
     * Long-pressing the receipt label fills all three fields. Each setText fires a watcher, so
     * confirm becomes enabled once a photo is also present.
     */
    @LongClick(R.id.tvReceipt)
    void tvReceipt() {
        //假数据
        etMerchant.setText("test");
        etReceiptTime.setText("2021-04-05");
        etReceiptNumber.setText("123456");
    }

    /**
     * Gaining focus opens the date picker for this field.
     */
    @FocusChange(R.id.etReceiptTime)
    void etReceiptTime(boolean hasFocus) {
        if (hasFocus) {
            showDatePickDlg(etReceiptTime, null);
        }
    }

    @Click(R.id.btnCancel)
    void btnCancel() {
        finish();
    }

    /**
     * Checks the same condition as checkFormFull before sending. A failing check shows a hint; a
     * passing one runs topup on a new thread.
     */
    @Click(R.id.btnConfirm)
    void btnConfirm() {
        if (isInvalidData()) {
            showToast(R.string.coupon_redemption_upload_hint);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    topup();
                }
            }).start();
        }
    }

    /**
     * Returns true when any field or the photo list is empty. An exception thrown during the check
     * also counts as invalid.
     */
    private boolean isInvalidData() {
        try {
            String merchant = etMerchant.getText().toString();
            String time = etReceiptTime.getText().toString();
            String number = etReceiptNumber.getText().toString();
            boolean enable = !TextUtils.isEmpty(merchant) && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(number) && !uploadedImages.isEmpty();
            return !enable;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Returns early when isInvalidToken says so. Otherwise it builds a JSON body with rec_time,
     * rec_sn, shop_name and images, and signs jsonObj.toString() with the token and timestamp.
     */
    void topup() {
        if (isInvalidToken()) {
            return;
        }


        String merchant = etMerchant.getText().toString();
        String time = etReceiptTime.getText().toString();
        String number = etReceiptNumber.getText().toString();
        String images = getUploadedImages(uploadedImages);

        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("rec_time", time);
        jsonObj.addProperty("rec_sn", number);
        jsonObj.addProperty("shop_name", merchant);
        jsonObj.addProperty("images", images);

        long nowStamp = StringUtils.getHttpTimeMillis();
        String tokenStr = mApp.getTokenObject().getAccess_token();
        String sign = MD5Utils.getSign(tokenStr, nowStamp, jsonObj.toString());

        // Outcomes go to showResult and showNetError, which the subclass runs on the main thread.
        subscription = mApp.getHttpBuilder().getService()
                .topup(jsonObj, nowStamp, "/api/coupon/reportGet", "100001", tokenStr, "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<DataStr>() {
                    @Override
                    public void next(DataStr resp) {
                        showResult(resp);
                    }

                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }
                });
    }

    @UiThread
    void showResult(DataStr resp) {
        // On success, a dialog's confirm closes this screen. On failure, the server message is
        // logged and shown with a listener that does nothing, so the form stays open for another
        // try.
        if (resp.isSuccess()) {
            showCenterDialog(getString(R.string.coupon_redemption_success), resp.getMessage(), getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            Log.e("showResult", "getMessage : " + resp.getMessage());
            showCenterDialog("",resp.getMessage(), getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }
}
