/*
 * Declares the app's backend HTTP contract for Retrofit: each method describes one POST to the
 * relative path "index.php", and Retrofit builds the implementation from the annotations. The path
 * never changes, so calls differ only in their query parameters and body. Every method except the
 * error upload carries the shared ts, s, appid, token, ver, lan and sign values. Nothing here
 * holds state, so callers compute those values for each call. Each method returns an RxJava 1
 * Observable that sends its request when subscribed and emits the converted response. Most
 * responses are wrapped in BaseBean; a few use their own result types.
 */
package com.lorsafen.mammary.http;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.AppInfo;
import com.lorsafen.mammary.bean.Common;
import com.lorsafen.mammary.bean.Coupon;
import com.lorsafen.mammary.bean.CouponPage;
import com.lorsafen.mammary.bean.DataEmpty;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.DeviceTest;
import com.lorsafen.mammary.bean.DeviceTestResult;
import com.lorsafen.mammary.bean.DoctorList;
import com.lorsafen.mammary.bean.EntValues;
import com.lorsafen.mammary.bean.FAQClass;
import com.lorsafen.mammary.bean.HealthyDay;
import com.lorsafen.mammary.bean.InsuranceOrder;
import com.lorsafen.mammary.bean.InsuranceProduct;
import com.lorsafen.mammary.bean.MensesMonth;
import com.lorsafen.mammary.bean.MessageNumber;
import com.lorsafen.mammary.bean.PAboutDevice;
import com.lorsafen.mammary.bean.PFAQItem;
import com.lorsafen.mammary.bean.PInsurance;
import com.lorsafen.mammary.bean.PNotify;
import com.lorsafen.mammary.bean.PRecord;
import com.lorsafen.mammary.bean.PReportMonthly;
import com.lorsafen.mammary.bean.PromotionPage;
import com.lorsafen.mammary.bean.RangeMonths;
import com.lorsafen.mammary.bean.RecordMonthly;
import com.lorsafen.mammary.bean.RegisterCode;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.bean.ReportMonthly;
import com.lorsafen.mammary.bean.ReportTempSet;
import com.lorsafen.mammary.bean.ScanedDevice;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.bean.StatementPage;
import com.lorsafen.mammary.bean.Summary;
import com.lorsafen.mammary.bean.TestInfo80;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.bean.Uploaded;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.bean.VerifyMobile;
import com.lorsafen.mammary.db.HistoryData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit.create turns this interface into a proxy, so it must stay an interface, and each method
 * needs exactly one HTTP method annotation. The relative "index.php" is resolved against the
 * Retrofit base URL, which Retrofit requires to end with a slash. The Observable return types work
 * only if an RxJava 1 call adapter is registered on that Retrofit instance. Query parameters
 * appear in the URL in declaration order. Methods that list s before ts therefore build a
 * differently ordered query string from the rest, even with identical values, and reordering
 * parameters here changes the URLs that are sent.
 */
public interface IService {

    String Content_Type = "Content-Type:application/json";
    String User_Agent = "User-Agent:android3.1.222.1";


    /**
     * Interface fields are implicitly public static final, so this key name is a shared constant
     * that callers can put into request bodies. The paged methods declared below do not read it;
     * they take their position through the query parameter named "p".
     */
    String Key_page = "page";    //当前查询页码
    /**
     * Key name that pairs with Value_pagesize below. Keeping it next to the other paging key lets
     * callers spell both field names the same way.
     */
    String Key_pagesize = "pagesize";
    /**
     * Item count per page: 10. As a compile-time int constant, it is copied into every class that
     * reads it when that class is compiled. A change here therefore takes effect only after those
     * classes are recompiled too.
     */
    int Value_pagesize = 10;

    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<PAboutDevice>> aboutDevice(@Body JsonObject requestBody,
                                                   @Query("ts") long ts,
                                                   @Query("s") String s,
                                                   @Query("appid") String appID,
                                                   @Query("token") String token,
                                                   @Query("ver") String ver,
                                                   @Query("lan") String lan,
                                                   @Query("sign") String sign,
                                                   @Query("keyword") String keyword,
                                                   @Query("type") String type,
                                                   @Query("p") int p);

