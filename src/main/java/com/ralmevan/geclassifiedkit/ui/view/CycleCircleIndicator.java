package com.ralmevan.geclassifiedkit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the banner carousel, with the current page's dot solid and the
 * others faded. The carousel wraps around, so the caller gives the page count without the two
 * wrap-around copies.
 */
public class CycleCircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float dotSize;

    private int numberOfPages;

    private int currentPage;

    public CycleCircleIndicator(Context context) {
        this(context, null);
    }

    public CycleCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (Math.max(0, numberOfPages * 2 - 1) * dotSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = Math.max(0, numberOfPages * 2 - 1) * dotSize;
        float x = (getWidth() - rowWidth) / 2 + dotSize / 2;
        float y = getHeight() / 2f;
        for (int page = 0; page < numberOfPages; page++) {
            paint.setColor(page == currentPage ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + page * 2 * dotSize, y, dotSize / 2, paint);
        }
    }
}
