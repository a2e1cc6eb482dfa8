/*
 * Read-only profile fields, named exactly as the JSON keys of the userinfo answer.
 */
package cn.galrafen.cmaker.data.bmob;

//微信 userinfo 接口的返回
public class WxUserInfo {
    private String openid;
    private String nickname;
    /**
     * An Integer rather than an int, so an absent sex stays null instead of 0; a caller that
     * unboxes it must check for null first.
     */
    private Integer sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
