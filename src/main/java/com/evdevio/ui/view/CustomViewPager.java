/*
 * A ViewPager whose swiping setScroll can switch off: with scroll false, both touch methods return
 * false without reaching ViewPager. Touches then go to the pages, and only code calling
 * setCurrentItem moves the pager.
 */
package com.evdevio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that setScroll(false) keeps from swiping; pages then change only through code.
 */
public class CustomViewPager extends ViewPager {
    private boolean scroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
