/*
 * A read-only answer to a feedback submit: a result code, which is 0 when the key is absent under
 * Gson, and a message.
 */
package cn.galrafen.cmaker.data.bmob;

//提交反馈的结果
public class FeedbackBean {
    private int resultCode;
    private String msg;

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }
}
