/*
 * Static string helpers built mostly on TextUtils, where "empty" means null or zero length. They
 * cover joining, two-decimal number formatting with a unit, empty checks and defaults, substring
 * checks, a Chinese-character test and a simple mobile-number pattern. None keeps state.
 */
package cn.galrafen.cmaker.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 用分隔符连接字符串列表
     *
     * @param symbol 分隔符
     * @return
     */
    public static String join(CharSequence symbol,List<String> strings){
        if (strings == null || strings.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            // Each element is preceded by the separator, and then the leading separator is cut
            // off. For example, join(", ", [a, b]) builds ", a, b" and returns "a, b". Null
            // elements appear as "null".
            sb.append(symbol).append(strings.get(i));
        }
        return sb.toString().substring(String.valueOf(symbol).length());
    }

    /**
     * 数字转换额度
     *
     * @param num 金额
     * @return
     */
    public static String amountFormat(String num) {
        if (TextUtils.isEmpty(num)) {
            return "-- 元";
        }
        // BigDecimal throws NumberFormatException for non-numeric text. The value is then
        // formatted through a double, so "12.3" gives "12.30元".
        String number = new BigDecimal(num).toPlainString();
        String unit = "元";
        return String.format(Locale.CHINA, "%.2f%s", Double.valueOf(number), unit);
    }

    /**
     * 数字转换额度
     *
     * @param num  数字
     * @param unit 单位
     * @return
     */
    public static String unitFormat(String num, String unit) {
        if (TextUtils.isEmpty(num)) {
            return "-- " + unit;
        }
        // Works like amountFormat but with the caller's unit, and empty num gives "-- " followed
        // by the unit.
        String number = new BigDecimal(num).toPlainString();
        return String.format(Locale.CHINA, "%.2f%s", Double.valueOf(number), unit);
    }

    /**
     * 判断字符串中是否存在汉字
     *
     * @param code 字符串
     * @return 判断结果true: 包含，false：不包含
     */
    public static boolean isContainChinese(String code) {
        // Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5. find
        // succeeds if any such character appears anywhere in code, which must not be null.
        String chinese = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(chinese);
        Matcher matcher = pattern.matcher(code);
        return matcher.find();
    }

    public static boolean equal(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean notEqual(String a, String b) {
        return !TextUtils.equals(a, b);
    }

    public static boolean isNotEmpty(String a) {
        return !TextUtils.isEmpty(a);
    }

    public static boolean isEmpty(String a) {
        return TextUtils.isEmpty(a);
    }

    public static boolean bothEmpty(String a, String b) {
        return TextUtils.isEmpty(a) && TextUtils.isEmpty(b);
    }

    public static boolean bothNotEmpty(String a, String b) {
        return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(b);
    }

    public static String returnNotNull(String a) {
        return isEmpty(a) ? "" : a;
    }

    public static String returnZeroIfNull(String a) {
        return isEmpty(a) ? "0" : a;
    }

    public static String returnXXXIfNull(String a, String xxx) {
        return isEmpty(a) ? xxx : a;
    }

    public static String formatMoney(Object money) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // money must be a Number that DecimalFormat accepts, so 3 becomes "3.00". Rounding uses
        // DecimalFormat's default HALF_EVEN.
        return decimalFormat.format(money);
    }

    public static boolean notContains(String a, String b) {
        // Both arguments must be non-null, unlike the TextUtils-based helpers.
        return !a.contains(b);
    }

    public static boolean contains(String a, String b) {
        return a.contains(b);
    }


    /**
     * 简单校验手机号码是否有效
     *
     * @param trim
     * @return
     */
    public static boolean isMobileSimple(String trim) {
        // Accepts exactly 11 digits starting with 1. There is no trimming, so surrounding spaces
        // fail.
        String regex = "^[1][\\d]{10}$";
        Matcher m = Pattern.compile(regex).matcher(trim);
        return m.matches();
    }
}
