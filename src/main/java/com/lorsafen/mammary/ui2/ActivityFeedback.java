/*
 * Lets the user write feedback text, attach pictures and send both to the server. Pictures chosen
 * in the image picker go into a queue that is uploaded one at a time: tryUploadImage sets
 * uploadingImages, nextUploadImage takes the head and sends it, and each success or failure
 * callback calls nextUploadImage again until the queue is empty. Images the server accepts collect
 * in uploadedImages, which the grid adapter shows and the submit step turns into the "images"
 * field. onAfterViews must run after the view fields are bound, because the picker and widget
 * setup use them.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.ImagePickerAdapter;
import com.lorsafen.mammary.bean.Common;
import com.lorsafen.mammary.bean.Uploaded;
import com.lorsafen.mammary.http.BaseBean;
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

/**
 * The view fields below are assigned by ActivityFeedback_.onViewChanged, which then calls
 * onAfterViews.
 */
public class ActivityFeedback extends BaseActivity {
    Toolbar toolbar;
    EditText etContent;
    EditText etContact;
    RecyclerView rvAddImage;
    Button btnSubmit;

    /**
     * The picker limit is recomputed from this cap each time the picker opens, e.g. 4 minus 1
     * already uploaded lets 3 more be chosen.
     */
    private int maxImgCount = 4;               //允许选择图片最大数
    private ImagePickerAdapter adapter;
    /**
     * Holds the images the server has accepted, in upload order; this same list object is given to
     * the adapter constructor and to every setImages call.
     */
    private ArrayList<ImageItem> uploadedImages;

    void onAfterViews() {
        initToolbar(toolbar);
        initImagePicker();
        initWidget();
    }

