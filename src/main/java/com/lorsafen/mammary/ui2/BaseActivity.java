/*
 * Serves as a shared base activity: it applies the app language to the context, registers each
 * instance with MammaryApp, and gives subclasses helpers for dialogs, toasts, the keyboard,
 * permissions, intents and mapping levels to resources. Dialogs held in fields are created on
 * first use, reused on later calls, and dismissed in onDestroy. onDestroy and onStop both cancel
 * the current RxJava subscription. Shop lookups sign a JSON body with the access token and a
 * timestamp, store the returned ShopInfo in the app and in preferences, and broadcast the change.
 * Depending on the caller, they then open the login screen, open the main screen, or stay put.
 * buildCountryCode loads the country list that keyword search later filters, and it sets the
 * global request host.
 */
package com.lorsafen.mammary.ui2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.CountryCode;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.http.HttpException;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.FileUtil;
import com.lorsafen.mammary.utils.LanguageUtils;
import com.lorsafen.mammary.utils.LocaleUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.zxing.CaptureActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import rx.Subscription;

public class BaseActivity extends AppCompatActivity {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name rather than
     * BaseActivity.
     */
    public final String TAG = getClass().getSimpleName();
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Instance request codes; RC_Capture is the one used here, by onSelectImageClick, so the
     * capture result arrives in onActivityResult with this code.
     */
    public final int RC_TestDevice = 111, RC_OpenCSV = 222, RC_OpenBT = 333,RC_Capture=888;
    public Context context;
    /**
     * REQUEST_CODE_SELECT is the code onSelectImageClick uses when it opens the image grid.
     */
    public final static int REQUEST_CODE_SELECT = 100, REQUEST_CODE_PREVIEW = 101;
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int RC_BT_RWES = 666;
    public static final int RESULT_CODE_SUCCESS = 2;
    public static final int REQUEST_CODE_OPEN_BLUETOOTH=30;
    public static final int REQUEST_CODE_MONITORING_GUIDE=20;
    public static final int REQUEST_CODE_MONITORING_END=40;
    public static final int REQUEST_CODE_SETTINGS=304;
    public static final int RequestCode_DoctorSelected=97;
    public static final int RequestCode_DoctorSelect=98;
    public static final int RequestCode_WebIntroduce=99;
    /**
     * Null until buildCountryCode fills it; searchCountryCodeByKeywords iterates it, so
     * buildCountryCode must run first.
     */
    ArrayList<CountryCode> countryCodeList = null;
    /**
     * Created on the first showSelectItem call and reused after that; onDestroy dismisses it.
     */
    private Dialog selectItemDialog;
    /**
     * 应用上下文
     */
    MammaryApp mApp;
    /**
     * 本地偏好设置
     */
    MyPrefs_ myPrefs;
    //图片选择器
    protected Dialog mSelectImageDialog;
    /**
     * Each wheel view below is assigned together with its dialog on the first call of the matching
     * select method; the confirm handlers read the current item from it.
     */
    private WheelView selectItemWheelView;
    private WheelView dayMensesDurationWheelView;
    private Dialog dayMensesDurationDialog;
    private WheelView dayMensesPeriodWheelView;
    private Dialog dayMensesPeriodDialog;
    private Dialog dayMensesStopDaysDialog;
    private WheelView dayMensesStopDaysWheelView;
    //基本的loadding正在加载的Progress
    protected Dialog mBaseProgressDialog;
    //当前的RxJava订阅
    Subscription subscription;
    /**
     * Set by isLocServiceEnable each time it runs.
     */
    private LocationManager lm;
    //居中提示对话框
    protected Dialog mBaseCenterDialog;
    //消息对话框
    protected Dialog mBaseNoticeDialog;
    /**
     * Its drawable is cast to AnimatedVectorDrawable in showDefaultProgressDialog; a failed cast
     * lands in that method's catch block.
     */
    protected ImageView loadingAnimatedVectorIv;
    /**
     * Year picker built once by selectBirthdayYear; the wheel index counts years from 1900.
     */
    protected Dialog birthdayYearDialog;
    protected WheelView birthdayYearWheelView;

    /**
     * 请求CAMERA权限码
     */
    public final int RP_Camera = 666;
    /**
     * 创建gson对象
     */
    private final Gson gson = new Gson();

    /**
     * initBase runs right after super.onCreate, so context and mApp are ready before a subclass's
     * own onCreate code that follows its super call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
    }

    /**
     * Dismisses each dialog kept in a field, so none stays attached to a window that is going
     * away. It then cancels the latest request so its callbacks cannot run against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        dismissDialog(mBaseProgressDialog);
        dismissDialog(mBaseCenterDialog);
        dismissDialog(mBaseNoticeDialog);
        dismissDialog(dayMensesDurationDialog);
        dismissDialog(dayMensesPeriodDialog);
        dismissDialog(dayMensesStopDaysDialog);
        dismissDialog(birthdayYearDialog);
        dismissDialog(selectItemDialog);
        dismissDialog(mSelectImageDialog);
        shutdown(subscription);
        super.onDestroy();
        // Pairs with the addActivity call in initBase, which keeps the app's activity list in step
        // with live instances.
        mApp.removeActivity(this);
    }

    /**
     * The base context is wrapped before any resources load, so strings and layouts in this
     * activity resolve in the language chosen by LanguageUtils.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.setAppLocalLanguage(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 实例化一些常用资源
     */
    private void initBase() {
        // context aliases this activity for the anonymous listeners below. mApp keeps any value
        // already set and otherwise takes the application singleton.
        context = this;
        if (mApp == null) {
            mApp = MammaryApp.instance;
        }

        mApp.addActivity(this);
    }

