/*
 * Stand-in for the app's backend (and WeChat OAuth, pay endpoints): a small HTTP server on 127.0.0.1
 * and a free port, started in-process by the tests and the start example. The app is pointed at it by
 * the system property cmaker.server=<url()> (see data/net/ApiRetrofit), so every host the code names
 * lands here; requests are told apart by the last segment of their path.
 * Its own data (settings, version, help entries) comes from server-data.json, which ships no
 * activation codes: only tests add one, to data()'s "coupons". What the app sends (contents, feedback,
 * users, used codes, orders, pay records) is kept in memory and used by later answers.
 * No payment ever succeeds here: the pay calls only hand out a prepay id or a sign string.
 */
package cmaker.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;
    private final byte[] apk;
    private final List<Map<String, String>> contents = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> wxOrders = new HashMap<>();
    private final List<Map<String, String>> payRecords = new ArrayList<>();
    private volatile int failStatus;
    private int orders;

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/cmaker/standin/server-data.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        apk = makeApk();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data file's content, live: settings, version (newVersionCode), help, coupons (code, type, value). */
    public synchronized JsonObject data() {
        return data;
    }

    /** Stored addContent rows: uuid, content, saveType, createTime. */
    public synchronized List<Map<String, String>> contents() {
        return new ArrayList<>(contents);
    }

    /** Stored commitFeedback rows: uuid, content, appInfo, phoneInfo, contactInfo. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Stored addPayRecord rows: uuid, price, payStatus, label. */
    public synchronized List<Map<String, String>> payRecords() {
        return new ArrayList<>(payRecords);
    }

    /** The user stored for openId (openid, nickname, headimgurl, remainCount, expiredTime, uuid), or null. */
    public synchronized JsonObject user(String openId) {
        JsonObject user = users.get(openId);
        return user == null ? null : user.deepCopy();
    }

    /** The state of an activation code (code, type, value, isUsed, ...), or null. */
    public synchronized JsonObject coupon(String code) {
        JsonObject coupon = findCoupon(code);
        return coupon == null ? null : coupon.deepCopy();
    }

    // Looked up in the live data at request time, so that a code added after the start counts.
    private JsonObject findCoupon(String code) {
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (coupon.get("code").getAsString().equals(code)) {
                if (!coupon.has("isUsed")) coupon.addProperty("isUsed", 0);
                return coupon;
            }
        }
        return null;
    }

    /** From now on every request is answered with this HTTP status; 0 answers normally again. */
    public void failWith(int httpStatus) {
        failStatus = httpStatus;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() != -1) {
                // the app sends its parameters in the query; the body is empty
            }
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (failStatus != 0) {
            status = failStatus;
            body = "{\"msg\":\"stand-in failure\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
            body = apk;
        } else {
            JsonObject answer = answer(path.substring(path.lastIndexOf('/') + 1), query(exchange.getRequestURI().getRawQuery()));
            if (answer == null) {
                status = 404;
                body = "{\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String name, Map<String, String> q) {
        switch (name) {
            case "getSettingInfo":
                return ok(data.get("settings"));
            case "serverTime":
                return ok(new JsonPrimitive(format(System.currentTimeMillis())));
            case "checkUpdate": {
                JsonObject version = data.getAsJsonObject("version").deepCopy();
                version.addProperty("size", String.valueOf(apk.length));
                version.addProperty("downloadUrl", url() + "/apk/cmaker.apk");
                return ok(version);
            }
            case "findHelpList":
                return ok(data.get("help"));
            case "addContent":
                if (empty(q.get("uuid"))) return result(400, "uuid不能为空");
                contents.add(pick(q, "uuid", "content", "saveType", "createTime"));
                return result(200, "保存成功");
            case "commitFeedback":
                if (empty(q.get("content"))) return result(400, "反馈内容不能为空");
                feedbacks.add(pick(q, "uuid", "content", "appInfo", "phoneInfo", "contactInfo"));
                return result(200, "提交成功");
            case "queryCoupon":
                return queryCoupon(findCoupon(q.get("code")));
            case "updateCouponInfo": {
                JsonObject coupon = findCoupon(q.get("code"));
                if (coupon == null) return result(404, "无效的激活码");
                coupon.addProperty("isUsed", Integer.parseInt(q.get("isUsed")));
                coupon.addProperty("remainCount", Integer.parseInt(q.get("remainCount")));
                coupon.addProperty("expiredTime", q.get("expiredTime"));
                return ok(couponData(coupon));
            }
            case "wxLogin":
                return wxLogin(q);
            case "refreshExpireTime": {
                JsonObject user = users.get(q.get("openId"));
                if (user == null) return result(404, "用户不存在");
                user.addProperty("expiredTime", q.get("expiredTime"));
                return ok(user.deepCopy());
            }
            case "logoffWxUserInfo":
                if (users.remove(q.get("openId")) == null) return result(404, "用户不存在");
                return result(200, "注销成功");
            // Unlike WeChat's OAuth token endpoint, which also checks appid, secret and grant_type
            // and answers with expires_in, refresh_token and scope as well, this reads only the
            // code and answers with access_token and openid alone.
            case "access_token": {
                // WeChat OAuth: the token and the openid are derived from the code
                String code = q.get("code");
                JsonObject token = new JsonObject();
                if (empty(code)) {
                    token.addProperty("errcode", 40029);
                    token.addProperty("errmsg", "invalid code");
                } else {
                    token.addProperty("access_token", "at_" + code);
                    token.addProperty("openid", "o_" + code);
                }
                return token;
            }
            case "userinfo":
                return userInfo(q.get("access_token"), q.get("openid"));
            case "obtainwxprepayid": {
                String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + (++orders);
                wxOrders.put(prepayId, pick(q, "appType", "label", "price"));
                return ok(new JsonPrimitive(prepayId));
            }
            // WeChat Pay's app signature covers appid, noncestr, package, partnerid, prepayid and
            // timestamp plus the merchant key, but here only appType, noncestr, prepayid and
            // timestamp are hashed, with no key.
            case "obtainwxsign":
                return ok(new JsonPrimitive(md5("appType=" + q.get("appType") + "&noncestr=" + q.get("noncestr")
                        + "&prepayid=" + q.get("prepayid") + "&timestamp=" + q.get("timestamp"))));
            // The order strings Alipay's SDK takes carry app_id, method, biz_content and an RSA
            // signature, but this one has only out_trade_no, subject and total_amount at top
            // level, with an MD5 hex digest as the sign.
            case "obtainzfbsigninfo": {
                String order = "out_trade_no=" + System.currentTimeMillis() + (++orders) + "&subject=" + q.get("label")
                        + "&total_amount=" + q.get("price");
                return ok(new JsonPrimitive(order + "&sign=" + md5(order)));
            }
            case "addPayRecord": {
                if (empty(q.get("uuid"))) return result(400, "uuid不能为空");
                Map<String, String> record = pick(q, "uuid", "price", "payStatus", "label");
                payRecords.add(record);
                return ok(gson.toJsonTree(record));
            }
            default:
                return null;
        }
    }

    // A used code answers isUsed 1 and no count, which the app refuses; an unknown one answers no data.
    private JsonObject queryCoupon(JsonObject coupon) {
        if (coupon == null) return result(404, "无效的激活码");
        if (coupon.get("isUsed").getAsInt() == 1) {
            JsonObject used = result(410, "该激活码已被使用");
            used.add("data", couponData(coupon));
            return used;
        }
        int value = coupon.get("value").getAsInt();
        boolean count = "count".equals(coupon.get("type").getAsString());
        coupon.addProperty("remainCount", count ? value : 0);
        coupon.addProperty("expiredTime", count ? "" : format(System.currentTimeMillis() + value * DAY));
        return ok(couponData(coupon));
    }

    private JsonObject couponData(JsonObject coupon) {
        JsonObject d = new JsonObject();
        d.add("expiredTime", coupon.get("expiredTime"));
        d.addProperty("remainCount", coupon.get("isUsed").getAsInt() == 1 ? 0 : coupon.get("remainCount").getAsInt());
        d.add("isUsed", coupon.get("isUsed"));
        return d;
    }

    // Creates the user or updates it; an existing user keeps the larger count and the later expiry.
    private JsonObject wxLogin(Map<String, String> q) {
        String openId = q.get("openId");
        if (empty(openId)) return result(400, "openId不能为空");
        int remainCount = Integer.parseInt(q.getOrDefault("remainCount", "0"));
        String expiredTime = q.getOrDefault("expiredTime", "");
        JsonObject user = users.get(openId);
        if (user == null) {
            user = new JsonObject();
            users.put(openId, user);
        } else {
            remainCount = Math.max(remainCount, user.get("remainCount").getAsInt());
            String stored = user.get("expiredTime").getAsString();
            if (stored.compareTo(expiredTime) > 0) expiredTime = stored;
        }
        user.addProperty("openid", openId);
        user.addProperty("nickname", q.get("nickname"));
        user.addProperty("headimgurl", q.get("headimgurl"));
        user.addProperty("remainCount", remainCount);
        user.addProperty("expiredTime", expiredTime);
        user.addProperty("uuid", q.get("uuid"));
        return ok(user.deepCopy());
    }

    /**
     * WeChat's userinfo answer also holds a privilege array, which this one lacks, and the sex,
     * province, city, country and headimgurl here are fixed values rather than the account's
     * profile.
     */
    private JsonObject userInfo(String accessToken, String openId) {
        JsonObject info = new JsonObject();
        if (empty(accessToken) || empty(openId) || !accessToken.startsWith("at_") || !openId.startsWith("o_")
                || !accessToken.substring(3).equals(openId.substring(2))) {
            info.addProperty("errcode", 40001);
            info.addProperty("errmsg", "invalid credential");
            return info;
        }
        String code = openId.substring(2);
        info.addProperty("openid", openId);
        info.addProperty("nickname", "微信用户" + code.substring(Math.max(0, code.length() - 4)));
        info.addProperty("sex", 0);
        info.addProperty("province", "");
        info.addProperty("city", "");
        info.addProperty("country", "CN");
        info.addProperty("headimgurl", "");
        info.addProperty("unionid", "u_" + code);
        return info;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = result(200, "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject result(int resultCode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", resultCode);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> pick(Map<String, String> q, String... names) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String name : names) {
            row.put(name, q.get(name));
        }
        return row;
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // A few KB of apk: a zip with one entry of random bytes.
    private static byte[] makeApk() throws IOException {
        byte[] content = new byte[4096];
        new Random(101).nextBytes(content);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
