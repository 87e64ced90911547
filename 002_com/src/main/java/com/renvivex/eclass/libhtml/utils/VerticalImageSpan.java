/*
 * Image span that centres its bitmap vertically against the surrounding text instead of sitting on
 * the baseline. getSize widens the line's font metrics to fit the image, and draw translates the
 * canvas so the image lands midway between the line's top and bottom.
 */
package com.renvivex.eclass.libhtml.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // dh 为字体顶部到底部高度的四分之一，half 为图片高度的一半
            int dh = (pfm.bottom - pfm.top) / 4;
            int half = (rect.bottom - rect.top) / 2;
            // The image extends from -(half + dh) to half - dh around the baseline. Example: a
            // font from -30 to 10 gives dh 10, and a 60 px image gives half 30, so top is -40 and
            // bottom is 20.
            int top = -(half + dh);
            int bottom = half - dh;
            fm.ascent = top;
            fm.top = top;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        // The width is the right edge of the drawable's bounds, which equals its width when the
        // bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Example: line top 0, bottom 100 and image bottom 60 give transY = (100 - 60) / 2 + 0 =
        // 20.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);

        b.draw(canvas);
        // Restoring undoes the translation so later spans draw at their own positions.
        canvas.restore();
    }
}
