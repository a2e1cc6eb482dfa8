/*
 * Shared constants: most are preference key names used with SpUtils. The rest are fixed values
 * such as default price data, request and payment result codes and an asset page path. Keys must
 * stay identical to any literal strings read elsewhere, or stored values stop being found.
 */
package cn.galrafen.cmaker

/**
 * 存储一些常量
 */
object Constant {
    /**
     * AppActivity.synUserInfo reads "remain_count" and "vip_expires_date" by literal strings, so
     * these two values must not change.
     */
    const val REMAIN_COUNT = "remain_count" //剩余上传次数
    const val VIP_EXPIRES_DATE = "vip_expires_date" //VIP过期时间
    const val VIP_PRICE = "VIP_PRICE"  //VIP价格
    const val VIP_CONUT_PER_PAYMENT = "VIP_CONUT_PER_PAYMENT"
    const val PRICE_AND_DATES = "price_and_dates"
    /**
     * Matches the fallback uuid used by AppActivity.synUserInfo when no device id is stored.
     */
    const val UUID_DEFAULT = "uuid_00000_0000"
    const val USER_NAME = "user_name"
    const val USER_HEAD_IMG_URL = "user_head_img_url"
    const val WX_OPEN_ID = "wx_open_id"
    const val SEALSERVER_COMMON_INTERFACE = "http://www.vendor.example/sealserver/"
    const val WANDOUJIA_APP_DOWNLOAD_URL = "http://www.vendor.example/cermaker/official/cmaker.html"
    const val APP_DOWNLOAD_URL = "https://downloads.vendor.example/app/apk/cmaker.aliyun.v1.0.0-20210707.release.apk?versionId=CAEQDxiBgMDs7IX90xciIGU1NjQwMjMzYzg0NTRjMzJhMmM5Nzc3MWY3MmU3YmUx"

    //VIP服务协议
    const val VIP_SERVER_PROTOCOL = "file:///android_asset/web/vip_server_protocol.html"


    //积分使用时提示文本
    const val REMIND_TEXT =
        "1.旋转手机可以横屏编辑__2.升级VIP可去除二维码水印__3.文字换行可通过回车键实现__4.字间距和行间距调整请拖拽按钮__5.有疑问可在【关于我们】中获取联系方式"

    /**
     * JSON array with one entry holding day, price, oldPrice, des and selected fields.
     */
    const val VIP_PRICE_DEFAULT =
        "[{\"day\":1,\"price\":490,\"oldPrice\":1220,\"des\":\"1天vip\",\"selected\":false}]"
    /**
     * Four entries separated by underscores, each with three numbers separated by percent signs,
     * such as 31, 1490 and 1990 in the second entry.
     */
    const val PRICE_AND_DATES_DEFAULT =
        "0%490%600_31%1490%1990_62%2450%3500_732%6990%7990"

    const val REQUEST_ERROR_WITH_NO_NETWORK = 9016

    //region 版本更新通道
    /**
     * 其他渠道
     */
    const val USELESS_CHANNEL_VERSION = "useless_channel_version"

    /**
     * 免费成版，但有防盗链
     */
    const val SP_FREE_CHANNEL_VERSION = "sp_free_channel_version"

    /**
     * 免费版，不防盗链
     */
    const val SP_FREE_FOREVER = "sp_free_forever"

    /**
     * 华为审核更新
     */
    const val SP_AUDITING_CHANNEL = "sp_auditing_channel"

    const val SP_PRICE_TO_PAY = "sp_price_to_pay"

    //endregion
    const val SP_EDIT_REMIND = "sp_edit_remind"
    const val SP_UPDATE_CHARGE_URL = "sp_update_charge_url"
    /**
     * QQ分享链接别名，QQ上显示的是链接别名
     */
    const val SP_APP_SHARE_URL_WANDOUJIA = "sp_app_share_url_wandoujia"

    /**
     * 最后一次检查更新的时间（天为单位）,float 小数位表示上次可能已提醒检查更新（不表示真正检查）
     */
    const val SP_LASTTIME_CHECK_UPDATE = "sp_lasttime_check_update"

    /**
     * 最后一次检查更新的日期 yyyy-MM-dd
     */
    const val SP_LASTED_CHECK_UPDATE_TIME = "sp_lasted_check_update_time"

    //UUID
    const val SP_PHONE_UUID = "sp_phone_uuid"
    const val SP_PROHIBITED_KEY = "sp_prohibited_key"

    //UI提示是否再次强调更新
    const val SP_FLAVOR_MUST_UPDATE = "sp_flavor_must_update"

    //App类型
    const val APP_TYPE = "CMAKER"

    //是否是强制更新
    const val SP_IS_FORCE_UPDATE = "sp_is_force_update"

    //是否不在提示更新
    const val IS_NOT_SHOW_NOTICE_AGAIN = "is_not_show_notice_again"

    //权限弹框的项
    const val AUTHORITY_TYPE = "authority_type"
    /**
     * The three payment result codes are distinct, so a result matches exactly one of them.
     */
    const val PAY_RESULT_OK = 200
    const val PAY_RESULT_CANCEL = 300
    const val PAY_RESULT_ERR = 400
    const val IS_CHARGE = "is_charge"
}
