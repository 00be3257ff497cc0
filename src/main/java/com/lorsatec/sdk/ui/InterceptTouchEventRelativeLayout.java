/*
 * A RelativeLayout that reports each touch event reaching its intercept step to an optional
 * listener before normal handling. The listener only observes. Whether the layout intercepts is
 * always decided by RelativeLayout's own logic.
 */
package com.lorsatec.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchEventRelativeLayout extends RelativeLayout {

    /**
     * Null means no listener. It is set or replaced through setOnInterceptTouchEventListener, and
     * passing null turns notification off.
     */
    OnInterceptTouchEventListener listener = null;

    public InterceptTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener){
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(listener != null)
            listener.onInterceptTouchEvent(ev);

        // Android stops calling this once the layout has intercepted a gesture or a child has
        // disallowed interception, so the listener sees only the events routed through this step.
        return super.onInterceptTouchEvent(ev);
    }
}