    /**
     * Default toolbar setup: the navigation button simply finishes this activity.
     */
    public void initToolbar(Toolbar toolbar) {
        initToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns true after sending the user to the splash screen and finishing this activity when
     * the app holds no token object. Callers should stop their work on true.
     */
    public boolean isInvalidToken() {
        if (mApp.getTokenObject() == null) {
            ActivitySplash_.intent(this).start();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Installs the given navigation handler and clears the toolbar title text.
     */
    public void initToolbar(Toolbar toolbar, View.OnClickListener onClickListener) {
        toolbar.setNavigationOnClickListener(onClickListener);
        toolbar.setTitle("");
    }

    /**
     * 关闭RxJava
     */
    private void shutdown(Subscription subscription) {
        // Skips a null subscription (no request started yet) and one already finished or
        // cancelled, so unsubscribe runs at most once per live request.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 显示带动画的加载对话框
     */
    public void showDefaultProgressDialog() {
        try {
            // The dialog and its layout are built only once. After that, a call while the dialog
            // is showing returns early, so the animation is not restarted. Otherwise the vector
            // animation starts and the dialog shows. Any failure, such as a drawable that is not
            // animated, is printed and swallowed.
            if (mBaseProgressDialog == null) {
                mBaseProgressDialog = new Dialog(this, R.style.Dialog);
                View layout = LayoutInflater.from(this).inflate(R.layout.dialog_default_loading_progress, null);
                loadingAnimatedVectorIv = layout.findViewById(R.id.dialog_default_loading_progress_iv);
                mBaseProgressDialog.setCanceledOnTouchOutside(false);
                mBaseProgressDialog.setCancelable(false);
                mBaseProgressDialog.setContentView(layout);
            } else if (mBaseProgressDialog.isShowing()) {
                return;
            }
            ((AnimatedVectorDrawable) loadingAnimatedVectorIv.getDrawable()).start();
            mBaseProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏动画的progress
     */
    public void dismissDefaultProgressDialog() {
        // Safe to call when the dialog was never created or is already hidden; both cases do
        // nothing.
        if (mBaseProgressDialog != null && mBaseProgressDialog.isShowing()) {
            mBaseProgressDialog.dismiss();
        }
    }

    /**
     * A title id of 0 or less becomes an empty title, which selects the message-only layout. msg
     * and titleRight must be valid string ids. No click callback is attached.
     */
    public void showCenterDialog(int title, int msg, int titleRight) {
        String strTitle = "";
        if (title > 0) {
            strTitle = getString(title);
        }
        showCenterDialog(strTitle, getString(msg), getString(titleRight), null);

    }

    /**
     * One Dialog is reused. A call made while it is showing is dropped, and its clickListener
     * never runs. The layout is inflated fresh on each call and replaces the previous content.
     */
    public void showCenterDialog(String title, String msg, String titleRight, View.OnClickListener clickListener) {
        if (mBaseCenterDialog == null) {
            mBaseCenterDialog = new Dialog(this, R.style.Dialog);
        } else if (mBaseCenterDialog.isShowing()) {
            return;
        }
        // Fresh views on each call mean visibility changes made for an earlier title/no-title
        // choice do not carry over.
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_center_notice, null);
        TextView titleCenter = layout.findViewById(R.id.tvTitleCenter);
        TextView titleLeft = layout.findViewById(R.id.tvTitleLeft);
        TextView tvDetail = layout.findViewById(R.id.tvDetail);
        // With a title, the left title and the detail text show the title and message. Without
        // one, only the centered view shows, and it holds the message.
        if (!TextUtils.isEmpty(title)) {
            titleCenter.setVisibility(View.GONE);
            titleLeft.setText(title);
            tvDetail.setText(msg);
        } else {
            titleLeft.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
            titleCenter.setText(msg);
        }
        Button btnConfirm = layout.findViewById(R.id.btnConfirm);
        btnConfirm.setText(titleRight);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener can call showCenterDialog
                // again without the isShowing check dropping the new request.
                mBaseCenterDialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        mBaseCenterDialog.setCanceledOnTouchOutside(false);
        mBaseCenterDialog.setCancelable(false);
        mBaseCenterDialog.setContentView(layout);
        // Stretches the dialog to full screen width and fits its height to the content.
        mBaseCenterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBaseCenterDialog.show();
    }

    /**
     * 显示消息对话框
     *
     * @param title       标题
     * @param msg         提示信息
     * @param buttonTitle 按钮文字
     */
    public void showNoteDialog(int title, int msg, int buttonTitle) {
        // Same empty-title rule as showCenterDialog: an id of 0 or less gives the message-only
        // layout.
        String strTitle = "";
        if (title > 0) {
            strTitle = getString(title);
        }
        showNoteDialog(strTitle, getString(msg), getString(buttonTitle));

    }


    /**
     * 显示消息对话框
     *
     * @param title       标题
     * @param msg         提示信息
     * @param buttonTitle 按钮文字
     */
    public void showNoteDialog(String title, String msg, String buttonTitle) {
        // Works like showCenterDialog but uses a separate reused dialog and a different layout,
        // and its button only dismisses. A call made while the dialog is showing is ignored.
        if (mBaseNoticeDialog == null) {
            mBaseNoticeDialog = new Dialog(this, R.style.Dialog);
        } else if (mBaseNoticeDialog.isShowing()) {
            return;
        }
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView titleCenter = layout.findViewById(R.id.tvTitleCenter);
        TextView titleLeft = layout.findViewById(R.id.tvTitleLeft);
        TextView tvDetail = layout.findViewById(R.id.tvDetail);
        if (!TextUtils.isEmpty(title)) {
            titleCenter.setVisibility(View.GONE);
            titleLeft.setText(title);
            tvDetail.setText(msg);
        } else {
            titleLeft.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
            titleCenter.setText(msg);
        }
        Button btnConfirm = layout.findViewById(R.id.btnConfirm);
        btnConfirm.setText(buttonTitle);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaseNoticeDialog.dismiss();
            }
        });
        mBaseNoticeDialog.setCanceledOnTouchOutside(false);
        mBaseNoticeDialog.setCancelable(false);
        mBaseNoticeDialog.setContentView(layout);
        mBaseNoticeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBaseNoticeDialog.show();
    }

    /**
     * 显示消息对话框
     *
     * @param msg         提示信息
     * @param buttonTitle 按钮文字
     */
    public void showNoteDialog(int msg, int buttonTitle) {
        // Passes 0 as the title id, so the message always appears in the centered, title-less
        // layout.
        showNoteDialog(0, msg, buttonTitle);

    }


    /**
     * 确认对话框
     *
     * @param msg                   提示信息
     * @param onShowConfirmListener 监听事件
     */
    public void showConfirmDialog(int msg, final OnShowConfirmListener onShowConfirmListener) {
        // Resolves the string id and centers the message text.
        showConfirmDialog(getString(msg), Gravity.CENTER, onShowConfirmListener);
    }

    /**
     * 确认对话框
     *
     * @param msg                   提示信息
     * @param onShowConfirmListener 监听事件
     */
    public void showConfirmDialog(String msg, final OnShowConfirmListener onShowConfirmListener) {
        // Centered variant for callers that already hold a string.
        showConfirmDialog(msg, Gravity.CENTER, onShowConfirmListener);
    }

    /**
     * 确认对话框
     *
     * @param msg                   提示信息
     * @param gravity               内容的对齐显示属性
     * @param onShowConfirmListener 监听事件
     */
    public void showConfirmDialog(String msg, int gravity, final OnShowConfirmListener onShowConfirmListener) {
        // A new Dialog is built on every call and kept in no field, so several confirms can stack,
        // and onDestroy does not dismiss them.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        TextView tvNotice = layout.findViewById(R.id.tvNotice);
        tvNotice.setText(msg);
        tvNotice.setGravity(gravity);
        // Both buttons dismiss first and then notify the listener. A null listener is allowed
        // here, and the click then only closes the dialog.
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onShowConfirmListener != null) {
                    onShowConfirmListener.onCancel();
                }
            }
        });
        layout.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onShowConfirmListener != null) {
                    onShowConfirmListener.onConfirm();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 确认对话框
     *
     * @param msg                   提示信息
     * @param onShowConfirmListener 监听事件
     */
    public void showConfirmDialog(String msg, String strConfirm, String strCancel, final OnShowConfirmListener onShowConfirmListener) {
        // Variant with custom button labels and the default text alignment. Unlike the other
        // overload, it calls the listener without a null check, so a listener must be supplied.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        TextView tvNotice = layout.findViewById(R.id.tvNotice);
        tvNotice.setText(msg);
        Button btnCancel = layout.findViewById(R.id.btnCancel);
        btnCancel.setText(strCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onShowConfirmListener.onCancel();
            }
        });
        Button btnConfirm = layout.findViewById(R.id.btnConfirm);
        btnConfirm.setText(strConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onShowConfirmListener.onConfirm();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Long toast from a string resource id.
     */
    public void showToast(int msg) {
        Toast mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        mToast.show();
    }


    /**
     * HttpException codes are routed as follows: 401 asks the app for a new token, 402 triggers a
     * silent login, any other non-zero code shows the server message, and code 0 shows nothing.
     * Any other throwable gets the generic network-error toast.
     */
    public void showNetError(Throwable throwable) {
        throwable.printStackTrace();
        if (throwable instanceof HttpException) {
            HttpException he = (HttpException) throwable;
            if (he.getRespCode() == 401) {
                mApp.getToken();
            } else if (he.getRespCode() == 402) {
                mApp.silentLogin();
            } else if(he.getRespCode()!=0){
                Toast.makeText(this, he.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the throwable's raw message, with none of the code-based routing of showNetError.
     */
    protected void showNetMessage(Throwable throwable) {
        throwable.printStackTrace();
        showToast(throwable.getMessage());
    }


    /**
     * Long toast from a ready-made string.
     */
    public void showToast(String value) {
        Toast mToast = Toast.makeText(this, value, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * 获取焦点，弹出键盘
     */
    public void showInputMethod(EditText editText) {
        // Asks the input method to show the keyboard for the given field. A missing service just
        // skips it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * Moves the cursor to the end of the existing text, so new input appends, then opens the
     * keyboard. A null field is ignored.
     */
    public void focusKeywordView(EditText searchEditText) {
        if (searchEditText != null) {
            searchEditText.requestFocus();
            searchEditText.setSelection(searchEditText.getText().length());
            showInputMethod(searchEditText);
        }
    }

    /**
     * 表情输入过滤
     */
    public class EmojiFilter implements InputFilter {
        /**
         * 输入中含代理字符或其他符号时，过滤掉本次输入
         *
         * @return android.text.CharSequence
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each character of the inserted range start..end is checked. An emoji arrives as a
            // surrogate pair, and each half reports SURROGATE.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    // Returning an empty string rejects the whole inserted chunk. For example,
                    // pasting "ab" followed by an emoji drops the letters too, not just the emoji.
                    return "";
                }
            }
            // Null tells the framework to accept the input unchanged.
            return null;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInputMethod() {
        // Uses the focused view's window token, so nothing happens when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断是否有打开相机的权限
     *
     * @return boolean boolean
     */
    public boolean hasCameraPermission() {
        // Returns true only when CAMERA is already granted. Otherwise it starts the permission
        // request and returns false.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer arrives later in onRequestPermissionsResult with RP_Camera. The
            // caller gets false now and must act again after a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RP_Camera);
            return false;
        }
        return true;

    }

    /**
     * Posts a notification on channel "my_channel_01". On Android O and above the channel must
     * already be registered for the notification to appear.
     */
    public void pushNotify(String message) {
        String id = "my_channel_01";
        NotificationManager mNotificationManager =getSystemService(NotificationManager.class);
        // Below Android O nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            // The fixed id 1 means each new message replaces the previous notification instead of
            // adding another. Auto-cancel removes it when tapped.
            mNotificationManager.notify(1, builder.build());
        }

    }

    /**
     * Sends the URL as plain text through the system chooser, so the user picks the target app.
     */
    public void shareByUrl(String url) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(textIntent, getString(R.string.share_text)));
    }

    /**
     * Joins image names, each followed by a comma, with the trailing comma kept. For example,
     * names a.jpg and b.jpg give "a.jpg,b.jpg,". A null or empty list gives "".
     */
    public String getUploadedImages(ArrayList<ImageItem> images) {
        String uploadedImages = "";
        if (images != null && !images.isEmpty()) {
            Iterator<ImageItem> imageItemIterator = images.iterator();
            while (imageItemIterator.hasNext()) {
                ImageItem item = imageItemIterator.next();
                uploadedImages += item.name + ",";
            }
        }
        return uploadedImages;
    }

    /**
     * Opens on nowDate, or on today when nowDate is null. The chosen date is written straight into
     * the label.
     */
    protected void showDatePickDlg(final TextView lableTv, final Date nowDate) {
        Calendar calendar = Calendar.getInstance();
        if (null != nowDate) {
            calendar.setTime(nowDate);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1. Month index 2 and day 5 produce
                // "-03-05" after the year.
                lableTv.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Returns the text from the first '+' onward, trimmed; for example "Abc +12" gives "+12". With
     * no '+', it returns the trimmed text after the first space, so "Abc 12" gives "12". With
     * neither, it returns "". A null argument throws.
     */
    public String getShortCountryCode(String countryCode) {
        String shortCode = "";
        if (countryCode.contains("+")) {
            int j = countryCode.indexOf("+");
            shortCode = countryCode.substring(j).trim();
        } else if (countryCode.contains(" ")) {
            int j = countryCode.indexOf(" ");
            shortCode = countryCode.substring(j).trim();
        }
        return shortCode;
    }

    /**
     * Cancels the in-flight request when the activity leaves the foreground, so a shop lookup
     * still pending at that point never delivers its result. Only the subscription last stored in
     * the field is cancelled.
     */
    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
        shutdown(subscription);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        super.onResume();
    }

    /**
     * Returns the installed versionName, or "" when the package lookup fails.
     */
    public String getVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Serializes the object with the shared Gson instance, logs it under the given tag at error
     * level, and returns the JSON for further use.
     */
    public String logObj(String tag, Object o) {
        String json = gson.toJson(o);
        Log.e(tag, "obj:" + json);
        return json;
    }


    /**
     * Fills countryCodeList, picks the selected country, and writes the global Constant.Host_Def
     * as a side effect. It needs myPrefs and mApp.shopInfo to be non-null.
     */
    public CountryCode buildCountryCode() {
        CountryCode selectedCountryCode = null;

        countryCodeList = getCountryCodes();
        // The stored preference holds the code without '+'; loadCountryCode adds it before
        // matching.
        CountryCode preCountryCode = loadCountryCode(countryCodeList, myPrefs.countryCode().get());
        // With no saved match, the locale decides. When LocaleUtils.isCM is true, the first list
        // entry and Host_SH are used; otherwise the second entry and Host_HK. The list therefore
        // needs at least two entries.
        if (preCountryCode == null) {
            if (LocaleUtils.isCM(this)) {
                Constant.Host_Def = Constant.Host_SH;
                selectedCountryCode = countryCodeList.get(0);
            } else {
                Constant.Host_Def = Constant.Host_HK;
                selectedCountryCode = countryCodeList.get(1);
            }
        } else {
            selectedCountryCode = preCountryCode;
            // With a saved match, the host follows the country: Host_SH only when it equals the
            // first entry, and Host_HK for every other country.
            if (selectedCountryCode.equals(countryCodeList.get(0))) {
                Constant.Host_Def = Constant.Host_SH;
            } else {
                Constant.Host_Def = Constant.Host_HK;
            }
        }
        // These shop id codes override the host chosen above, whatever country was picked; the
        // returned country is unchanged.
        if("8850".equals(mApp.shopInfo.idCode)){
            Constant.Host_Def= Constant.Host_SH_Clinic;
        }
        if("8860".equals(mApp.shopInfo.idCode)){
            Constant.Host_Def= "https://zoom.example/";
        }
        return selectedCountryCode;
    }

    /**
     * An empty or null keyword returns a copy of the whole list. Otherwise, entries whose name or
     * code contains the keyword are kept, case-sensitively. For example, "8" keeps every code
     * containing that digit.
     */
    public ArrayList<CountryCode> searchCountryCodeByKeywords(String keywords) {
        ArrayList<CountryCode> countryCodeListTemp = new ArrayList<>();
        if (TextUtils.isEmpty(keywords)) {
            countryCodeListTemp.addAll(countryCodeList);
        } else {
            for (CountryCode countryCode : countryCodeList) {
                if (countryCode.name.contains(keywords) || countryCode.code.contains(keywords)) {
                    countryCodeListTemp.add(countryCode);
                }
            }
        }
        return countryCodeListTemp;
    }

    /**
     * Maps Constant.Lang to an asset file name: "sh", "ch" and "jp" each have their own file, and
     * any other value falls back to the English file.
     */
    public ArrayList<CountryCode> getCountryCodes() {
        String countryFileName = "country_code_en.json";
        if (Constant.Lang.equals("sh")) {
            countryFileName = "country_code_cn.json";
        } else if (Constant.Lang.equals("ch")) {
            countryFileName = "country_code_zh.json";
        } else if (Constant.Lang.equals("jp")) {
            countryFileName = "country_code_jp.json";
        }

        return FileUtil.getCountryCodes(this, countryFileName);

    }

    /**
     * Prefixes '+' and returns the first entry whose code matches exactly, or null. A null
     * countryCode becomes "+null", which matches nothing.
     */
    public CountryCode loadCountryCode(ArrayList<CountryCode> countryCodeList, String countryCode) {
        CountryCode selectedCountryCode = null;
        countryCode = "+" + countryCode;
        for (CountryCode code : countryCodeList) {
            if (code.code.equals(countryCode)) {
                selectedCountryCode = code;
                break;
            }
        }
        return selectedCountryCode;
    }

    /**
     * The viewport meta tag fits the page to the device width. The img rule caps images at 100%
     * width, and the break-all/break-word body style wraps long unbroken strings instead of
     * widening the page.
     */
    public String getHtmlData(String content) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body style=\"WORD-BREAK: break-all; WORD-WRAP: break-word\">";
        String foot = "</body></html>";
        return head + content + foot;
    }

    /**
     * Bare wrapper with no viewport or image sizing.
     */
    public String buildLiteHtml(String content) {
        return "<html><head></head><body>" + content + "</body></html>";
    }

    /**
     * An empty type, or "art", opens the article screen with the text content. "video" and "pdf"
     * pass the attachment as the content. Any other type does nothing.
     */
    public void onAboutDeviceDataClick(AboutDevice aboutDevice) {
        if (TextUtils.isEmpty(aboutDevice.type)) {
            ActivityHelpArticle_.intent(this).title(aboutDevice.title).content(aboutDevice.content).start();
        } else {
            switch (aboutDevice.type) {
                case "art":
                    ActivityHelpArticle_.intent(this).title(aboutDevice.title).content(aboutDevice.content).start();
                    break;
                case "video":
                    ActivityHelpVideo_.intent(this).title(aboutDevice.title).content(aboutDevice.attachment).start();
                    break;
                case "pdf":
                    ActivityHelpDocument_.intent(this).title(aboutDevice.title).content(aboutDevice.attachment).start();
                    break;
            }
        }
    }


    /**
     * Without a token or an id code, it goes straight to login. Otherwise it queries the shop, and
     * both success and failure end on the login screen; on success the shop is saved first.
     */
    void updateShopInfo2Login(String idCode) {
        if (mApp.getTokenObject() == null || TextUtils.isEmpty(idCode)) {
            toLogin();
        } else {
            // The body is {"code": idCode}. The signature below covers this exact serialized
            // string, so any property must be added before getSign runs.
            JsonObject JsonRequest = new JsonObject();
            JsonRequest.addProperty("code",idCode);
            long timestamp = StringUtils.getHttpTimeMillis();
            // Signs the access token, the timestamp and the body string. The same timestamp is
            // passed to shopQuery so the values sent match the signed ones.
            String apiSign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, JsonRequest.toString());
            subscription = mApp.getHttpBuilder()
                    .getService()
                    .shopQuery(JsonRequest, timestamp,
                            "/api/publics/shopQuery",
                            "YOUR_ACCESS_KEY",
                            mApp.getTokenObject().getAccess_token(),
                            "1.0", Constant.Lang, apiSign)
                    .compose(new RxTransformer<ShopInfo>())
                    .subscribe(new RxSubscriber<ShopInfo>() {
                        @Override
                        public void error(Throwable t) {
                            // On failure, the error is routed through showNetError, then login
                            // opens anyway.
                            showNetError(t);
                            toLogin();
                        }

                        @Override
                        public void next(ShopInfo shopInfo) {
                            // The response does not carry the id code, so it is copied onto the
                            // result before saving. saveShopInfo depends on it being non-null.
                            shopInfo.idCode=idCode;
                            saveShopInfo(shopInfo);
                            toLogin();
                        }
                    });
        }
    }

    /**
     * Same query as updateShopInfo2Login, but a missing token or id only requests a token, with no
     * navigation. Success opens the main screen without finishing this one; failure still goes to
     * login.
     */
    void updateShopInfo2Main(String idCode) {
        if (mApp.getTokenObject() == null || TextUtils.isEmpty(idCode)) {
            mApp.getToken();
        } else {
            JsonObject JsonRequest = new JsonObject();
            JsonRequest.addProperty("code",idCode);
            long timestamp = StringUtils.getHttpTimeMillis();
            String apiSign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, JsonRequest.toString());
            subscription = mApp.getHttpBuilder()
                    .getService()
                    .shopQuery(JsonRequest, timestamp,
                            "/api/publics/shopQuery",
                            "YOUR_ACCESS_KEY",
                            mApp.getTokenObject().getAccess_token(),
                            "1.0", Constant.Lang, apiSign)
                    .compose(new RxTransformer<ShopInfo>())
                    .subscribe(new RxSubscriber<ShopInfo>() {
                        @Override
                        public void error(Throwable t) {
                            showNetError(t);
                            toLogin();
                        }

                        @Override
                        public void next(ShopInfo shopInfo) {
                            shopInfo.idCode=idCode;
                            saveShopInfo(shopInfo);
                            ActivityMain_.intent(context).start();
                        }
                    });
        }
    }

    /**
     * Same query, but success only saves the shop and stays on this screen; failure still goes to
     * login.
     */
    void updateShopInfo(String idCode) {
        if (mApp.getTokenObject() == null || TextUtils.isEmpty(idCode)) {
            toLogin();
        } else {
            JsonObject JsonRequest = new JsonObject();
            JsonRequest.addProperty("code",idCode);
            long timestamp = StringUtils.getHttpTimeMillis();
            String apiSign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, JsonRequest.toString());
            subscription = mApp.getHttpBuilder()
                    .getService()
                    .shopQuery(JsonRequest, timestamp,
                            "/api/publics/shopQuery",
                            "YOUR_ACCESS_KEY",
                            mApp.getTokenObject().getAccess_token(),
                            "1.0", Constant.Lang, apiSign)
                    .compose(new RxTransformer<ShopInfo>())
                    .subscribe(new RxSubscriber<ShopInfo>() {
                        @Override
                        public void error(Throwable t) {
                            showNetError(t);
                            toLogin();
                        }

                        @Override
                        public void next(ShopInfo shopInfo) {
                            shopInfo.idCode=idCode;
                            saveShopInfo(shopInfo);
                        }
                    });
        }
    }

    /**
     * Unlike the other lookups, it does not check for an empty id. A missing token only requests a
     * token, with no navigation.
     */
    void getShopInfoByIDCode(String idCode){
        if (mApp.getTokenObject() == null ) {
            mApp.getToken();
        } else {
            // The progress dialog is dismissed on both the error and the success path, so it does
            // not stay on screen.
            showDefaultProgressDialog();
            JsonObject JsonRequest = new JsonObject();
            JsonRequest.addProperty("code",idCode);
            long timestamp = StringUtils.getHttpTimeMillis();
            String apiSign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, JsonRequest.toString());
            subscription = mApp.getHttpBuilder()
                    .getService()
                    .shopQuery(JsonRequest, timestamp,
                            "/api/publics/shopQuery",
                            "YOUR_ACCESS_KEY",
                            mApp.getTokenObject().getAccess_token(),
                            "1.0", Constant.Lang, apiSign)
                    .compose(new RxTransformer<ShopInfo>())
                    .subscribe(new RxSubscriber<ShopInfo>() {
                        @Override
                        public void error(Throwable t) {
                            dismissDefaultProgressDialog();
                            showNetError(t);
                        }

                        @Override
                        public void next(ShopInfo shopInfo) {
                            dismissDefaultProgressDialog();
                            shopInfo.idCode=idCode;
                            saveShopInfo(shopInfo);

                        }
                    });
        }
    }


    /**
     * Updates the in-memory shop, persists it as JSON, and broadcasts Action_ShopUpdated so
     * registered receivers can refresh. shopInfo.idCode must be non-null.
     */
    public void saveShopInfo(ShopInfo shopInfo){
        mApp.shopInfo = shopInfo;
        // A shop with idCode "6666" is only held in memory and is not written to preferences.
        if(!shopInfo.idCode.equals("6666")){
            myPrefs.edit().shopString().put(new Gson().toJson(shopInfo)).apply();
        }
        sendBroadcast(new Intent("com.lorsafen.mammary.action.Action_ShopUpdated"));
    }


    /**
     * month is 1-based. In English, month 3 gives "March " followed by the year; other languages
     * give the number, the 月 character, a space, then the year.
     */
    public String formatYearMonth(int year, int month) {
        String sYear = String.valueOf(year);
        if (Constant.Lang.equals("en")) {
            return getENMonth(month) + " " + sYear;
        }
        return month + "月 " + sYear;
    }

    /**
     * Indexes the name array with month - 1, so a month outside 1..12 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getENMonth(int month) {
        int i = month - 1;
        final String[] ENMonths = {"January",
                "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November",
                "December"};
        return ENMonths[i];
    }

    /**
     * The negative button and a cancel of the dialog (for example, with Back) both call
     * handler.cancel().
     */
    public void showOnReceivedSslError(final SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = "notification_error_ssl_cert_invalid";
        builder.setMessage(message);
        String cancelStr = "cancel";
        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A null or empty url leaves the view unchanged, so any earlier image stays. Otherwise Glide
     * loads it scaled with fitCenter.
     */
    public void loadImage(ImageView ivPhoto, String url) {
        if(!TextUtils.isEmpty(url)){
            Glide.with(this).load(url).fitCenter().into(ivPhoto);
        }
    }


    /**
     * Built once and reused: a full-width bottom sheet whose camera and photo rows share
     * onSelectImageClick. Cancelling by touching outside or pressing Back is disabled, so it
     * closes only through its own buttons.
     */
    public void showSelectImageDialog(){
        if (mSelectImageDialog == null) {
            mSelectImageDialog = new Dialog(this, R.style.DialogStyle);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_image, null);
            dialogView.findViewById(R.id.rl_camera).setOnClickListener(onSelectImageClick);
            dialogView.findViewById(R.id.rl_photo).setOnClickListener(onSelectImageClick);
            dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectImageDialog.dismiss();
                }
            });

            mSelectImageDialog.setCanceledOnTouchOutside(false);
            mSelectImageDialog.setCancelable(false);
            mSelectImageDialog.setContentView(dialogView);
            mSelectImageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mSelectImageDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mSelectImageDialog.show();
    }


    /**
     * The icon is hidden while charging, when the device is not CONNECTED, or when battery is
     * negative. Exceptions from the view are printed and swallowed.
     */
    public void refreshBattery(boolean charge, State state, ImageView imgView, int battery) {

        try {
            if (charge || state != State.CONNECTED || battery < 0) {
                imgView.setVisibility(View.INVISIBLE);
            } else {
                imgView.setVisibility(View.VISIBLE);
                // The levels are banded as 0..30, 31..50, 51..70, and above 70. For example, 45
                // fails the first test and selects the second icon.
                if(battery<=30){
                    imgView.setImageResource(R.drawable.icon_battery_0_20);
                }else if(battery<=50){
                    imgView.setImageResource(R.drawable.icon_battery_21_50);
                }else if(battery<=70){
                    imgView.setImageResource(R.drawable.icon_battery_51_90);
                }else{
                    imgView.setImageResource(R.drawable.icon_battery_91_100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared click handler for the image-source dialog; it tells the rows apart by view id.
     */
    View.OnClickListener onSelectImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_camera) {
                // Without camera permission nothing launches; the permission request starts, and
                // the dialog still closes below.
                if (hasCameraPermission()) {
                    Intent intent = new Intent(context, CaptureActivity.class);
                    startActivityForResult(intent, RC_Capture);
                }
            } else if (v.getId() == R.id.rl_photo) {
                // 限制只能选择一张图片
                ImagePicker.getInstance().setSelectLimit(1);
                Intent intent = new Intent(context, ImageGridActivity.class);

                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
            // Runs for either row, so the sheet closes even when the camera was not opened.
            mSelectImageDialog.dismiss();
        }
    };

    public boolean isValidIDCode(String value){
        String source="0123456789";
        return source.contains(value);
    }

    /**
     * Opens the welcome screen and finishes this one.
     */
    public void toLoading(){
        ActivityWelcome_.intent(this).start();
        finish();
    }

    /**
     * Opens the login screen and finishes this one, so Back does not return here.
     */
    public void toLogin(){
        ActivityLogin_.intent(this).start();
        finish();
    }

    /**
     * 判断设备是否支持蓝牙及蓝牙是否开启
     *
     * @return boolean
     */
    public boolean isBluetoothEnable() {
        // Stores the adapter in the public field so subclasses can reuse it. It returns false when
        // the device has no adapter and otherwise reports whether Bluetooth is on.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 设备是否支持蓝牙
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled(); // 蓝牙已开启
    }

    /***
     * 判断GPS定位服务是否开启
     *  @return boolean
     */
    public boolean isLocServiceEnable() {
        // Only the GPS provider is checked, so network-only location counts as off.
        this.lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }


    /**
     * 选择月经结束后的天数
     */
    public void selectMensesStopDays(int value,final TextView t) {
        // Built only on the first call; later calls just reposition the wheel and show it.
        if (dayMensesStopDaysDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            TextView titleTv = view.findViewById(R.id.wheel_view_title_tv);
            titleTv.setText(R.string.pihint_recommend_test_date);
            view.findViewById(R.id.wheel_view_cancel_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayMensesStopDaysDialog.dismiss();
                }
            });
            view.findViewById(R.id.wheel_view_confirm_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayMensesStopDaysDialog.dismiss();
                    // The wheel index is 0-based, so index 6 is shown as 7 plus the day suffix.
                    // The tag stores that same number as an Integer for later reads.
                    t.setText((dayMensesStopDaysWheelView.getCurrentItem() + 1) + getString(R.string.menses_form_col_sun));
                    t.setTag(dayMensesStopDaysWheelView.getCurrentItem() + 1);
                }
            });
            dayMensesStopDaysWheelView = view.findViewById(R.id.wheel_view);
            dayMensesStopDaysWheelView.setTextColorCenter(getResources().getColor(R.color.color000000));
            dayMensesStopDaysWheelView.setTextColorOut(getResources().getColor(R.color.colorDDDDDD));
            WheelAdapter<String> wheelAdapter = new WheelAdapter<String>() {

                @Override
                public String getItem(int index) {
                    return (index + 1) + getString(R.string.menses_form_col_sun);
                }

                @Override
                public int indexOf(String o) {
                    return Integer.valueOf(o) - 1;
                }

                @Override
                public int getItemsCount() {
                    // 30 entries labeled 1 through 30, and setCyclic lets the wheel wrap from 30
                    // back to 1.
                    return 30;
                }
            };
            dayMensesStopDaysWheelView.setAdapter(wheelAdapter);//设置适配器
            dayMensesStopDaysWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                }
            });
            dayMensesStopDaysWheelView.setCyclic(true);

            dayMensesStopDaysDialog = new Dialog(this, R.style.DialogStyle);
            dayMensesStopDaysDialog.setContentView(view);
        }
        // Converts the day count to a 0-based index: 7 becomes index 6. A value of 0, 1 or a
        // negative number selects index 0.
        if (value > 1) {
            value -= 1;
        } else {
            value = 0;
        }
        dayMensesStopDaysWheelView.setCurrentItem(value);
        dayMensesStopDaysDialog.show();
    }

    /**
     * 选择月经天数
     */
    public void selectMensesDuration(int value,final TextView etStartDays) {
        // Built once, like the other wheel dialogs. The confirm handler writes the chosen count
        // with the day unit appended.
        if (dayMensesDurationDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            TextView titleTv = view.findViewById(R.id.wheel_view_title_tv);
            titleTv.setText(R.string.select_number_of_menstrual_days);
            view.findViewById(R.id.wheel_view_cancel_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayMensesDurationDialog.dismiss();
                }
            });
            view.findViewById(R.id.wheel_view_confirm_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayMensesDurationDialog.dismiss();
                    etStartDays.setText((dayMensesDurationWheelView.getCurrentItem() + 1) + getString(R.string.unit_day));
                }
            });
            dayMensesDurationWheelView = view.findViewById(R.id.wheel_view);
            dayMensesDurationWheelView.setTextColorCenter(getResources().getColor(R.color.color000000));
            dayMensesDurationWheelView.setTextColorOut(getResources().getColor(R.color.colorDDDDDD));
            WheelAdapter<String> wheelAdapter = new WheelAdapter<String>() {

                @Override
                public String getItem(int index) {
                    return "" + (index + 1);
                }

                @Override
                public int indexOf(String o) {
                    return Integer.valueOf(o) - 1;
                }

                @Override
                public int getItemsCount() {
                    // Offers 1 through 10 days.
                    return 10;
                }
            };

            dayMensesDurationWheelView.setAdapter(wheelAdapter);//设置适配器
            dayMensesDurationWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                }
            });
            dayMensesDurationWheelView.setCyclic(true);

            dayMensesDurationDialog = new Dialog(this, R.style.DialogStyle);
            dayMensesDurationDialog.setContentView(view);
        }
        // Values above 1 become a 0-based index, so 5 becomes index 4, shown as "5". A value of 0
        // or 1 selects index 0.
        if(value>1){
            value-=1;
        } else {
            value = 0;
        }
        dayMensesDurationWheelView.setCurrentItem(value);
        dayMensesDurationDialog.show();
    }

    /**
     * 选择月经周期
     */
    public void selectMensesPeriod(int cycleDays,final TextView etStartDays) {
        // Built once. The wheel holds 1 through 90 days, and confirm writes the chosen count with
        // the day unit.
        if (dayMensesPeriodDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            TextView titleTv = view.findViewById(R.id.wheel_view_title_tv);
            view.findViewById(R.id.wheel_view_cancel_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayMensesPeriodDialog.dismiss();
                }
            });
            view.findViewById(R.id.wheel_view_confirm_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayMensesPeriodDialog.dismiss();
                    etStartDays.setText((dayMensesPeriodWheelView.getCurrentItem() + 1) + getString(R.string.unit_day));
                }
            });
            titleTv.setText(R.string.choose_menstrual_cycle);
            dayMensesPeriodWheelView = view.findViewById(R.id.wheel_view);
            dayMensesPeriodWheelView.setTextColorCenter(getResources().getColor(R.color.color000000));
            dayMensesPeriodWheelView.setTextColorOut(getResources().getColor(R.color.colorDDDDDD));
            WheelAdapter<String> wheelAdapter = new WheelAdapter<String>() {

                @Override
                public String getItem(int index) {
                    return "" + (index + 1);
                }

                @Override
                public int indexOf(String o) {
                    return Integer.valueOf(o) - 1;
                }

                @Override
                public int getItemsCount() {
                    return 90;
                }
            };
            dayMensesPeriodWheelView.setAdapter(wheelAdapter);//设置适配器
            dayMensesPeriodWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {

                }
            });

            dayMensesPeriodWheelView.setCyclic(true);

            dayMensesPeriodDialog = new Dialog(this, R.style.DialogStyle);
            dayMensesPeriodDialog.setContentView(view);
        }
        // A cycle of 28 becomes index 27, shown as 28. Values of 1 or below are passed to the
        // wheel unchanged.
        if(cycleDays>1){
            cycleDays-=1;
        }
        dayMensesPeriodWheelView.setCurrentItem(cycleDays);
        dayMensesPeriodDialog.show();
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog(Dialog dialog) {
        // Null-tolerant dismiss that onDestroy uses for each dialog field.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * value is a wheel index counted from 1900, not a year, so a caller holding a year passes year
     * - 1900.
     */
    protected void selectBirthdayYear(final TextView t,int value) {
        if (birthdayYearDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            TextView titleTv = view.findViewById(R.id.wheel_view_title_tv);
            view.findViewById(R.id.wheel_view_cancel_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    birthdayYearDialog.dismiss();
                }
            });
            view.findViewById(R.id.wheel_view_confirm_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    birthdayYearDialog.dismiss();
                    // Index 90 shows "1990" plus the year suffix, but the tag stores the index 90,
                    // not the year.
                    t.setText((birthdayYearWheelView.getCurrentItem() + 1900) + getString(R.string.pihint_birthday_year_value));
                    t.setTag(birthdayYearWheelView.getCurrentItem());
                }
            });
            titleTv.setText(R.string.pihint_birthday_year);
            birthdayYearWheelView = view.findViewById(R.id.wheel_view);
            birthdayYearWheelView.setTextColorCenter(getResources().getColor(R.color.color000000));
            birthdayYearWheelView.setTextColorOut(getResources().getColor(R.color.colorDDDDDD));
            WheelAdapter<String> wheelAdapter = new WheelAdapter<String>() {

                @Override
                public int getItemsCount() {
                    // The item count is the current year minus 1900, so the wheel runs from 1900
                    // up to the year before the current one. If DateUtils reports 1900 or earlier,
                    // it falls back to 2022, which gives 122 entries.
                    int year=DateUtils.getNowYear();
                    if(year<=1900){
                        year=2022;
                    }
                    return year-1900;
                }

                @Override
                public String getItem(int index) {
                    return ""+(index + 1900);
                }

                @Override
                public int indexOf(String o) {
                    return Integer.valueOf(o) - 1900;
                }
            };

            birthdayYearWheelView.setAdapter(wheelAdapter);//设置适配器
            birthdayYearWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {

                }
            });
            birthdayYearWheelView.setCyclic(true);

            birthdayYearDialog = new Dialog(this, R.style.DialogStyle);
            birthdayYearDialog.setContentView(view);
        }
        birthdayYearWheelView.setCurrentItem(value);
        birthdayYearDialog.show();
    }


    /**
     * cur is a 0-based index into items. On confirm, the listener receives the wheel, the chosen
     * index and the matching string.
     */
    public void showSelectItem(final ArrayList<String> items,int cur,
                               String title,
                               final OnItemClickListener onItemClickListener) {
        if (selectItemDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            TextView titleTv = view.findViewById(R.id.wheel_view_title_tv);
            titleTv.setText(title);
            view.findViewById(R.id.wheel_view_cancel_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemDialog.dismiss();
                }
            });
            view.findViewById(R.id.wheel_view_confirm_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemDialog.dismiss();
                    int i=selectItemWheelView.getCurrentItem();
                    // The index comes from the wheel, so it stays within the adapter's item count.
                    onItemClickListener.onClick(selectItemWheelView, i,items.get(i));
                }
            });
            selectItemWheelView = view.findViewById(R.id.wheel_view);
            selectItemWheelView.setTextColorCenter(getResources().getColor(R.color.color000000));
            selectItemWheelView.setTextColorOut(getResources().getColor(R.color.colorDDDDDD));
            WheelAdapter<String> wheelAdapter = new WheelAdapter<String>() {

                @Override
                public int getItemsCount() {
                    return items.size();
                }

                @Override
                public String getItem(int index) {
                    return items.get(index);
                }

                @Override
                public int indexOf(String o) {
                    return items.indexOf(o);
                }
            };

            selectItemWheelView.setAdapter(wheelAdapter);//设置适配器
            selectItemWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {

                }
            });
            selectItemWheelView.setCyclic(true);

            selectItemDialog = new Dialog(this, R.style.DialogStyle);
            selectItemDialog.setContentView(view);
        }
        // Positions the wheel on cur each time before showing.
        selectItemWheelView.setCurrentItem(cur);
        selectItemDialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    public void toCallPhone(String phone){
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:"+phone));
        intent.setAction(Intent.ACTION_DIAL);
        startActivity(intent);
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. Starting it throws
     * ActivityNotFoundException when no app can open it.
     */
    public void showWebBrowser(String url) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        Uri content_url=Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Levels 2 to 5 have their own circle drawable. Level 1 and any other value fall back to the
     * level-1 circle.
     */
    public int level2CirleResId(int level) {
        int resId=R.drawable.draw_cirle_level1;
        switch (level){
            case 2:
                resId=R.drawable.draw_cirle_level2;
                break;
            case 3:
                resId=R.drawable.draw_cirle_level3;
                break;
            case 4:
                resId=R.drawable.draw_cirle_level4;
                break;
            case 5:
                resId=R.drawable.draw_cirle_level5;
                break;
        }
        return resId;
    }

    /**
     * Levels 1 to 5 map to risk1 through risk5. Any other value, such as 0 or 6, gives gray5.
     */
    public int level2ColorResId(int level) {
        int resId=R.color.risk1;
        switch (level){
            case 1:
                resId=R.color.risk1;
                break;
            case 2:
                resId=R.color.risk2;
                break;
            case 3:
                resId=R.color.risk3;
                break;
            case 4:
                resId=R.color.risk4;
                break;
            case 5:
                resId=R.color.risk5;
                break;
            default:
                resId=R.color.gray5;
                break;

        }
        return resId;
    }



    /**
     * Maps levels exactly like level2ColorResId and returns the same color resource ids.
     */
    public int level2DescResId(int level) {
        int resId=R.color.risk1;
        switch (level){
            case 1:
                resId=R.color.risk1;
                break;
            case 2:
                resId=R.color.risk2;
                break;
            case 3:
                resId=R.color.risk3;
                break;
            case 4:
                resId=R.color.risk4;
                break;
            case 5:
                resId=R.color.risk5;
                break;
            default:
                resId=R.color.gray5;
                break;

        }
        return resId;
    }

    /**
     * Empty by default; subclasses override it to react to the intent.
     */
    public void onTemperatureFall(Intent intent) {

    }

    /**
     * Empty hook that subclasses may override.
     */
    void onAfterViews() {
    }
}
