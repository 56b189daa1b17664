/*
 * Buffers device readings in the history table and uploads them in batches, oldest first, through
 * a Handler loop that reschedules itself. start posts uploadHistory at once. A run waits 30 s when
 * there is no token, no login or no stored data. Otherwise it sends a batch: success deletes
 * through the batch's last id and runs again after 1 s, while failure retries after 60 s. The
 * historyDatas field holds the batch in flight between the query and the response callback, and
 * device events are read, grouped and written to the log as JSON.
 */
package com.lorsafen.mammary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.bean.DeviceEvent;
import com.lorsafen.mammary.bean.DeviceLog;
import com.lorsafen.mammary.bean.DeviceLogSet;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnUploadHistoryHistory;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**

 * 上传历史数据管理
 */
public class DbManager {
    /**
     * This is the minimum history batch size. It is also the value restored after a failed request
     * and the fixed limit for event reads.
     */
    public final Integer UploadRecordCount = 100; //每次上传的历史数据条数
    public final Integer UploadEventCount = UploadRecordCount; //每次上传的事件数据条数

    private final MammaryApp app;
    private DbHelper database;
    private final Handler handler;
    private List<HistoryData> historyDatas;

    private final SQLiteDatabase db;


    /**
     * The same Runnable is posted every time, so removeCallbacks can cancel a pending run before a
     * new one is queued.
     */
    private Runnable runnable = this::uploadHistory;

    private Date lastSynDate = null;

    public Date getLastSynDate() {
        return lastSynDate;
    }

    private OnUploadHistoryHistory onUploadHistoryHistory;

    public void setOnUploadHistoryHistory(OnUploadHistoryHistory onUploadHistoryHistory) {
        this.onUploadHistoryHistory = onUploadHistoryHistory;
    }

    private final Gson gson;

    /**
     * Must be built on a thread with a Looper, because the no-argument Handler binds to the
     * current thread's Looper and every upload run is posted there.
     */
    public DbManager(MammaryApp app){
        this.app=app;

        //创建Gson实例
        gson=new Gson();
        //创建数据库帮助类实例
        database = new DbHelper(app.getApplicationContext());
        //创建Handler实例
        handler=new Handler();

        //获取可写的数据库操作实例，默认为/data/data/{packagename}/databases/文件
        db = database.getWritableDatabase();

        //检测一些后加的表是否存在
        database.checkDeviceEventTable();
    }

    /**
     * Clears every pending message on this handler, not just the upload runnable, and then queues
     * an immediate upload pass.
     */
    public void start() {
        handler.removeCallbacksAndMessages(null);
        handler.post(runnable);
    }

