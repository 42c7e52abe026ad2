/*
 * Records where each gesture starts, and on every move tells the parent whether it may intercept.
 * The event then goes on to normal ViewPager handling.
 */
package com.teltero.mcshippingnews.news;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner pager inside the vertical news list: it keeps horizontal drags for itself and leaves
 * vertical ones to the list.
 */
public class NestedSmartViewPager extends ViewPager {
    private float downX;
    private float downY;

    public NestedSmartViewPager(Context context) {
        super(context);
    }

    public NestedSmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The parent is barred at the start of every gesture, so the pager always receives
                // the down event.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(
                        Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
