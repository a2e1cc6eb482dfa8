/*
 * Builds display text: a membership label from a day count given as a decimal string, a date
 * string from epoch milliseconds, and the current local time stamp.
 */
package cn.galrafen.cmaker.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * Years are tested before months. 732 gives 2 years, 62 gives 2 months, and 365 or 0 stay in
     * days. Input that is not a number throws NumberFormatException from parseInt.
     */
    public static String formatD2MorY(String day) {
        int count;
        int dayCount = Integer.parseInt(day);
        if ((dayCount / 366 > 0) && (dayCount % 366 == 0)) {
            count = dayCount / 366;
            return String.format(Locale.CHINA, "%d年vip", count);
        } else if ((dayCount / 31 > 0) && (dayCount % 31 == 0)) {
            count = dayCount / 31;
            return String.format(Locale.CHINA, "%d个月vip", count);

        } else {
            return day + "天vip";
        }
    }

    public static String formatDate(long data, String pattern) {
        // An empty pattern falls back to a plain year-month-day date.
        if (StringUtils.isEmpty(pattern)) pattern = "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(data));
    }

    public static String getTime() {
        // No locale is passed, so the device's default locale applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }
}
