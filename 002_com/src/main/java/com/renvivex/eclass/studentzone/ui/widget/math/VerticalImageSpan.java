/*
 * An ImageSpan for a bitmap that centres the image on the line: getSize overrides the line's font
 * metrics around the image height, and draw shifts the canvas so the image sits midway between the
 * line's top and bottom.
 */
package com.renvivex.eclass.studentzone.ui.widget.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Context context,Bitmap bitmap) {
        super(context,bitmap);
    }
    @Override
    public int getSize(Paint paint,CharSequence text,int start,int end,Paint.FontMetricsInt fm) {
        Rect drawableRect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            int textHeight = paintFm.bottom - paintFm.top;
            int drawableHeight = drawableRect.bottom - drawableRect.top;
            // Example: an image 60 px tall and text 40 px tall give centerY 30 and fontHeight 10,
            // so ascent and top become -40 and descent and bottom 20.
            int centerY = drawableHeight / 2;
            int fontHeight = textHeight / 4;
            int centerY2 = centerY - fontHeight;
            fm.top = -(centerY + fontHeight);
            fm.bottom = centerY2;
            fm.ascent = -(centerY + fontHeight);
            fm.descent = centerY2;  //使公式图片位于正中间
        }
        return drawableRect.right;
    }

    @Override
    public void draw(Canvas canvas,CharSequence text,int start,int end,float x,int top,int y,int bottom,Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Rect drawableRect = drawable.getBounds();
        // Example: top 0, bottom 80 and image bottom 60 give a shift of 10, leaving 10 px above
        // and below.
        int translateY = (bottom - top - drawableRect.bottom) / 2 + top;
        canvas.translate(x,translateY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
