package com.lorsatec.sdk.ui;

import android.view.MotionEvent;

/**
 * Observes the touch events that InterceptTouchEventRelativeLayout sees.
 */
public interface OnInterceptTouchEventListener {
    void onInterceptTouchEvent(MotionEvent ev);
}
