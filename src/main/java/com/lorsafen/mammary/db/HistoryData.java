package com.lorsafen.mammary.db;

/**
 * A row of the history table, uploaded as JSON with these field names.
 */
public class HistoryData {
    private long id;
    //秒
    private long time;
    //体温
    private String temp;
    //湿度
    private String damp;
    //环境温度
    private String pubTemp;
    private String mac;
    //1:左 0:右
    private int lr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setDamp(String damp) {
        this.damp = damp;
    }

    public void setPubTemp(String pubTemp) {
        this.pubTemp = pubTemp;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLr(int lr) {
        this.lr = lr;
    }
}