    //多图选择
    private void initImagePicker(){
        // The picker is a shared singleton, so these settings persist beyond this screen; the
        // limit of 9 set here is replaced by the remaining slot count whenever the add slot is
        // tapped.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(9);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    /**
     * Holds the last list returned by the picker or the preview; a picker result becomes the
     * upload queue itself, so uploading empties it.
     */
    ArrayList<ImageItem> resultImages = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //添加图片返回
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is only acted on with request 100, the picker opened from the add slot, and 1005
        // only with request 101, the preview opened from a thumbnail; any other pairing is
        // ignored.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (resultImages != null)
                    tryUploadImage(resultImages);
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == 101) {
                //预览图片返回
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (resultImages != null) {
                    // The preview returns the images still kept after deletions, so the list is
                    // rebuilt from that result and nothing is uploaded again.
                    uploadedImages.clear();
                    uploadedImages.addAll(resultImages);
                    adapter.setImages(uploadedImages);
                }
            }
        }
    }

    /**
     * Disables the grid and shows progress for the whole queue; both are undone only in
     * nextUploadImage once the queue is empty.
     */
    void tryUploadImage(ArrayList<ImageItem> uploadingImages){
        rvAddImage.setEnabled(false);
        showDefaultProgressDialog();
        this.uploadingImages = uploadingImages;
        nextUploadImage();
    }

    /**
     * Pending uploads, consumed from the front; null until the first tryUploadImage call.
     */
    ArrayList<ImageItem> uploadingImages;

    /**
     * Sends one image per call and relies on the callbacks to call it again, so requests run
     * strictly one after another; with three images, three requests go out in order and the fourth
     * call finds the list empty and ends the busy state.
     */
    void nextUploadImage(){
        if(uploadingImages.isEmpty()){
            rvAddImage.setEnabled(true);
            dismissDefaultProgressDialog();
            return;
        }
        // The item leaves the queue before it is sent, so an upload that fails is not tried again.
        final ImageItem item = uploadingImages.remove(0);
        final File f = new File(item.path);
        // The whole file is read into memory and sent as the multipart field "image" under the
        // file's own name.
        byte[] bs = FileUtil.readFile(f);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), bs);
        MultipartBody.Part body =  MultipartBody.Part.createFormData("image", f.getName(), requestFile);
        long time = StringUtils.getHttpTimeMillis();
        // The signature covers the access token and the timestamp with an empty body string,
        // because the payload is multipart and not JSON; the same time value is passed to the call
        // alongside it.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(),time,"");
        subscription = mApp.getHttpBuilder().getService()
              .uploadImage(body, time, "/api/user/uploadImage", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<Uploaded>())
                .subscribe(new RxSubscriber<Uploaded>() {
                    @Override
                    public void error(Throwable e) {
                        // Both callbacks capture item, which ties each result to the image that
                        // was actually sent.
                        onImageUploadFailed(item, e);
                    }
                    @Override
                    public void next(Uploaded respData) {
                        onImageUploadSuccess(item, respData);
                    }
                });
    }

    void onImageUploadFailed(ImageItem item, Throwable e){
        showNetError(e);
        nextUploadImage();
    }

    void onImageUploadSuccess(ImageItem item, Uploaded respData){
        // The path the server returns is kept in item.name before the item joins the accepted
        // list.
        item.name = respData.path;
        uploadedImages.add(item);
        adapter.setImages(uploadedImages);
        nextUploadImage();
    }

    private void initWidget(){
        //初始化图片选择控件
        uploadedImages = new ArrayList<>();
        // maxImgCount is passed to the adapter as the attachment cap.
        adapter = new ImagePickerAdapter(this, uploadedImages, maxImgCount);
        adapter.setOnItemClickListener(new ImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position of -1 is handled as the add slot; any other position opens the
                // preview, which can delete images, on the current list.
                if (position != -1) {
                    //打开预览
                    Intent intentPreview = new Intent(context, ImagePreviewDelActivity.class);
                    intentPreview.putExtra("selected_image_position", position);
                    intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
                    intentPreview.putExtra("extra_from_items", true);
                    startActivityForResult(intentPreview, 101);
                } else {
                    //打开选择
                    ImagePicker.getInstance().setSelectLimit(maxImgCount - uploadedImages.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        // Four columns, the same as the default cap of four images.
        rvAddImage.setLayoutManager(new GridLayoutManager(this, 4));
        rvAddImage.setHasFixedSize(true);
        rvAddImage.setAdapter(adapter);

        //用户输入反馈内容
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit stays disabled until the content box holds at least one character; the
                // contact field is not checked anywhere.
                String etContentStr = etContent.getText().toString();
                btnSubmit.setEnabled(etContentStr.length()>0);
            }
        });
    }

    /**
     * Content is checked again here because the button's enabled state only changes after the text
     * changes.
     */
    void btnSubmit(){
        //提交反馈内容及已上传图片
        final String content = etContent.getText().toString();
        final String contact = etContact.getText().toString();

        if (StringUtils.isEmptyOrNull(content)){
            showToast(R.string.please_input_suggestions_and_submit);
            return;
        }
        // Built on the main thread before the worker starts, so only the images uploaded by this
        // moment are sent.
        final String uploadedImageList = getUploadedImages(uploadedImages);

        showDefaultProgressDialog();
        // The request is built and subscribed on a plain worker thread; the progress and result
        // methods it calls are the versions ActivityFeedback_ posts to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject jo = new JsonObject();
                jo.addProperty("content", content);
                jo.addProperty("phone", contact);
                jo.addProperty("images", uploadedImageList);
                long time = StringUtils.getHttpTimeMillis();
                // Here the signature includes the JSON body's string form, so the body must not
                // change after signing.
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(),time,jo.toString());
                subscription = mApp.getHttpBuilder().getService()
                        .feedback(jo, time, "/api/user/feedback", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                        .subscribe(new RxSubscriber<BaseBean<Common>>() {
                            @Override
                            public void error(Throwable e) {
                                dismissDefaultProgressDialog();
                                showNetError(e);
                            }
                            @Override
                            public void next(BaseBean<Common> resp) {
                                dismissDefaultProgressDialog();
                                showResult(resp);
                            }
                        });
            }
        }).start();
    }

    /**
     * On success a toast is shown and the screen closes; otherwise the server's message appears in
     * a dialog and the user stays on the screen.
     */
    void showResult(BaseBean<Common> resp){
        if (resp.isSuccess()){
            showToast(R.string.feedback_succeeded);
            finish();
        } else {
            showConfirmDialog(resp.getMessage(),null);
        }
    }

}
