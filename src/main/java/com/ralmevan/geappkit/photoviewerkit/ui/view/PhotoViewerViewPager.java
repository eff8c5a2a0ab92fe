package com.ralmevan.geappkit.photoviewerkit.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The photo viewer's pager, one full-screen photo per page.
 */
public class PhotoViewerViewPager extends ViewPager {

    public PhotoViewerViewPager(Context context) {
        super(context);
    }

    public PhotoViewerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
