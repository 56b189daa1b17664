/*
 * Opens the local SQLite file and defines its two tables. history is created by onCreate, and
 * device_event is created on demand by checkDeviceEventTable. onUpgrade only drops and recreates
 * history, so a version bump discards every stored history row and leaves device_event as it is.
 * DbManager calls checkDeviceEventTable right after opening the database, so the second table
 * exists before it is read.
 */
package com.lorsafen.mammary.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mammary.db";
    /**
     * Raising this runs onUpgrade on existing installs, which deletes all history rows.
     */
    private static final int DB_VERSION = 2;


    //历史数据表名
    private final String TABLE_NAME="history";

    //设备日志表名
    public static final String Table_DeviceEvent="device_event";

    public DbHelper(Context context) {
        super(context,DB_NAME,null,DB_VERSION);
    }

    /**
     * Temperatures and humidity are kept as text, and time as an integer. lr holds 1 for left and
     * 0 for right, which DbManager's count queries rely on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //时间戳、体表温度、environment、乳房温度
        String sql= "create table if not exists "+TABLE_NAME+"("+
                "id integer primary key autoincrement not null, "+
                "time integer not null "+
                ","+"body_temp varchar(50) not null "+
                ","+"damp varchar(50) not null "+
                ","+" pub_temp varchar(50) not null "+
                ","+" mac varchar(50) not null "+
                ","+" lr int not null" +//左右
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        try {
            String sql = "drop table if exists "+TABLE_NAME;
            db.execSQL(sql);
            onCreate(db);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * 创建设备日志表（若不存在）
     */
    public void checkDeviceEventTable() {
        try {

            String sql= "create table if not exists "+Table_DeviceEvent+"(" +

                    "id integer primary key autoincrement not null, " +
                    //事件时间戳
                    "time integer not null " +
                    //用户名
                    "," + "account varchar(50) not null " +
                    //mac
                    "," + " mac varchar(50) not null " +
                    //设备类型 1 55 2 80
                    "," + " type integer not null " +
                    //左侧:1 右侧:0
                    "," + "lr integer not null " +
                    //事件类别
                    "," + "act integer not null " +
                    //事件编码
                    "," + "code integer not null " +
                    //事件值
                    "," + "val text not null" +
                    ")";
            // Because of "if not exists", repeat calls leave an existing table and its rows
            // unchanged. Failures are only printed.
            getWritableDatabase().execSQL(sql);


        }
        catch (Exception e){
            e.printStackTrace();
        }


    }
}
