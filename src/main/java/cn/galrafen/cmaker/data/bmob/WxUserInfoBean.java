/*
 * The server's user record: a result code and one UserInfo holding a nickname, an avatar link, an
 * openid, and the remainCount and expiredTime fields that CouponBean.Coupon also carries.
 */
package cn.galrafen.cmaker.data.bmob;

//服务器上的用户信息
public class WxUserInfoBean {
    private int resultCode;
    private UserInfo data;

    public int getResultCode() {
        return resultCode;
    }

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        private String nickname;
        /**
         * 0 when the key is absent under Gson.
         */
        private int remainCount;
        private String headimgurl;
        private String openid;
        private String expiredTime;

        public String getNickname() {
            return nickname;
        }

        public int getRemainCount() {
            return remainCount;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getOpenid() {
            return openid;
        }

        public String getExpiredTime() {
            return expiredTime;
        }
    }
}