    /**
     * 获取某个详情
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<AboutDevice>> getInfo(@Body JsonObject requestBody,
                                              @Query("ts") long ts,
                                              @Query("s") String s,
                                              @Query("appid") String appID,
                                              @Query("token") String token,
                                              @Query("ver") String ver,
                                              @Query("lan") String lan,
                                              @Query("sign") String sign,
                                              @Query("id") String id);

    /**
     * 用于发送验证码
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<RegisterCode>> senRegisterCode(@Body JsonObject requestBody,
                                                       @Query("s") String s,
                                                       @Query("ts") long ts,
                                                       @Query("appid") String appID,
                                                       @Query("token") String token,
                                                       @Query("ver") String ver,
                                                       @Query("lan") String lan,
                                                       @Query("sign") String sign
    );

    /**
     * 用于获取应用信息
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<AppInfo>> appInfo(@Body JsonObject requestBody,
                                          @Query("s") String s,
                                          @Query("ts") long ts,
                                          @Query("appid") String appID,
                                          @Query("token") String token,
                                          @Query("ver") String ver,
                                          @Query("lan") String lan,
                                          @Query("sign") String sign
    );

    /**
     * 查询设备
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ArrayList<TestInfo80>>> queryDevice(@Body JsonObject requestBody,
                                                            @Query("ts") long ts,
                                                            @Query("s") String s,
                                                            @Query("appid") String appID,
                                                            @Query("token") String token,
                                                            @Query("ver") String ver,
                                                            @Query("lan") String lan,
                                                            @Query("sign") String sign
    );

    /**
     * 上传报警信息
     *
     * @param requestBody
     * @param s
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Object>> uploadError(@Body JsonObject requestBody,
                                             @Query("s") String s


    );

    /**
     * 创建用户和登录
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<UserInfo>> registerAndLogin(@Body JsonObject requestBody,
                                                    @Query("ts") long ts,
                                                    @Query("s") String s,
                                                    @Query("appid") String appID,
                                                    @Query("token") String token,
                                                    @Query("ver") String ver,
                                                    @Query("lan") String lan,
                                                    @Query("sign") String sign
    );

    /**
     * 登录
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<UserInfo>> login(@Body JsonObject requestBody,
                                         @Query("s") String s,
                                         @Query("ts") long ts,
                                         @Query("appid") String appID,
                                         @Query("token") String token,
                                         @Query("ver") String ver,
                                         @Query("lan") String lan,
                                         @Query("sign") String sign
    );

    /**
     * Unlike most calls here, the body is a String rather than a JsonObject, while the header
     * still declares JSON. How a String body is written depends on the converters registered on
     * the Retrofit instance. The payload type is Object, so the response yields no typed fields.
     * Callers can only act on the wrapper and on whether the Observable completes or errors. A
     * null token is left out of the URL by Retrofit rather than sent empty.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Object>> loginOut(@Body String requestBody,
                                          @Query("ts") long ts,
                                          @Query("s") String s,
                                          @Query("appid") String appID,
                                          @Query("token") String token,
                                          @Query("ver") String ver,
                                          @Query("lan") String lan,
                                          @Query("sign") String sign);

    /**
     * Takes only the shared parameters, in the ts-before-s order that most methods use. It returns
     * a BaseBean carrying Common, the same payload type that feedback returns, so any change to
     * Common affects how both responses are parsed. Each subscription to the returned Observable
     * performs a new request; any caching of the result is the caller's job.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Common>> systemInfo(@Body JsonObject requestBody,
                                            @Query("ts") long ts,
                                            @Query("s") String s,
                                            @Query("appid") String appID,
                                            @Query("token") String token,
                                            @Query("ver") String ver,
                                            @Query("lan") String lan,
                                            @Query("sign") String sign);

    /**
     * 验证手机号
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<VerifyMobile> getVerifyMobile(@Body JsonObject requestBody,
                                             @Query("ts") long ts,
                                             @Query("s") String s,
                                             @Query("appid") String appID,
                                             @Query("token") String token,
                                             @Query("ver") String ver,
                                             @Query("lan") String lan,
                                             @Query("sign") String sign
    );

    /**
     * 设备测试成功后，提交给后台测试结果，给用户绑定设备
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */

