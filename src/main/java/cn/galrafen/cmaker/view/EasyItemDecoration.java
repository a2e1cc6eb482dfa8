/*
 * Gives RecyclerView items spacing and paints lines in it. For a GridLayoutManager it only sets
 * equal offsets on every side and draws nothing; for any other layout manager, getItemOffsets
 * reserves a band of dividerHeight above the first item when containFirst is set and below each
 * item except, without containLast, the last one, and onDraw fills exactly those bands with the
 * paint. The two methods must stay in agreement about which positions get a line. Settings come
 * only from the Builder and cannot change after build.
 */
package cn.galrafen.cmaker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分割线：纵向列表在条目之间画线（可选第一条之前、最后一条之后）；网格只留间距
 */
public class EasyItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int dividerHeight;
    private final boolean containFirst;
    private final boolean containLast;

    private EasyItemDecoration(Builder builder) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(builder.color);
        dividerHeight = builder.dividerHeight;
        containFirst = builder.containFirst;
        containLast = builder.containLast;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // Half the height on every side, rounded up, so neighbours are a full height apart.
            int half = (dividerHeight + 1) / 2;
            // With dividerHeight 3, half is 2, so adjacent items end up 4 pixels apart; with 1,
            // half is 1 and they are 2 apart.
            outRect.set(half, half, half, half);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // An item being removed or not yet bound has no adapter position; its offsets are left
        // untouched.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.top = position == 0 && containFirst ? dividerHeight : 0;
        // Every item gets a bottom band except the last one, which gets it only when containLast
        // is set; which item is last is judged by the state's item count.
        outRect.bottom = position == state.getItemCount() - 1 && !containLast ? 0 : dividerHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            return;
        }
        // Lines span the parent's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position == 0 && containFirst) {
                // The band above the first item ends where its top margin begins; adding
                // translationY keeps the line with the item while it animates.
                float bottom = child.getTop() - params.topMargin + child.getTranslationY();
                c.drawRect(left, bottom - dividerHeight, right, bottom, paint);
            }
            if (position != state.getItemCount() - 1 || containLast) {
                float top = child.getBottom() + params.bottomMargin + child.getTranslationY();
                c.drawRect(left, top, right, top + dividerHeight, paint);
            }
        }
    }

    public static class Builder {
        /**
         * Defaults: a 1-pixel line, none before the first item, one after the last.
         */
        private int color = Color.parseColor("#EEEEEE");
        private int dividerHeight = 1;
        private boolean containFirst = false;
        private boolean containLast = true;

        /**
         * 分割线颜色
         */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * 分割线高度（像素）
         */
        public Builder setDividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            return this;
        }

        /**
         * 是否在第一个条目之前画线
         */
        public Builder setContainFirst(boolean containFirst) {
            this.containFirst = containFirst;
            return this;
        }

        /**
         * 是否在最后一个条目之后画线
         */
        public Builder setContainLast(boolean containLast) {
            this.containLast = containLast;
            return this;
        }

        public EasyItemDecoration build() {
            return new EasyItemDecoration(this);
        }
    }
}
