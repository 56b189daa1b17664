/*
 * Holds a merchant's settings as public fields, with helpers that turn raw codes into booleans or
 * display text. The constructor sets the Lite service type (1) and an empty phone list. getDefault
 * and getTest build on that and fill only a few fields, so the rest stay null or 0. isTest,
 * isPreview and isEmpty look only at idCode, while isServicePro and isServiceMed compare
 * service_type with the private constants.
 */
package com.lorsafen.mammary.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class ShopInfo {
    //商家ID
    public int id;
    //商家手机号
    public String idCode;
    //商家名称
    public String shop_name;
    //商家LOGO
    public String logo;
    public String shop_logo;
    //商城地址
    public String shop_address;
    //设备LOGO
    public String device_logo;
    //0:未认证 1:已认证
    public int is_test;
    //真实姓名
    public String realname;
    public String video_address;
    //联系方式
    public ArrayList<ServicePhone> service_phone;
    //0:不展示视频 1:展示视频
    public int is_open_video;
    //搜索时间
    public int search_time;
    //app蓝牙内置连接方式 1:app查找设备-->app判断是否已经绑定-->若未绑定则绑定-->若已绑定 则直接链接 2: 微信扫描二维码-->小程序判断是否已经绑定并完全-->完全则提示 2:微信扫描二维码-->小程序判断是否已经绑定但不完全-->不完全则完善
    public int connect_type;
    //小程序扫码模式连接的设备展示头像
    public String header_logo;
    //设备使用效果演示二维码
    public String qa_url;
    //初始化页面顶部的展示图顶部展示图
    public String begin_image;
    //登录页顶展示图
    public String login_image;
    //  1=基础版   2=Pro版  3=Med版（医疗模式）
    public int service_type;

    /**
     * These are the codes service_type is compared with. Only Pro (2) and Med (3) have checks, so
     * the default 1 or any other value makes both checks false.
     */
    private final int Service_Type_Lite = 1;
    private final int Service_Type_Pro=2;
    private final int Service_Type_Med = 3; // 医疗版

    public String had_read;
    public String jielv_read;
    public String consent_text;
    public String consent_doctor;

    public String refund_rule;
    public String operate_video;
    public String operate_book;



    public ShopInfo() {
        service_type = Service_Type_Lite; // 默认基础版
        service_phone = new ArrayList<>();
    }

    /**
     * This is the built-in fallback. idCode "8888" and is_open_video 1 make openVideo() true, and
     * connect_type stays 0, so isScanQRCodeMode() is false.
     */
    public static ShopInfo getDefault() {
        ShopInfo shopInfo=new ShopInfo();
        shopInfo.id=1;
        shopInfo.idCode ="8888";
        shopInfo.logo="http://media.example/tmp/uploads/1/20210115/7042ff2496732211d564d0bd7243e042.png";
        shopInfo.device_logo="http://media.example/tmp/uploads/1/20210115/a0d4cf85f124789b48cfdebe23189587.png";
        shopInfo.realname="";
        shopInfo.video_address="http://media.example/video/01.mp4";
        shopInfo.service_phone=new ArrayList<>();
        shopInfo.is_open_video=1;
        shopInfo.begin_image="http://media.example/tmp/uploads/1/20210309/28e4cd45805b3c32646511e2b0c8f316.png";
        shopInfo.login_image="http://media.example/tmp/uploads/1/20210309/3e30357f081538eab1fcc8b569e6f549.png";
        return shopInfo;
    }
    /**
     * This is the test profile. idCode "test" makes isTest() true, and is_open_video 0 makes
     * openVideo() false.
     */
    public static ShopInfo getTest() {
        ShopInfo shopInfo=new ShopInfo();
        shopInfo.id=-1;
        shopInfo.idCode ="test";
        shopInfo.logo="https://staging.example/tmp/uploads/1/20211217/1e2efc296aef241f8b1d75a15405e642.png";
        shopInfo.device_logo="https://staging.example/tmp/uploads/1/20210317/3979052e6d7d56f44a366033317564d1.png";
        shopInfo.realname="示例科技";
        shopInfo.video_address="http://videos.example/video/01.mp4";
        shopInfo.service_phone=new ArrayList<>();
        shopInfo.is_open_video=0;

        shopInfo.begin_image="https://staging.example/tmp/uploads/1/20211217/9b947ffd779359dac298e42772097cf1.png";
        shopInfo.login_image="https://staging.example/tmp/uploads/1/20211217/b34b927e20216f298da7543a60fc1a91.png";
        return shopInfo;
    }

    public boolean isTest(){
        return "test".equals(idCode);
    }

    public boolean openVideo() {
        return is_open_video==1;
    }

    /**
     * True when idCode is null or "", whatever the other fields hold.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(idCode);
    }

    public String getServicePhone() {
        String s="";
        if(service_phone!=null&&!service_phone.isEmpty()){
            for (ServicePhone servicePhone : service_phone) {
                s+=servicePhone.name+"　"+servicePhone.phone+"\n";
            }
        }
        return s;
    }

    /**
     * Turns search_time from seconds into milliseconds, multiplying by 1000L so the product is a
     * long. 20 gives 20000, while 0 or a negative value falls back to 15000.
     */
    public long getScanSecond(){
        if(search_time>0){
            return search_time*1000L;
        }
        return 15*1000;
    }

    //app是扫描小程序二维码进行蓝牙链接的
    public boolean isScanQRCodeMode() {
        return connect_type==2;
    }

    /**
     * Matches only the exact idCode "6666". DbManager uses this check to choose its upload
     * endpoint.
     */
    public boolean isPreview(){
        return "6666".equals(idCode);
    }

    //  判断是否是Pro版
    public boolean isServicePro() {
        return service_type==Service_Type_Pro;
    }

    //  判断是否是医疗版
    public boolean isServiceMed() {
        return service_type==Service_Type_Med;
    }

}