    //bat	设备电量
    //lr	设备为左还是右：空为0，1为左，2为右
    //mac	mac地址
    //device_id
    //hard_ver	硬件版本号
    //soft_ver	软件版本号
    //device_name	蓝牙名称
    //bcst_count	系列广播数据包累计发送次数
    //bcst_bytes	设备发送的广播数据包内容
    //rssi	设备信号强度
    //temperature	设备温度
    //humidity	设备湿度
    //env_temp	环境温度
    //hard_id	硬装主板ID
    //light_judge	环境光状态（灯暗或者灯亮）
    //out_judge	佩戴时是否产生光外漏
    //on_judge	按钮状态（按下或没有按下）

    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DeviceTest> addDevice(@Body String requestBody,
                                     @Query("ts") long ts,
                                     @Query("s") String s,
                                     @Query("appid") String appID,
                                     @Query("token") String token,
                                     @Query("ver") String ver,
                                     @Query("lan") String lan,
                                     @Query("sign") String sign,
                                     @Query("mac") String mac,
                                      @Query("bat") int bat,
            @Query("lr") int lr,
                                     @Query("device_id") String device_id,
                                     @Query("hard_ver") String hard_ver,
                                     @Query("soft_ver") String soft_ver,
                                     @Query("device_name") String
                                               device_name,
                                     @Query("bcst_count") int
                                               bcst_count,
                                     @Query("bcst_bytes") String
                                               bcst_bytes,
                                      @Query("rssi") int rssi,
                                      @Query("temperature") double temperature,
                                      @Query("humidity") double humidity,
                                      @Query("env_temp") double env_temp,
                                      @Query("hard_id") int hard_id,
                                      @Query("light_judge") int light_judge,
                                      @Query("out_judge") int out_judge,
                                      @Query("on_judge") int on_judge
                                     );

