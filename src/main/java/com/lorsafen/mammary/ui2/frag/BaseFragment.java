/*
 * Base fragment that gives subclasses the app instance and a shared Rx subscription, which is
 * released in onDestroy. Most of its helpers forward dialog, progress, battery and device checks
 * to the host BaseActivity, and each one checks first whether the fragment is attached. When there
 * is no activity, the dialog and battery calls do nothing, and the token, Bluetooth and location
 * checks return true. Images are loaded with Glide only when the URL is non-empty.
 */
package com.lorsafen.mammary.ui2.frag;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.ui2.BaseActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;

import rx.Subscription;

public class BaseFragment extends Fragment {
    /**
     * Taken from the runtime class, so every subclass (for example FragMain_) logs under its own
     * simple name.
     */
    public final String TAG = this.getClass().getSimpleName();

    protected MammaryApp mApp;

    /**
     * Package-private so fragments in this package can store their subscription here; onDestroy
     * unsubscribes whatever was last assigned.
     */
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mApp is set from onCreate onward; code that runs before onCreate still sees it as null.
        initBase();
    }

    @Override
    public void onDestroy() {
        // Unsubscribes only a live subscription, and does it before super.onDestroy while the
        // fragment is still in a usable state.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initBase() {
        mApp = MammaryApp.instance;
    }

    protected void showNetError(Throwable e) {
        // The host must be a BaseActivity or the cast throws; a null activity (detached fragment)
        // makes the call a silent no-op, the same pattern used by the forwarding methods below.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showNetError(e);
        }
    }

    protected void showToast(int msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void showNoteDialog(int title, int msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showNoteDialog(title, msg);
        }
    }

    public void showNoteDialog(String positive, String title, String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showNoteDialog(positive, title, msg);
        }
    }

    public void showConfirmDialog(int msg, OnShowConfirmListener listener) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showConfirmDialog(msg, listener);
        }
    }

    public void showCenterDialog(int btn, int title, int msg, View.OnClickListener click) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // This overload turns the three resource ids into strings here, while the overload
            // below passes the raw ids on to the activity.
            activity.showCenterDialog(getString(btn), getString(title), getString(msg), click);
        }
    }

    public void showCenterDialog(int btn, int title, int msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showCenterDialog(btn, title, msg);
        }
    }

    public void showDefaultProgressDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showDefaultProgressDialog();
        }
    }

    public void dismissDefaultProgressDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.dismissDefaultProgressDialog();
        }
    }

    public String getUploadedImages(ArrayList<ImageItem> items) {
        // Starts empty, so a null or empty list returns "".
        String fileNames = "";
        if (items != null && !items.isEmpty()) {
            for (ImageItem item : items) {
                // Each name is followed by a comma, including the last: items named a and b give
                // "a,b,".
                fileNames += item.name + ",";
            }
        }
        return fileNames;
    }

    public boolean isInvalidToken() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            return activity.isInvalidToken();
        }
        // With no host activity the token counts as invalid.
        return true;
    }

    public void loadHeaderLogo(ImageView imageView) {
        // Reads shopInfo from the app instance, which has to be set by then; a null or empty logo
        // URL leaves the ImageView as it was.
        String url = mApp.shopInfo.header_logo;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).fitCenter().into(imageView);
        }
    }

    public void loadImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).fitCenter().into(imageView);
        }
    }

    public void refreshBattery(boolean left, State state, ImageView iv, int value) {
        // Logs on every call, whether or not an activity is attached.
        Log.e("【Battery】", "state:" + state + " val:" + value);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.refreshBattery(left, state, iv, value);
        }
    }

    public boolean isBluetoothEnable() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            return activity.isBluetoothEnable();
        }
        // With no host activity, Bluetooth is reported as enabled, so callers do not prompt.
        return true;
    }

    public boolean isLocServiceEnable() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            return activity.isLocServiceEnable();
        }
        // With no host activity, the location service is reported as enabled, in the same way as
        // the Bluetooth check.
        return true;
    }
}