    /**
     * Cancels any pending run before posting, so this path leaves at most one run queued.
     */
    private void setNext(long interval){
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,interval);
    }


    public void uploadHistory(){
        // Without a token and a logged-in user, nothing is read or sent, and the last line
        // schedules a retry in 30 s.
        if(app.getTokenObject() != null && app.getUserInfo().isLogined()){
            historyDatas = handleDb(1,null,null,0,0);
            if (historyDatas==null||historyDatas.isEmpty()) {
                historyDatas = null; //如果没有数据，则清除historyDatas
                setNext(30000);
                return;
            }
            lastSynDate = new Date();
            if (onUploadHistoryHistory != null) onUploadHistoryHistory.onUploading();
            Log.e("【uploadTemperature】","historyDatas:"+historyDatas.size());

            // The sign covers the access token, the expiry and this JSON form of the same list
            // that is passed to the request.
            final String json = gson.toJson(historyDatas);
            long expiry = StringUtils.getHttpTimeMillis();
            String sign = MD5Utils.getSign(app.getTokenObject().getAccess_token(), expiry, json);
            // Preview shops post to the Amqp endpoint, and all other shops use V31.
            String apiUrl  = app.shopInfo.isPreview()?"/api/device/uploadTemperatureAmqp":"/api/device/uploadTemperatureV31" ;
            app.getHttpBuilder().getService().uploadTemperature(historyDatas,expiry,apiUrl,"100001",
                    app.getTokenObject().getAccess_token(),"1.0", Constant.Lang,sign).compose(new RxTransformer<>()).
                    subscribe(new RxSubscriber<Boolean>() {

                        @Override
                        public void error(Throwable e) {
                            // After a failure, the next run waits 60 s and the batch limit is
                            // reset to 100, so getList then reads at most 100 rows. Nothing is
                            // deleted, so the same oldest rows are sent again.
                            DbManager.this.setNext(60000);
                            app.appInfo.record_package_count = UploadRecordCount;
                            if (onUploadHistoryHistory != null) onUploadHistoryHistory.onUploaded();
                            app.logNetError(e);
                        }

                        @Override
                        public void next(Boolean r) {
                            Log.e("【uploadTemperature】","r:"+r);
                            if(r){
                                // Rows are read in ascending id order, so the last element has the
                                // highest id. Deleting id <= that value clears the whole batch: a
                                // batch of ids 5 to 104 removes every row up to 104.
                                handleDb(2,null,null,0,historyDatas.get(historyDatas.size() - 1).getId());
                                historyDatas = null;
                                DbManager.this.setNext(1000);
                                if (onUploadHistoryHistory != null) onUploadHistoryHistory.onUploaded();
                            } else {
                                // A false reply keeps the rows and retries after 60 s without
                                // changing the batch limit.
                                DbManager.this.setNext(60000);
                                if (onUploadHistoryHistory != null) onUploadHistoryHistory.onUploaded();
                            }

                        }
                    });
            return;
        }
        setNext(30000);
    }


    public void uploadDeviceEvent() {
        List<DeviceEvent> eventList = getDeviceEvents();
        if (eventList.isEmpty())
            return;

        // A TreeMap orders the groups by key text. Events that share an account, mac, type and
        // side fall into one set, and their logs keep ascending id order.
        SortedMap<String, DeviceLogSet> mapList = new TreeMap<>();
        for (DeviceEvent deviceEvent : eventList) {

            // For example, account u1, mac AB, type 2 and lr 1 give the key "u1_AB_2_1".
            String key = deviceEvent.account + "_" + deviceEvent.mac + "_" + deviceEvent.type + "_" + deviceEvent.lr;

            if (!mapList.containsKey(key)) {
                DeviceLogSet deviceLogSet = new DeviceLogSet();
                deviceLogSet.account = deviceEvent.account;
                deviceLogSet.mac = deviceEvent.mac;
                deviceLogSet.type = deviceEvent.type;
                deviceLogSet.lr = deviceEvent.lr;
                mapList.put(key, deviceLogSet);
            }

            DeviceLog log = new DeviceLog();
            log.time = deviceEvent.time;
            log.act = deviceEvent.act;
            log.code = deviceEvent.code;
            log.val= deviceEvent.val;
            mapList.get(key).logs.add(log);
        }

        // Logs the JSON in pieces of at most 4000 characters. A 9000-character string goes out as
        // 0–4000, 4000–8000 and 8000–9000.
        final String json = gson.toJson(mapList.values());
        int i = 0;
        while(i < json.length()) {
            int length = 4000;
            if (i + length < json.length()) {
                String s = json.substring(i, i + length);
                Log.e("【uploadDeviceEvent】", "v:"+s);
            } else {
                String s = json.substring(i);
                Log.e("【uploadDeviceEvent】", "v:"+s);
            }
            i += length;
        }

    }



    /**
     * isLeft is stored in the lr column, where getLeftCount counts 1 and getRightCount counts 0.
     */
    public synchronized void addHistory(List<DeviceInfo> list, String mac, int isLeft){
        handleDb(0,list,mac,isLeft,0);
    }

    /**
     * Type 0 inserts, 1 selects the next batch and 2 deletes through id. Only type 1 returns a
     * list; every other type returns null. Being synchronized on this instance keeps inserts from
     * overlapping reads and deletes.
     */
    private synchronized List<HistoryData> handleDb(int type, List<DeviceInfo> list, String mac, int isLeft, long id){
        if(type==0){ // insert
            insertData(list,mac,isLeft);
        }else if(type==1){ //select
           return getList();
        }else if(type==2){
            deleteHistory(id);
        }
        return null;
    }


    private void deleteHistory(long id) {
        Log.e("DbManager","deleteHistory: "+id);
        // 开启事务
        db.beginTransaction();
        String sql = " delete from history where id <= ?";
        db.execSQL(sql, new Object[]{id});
        // 设置事务处理成功，不设置会自动回滚不提交
        db.setTransactionSuccessful();
        // 事务处理结束
        db.endTransaction();

    }


    /**
     * A null or empty list is ignored. All rows go in one transaction, so if any insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole list.
     */
    private void insertData(List<DeviceInfo> list, String mac, int isLeft) {
        if(list==null||list.isEmpty())
            return;
        try{
            Log.e("DbManager","isLeft:"+isLeft+" insertData: "+list.size());
            // 开启事务
            db.beginTransaction();

            Stream.of(list).forEach(deviceInfo -> {
                // Time is divided by 1000 before storing, so 1500123 becomes 1500. Readings are
                // stored as strings, so 36.5 becomes "36.5".
                Object[] parm = new Object[]{deviceInfo.getTime() / 1000L,deviceInfo.getTemperature() + "",deviceInfo.getHumidity() + "",deviceInfo.getEnvTemperature() + "", mac,isLeft};
                String sql = "insert into history ( time,body_temp,damp,pub_temp,mac,lr)" +
                        "values (?,?,?,?,?,?);";
                db.execSQL(sql, parm);

            });

            // 设置事务处理成功，不设置会自动回滚不提交
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // 事务处理结束
            db.endTransaction();
        }

    }

    /**
     * The batch size is record_package_count when logged in, but never below 100: 50 gives 100 and
     * 300 gives 300. When not logged in, or if reading the setting throws, it is 100.
     */
    private List<HistoryData> getList() {
        int limit = UploadRecordCount;
        try {
            if(app.logined()){
                limit = app.appInfo.record_package_count;
                if(limit < UploadRecordCount){
                    limit = UploadRecordCount;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            limit = UploadRecordCount;
        }
        String sql = "select id,time,body_temp,damp,pub_temp,mac,lr from history order by id asc limit "+limit;

        List<HistoryData> list=new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()){
                HistoryData historyData=new HistoryData();
                historyData.setId(cursor.getLong(0));
                historyData.setTime(cursor.getLong(1));
                historyData.setTemp(cursor.getString(2));
                historyData.setDamp(cursor.getString(3));
                historyData.setPubTemp(cursor.getString(4));
                historyData.setMac(cursor.getString(5));
                historyData.setLr(cursor.getInt(6));
                list.add(historyData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        // An empty result becomes null, which uploadHistory treats as no data.
        return list.isEmpty()?null:list;
    }

    /**
     * Counts left-side rows (lr 1) still waiting to upload, since uploaded rows are deleted.
     */
    public long getLeftCount(){
        String sql="select count(1) from history where lr = 1";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }
    public long getRightCount(){
        String sql="select count(1) from history where lr = 0";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    /**
     * 保存设备日志
     *
     * @param mac     设备mac
     * @param type    设备类别
     * @param lr      左右侧
     * @param act     事件类别
     * @param code    事件编码
     * @param val     事件值
     */
    public synchronized void saveDeviceEvent(String mac, DeviceType type, boolean lr, int act, int code, String val) {
        if (TextUtils.isEmpty(mac))
            return;

        try {
            // Removes all square brackets, so "[1, 2]" becomes "1, 2", then logs the event with
            // the type value, or -1 when type is null. A null val throws inside the try and is
            // only printed.
            val = val.replace("[", "").replace("]", "");
            Log.d("【saveDeviceEvent】", "mac:"+mac+" type:"+(type!=null?type.getValue():-1)+" lr:"+lr+" act:"+act+" code:"+code+" val:"+val);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void deleteDeviceEvent(long id) {
        try{
            Log.e("DbManager","deleteDeviceEvent: "+id);
            // 开启事务
            db.beginTransaction();
            String sql = " delete from "+DbHelper.Table_DeviceEvent + " where id <= ?";
            db.execSQL(sql, new Object[]{id});
            // 设置事务处理成功，不设置会自动回滚不提交
            db.setTransactionSuccessful();
            // 事务处理结束
            db.endTransaction();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads at most 100 events, lowest id first, into a list that is empty rather than null when
     * the table has no rows.
     */
    private List<DeviceEvent> getDeviceEvents() {
        int limit = UploadEventCount;
        String sql = "select id,time,account,mac,type,lr,act,code,val" + " from " + DbHelper.Table_DeviceEvent + " order by id asc limit " + limit;
        Cursor cursor = db.rawQuery(sql, null);
        List<DeviceEvent> eventList = new ArrayList<>();

        while (cursor.moveToNext()) {
            DeviceEvent deviceEvent = new DeviceEvent();
            deviceEvent.id = cursor.getLong(0);
            deviceEvent.time = cursor.getLong(1);
            deviceEvent.account = cursor.getString(2);
            deviceEvent.mac = cursor.getString(3);
            deviceEvent.type = cursor.getInt(4);
            deviceEvent.lr = cursor.getInt(5);
            deviceEvent.act = cursor.getInt(6);
            deviceEvent.code = cursor.getInt(7);
            deviceEvent.val = cursor.getString(8);
            eventList.add(deviceEvent);
        }
        cursor.close();

        return eventList;
    }

}