    /**
     * 上传图片
     *
     * @param file
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({User_Agent})
    @Multipart
    @POST("index.php")
    Observable<BaseBean<Uploaded>> uploadImage(@Part MultipartBody.Part file,
                                               @Query("ts") long ts,
                                               @Query("s") String s,
                                               @Query("appid") String appID,
                                               @Query("token") String token,
                                               @Query("ver") String ver,
                                               @Query("lan") String lan,
                                               @Query("sign") String sign
    );

    /**
     * 车企商店
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ShopInfo>> shopQuery(@Body JsonObject requestBody,
                                             @Query("ts") long ts,
                                             @Query("s") String s,
                                             @Query("appid") String appID,
                                             @Query("token") String token,
                                             @Query("ver") String ver,
                                             @Query("lan") String lan,
                                             @Query("sign") String sign
    );

    /**
     * 车企商店管理密码登录
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ShopInfo>> shopLogin(@Body String requestBody,
                                             @Query("ts") long ts,
                                             @Query("s") String s,
                                             @Query("appid") String appID,
                                             @Query("token") String token,
                                             @Query("ver") String ver,
                                             @Query("lan") String lan,
                                             @Query("sign") String sign
    );

    /**
     * 销毁车企商店
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ShopInfo>> destory(@Body String requestBody,
                                           @Query("ts") long ts,
                                           @Query("s") String s,
                                           @Query("appid") String appID,
                                           @Query("token") String token,
                                           @Query("ver") String ver,
                                           @Query("lan") String lan,
                                           @Query("sign") String sign
    );

    /**
     * 获取企业配置值
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<EntValues>> enterpriseValue(@Body String requestBody,
                                                    @Query("ts") long ts,
                                                    @Query("s") String s,
                                                    @Query("appid") String appID,
                                                    @Query("token") String token,
                                                    @Query("ver") String ver,
                                                    @Query("lan") String lan,
                                                    @Query("sign") String sign
    );

    /**
     * 服务支持
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ShopInfo>> getTutorial(@Body JsonObject requestBody,
                                               @Query("ts") long ts,
                                               @Query("s") String s,
                                               @Query("appid") String appID,
                                               @Query("token") String token,
                                               @Query("ver") String ver,
                                               @Query("lan") String lan,
                                               @Query("sign") String sign
    );

    /**
     * 服务支持
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ShopInfo>> getFAQ(@Body JsonObject requestBody,
                                          @Query("ts") long ts,
                                          @Query("s") String s,
                                          @Query("appid") String appID,
                                          @Query("token") String token,
                                          @Query("ver") String ver,
                                          @Query("lan") String lan,
                                          @Query("sign") String sign
    );

    /**
     * 服务支持
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ShopInfo>> getManual(@Body JsonObject requestBody,
                                             @Query("ts") long ts,
                                             @Query("s") String s,
                                             @Query("appid") String appID,
                                             @Query("token") String token,
                                             @Query("ver") String ver,
                                             @Query("lan") String lan,
                                             @Query("sign") String sign
    );

    /**
     * 获取token
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<TokenObject>> getToken(@Body JsonObject requestBody,
                                               @Query("s") String s,
                                               @Query("ts") long ts,
                                               @Query("appid") String appID,
                                               @Query("token") String token,
                                               @Query("ver") String ver,
                                               @Query("lan") String lan,
                                               @Query("sign") String sign);

    /**
     * 上传扫描到的设备
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<UserInfo>> scanedDevice(@Body List<ScanedDevice> requestBody,
                                                @Query("ts") long ts,
                                                @Query("s") String s,
                                                @Query("appid") String appID,
                                                @Query("token") String token,
                                                @Query("ver") String ver,
                                                @Query("lan") String lan,
                                                @Query("sign") String sign
    );

    /**
     * 获取我的信息
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<UserInfo>> getUserInfo(@Body JsonObject requestBody,
                                               @Query("ts") long ts,
                                               @Query("s") String s,
                                               @Query("appid") String appID,
                                               @Query("token") String token,
                                               @Query("ver") String ver,
                                               @Query("lan") String lan,
                                               @Query("sign") String sign
    );

    /**
     * 判断是否有用户存在
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataStr> userExist(@Body JsonObject requestBody,
                                  @Query("ts") long ts,
                                  @Query("s") String s,
                                  @Query("appid") String appID,
                                  @Query("token") String token,
                                  @Query("ver") String ver,
                                  @Query("lan") String lan,
                                  @Query("sign") String sign);

    /**
     * 更新个人信息
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<UserInfo>> updateUser(@Body JsonObject requestBody,
                                              @Query("ts") long ts,
                                              @Query("s") String s,
                                              @Query("appid") String appID,
                                              @Query("token") String token,
                                              @Query("ver") String ver,
                                              @Query("lan") String lan,
                                              @Query("sign") String sign
    );

    /**
     * 更新用户个人健康状况
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<HealthyDay>> updateUserHealthy(@Body JsonObject requestBody,
                                                       @Query("ts") long ts,
                                                       @Query("s") String s,
                                                       @Query("appid") String appID,
                                                       @Query("token") String token,
                                                       @Query("ver") String ver,
                                                       @Query("lan") String lan,
                                                       @Query("sign") String sign
    );

    /**
     * 更新用户月经周期
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<MensesMonth>> updateUserMenses(@Body JsonObject requestBody,
                                                       @Query("ts") long ts,
                                                       @Query("s") String s,
                                                       @Query("appid") String appID,
                                                       @Query("token") String token,
                                                       @Query("ver") String ver,
                                                       @Query("lan") String lan,
                                                       @Query("sign") String sign
    );

    /**
     * 获取个人健康状态
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<HealthyDay>> getUserHealthyDay(@Body JsonObject requestBody,
                                                       @Query("ts") long ts,
                                                       @Query("s") String s,
                                                       @Query("appid") String appID,
                                                       @Query("token") String token,
                                                       @Query("ver") String ver,
                                                       @Query("lan") String lan,
                                                       @Query("sign") String sign
    );

    /**
     * 获取用户推荐测试时间
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */

    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<RangeMonths>> getUserBestCheck(@Body JsonObject requestBody,
                                                       @Query("ts") long ts,
                                                       @Query("s") String s,
                                                       @Query("appid") String appID,
                                                       @Query("token") String token,
                                                       @Query("ver") String ver,
                                                       @Query("lan") String lan,
                                                       @Query("sign") String sign
    );

