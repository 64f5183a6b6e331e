/*
 * While stopped, both touch hooks return false without reaching ViewPager, so the pager neither
 * intercepts its children's touches nor handles drags. Clearing the flag restores normal paging
 * from the next event.
 */
package net.dorrobex.misyren_motorist.ui.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores the user's swipes while stopped; setCurrentItem still moves it.
 */
public class StoppableViewPager extends ViewPager {

    private boolean stopped;

    public StoppableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !stopped && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !stopped && super.onTouchEvent(ev);
    }
}
