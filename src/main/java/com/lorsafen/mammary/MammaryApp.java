package com.lorsafen.mammary;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.bean.AppInfo;
import com.lorsafen.mammary.bean.SamplingPoint;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.bean.Summary;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.db.DbManager;
import com.lorsafen.mammary.http.HttpBuilder;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnBlueConnectListener;
import com.lorsafen.mammary.interfaces.OnUploadHistoryHistory;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.LanguageUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.utils.XCrashHandler;
import com.renmenia.bluetooth.BDevice;
import com.renmenia.bluetooth.BluetoothManager;
import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.impl.OnBlueStateCallBack;
import com.renmenia.bluetooth.impl.OnDeviceStateCallBack;
import com.renmenia.bluetooth.model.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The application: token and HTTP client, shop, user and app info, the activity list, language,
 * the two sensors (through com.renmenia.bluetooth) and the history upload (through DbManager).
 */
public class MammaryApp extends Application implements OnDeviceStateCallBack {
    /**
     * Set first in onCreate, before anything reaches BluetoothManager.getInstance().
     */
    public static MammaryApp instance;

    /**
     * The charts show the last 61 samples of a side (x from 0 to 60).
     */
    private static final int Max_SamplingPoints = 61;

    public ShopInfo shopInfo = new ShopInfo();
    public UserInfo userInfo = new UserInfo();
    public Summary userSummary;
    public boolean isLangChanged = false;
    public DbManager dbManager;
    public AppInfo appInfo;

    MyPrefs_ myPrefs;

    private HttpBuilder httpBuilder;
    private volatile TokenObject tokenObject;
    private TokenListener tokenListener;
    private OnBlueConnectListener onBlueConnectListener;
    private final List<Activity> activities = new ArrayList<>();
    private final List<SamplingPoint> leftPoints = new ArrayList<>();
    private final List<SamplingPoint> rightPoints = new ArrayList<>();
    private String leftSN = "", leftMac = "", rightSN = "", rightMac = "";
    private BluetoothDevice testDevice;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        new XCrashHandler().register(this);
        // With no stored choice, the language sent is the one the screens show: the phone's.
        Constant.Lang = myPrefs.lang().exists() ? myPrefs.lang().get() : langOf(getResources().getConfiguration().locale);
        dbManager = new DbManager(this);
        // The one upload chain: it reschedules itself for as long as the app runs.
        dbManager.start();
        rebuildHttp();

