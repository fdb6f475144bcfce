/*
 * RelativeLayout that lets down and move events pass to its children but intercepts every other
 * action, such as up or cancel.
 */
package org.braviren.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DispathRelative extends RelativeLayout {

    public DispathRelative(Context context) {
        super(context);
    }

    public DispathRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispathRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = true;
        // 获取事件
        int action = ev.getAction();
        // 根据事件类型来判断 是否需要拦截
        switch (action) {
            // 如果类型是按下 不做处理 继续向下传递
            case MotionEvent.ACTION_DOWN:
                flag = false;
                break;

            case MotionEvent.ACTION_MOVE:
                flag = false;
                break;

            // Intercepting gives the child that got the down an ACTION_CANCEL in its place.
            // getAction is not masked, so pointer events carrying an index land here too.
            default:
                flag = true;
                break;
        }

        return flag;
    }
}
