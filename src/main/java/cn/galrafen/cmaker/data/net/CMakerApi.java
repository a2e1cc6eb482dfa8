/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable that emits
 * the parsed reply. Paths given in the annotation resolve against the base URL the client is built
 * with in ApiFactory, while methods taking an @Url argument send the request to whatever address
 * the caller passes. Every parameter travels as a URL query string rather than a request body.
 */
package cn.galrafen.cmaker.data.net;

import cn.galrafen.cmaker.data.bmob.CouponBean;
import cn.galrafen.cmaker.data.bmob.FeedbackBean;
import cn.galrafen.cmaker.data.bmob.HelpBean;
import cn.galrafen.cmaker.data.bmob.OpsContentBean;
import cn.galrafen.cmaker.data.bmob.SettingBean;
import cn.galrafen.cmaker.data.bmob.TimeBean;
import cn.galrafen.cmaker.data.bmob.UpdateBean;
import cn.galrafen.cmaker.data.bmob.WxLoginBean;
import cn.galrafen.cmaker.data.bmob.WxUserInfo;
import cn.galrafen.cmaker.data.bmob.WxUserInfoBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CMakerApi {

    /**
     * 获取配置信息
     */
    @POST("getSettingInfo")
    Observable<SettingBean> getSettingInfo();

    /**
     * 获取服务器时间
     */
    @POST("serverTime")
    Observable<TimeBean> getServerTime();

    /**
     * 获取可更新的版本信息
     */
    @POST("checkUpdate")
    Observable<UpdateBean> checkUpdate();

    /**
     * 功能：添加设计和提交日志
     *
     * @param uuid       主键，用户标识(String)
     * @param content    内容(String)
     * @param saveType   内容保存类型(int)
     * @param createTime 创建时间(String)
     */
    @POST("addContent")
    Observable<OpsContentBean> addContent(@Query("uuid") String uuid, @Query("content") String content, @Query("saveType") int saveType, @Query("createTime") String createTime);

    /**
     * 功能：提交反馈
     *
     * @param url          提交地址
     * @param uuid         主键，用户标识(String)
     * @param content      内容(String)
     * @param appInfo      app信息(String)
     * @param phoneInfo    手机信息(String)
     * @param contactInfo  联系方式
     */
    @POST
    Observable<FeedbackBean> commitFeedback(@Url String url, @Query("uuid") String uuid, @Query("content") String content, @Query("appInfo") String appInfo, @Query("phoneInfo") String phoneInfo, @Query("contactInfo") String contactInfo);

    /**
     * 功能：获取帮助列表数据
     */
    @POST("findHelpList")
    Observable<HelpBean> findHelpList();

    /**
     * Looks up a coupon by its code at a caller-supplied address and parses the reply as a
     * CouponBean.
     */
    @POST
    Observable<CouponBean> queryCoupon(@Url String url, @Query("code") String code);

    /**
     * Writes a coupon's state to a caller-supplied address; isUsed and remainCount are primitive
     * ints, so they are always sent, even as 0, while Retrofit drops a null expiredTime from the
     * query.
     */
    @POST
    Observable<CouponBean> updateCouponInfo(@Url String url, @Query("code") String code, @Query("isUsed") int isUsed, @Query("remainCount") int remainCount, @Query("expiredTime") String expiredTime);

    /**
     * Records a payment at a caller-supplied address and returns the raw ResponseBody unparsed, so
     * the subscriber must read and close it.
     */
    @POST
    Observable<ResponseBody> addPayRecord(@Url String url, @Query("price") long price, @Query("uuid") String uuid, @Query("payStatus") int payStatus, @Query("label") String label);

    /**
     * Posts the WeChat profile fields to the wxLogin path; sex is a boxed Integer, so a null value
     * is left out of the query, while remainCount is an int and always sent. Java tells this
     * method from the GET overload of the same name by its parameter list.
     */
    @POST("wxLogin")
    Observable<WxUserInfoBean> wxLogin(@Query("openId") String openId, @Query("nickname") String nickname, @Query("sex") Integer sex, @Query("province") String province, @Query("city") String city, @Query("country") String country, @Query("headimgurl") String headimgurl, @Query("unionid") String unionid, @Query("remainCount") int remainCount, @Query("uuid") String uuid, @Query("expiredTime") String expiredTime);

    /**
     * Posts a new expiredTime for the user identified by openId.
     */
    @POST("refreshExpireTime")
    Observable<WxUserInfoBean> refreshExpireTime(@Query("openId") String openId, @Query("expiredTime") String expiredTime);

    /**
     * Posts only openId to the logoffWxUserInfo path.
     */
    @POST("logoffWxUserInfo")
    Observable<WxUserInfoBean> logoffWxUserInfo(@Query("openId") String openId);

    /**
     * Issues a GET to a full address built by the caller and hands back the raw body for the
     * caller to parse.
     */
    @GET
    Observable<ResponseBody> getLoginAccessToken(@Url String url);

    /**
     * GET overload of wxLogin: takes only a caller-built address and parses the reply as
     * WxLoginBean, unlike the POST version above.
     */
    @GET
    Observable<WxLoginBean> wxLogin(@Url String url);

    /**
     * Issues a GET to a caller-built address and parses the reply as WxUserInfo.
     */
    @GET
    Observable<WxUserInfo> wxUserInfo(@Url String url);


    /**
     * 获取提交微信订单id
     *
     * @param price 金额
     */
    @POST("obtainwxprepayid")
    Observable<ResponseBody> obtainWxPrepayId(@Query("appType") String appType, @Query("label") String label, @Query("price") Long price);

    /**
     * 获取微信支付签名
     */
    @POST("obtainwxsign")
    Observable<ResponseBody> obtainWxSign(@Query("appType") String appType, @Query("prepayid") String prepayid, @Query("noncestr") String noncestr, @Query("timestamp") String timestamp);

    /**
     * sign
     *
     * @param price 金额
     */
    @POST("obtainzfbsigninfo")
    Observable<ResponseBody> sign(@Query("label") String label, @Query("price") Long price);


}