        BluetoothManager bluetoothManager = BluetoothManager.getInstance();
        bluetoothManager.setContext(this);
        bluetoothManager.setCallBack(this, this);
        bluetoothManager.setOnBlueStateCallBack(new OnBlueStateCallBack() {
            @Override
            public void onBlueStartConnect() {
                if (onBlueConnectListener != null) onBlueConnectListener.onBlueStartConnect();
            }

            @Override
            public void onBlueStopConnect() {
                if (onBlueConnectListener != null) onBlueConnectListener.onBlueStopConnect();
            }

            @Override
            public void onNoPermission(String[] permissions) {
                Log.e("【MammaryApp】", "no permission");
            }
        });
    }

    // ---------------------------------------------------------------- network, token, session

    public void rebuildHttp() {
        httpBuilder = new HttpBuilder().build(Constant.Host_Def);
    }

    public HttpBuilder getHttpBuilder() {
        return httpBuilder;
    }

    public String getHost() {
        return Constant.Host_Def;
    }

    public TokenObject getTokenObject() {
        return tokenObject;
    }

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * Asks the current host for a new access token, then for the app info, and reports the
     * result to the registered listener on the main thread.
     */
    public void getToken() {
        JsonObject body = new JsonObject();
        long ts = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign("", ts, body.toString());
        httpBuilder.getService().getToken(body, "/api/publics/getToken", ts, "100001", "", "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<TokenObject>())
                .subscribe(new RxSubscriber<TokenObject>() {
                    @Override
                    public void next(TokenObject data) {
                        tokenObject = data;
                        requestAppInfo(data);
                    }

                    @Override
                    public void error(Throwable ex) {
                        logNetError(ex);
                        if (tokenListener != null) tokenListener.onTokenListener(null, false);
                    }
                });
    }

    private void requestAppInfo(TokenObject token) {
        JsonObject body = new JsonObject();
        long ts = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(token.getAccess_token(), ts, body.toString());
        httpBuilder.getService().appInfo(body, "/api/publics/appInfo", ts, "100001", token.getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<AppInfo>())
                .subscribe(new RxSubscriber<AppInfo>() {
                    @Override
                    public void next(AppInfo data) {
                        appInfo = data;
                        if (tokenListener != null) tokenListener.onTokenListener(token, true);
                    }

                    @Override
                    public void error(Throwable ex) {
                        // The token stands; only the version check is skipped.
                        logNetError(ex);
                        if (tokenListener != null) tokenListener.onTokenListener(token, true);
                    }
                });
    }

    /**
     * Picks the host a shop code is served from, as BaseActivity.buildCountryCode does, then
     * asks it for a token.
     */
    public void getTokenWithIDCode(String idCode) {
        if ("8850".equals(idCode)) {
            Constant.Host_Def = Constant.Host_SH_Clinic;
        } else if ("8860".equals(idCode)) {
            Constant.Host_Def = "https://zoom.example/";
        }
        rebuildHttp();
        getToken();
    }

    /**
     * Logs in again with the stored account, after the server answered 402.
     */
    public void silentLogin() {
        String name = myPrefs.account().get();
        String pwd = TextUtils.isEmpty(myPrefs.password().get()) ? userInfo.getPassword() : myPrefs.password().get();
        if (tokenObject == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("user_name", name);
        body.addProperty("user_password", pwd);
        body.addProperty("user_prefix", myPrefs.countryCode().get());
        body.addProperty("time_zone", getTimeZone());
        long ts = StringUtils.getHttpTimeMillis();
        String token = tokenObject.getAccess_token();
        String sign = MD5Utils.getSign(token, ts, body.toString());
        httpBuilder.getService().login(body, "/api/publics/login", ts, "100001", token, "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<UserInfo>())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void next(UserInfo data) {
                        data.setPassword(pwd);
                        setUserInfo(data);
                    }

                    @Override
                    public void error(Throwable ex) {
                        logNetError(ex);
                    }
                });
    }

    /**
     * Tells the server, forgets the user and the task, and lets the sensors go.
     */
    public void logout() {
        if (tokenObject != null) {
            long ts = StringUtils.getHttpTimeMillis();
            String token = tokenObject.getAccess_token();
            // A String body goes out as a JSON string, so the sign covers the quoted text.
            String sign = MD5Utils.getSign(token, ts, "\"{}\"");
            httpBuilder.getService().loginOut("{}", ts, "/api/publics/loginOut", "100001", token, "1.0", Constant.Lang, sign)
                    .compose(new RxTransformer<Object>())
                    .subscribe(new RxSubscriber<Object>() {
                        @Override
                        public void next(Object data) {
                        }

                        @Override
                        public void error(Throwable ex) {
                            logNetError(ex);
                        }
                    });
        }
        userInfo = new UserInfo();
        userSummary = null;
        saveTaskId("");
        resetDeviceInfo();
    }

    public void logNetError(Throwable e) {
        Log.e("【MammaryApp】", "net error: " + e);
    }

    public boolean logined() {
        return userInfo != null && userInfo.isLogined();
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // ---------------------------------------------------------------- user, shop and app info

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Reads the shop that BaseActivity.saveShopInfo stored; with none, an empty shop, so that the
     * splash screen opens the newbie guide.
     */
    public void initShopInfo() {
        ShopInfo stored = null;
        String json = myPrefs.shopString().get();
        if (!TextUtils.isEmpty(json)) {
            try {
                stored = new Gson().fromJson(json, ShopInfo.class);
            } catch (Exception e) {
                Log.e("【MammaryApp】", "stored shop unreadable: " + e);
            }
        }
        shopInfo = stored != null ? stored : new ShopInfo();
    }

    public String getEShopName() {
        return shopInfo.shop_name + getString(R.string.title_eshop_brand);
    }

    /**
     * The Pgyer SDK (crash reports and updates) is not part of this build: nothing to start.
     */
    public void initPgyerSDK() {
    }

    // ---------------------------------------------------------------- activities and language

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The main screen is the root of the task: the oldest activity still open (not finishing).
     */
    public Activity getMainActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }

    /**
     * Finishes the screens opened before root, so that root is the main activity.
     */
    public void finishBelow(Activity root) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity == root) return;
            activity.finish();
        }
    }

    /**
     * Finishes every open screen; with killProcess the process ends too.
     */
    public void exit(boolean killProcess) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        if (killProcess) {
            System.exit(0);
        }
    }

    /**
     * Applies the language saved by LanguageUtils to the application's own resources, which
     * texts shown outside a screen (toasts of the Bluetooth layer) come from.
     */
    public void onLanguageChanged() {
        Configuration configuration = LanguageUtils.setAppLocalLanguage(this).getResources().getConfiguration();
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * The Constant.Lang code of the language the screens show in this locale, as the values-zh-rCN,
     * values-zh-rTW, values-ja and default (English) resources are picked.
     */
    static String langOf(Locale locale) {
        if ("zh".equals(locale.getLanguage())) {
            boolean traditional = "Hant".equals(locale.getScript())
                    || (locale.getScript().isEmpty() && Arrays.asList("TW", "HK", "MO").contains(locale.getCountry()));
            return traditional ? "ch" : "sh";
        }
        return "ja".equals(locale.getLanguage()) ? "jp" : "en";
    }

    public void recreateByLangChanged() {
        isLangChanged = false;
        for (Activity activity : new ArrayList<>(activities)) {
            activity.recreate();
        }
    }

    // ---------------------------------------------------------------- sensors

    public State getLDeviceState() {
        return BluetoothManager.getInstance().getLeftDeviceState();
    }

    public State getRDeviceState() {
        return BluetoothManager.getInstance().getRightDeviceState();
    }

    public int getLDeviceStateDesc() {
        return getLDeviceState().getDesc();
    }

    public int getRDeviceStateDesc() {
        return getRDeviceState().getDesc();
    }

    public DeviceInfo getLDeviceInfo() {
        return BluetoothManager.getInstance().getLeftDevice();
    }

    public DeviceInfo getRDeviceInfo() {
        return BluetoothManager.getInstance().getRightDevice();
    }

    /**
     * In use: false; not in use: true.
     */
    public boolean isLeftUnbind() {
        return TextUtils.isEmpty(userInfo.getMac_l());
    }

    public boolean isRightUnbind() {
        return TextUtils.isEmpty(userInfo.getMac_r());
    }

    public boolean isConnectableLeft() {
        return isConnectable(getLDeviceState());
    }

    public boolean isConnectableRight() {
        return isConnectable(getRDeviceState());
    }

    private boolean isConnectable(State state) {
        return state != State.CONNECTED && state != State.CONNECTING && state != State.FINDING;
    }

    /**
     * Scans for both sides and connects, by the addresses cached at binding or, without them, the
     * user's bound ones.
     */
    public void connectDevice() {
        String l = TextUtils.isEmpty(leftMac) ? userInfo.getMac_l() : leftMac;
        String r = TextUtils.isEmpty(rightMac) ? userInfo.getMac_r() : rightMac;
        BluetoothManager.getInstance().setScanMillis(shopInfo.getScanSecond());
        BluetoothManager.getInstance().startConnect(l, r);
    }

    public void directConnect(BluetoothDevice leftDevice, DeviceType left_t, BluetoothDevice rightDevice, DeviceType right_t) {
        BluetoothManager.getInstance().directConnect(leftDevice, left_t, rightDevice, right_t);
    }

    public void disconnectDevice() {
        BluetoothManager.getInstance().stopScan();
        BluetoothManager.getInstance().resetLeftDevice();
        BluetoothManager.getInstance().resetRightDevice();
    }

    /**
     * Puts both units to sleep: the monitoring session is over, so no task is held any more.
     */
    public void shutdownDevice() {
        saveTaskId("");
        BluetoothManager.getInstance().shutdownLeftDevice();
        BluetoothManager.getInstance().shutdownRightDevice();
    }

    /**
     * Forgets the left sensor: the connection, the cached SN and address and the user's address.
     */
    public void resetLDeviceInfo() {
        BluetoothManager.getInstance().resetLeftDevice();
        leftSN = "";
        leftMac = "";
        userInfo.setMac_l("");
    }

    public void resetRDeviceInfo() {
        BluetoothManager.getInstance().resetRightDevice();
        rightSN = "";
        rightMac = "";
        userInfo.setMac_r("");
    }

    public void resetDeviceInfo() {
        resetLDeviceInfo();
        resetRDeviceInfo();
    }

    public void cacheDeviceInfo(boolean isLeft, String sn, String mac) {
        if (isLeft) {
            leftSN = sn;
            leftMac = mac;
        } else {
            rightSN = sn;
            rightMac = mac;
        }
    }

    /**
     * Called by DeviceManager when it connects to a side: that side's real address replaces a
     * placeholder or a list of candidates.
     */
    public void bindDevice(boolean isLeft, String address) {
        if (isLeft) {
            leftMac = address;
        } else {
            rightMac = address;
        }
    }

    public int getLeftPercent() {
        return BluetoothManager.getInstance().getLeftDeviceUploadPercent();
    }

    public int getRightPercent() {
        return BluetoothManager.getInstance().getRightDeviceUploadPercent();
    }

    public void setOnBlueConnectListener(OnBlueConnectListener onBlueConnectListener) {
        this.onBlueConnectListener = onBlueConnectListener;
    }

    public void setTestDevice(BluetoothDevice testDevice) {
        this.testDevice = testDevice;
    }

    public BluetoothDevice getTestDevice() {
        return testDevice;
    }

    // ---------------------------------------------------------------- history and samples

    public void setOnUploadListener(OnUploadHistoryHistory listener) {
        dbManager.setOnUploadHistoryHistory(listener);
    }

    public String getLastSynDate() {
        Date date = dbManager.getLastSynDate();
        if (date == null) {
            return getString(R.string.syn_time_empty);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public List<SamplingPoint> getSamplingPoints(boolean isLeft) {
        List<SamplingPoint> points = isLeft ? leftPoints : rightPoints;
        synchronized (points) {
            return new ArrayList<>(points);
        }
    }

    // ---------------------------------------------------------------- monitoring task

    /**
     * The running task is stored, so that it is still known after the app is started again.
     */
    public void saveTaskId(String taskId) {
        myPrefs.taskId().put(taskId);
    }

    public String getTaskId() {
        return myPrefs.taskId().get();
    }

    public boolean isTaskEmpty() {
        return TextUtils.isEmpty(getTaskId());
    }

    // ---------------------------------------------------------------- sensor callbacks

    @Override
    public void onStateChange(State state, boolean isLeft) {
        sendBroadcast(new Intent(BDevice.Device_Status_changed).putExtra("isLeft", isLeft));
    }

    @Override
    public void onDataChange(DeviceInfo info, boolean isLeft) {
        List<SamplingPoint> points = isLeft ? leftPoints : rightPoints;
        synchronized (points) {
            // Battery and version packets report the same sample again: only a new time adds a point.
            if (info.getTime() == 0 || (!points.isEmpty() && points.get(points.size() - 1).time == info.getTime())) {
                return;
            }
            points.add(new SamplingPoint(info.getTime(), info.getTemperature(), info.getEnvTemperature(), info.getHumidity()));
            while (points.size() > Max_SamplingPoints) {
                points.remove(0);
            }
        }
        sendBroadcast(new Intent(BDevice.Device_Sampling_changed).putExtra("isLeft", isLeft));
    }

    @Override
    public void onHistoryNotify(List<DeviceInfo> infos, boolean isLeft) {
        // The side's connected unit, or the unit under the factory test, which connects on its own.
        String mac = (isLeft ? getLDeviceInfo() : getRDeviceInfo()).getSystemID();
        if (TextUtils.isEmpty(mac) && testDevice != null) {
            mac = testDevice.getAddress().replaceAll(":", "");
        }
        // The upload chain started in onCreate takes the rows on its next run.
        dbManager.addHistory(infos, mac, isLeft ? 1 : 0);
    }
}
