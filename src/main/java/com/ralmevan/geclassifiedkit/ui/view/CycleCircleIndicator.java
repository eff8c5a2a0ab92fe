package com.ralmevan.geclassifiedkit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import co.ralmevan.auassistant.R;

/**
 * A centred row of dots, one per page of a carousel that wraps around, with the current page's
 * dot highlighted. The caller gives the number of real pages, without the carousel's end copies.
 */
public class CycleCircleIndicator extends LinearLayout {

    public int currentPage;

    public CycleCircleIndicator(Context context) {
        this(context, null);
    }

    public CycleCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setNumberOfPages(int numberOfPages) {
        removeAllViews();
        int size = Math.round(6 * getResources().getDisplayMetrics().density);
        for (int page = 0; page < numberOfPages; page++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        setCurrentPage(currentPage);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        for (int page = 0; page < getChildCount(); page++) {
            getChildAt(page).setBackgroundResource(page == currentPage
                    ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }
}
