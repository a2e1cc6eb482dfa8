/*
 * A server answer carrying the state of one activation code in data.
 */
package cn.galrafen.cmaker.data.bmob;

//激活码信息
public class CouponBean {
    private Coupon data;

    public Coupon getData() {
        return data;
    }

    /**
     * Only remainCount and isUsed can be changed after parsing; expiredTime has no setter. When
     * parsed with Gson, an absent data key leaves getData returning null.
     */
    public static class Coupon {
        //日期激活码的到期时间 yyyy-MM-dd HH:mm:ss，次数激活码为空
        private String expiredTime;
        private int remainCount;
        private int isUsed;

        public String getExpiredTime() {
            return expiredTime;
        }

        public int getRemainCount() {
            return remainCount;
        }

        public void setRemainCount(int remainCount) {
            this.remainCount = remainCount;
        }

        public int getIsUsed() {
            return isUsed;
        }

        public void setIsUsed(int isUsed) {
            this.isUsed = isUsed;
        }
    }
}
