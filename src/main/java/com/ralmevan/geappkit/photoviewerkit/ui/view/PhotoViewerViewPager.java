package com.ralmevan.geappkit.photoviewerkit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The photo viewer's pager. A touch that the pager can't follow (a pointer lost during a
 * multi-touch gesture) is dropped instead of crashing the screen.
 */
public class PhotoViewerViewPager extends ViewPager {

    public PhotoViewerViewPager(Context context) {
        super(context);
    }

    public PhotoViewerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