    /**
     * 获取历史月经周期
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<MensesMonth>> getUserMenses(@Body JsonObject requestBody,
                                                    @Query("ts") long ts,
                                                    @Query("s") String s,
                                                    @Query("appid") String appID,
                                                    @Query("token") String token,
                                                    @Query("ver") String ver,
                                                    @Query("lan") String lan,
                                                    @Query("sign") String sign
    );

    /**
     * 解绑
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<UserInfo>> unbindDevice(@Body JsonObject requestBody,
                                                @Query("ts") long ts,
                                                @Query("s") String s,
                                                @Query("appid") String appID,
                                                @Query("token") String token,
                                                @Query("ver") String ver,
                                                @Query("lan") String lan,
                                                @Query("sign") String sign
    );

    /**
     * 绑定设备
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<UserInfo>> bindDevice(@Body JsonObject requestBody,
                                              @Query("ts") long ts,
                                              @Query("s") String s,
                                              @Query("appid") String appID,
                                              @Query("token") String token,
                                              @Query("ver") String ver,
                                              @Query("lan") String lan,
                                              @Query("sign") String sign
    );

    /**
     * 请求生成月度报告
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ReportMonthly>> requestCreateReportMonthly(@Body JsonObject requestBody,
                                                                   @Query("ts") long ts,
                                                                   @Query("s") String s,
                                                                   @Query("appid") String appID,
                                                                   @Query("token") String token,
                                                                   @Query("ver") String ver,
                                                                   @Query("lan") String lan,
                                                                   @Query("sign") String sign);

    /**
     * 获取medical专家列表
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DoctorList> getDoctorList(@Body JsonObject requestBody,
                                         @Query("ts") long ts,
                                         @Query("s") String s,
                                         @Query("appid") String appID,
                                         @Query("token") String token,
                                         @Query("ver") String ver,
                                         @Query("lan") String lan,
                                         @Query("sign") String sign);

    /**
     * 更换medical专家
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataStr> changeDoctor(@Body JsonObject requestBody,
                                     @Query("ts") long ts,
                                     @Query("s") String s,
                                     @Query("appid") String appID,
                                     @Query("token") String token,
                                     @Query("ver") String ver,
                                     @Query("lan") String lan,
                                     @Query("sign") String sign);

    /**
     * 后台检查是否有REPORTMONTH
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataStr> checkReportMonthly(@Body JsonObject requestBody,
                                           @Query("ts") long ts,
                                           @Query("s") String s,
                                           @Query("appid") String appID,
                                           @Query("token") String token,
                                           @Query("ver") String ver,
                                           @Query("lan") String lan,
                                           @Query("sign") String sign);

    /**
     * 获取一个月内的报告数据
     *
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ArrayList<RecordMonthly>>> getMonthlyReportByArray(@Body JsonObject requestBody,
                                                                           @Query("ts") long ts,
                                                                           @Query("s") String s,
                                                                           @Query("appid") String appID,
                                                                           @Query("token") String token,
                                                                           @Query("ver") String ver,
                                                                           @Query("lan") String lan,
                                                                           @Query("sign") String sign);

    /**
     * 获取一个月内的报告数据
     *
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ArrayList<RecordMonthly>>> getRecordByMonth(@Body JsonObject requestBody,
                                                                    @Query("ts") long ts,
                                                                    @Query("s") String s,
                                                                    @Query("appid") String appID,
                                                                    @Query("token") String token,
                                                                    @Query("ver") String ver,
                                                                    @Query("lan") String lan,
                                                                    @Query("sign") String sign);

    /**
     * 推送消息数量
     *
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<MessageNumber>> messageNumber(@Body JsonObject requestBody,
                                                      @Query("ts") long ts,
                                                      @Query("s") String s,
                                                      @Query("appid") String appID,
                                                      @Query("token") String token,
                                                      @Query("ver") String ver,
                                                      @Query("lan") String lan,
                                                      @Query("sign") String sign);

    /**
     * 开始监测
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Report>> startMonitoring(@Body JsonObject requestBody,
                                                 @Query("ts") long ts,
                                                 @Query("s") String s,
                                                 @Query("appid") String appID,
                                                 @Query("token") String token,
                                                 @Query("ver") String ver,
                                                 @Query("lan") String lan,
                                                 @Query("sign") String sign);

    /**
     * 结束监测
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Report>> endMonitoring(@Body JsonObject requestBody,
                                               @Query("ts") long ts,
                                               @Query("s") String s,
                                               @Query("appid") String appID,
                                               @Query("token") String token,
                                               @Query("ver") String ver,
                                               @Query("lan") String lan,
                                               @Query("sign") String sign);

    /**
     * 获取用户当前的报告
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Report>> getUserCurrentReport(@Body JsonObject requestBody,
                                                      @Query("ts") long ts,
                                                      @Query("s") String s,
                                                      @Query("appid") String appID,
                                                      @Query("token") String token,
                                                      @Query("ver") String ver,
                                                      @Query("lan") String lan,
                                                      @Query("sign") String sign);

    /**
     * 读取报告
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataEmpty> readReport(@Body JsonObject requestBody,
                                     @Query("ts") long ts,
                                     @Query("s") String s,
                                     @Query("appid") String appID,
                                     @Query("token") String token,
                                     @Query("ver") String ver,
                                     @Query("lan") String lan,
                                     @Query("sign") String sign);

    /**
     * 充值消费码
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataStr> topup(@Body JsonObject requestBody,
                              @Query("ts") long ts,
                              @Query("s") String s,
                              @Query("appid") String appID,
                              @Query("token") String token,
                              @Query("ver") String ver,
                              @Query("lan") String lan,
                              @Query("sign") String sign);


    /**
     * 意见反馈
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Common>> feedback(@Body JsonObject requestBody,
                                          @Query("ts") long ts,
                                          @Query("s") String s,
                                          @Query("appid") String appID,
                                          @Query("token") String token,
                                          @Query("ver") String ver,
                                          @Query("lan") String lan,
                                          @Query("sign") String sign);

    /**
     * 获取未读报告数量
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<MessageNumber>> getReportUnreadCount(@Body JsonObject requestBody,
                                                             @Query("ts") long ts,
                                                             @Query("s") String s,
                                                             @Query("appid") String appID,
                                                             @Query("token") String token,
                                                             @Query("ver") String ver,
                                                             @Query("lan") String lan,
                                                             @Query("sign") String sign);

    /**
     * 获取月度报告列表
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<PReportMonthly>> getReportMonths(@Body JsonObject requestBody,
                                                         @Query("ts") long ts,
                                                         @Query("s") String s,
                                                         @Query("appid") String appID,
                                                         @Query("token") String token,
                                                         @Query("ver") String ver,
                                                         @Query("lan") String lan,
                                                         @Query("sign") String sign,
                                                         @Query("p") int p);

    /**
     * 修改验证码的密码
     *
     * @param requestBody
     * @param s
     * @param ts
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataEmpty> resetPassByCode(@Body JsonObject requestBody,
                                          @Query("s") String s,
                                          @Query("ts") long ts,
                                          @Query("appid") String appID,
                                          @Query("token") String token,
                                          @Query("ver") String ver,
                                          @Query("lan") String lan,
                                          @Query("sign") String sign
    );

    /**
     * Adds the int "p" after sign. Because a primitive cannot be null, "p" is always present in
     * the URL, even when it is 0. The other parameters follow the common ts, s order, and the
     * result is a BaseBean of PNotify. Each returned Observable stands for one request, so a
     * caller needing several values of "p" makes one call per value.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<PNotify>> getMessage(@Body JsonObject requestBody,
                                             @Query("ts") long ts,
                                             @Query("s") String s,
                                             @Query("appid") String appID,
                                             @Query("token") String token,
                                             @Query("ver") String ver,
                                             @Query("lan") String lan,
                                             @Query("sign") String sign,
                                             @Query("p") int p);

    /**
     * Returns DeviceTestResult directly instead of inside BaseBean, so the converter maps the
     * whole response body onto that class. Any difference between this response and the wrapped
     * ones has to be handled in DeviceTestResult itself. device_id is an object-typed query: null
     * leaves it out of the URL, while an empty string sends device_id with no value. The body is a
     * raw String, as in loginOut.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DeviceTestResult> getDevice(@Body String requestBody,
                                           @Query("ts") long ts,
                                           @Query("s") String s,
                                           @Query("appid") String appID,
                                           @Query("token") String token,
                                           @Query("ver") String ver,
                                           @Query("lan") String lan,
                                           @Query("sign") String sign,
                                           @Query("device_id") String device_id);

    /**
     * Three extra queries follow sign. keyword is dropped from the URL when null. cate_id and "p"
     * are primitives, so they are always sent, 0 included. For example, keyword null, cate_id 0
     * and p 1 give ...&cate_id=0&p=1. A caller therefore cannot leave cate_id out; whatever the
     * server should do when no category is meant must be expressed through the value itself.
     * Returns a BaseBean of PFAQItem, and the body is a raw String.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<PFAQItem>> question(@Body String requestBody,
                                            @Query("ts") long ts,
                                            @Query("s") String s,
                                            @Query("appid") String appID,
                                            @Query("token") String token,
                                            @Query("ver") String ver,
                                            @Query("lan") String lan,
                                            @Query("sign") String sign,
                                            @Query("keyword") String keyword,
                                            @Query("cate_id") int cate_id,
                                            @Query("p") int p);

    /**
     * Returns a BaseBean wrapping List<FAQClass>. Retrofit reads the full generic return type from
     * the method declaration, where type arguments survive erasure, so the converter is handed
     * List<FAQClass> and can build FAQClass elements. Declaring a raw List here would leave the
     * converter without the element type. The body is a raw String, like the other FAQ call above.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<List<FAQClass>>> questionClass(@Body String requestBody,
                                                       @Query("ts") long ts,
                                                       @Query("s") String s,
                                                       @Query("appid") String appID,
                                                       @Query("token") String token,
                                                       @Query("ver") String ver,
                                                       @Query("lan") String lan,
                                                       @Query("sign") String sign);

    /**
     * Sends the shared parameters with a JsonObject body and returns a BaseBean of ReportTempSet.
     * The request is built exactly like the other standard calls; only the type the converter
     * builds from the response differs.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<ReportTempSet>> reportRecord(@Body JsonObject requestBody,
                                                     @Query("ts") long ts,
                                                     @Query("s") String s,
                                                     @Query("appid") String appID,
                                                     @Query("token") String token,
                                                     @Query("ver") String ver,
                                                     @Query("lan") String lan,
                                                     @Query("sign") String sign);


    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Boolean>> uploadTemperature(@Body List<HistoryData> history,
                                                    @Query("ts") long ts,
                                                    @Query("s") String s,
                                                    @Query("appid") String appID,
                                                    @Query("token") String token,
                                                    @Query("ver") String ver,
                                                    @Query("lan") String lan,
                                                    @Query("sign") String sign);

    /**
     * Adds the int "p" and returns a BaseBean of PRecord. getMessage, getReportMonths and this
     * method all declare "p" last, after sign, so it is the final pair in their URLs.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<PRecord>> getRecord(@Body JsonObject requestBody,
                                            @Query("ts") long ts,
                                            @Query("s") String s,
                                            @Query("appid") String appID,
                                            @Query("token") String token,
                                            @Query("ver") String ver,
                                            @Query("lan") String lan,
                                            @Query("sign") String sign,
                                            @Query("p") int p);

    /**
     * Standard eight-parameter call returning a BaseBean of Summary. The JsonObject body is
     * converted only when the request is built, which happens on subscription. Mutating the object
     * after calling getSummary but before subscribing therefore changes what is sent, and each
     * resubscription converts it again.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Summary>> getSummary(@Body JsonObject requestBody,
                                             @Query("ts") long ts,
                                             @Query("s") String s,
                                             @Query("appid") String appID,
                                             @Query("token") String token,
                                             @Query("ver") String ver,
                                             @Query("lan") String lan,
                                             @Query("sign") String sign);

    /**
     * Returns a BaseBean of InsuranceProduct, the same payload type as insureOrderInfo. Both
     * responses are parsed by one class, so a field added for one shows up on the other. Uses the
     * common ts-before-s parameter order.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<InsuranceProduct>> insureQuery(@Body JsonObject requestBody,
                                                       @Query("ts") long ts,
                                                       @Query("s") String s,
                                                       @Query("appid") String appID,
                                                       @Query("token") String token,
                                                       @Query("ver") String ver,
                                                       @Query("lan") String lan,
                                                       @Query("sign") String sign);


    /**
     * 提交订单
     *
     * @param requestBody
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<PInsurance>> insureOrder(@Body JsonObject requestBody,
                                                 @Query("ts") long ts,
                                                 @Query("s") String s,
                                                 @Query("appid") String appID,
                                                 @Query("token") String token,
                                                 @Query("ver") String ver,
                                                 @Query("lan") String lan,
                                                 @Query("sign") String sign);

    /**
     * Returns a BaseBean of InsuranceOrder. insureOrder yields PInsurance and insureOrderInfo
     * yields InsuranceProduct, so callers moving between these insurance calls handle three
     * different payload types. The request side is the same standard JsonObject body with the
     * shared queries.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<InsuranceOrder>> changeInsure(@Body JsonObject requestBody,
                                                      @Query("ts") long ts,
                                                      @Query("s") String s,
                                                      @Query("appid") String appID,
                                                      @Query("token") String token,
                                                      @Query("ver") String ver,
                                                      @Query("lan") String lan,
                                                      @Query("sign") String sign);


    /**
     * 查询订单信息
     *
     * @param requestBody
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<InsuranceProduct>> insureOrderInfo(@Body JsonObject requestBody,
                                                           @Query("ts") long ts,
                                                           @Query("s") String s,
                                                           @Query("appid") String appID,
                                                           @Query("token") String token,
                                                           @Query("ver") String ver,
                                                           @Query("lan") String lan,
                                                           @Query("sign") String sign);

    /**
     * 注册接口(手机验证码和密码)
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataEmpty> registerByPhoneCode(@Body JsonObject requestBody,
                                              @Query("ts") long ts,
                                              @Query("s") String s,
                                              @Query("appid") String appID,
                                              @Query("token") String token,
                                              @Query("ver") String ver,
                                              @Query("lan") String lan,
                                              @Query("sign") String sign
    );

    /**
     * 获取优惠券列表
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<CouponPage>> getCoupons(@Body JsonObject requestBody,
                                                @Query("ts") long ts,
                                                @Query("s") String s,
                                                @Query("appid") String appID,
                                                @Query("token") String token,
                                                @Query("ver") String ver,
                                                @Query("lan") String lan,
                                                @Query("sign") String sign
    );

    /**
     * 获取promotion列表
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<PromotionPage>> getPromotions(@Body JsonObject requestBody,
                                                      @Query("ts") long ts,
                                                      @Query("s") String s,
                                                      @Query("appid") String appID,
                                                      @Query("token") String token,
                                                      @Query("ver") String ver,
                                                      @Query("lan") String lan,
                                                      @Query("sign") String sign
    );

    /**
     * 获取statement列表
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<StatementPage>> getStatements(@Body JsonObject requestBody,
                                                      @Query("ts") long ts,
                                                      @Query("s") String s,
                                                      @Query("appid") String appID,
                                                      @Query("token") String token,
                                                      @Query("ver") String ver,
                                                      @Query("lan") String lan,
                                                      @Query("sign") String sign
    );

    /**
     * 获取某个优惠券详情
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Coupon>> getCouponDetail(@Body JsonObject requestBody,
                                                 @Query("ts") long ts,
                                                 @Query("s") String s,
                                                 @Query("appid") String appID,
                                                 @Query("token") String token,
                                                 @Query("ver") String ver,
                                                 @Query("lan") String lan,
                                                 @Query("sign") String sign
    );

    /**
     * 获取某个promotion详情
     *
     * @param requestBody
     * @param ts
     * @param s
     * @param appID
     * @param token
     * @param ver
     * @param lan
     * @param sign
     * @return
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<BaseBean<Coupon>> getPromotionDetail(@Body JsonObject requestBody,
                                                    @Query("ts") long ts,
                                                    @Query("s") String s,
                                                    @Query("appid") String appID,
                                                    @Query("token") String token,
                                                    @Query("ver") String ver,
                                                    @Query("lan") String lan,
                                                    @Query("sign") String sign
    );

    /**
     * Returns DataStr directly, outside BaseBean. userExist, changeDoctor, checkReportMonthly,
     * topup and messageRead do the same, so one response class serves all six and any field change
     * in it touches each of them.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataStr> couponGet(@Body JsonObject requestBody,
                                  @Query("ts") long ts,
                                  @Query("s") String s,
                                  @Query("appid") String appID,
                                  @Query("token") String token,
                                  @Query("ver") String ver,
                                  @Query("lan") String lan,
                                  @Query("sign") String sign
    );

    /**
     * Takes the same shared parameters and JsonObject body as couponGet and likewise returns
     * DataStr. The result is an Observable, so nothing is sent until something subscribes. Calling
     * this method and discarding the result never reaches the server.
     */
    @Headers({Content_Type, User_Agent})
    @POST("index.php")
    Observable<DataStr> messageRead(@Body JsonObject requestBody,
                                    @Query("ts") long ts,
                                    @Query("s") String s,
                                    @Query("appid") String appID,
                                    @Query("token") String token,
                                    @Query("ver") String ver,
                                    @Query("lan") String lan,
                                    @Query("sign") String sign
    );

}
