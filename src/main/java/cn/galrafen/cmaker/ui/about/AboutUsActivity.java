/*
 * Shows the about screen and closes it when the custom title bar's back control is tapped.
 */
package cn.galrafen.cmaker.ui.about;

import cn.galrafen.cmaker.AppActivity;
import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.view.CommonTitleView;

public class AboutUsActivity extends AppActivity {

    private CommonTitleView ctvTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        ctvTitle = findViewById(R.id.ctv_title);

        // Guarded because getSupportActionBar returns null when the activity's theme provides no
        // action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.about_us));
    }

    @Override
    public void initListener() {
        super.initListener();
        // Relies on initView having assigned ctvTitle first.
        ctvTitle.setOnCommonTitleBackClickListener(new CommonTitleView.OnCommonTitleBackClickListener() {
            @Override
            public void onTitleBackClick() {
                finish();
            }
        });
    }
}
