/*
 * The getter names keep the snake-case JSON key access_token as written.
 */
package cn.galrafen.cmaker.data.bmob;

//微信 access_token 接口的返回
public class WxLoginBean {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
