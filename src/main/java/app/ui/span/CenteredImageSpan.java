/*
 * Draws the span's drawable centred vertically between the line's top and bottom. It shifts the
 * canvas, not the drawable's bounds, and restores it afterwards so that later spans draw from an
 * unshifted canvas.
 */
package app.ui.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;

/**
 * An image span drawn centred on the line of text, rather than on its baseline.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // The drawable sits half of the leftover line height below top. For example, top 0, bottom
        // 40 and a drawable 20 high give an offset of 10.
        int translateY = top + (bottom - top - drawable.getBounds().height()) / 2;
        canvas.translate(x, translateY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
