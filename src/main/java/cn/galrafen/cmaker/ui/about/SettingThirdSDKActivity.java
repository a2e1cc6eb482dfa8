/*
 * Shows a fixed list of the third-party SDKs the app embeds. Each entry gives the data the SDK
 * reads, when and why it reads it, who owns it, how the data is collected, and a privacy-policy
 * address. getList builds four SDKBean rows in display order, and SDKAdapter binds their seven
 * strings to the item layout's text views. The list is built once in initView and never changes,
 * and the title's back arrow finishes the screen.
 */
package cn.galrafen.cmaker.ui.about;

import androidx.recyclerview.widget.RecyclerView;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.view.CommonTitleView;
import cn.galrafen.imagepicklibrary.BaseActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SettingThirdSDKActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_third_sdk;
    }

    @Override
    public void initView() {
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        // All setup happens in initView, including the title listener.
        ctvTitle.setOnCommonTitleBackClickListener(this);
        RecyclerView rvList = findViewById(R.id.rv_list);
        // The adapter receives the list once, so the list order in getList is the order shown on
        // screen.
        rvList.setAdapter(new SDKAdapter(R.layout.item_setting_sdk, getList()));
    }


    /**
     * Each block creates a new SDKBean and fills all seven fields with setters. Adding an SDK
     * means adding one more such block before the return. A field whose setter is skipped stays
     * null.
     */
    private List<SDKBean> getList() {
        List<SDKBean> list = new ArrayList<>();
        SDKBean sdkBean = new SDKBean();
        sdkBean.setName("TalkingData SDK");
        sdkBean.setUserInfo("唯一设备识别符（OAID,Android ID和ODID）、IP地址、IDFV、IDFA");
        sdkBean.setScenes("用户打开app并同意隐私政策后时");
        sdkBean.setTarget("用于应用统计分析和移动广告监测业务统计分析场景，具备统计应用活跃度、访问时长、广告归因等能力");
        sdkBean.setBelongTo("北京腾云天下科技有限公司");
        sdkBean.setObtainType("SDK本机采集，不涉及数据共享");
        // The privacy address is stored as plain text and only shown as text in the item; this
        // screen sets no click listener on the rows.
        sdkBean.setPrivacyLink("https://www.talkingdata.com/sdkprivacy.jsp?languagetype=zh_cn");
        list.add(sdkBean);

        sdkBean = new SDKBean();
        sdkBean.setName("QQ互联SDK");
        sdkBean.setUserInfo("网络访问，获取Wi-Fi状态，读取电话状态，写入外部存储，读取外部存储，设备标识信息【MAC地址信息、IMEI、IMSI、Android ID 、CPU ID 序列号】");
        sdkBean.setScenes("用户每次选择QQ分享时");
        sdkBean.setTarget("帮助用户使用QQ分享制作好的图片");
        sdkBean.setBelongTo("深圳市腾讯计算机系统有限公司");
        sdkBean.setObtainType("SDK本机采集，不涉及数据共享");
        sdkBean.setPrivacyLink("https://wiki.connect.qq.com/qq互联sdk隐私保护声明");
        list.add(sdkBean);

        sdkBean = new SDKBean();
        sdkBean.setName("支付宝（支付宝安全）SDK");
        sdkBean.setUserInfo("设备信息（设备屏幕密度），设备标识码（Adroid ID），网络信息（网络类型、当前连接WiFi信息、BSSID、SSID、运营商），应用信息（访问外部存储卡），已安装应用包名/应用安装列表/应用列表");
        sdkBean.setScenes("使用支付宝支付时");
        sdkBean.setTarget("提供支付宝支付服务");
        sdkBean.setBelongTo("支付宝（杭州）信息技术有限公司");
        sdkBean.setObtainType("SDK本机采集，不涉及数据共享");
        sdkBean.setPrivacyLink("https://opendocs.alipay.com/open/54/01g6qm");
        list.add(sdkBean);

        sdkBean = new SDKBean();
        sdkBean.setName("微信开放平台SDK");
        sdkBean.setUserInfo("安装微信APP的状态，分享的图片或内容，运行列表/运行中进程/任务列表，IP地址，位置信息");
        sdkBean.setScenes("使用微信账号登录、分享内容到微信平台、使用微信支付时");
        sdkBean.setTarget("提供微信账号授权登录、微信分享、微信支付服务");
        sdkBean.setBelongTo("深圳市腾讯计算机系统有限公司");
        sdkBean.setObtainType("SDK本机采集，不涉及数据共享");
        sdkBean.setPrivacyLink("https://support.weixin.qq.com/cgi-bin/mmsupportacctnodeweb-bin/pages/RYiYJkLOrQwu0nb8");
        list.add(sdkBean);

        return list;
    }

    /**
     * Plain holder for one SDK entry with seven string fields, all null until set.
     */
    public static class SDKBean {
        private String name;
        private String userInfo;
        private String target;
        private String scenes;
        private String obtainType;
        private String belongTo;
        private String privacyLink;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(String userInfo) {
            this.userInfo = userInfo;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getScenes() {
            return scenes;
        }

        public void setScenes(String scenes) {
            this.scenes = scenes;
        }

        public String getObtainType() {
            return obtainType;
        }

        public void setObtainType(String obtainType) {
            this.obtainType = obtainType;
        }

        public String getBelongTo() {
            return belongTo;
        }

        public void setBelongTo(String belongTo) {
            this.belongTo = belongTo;
        }

        public String getPrivacyLink() {
            return privacyLink;
        }

        public void setPrivacyLink(String privacyLink) {
            this.privacyLink = privacyLink;
        }
    }

    /**
     * Binds one SDKBean to one item_setting_sdk row; the data list is handed to the base adapter
     * through the constructor.
     */
    public static class SDKAdapter extends BaseQuickAdapter<SDKBean, BaseViewHolder> {


    public SDKAdapter(int layoutResId, List<SDKBean> data) {
        super(layoutResId, data);
    }

    /**
     * Unlike the personal-info adapter, this one reads through getters.
     */
    @Override
    protected void convert(BaseViewHolder helper, SDKBean item) {
        // The field and view names do not all match: userInfo goes to tv_personal_info, belongTo
        // to tv_belong and privacyLink to tv_privicy_link.
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_personal_info, item.getUserInfo());
        helper.setText(R.id.tv_target, item.getTarget());
        helper.setText(R.id.tv_scenes, item.getScenes());
        helper.setText(R.id.tv_belong, item.getBelongTo());
        helper.setText(R.id.tv_obtain_type, item.getObtainType());
        helper.setText(R.id.tv_privicy_link, item.getPrivacyLink());
    }
}

    @Override
    public void onTitleBackClick() {
        // Closes the screen and returns to whichever screen opened it.
        finish();
    }
}
