/*
 * Binds each ElementInfo to a list row: the remark text with spaces removed, the update time
 * formatted as a date, and a preview image loaded with Glide. The image path is the record's
 * cached URI when it is non-empty. Otherwise it is a PNG named after the update time in a CMaker
 * folder under DCIM. Delete taps go to a single listener as the row's adapter position, and the
 * caller changes the database and the list.
 */
package cn.galrafen.cmaker.ui.about.myopts;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.data.database.ElementInfo;
import cn.galrafen.cmaker.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MyOpusAdapter extends BaseQuickAdapter<ElementInfo, BaseViewHolder> {
    /**
     * One formatter is shared by all rows and turns millisecond timestamps into the yyyy-MM-dd
     * HH:mm:ss form in the default time zone.
     */
    private final SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Stays null until setOnDeleteClickListener is called, and delete taps are ignored while it is
     * null.
     */
    private OnDeleteClickListener onDeleteClickListener;


    public MyOpusAdapter(int layoutResId, List<ElementInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ElementInfo item) {
        String sdCardPath = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM + File.separator + "CMaker";
        // Example: with an empty cached URI and update time "1600000000000", the path becomes the
        // external storage root followed by /DCIM/CMaker/1600000000000.png.
        String path = !StringUtils.isEmpty(item.getCachedUri())?
                Objects.requireNonNull(item.getCachedUri()) : sdCardPath + File.separator + item.getUpdateTime() + ".png";
        File imgFile = new File(path);
        // getUpdateTime must hold epoch milliseconds as digits, or parseLong throws
        // NumberFormatException.
        helper.setText(R.id.tv_main, item.getRemark().replaceAll(" ", ""))
                .setText(R.id.tv_time,
                        simpleDateFormat.format(new Date(Long.parseLong(item.getUpdateTime()))));
        // If the file is missing or cannot be decoded, Glide shows the error drawable.
        Glide.with(getContext()).load(imgFile).error(R.drawable.icon_error)
                .into((ImageView) helper.getView(R.id.iv_certificate));
        // The position is read when the click happens rather than at bind time, so it reflects
        // rows that shifted after earlier deletions.
        helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDeleteClicked(helper.getAdapterPosition());
                }
            }
        });
    }

    public interface OnDeleteClickListener {
        void onDeleteClicked(int index);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener=onDeleteClickListener;
    }
}
