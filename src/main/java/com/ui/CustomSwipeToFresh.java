/*
 * Records where a touch goes down. Once the finger moves sideways past the system touch slop, the
 * layout stops intercepting so child views keep the gesture, and every other case uses the
 * standard refresh interception.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Lets horizontal drags through to children instead of starting a refresh.
public class CustomSwipeToFresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;

    public CustomSwipeToFresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 16 px and a down at x=100, a move to x=120 gives 20 >
                // 16, so false is returned.
                if (Math.abs(ev.getX() - startX) > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
