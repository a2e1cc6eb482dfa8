/*
 * Shows a fixed table of the personal information the app collects. getList builds four
 * PersonInfoBean rows in display order, and PersonalInfoAdapter binds each row's four strings to
 * the text views of the item layout. Nothing is loaded or changed after initView, and the back
 * arrow in the title finishes the screen.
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

public class SettingPersonalInfoGetActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_personal_info_get;
    }

    @Override
    public void initView() {
        // The title listener is set here because this screen does all its setup in initView.
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setOnCommonTitleBackClickListener(this);
        RecyclerView rvList = findViewById(R.id.rv_list);
        // The adapter gets the list once; its order is the order of rows on screen.
        rvList.setAdapter(new PersonalInfoAdapter(R.layout.item_setting_personal_info_get, getList()));
    }


    /**
     * Builds a new list on every call. The personInfoBean variable is reused, but a new instance
     * is created before each add, so no two rows share the same object.
     */
    private List<PersonInfoBean> getList() {
        List<PersonInfoBean> list = new ArrayList<>();
        PersonInfoBean personInfoBean = new PersonInfoBean();
        personInfoBean.setScenes("注册登录（微信）");
        personInfoBean.setTarget("服务器认证用户身份");
        personInfoBean.setHandle("用户授权");
        personInfoBean.setInfoType("账号信息，包括用户ID、昵称、头像等");
        list.add(personInfoBean);

        personInfoBean = new PersonInfoBean();
        personInfoBean.setScenes("相机拍照/录像");
        personInfoBean.setTarget("调用手机相机，文件上传时可进行拍照或者录像");
        personInfoBean.setHandle("用户输入/App收集");
        personInfoBean.setInfoType("图片和/或其他拍摄内容信息");
        list.add(personInfoBean);

        personInfoBean = new PersonInfoBean();
        personInfoBean.setScenes("文件/相册读写");
        personInfoBean.setTarget("调用手机相册或者文件使用手机图片资源");
        personInfoBean.setHandle("用户输入/App收集");
        personInfoBean.setInfoType("图片信息");
        list.add(personInfoBean);

        personInfoBean = new PersonInfoBean();
        personInfoBean.setScenes("意见反馈");
        personInfoBean.setTarget("当您通过客服提出意见反馈，进行投诉、申诉或咨询相关问题时，为了确保您的账号与系统的安全，您需要向我们提供账号信息，以便我们对您的用户身份进行核验。");
        personInfoBean.setHandle("用户输入/App收集");
        personInfoBean.setInfoType("账号信息(包括账号ID，用户昵称)，以及用户输入的联系方式");
        list.add(personInfoBean);

        return list;
    }

    /**
     * Plain holder for one table row: usage scene, purpose, how the data is obtained, and which
     * kinds of information are involved. Each field stays null until its setter is called.
     */
    public static class PersonInfoBean {
        private String scenes;
        private String target;
        private String handle;
        private String infoType;

        public String getScenes() {
            return scenes;
        }

        public void setScenes(String scenes) {
            this.scenes = scenes;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getHandle() {
            return handle;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public String getInfoType() {
            return infoType;
        }

        public void setInfoType(String infoType) {
            this.infoType = infoType;
        }
    }

    public static class PersonalInfoAdapter extends BaseQuickAdapter<PersonInfoBean, BaseViewHolder> {


        public PersonalInfoAdapter(int layoutResId, List<PersonInfoBean> data) {
            super(layoutResId, data);
        }

        /**
         * Reads the fields directly rather than through getters, which Java allows because both
         * classes are nested in the same outer class.
         */
        @Override
        protected void convert(BaseViewHolder helper, PersonInfoBean item) {
            // Maps scenes, target, handle and infoType one-to-one onto the four text views named
            // after them in item_setting_personal_info_get.
            helper.setText(R.id.tv_scenes, item.scenes);
            helper.setText(R.id.tv_target, item.target);
            helper.setText(R.id.tv_handle, item.handle);
            helper.setText(R.id.tv_info_type, item.infoType);
        }
    }

    @Override
    public void onTitleBackClick() {
        finish();
    }
}
