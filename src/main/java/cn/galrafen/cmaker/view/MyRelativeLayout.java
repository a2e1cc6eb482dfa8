/*
 * Uses a quick tap on the layout to take every IEditBaseView child out of edit mode, and otherwise
 * hands touches to the first child still in edit mode. A tap is a release within 100 ms of the
 * press, measured against the down time kept between calls.
 */
package cn.galrafen.cmaker.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout事件拦截
 */
public class MyRelativeLayout extends RelativeLayout {

    //点击时间
    private long downTime = 0;

    public MyRelativeLayout(Context context) {
        this(context, null);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //获取当前子控件总数
        int itemNum = getChildCount();

        // The down event still falls through below, so an editing child receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            downTime = SystemClock.uptimeMillis();

        // Example: down at 5000 ms and up at 5080 ms gives 80 < 100, which is a tap; an up at 5150
        // ms is not.
        if(event.getAction() == MotionEvent.ACTION_UP && (SystemClock.uptimeMillis() - downTime < 100)) {
            for(int i = 0; i < itemNum ; i ++) {

                //获取当前控件
                View view = getChildAt(i);

                //是否是编辑接口
                if(view instanceof IEditBaseView) {

                    IEditBaseView baseView = ((IEditBaseView)view);

                    //是否是编辑状态
                    if (baseView.getEditStatus()) {
                        //退出编辑状态
                        baseView.setIsEditStatus(false);
                    }

                }

            }

            downTime = 0;
            return true;
        }

        //遍历每个子控件
        View view;
        for (int i = 0 ; i < itemNum ; i ++) {

            //获取此子控件
            view = getChildAt(i);
            if(!(view instanceof IEditBaseView))
                continue;

            //是编辑状态
            if(((IEditBaseView) view).getEditStatus()) {

                //松手时直接消费事件
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A slower release is swallowed, so the editing child sees down and move but
                    // not up.
                    return true;
                }

                //由控件自身处理触摸事件
                return view.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

}
