/*
 * A GridView that measures itself tall enough to lay out every row and consumes finger-move
 * gestures, so it never scrolls on its own.
 */
package com.velrenix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoGridView extends GridView {  

    public NoGridView(Context context) {  
        super(context);  
    }

    public NoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 高度展开为全部内容，避免在滚动容器中只显示一行
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){  
            // MAX_VALUE >> 2 is the largest size that fits the spec's size bits. With AT_MOST, the
            // grid takes its full content height instead of one row.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
            super.onMeasure(widthMeasureSpec, expandSpec);  
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes moves before the grid or its children see them. Down and up
        // events still pass through, so taps on items keep working.
        if(ev.getAction() == MotionEvent.ACTION_MOVE)
            return true;

        return super.dispatchTouchEvent(ev);
    }
}
