/*
 * Supplies banner pages through MZViewHolder: createView builds one full-size, centre-cropped
 * ImageView and keeps it in a field, and onBind then shows the given drawable resource id in it,
 * so createView must run first.
 */
package cn.galrafen.cmaker.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * 首页轮播图的页面：一张铺满的图片，数据为图片资源id
 */
public class BannerViewHolder implements MZViewHolder<Integer> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void onBind(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}
