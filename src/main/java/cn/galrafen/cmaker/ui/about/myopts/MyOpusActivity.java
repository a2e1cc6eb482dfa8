/*
 * Shows every ElementInfo record from the app database in a vertical list. Tapping a row opens the
 * editor, and the row's delete button removes its record. The activity owns opusInfoList and the
 * adapter is built on that same list, so loading and deleting change the list in place and then
 * call notifyDataSetChanged. initData uses the adapter that initView creates, and onResume reloads
 * from the database each time the screen returns.
 */
package cn.galrafen.cmaker.ui.about.myopts;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galrafen.cmaker.AppActivity;
import cn.galrafen.cmaker.CMApplication;
import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.data.database.ElementInfo;
import cn.galrafen.cmaker.ui.edit.EditActivity;
import cn.galrafen.cmaker.view.CommonTitleView;
import cn.galrafen.cmaker.view.EasyItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MyOpusActivity extends AppActivity {
    private RecyclerView rvList;
    private MyOpusAdapter adapter;
    /**
     * This is the adapter's backing data. It is cleared and refilled rather than replaced, so the
     * adapter keeps seeing the same list object.
     */
    private List<ElementInfo> opusInfoList = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_opus;
    }

    @Override
    public void initView() {
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setOnCommonTitleBackClickListener(this::onFinish);

        rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new EasyItemDecoration.Builder().build());
        adapter = new MyOpusAdapter(R.layout.item_my_opus_view, opusInfoList);
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListener((a,v,position)->{
            Intent intent = new Intent(this, EditActivity.class);
            // The editor receives the record id plus a flag marking that it was opened from this
            // list.
            intent.putExtra("id", opusInfoList.get(position).getId());
            intent.putExtra("is_from_history", true);
            startActivity(intent);
        });
        // index is the row position passed by MyOpusAdapter. The database row is deleted before
        // the list entry is removed, because the entity to delete is read from the list by that
        // index.
        adapter.setOnDeleteClickListener(index->{
            CMApplication.appDataBase.eleDao().delete(opusInfoList.get(index));
            opusInfoList.remove(index);
            adapter.notifyDataSetChanged();
            // Once the last row is gone, the adapter shows the empty-state layout in place of the
            // list.
            if(opusInfoList.size()==0){
                adapter.setEmptyView(R.layout.view_opts_empty);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Replaces the list contents with the full database result on every call, so records saved
        // in the editor show up after onResume.
        List<ElementInfo> infoList = CMApplication.appDataBase.eleDao().getAll();
        opusInfoList.clear();
        opusInfoList.addAll(infoList);
        adapter.notifyDataSetChanged();
        if (opusInfoList.size() == 0) {
            adapter.setEmptyView(R.layout.view_opts_empty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up records added or changed while this screen was hidden.
        initData();
    }
}
