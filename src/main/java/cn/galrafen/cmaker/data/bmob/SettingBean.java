/*
 * The server's settings answer: a result code plus one SettingInfo of flags, a price, channel
 * names, links and VIP price text. No field has a setter. When parsed with Gson, a missing int
 * stays 0 and a missing String stays null, so callers must handle both.
 */
package cn.galrafen.cmaker.data.bmob;

//服务器配置信息
public class SettingBean {
    private int resultCode;
    private SettingInfo data;

    public int getResultCode() {
        return resultCode;
    }

    public SettingInfo getData() {
        return data;
    }

    public static class SettingInfo {
        private int isCharge;
        /**
         * An int, whereas VipPriceBean keeps its prices as long.
         */
        private int singlePrice;
        private String prohibitedKey;
        private String chargeVersionUrl;
        private String appShareUrl;
        private String uselessCV;
        private String auditingChannel;
        private String freeChannelVersion;
        /**
         * Kept as text rather than as a number or a list.
         */
        private String vipPrice;
        private int authorityType;

        public int getIsCharge() {
            return isCharge;
        }

        public int getSinglePrice() {
            return singlePrice;
        }

        public String getProhibitedKey() {
            return prohibitedKey;
        }

        public String getChargeVersionUrl() {
            return chargeVersionUrl;
        }

        public String getAppShareUrl() {
            return appShareUrl;
        }

        public String getUselessCV() {
            return uselessCV;
        }

        public String getAuditingChannel() {
            return auditingChannel;
        }

        public String getFreeChannelVersion() {
            return freeChannelVersion;
        }

        public String getVipPrice() {
            return vipPrice;
        }

        public int getAuthorityType() {
            return authorityType;
        }
    }
}
