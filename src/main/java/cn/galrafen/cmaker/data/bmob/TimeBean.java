package cn.galrafen.cmaker.data.bmob;

//服务器时间，data 形如 yyyy-MM-dd HH:mm:ss
public class TimeBean {
    private String data;

    public String getData() {
        return data;
    }
}
