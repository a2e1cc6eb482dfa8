/*
 * The answer to adding work content, holding only a result code.
 */
package cn.galrafen.cmaker.data.bmob;

//添加作品内容的结果
public class OpsContentBean {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
