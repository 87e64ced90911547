/*
 * ImageSpan that centres its drawable vertically on the surrounding text. getSize reports the
 * drawable's width and sets the line metrics around the image's midpoint. draw translates the
 * canvas so the image's middle lines up with the middle of the font's ascent and descent. The
 * constructors only forward to ImageSpan.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class QCenteredImageSpan extends ImageSpan {

    public QCenteredImageSpan(Bitmap b) {

        super(b);
    }

    public QCenteredImageSpan(Bitmap b, int verticalAlignment) {

        super(b, verticalAlignment);
    }

    public QCenteredImageSpan(Context context, Bitmap b) {

        super(context, b);
    }

    public QCenteredImageSpan(Context context, Bitmap b, int verticalAlignment) {

        super(context, b, verticalAlignment);
    }

    public QCenteredImageSpan(Drawable d) {

        super(d);
    }

    public QCenteredImageSpan(Drawable d, int verticalAlignment) {

        super(d, verticalAlignment);
    }

    public QCenteredImageSpan(Drawable d, String source) {

        super(d, source);
    }

    public QCenteredImageSpan(Drawable d, String source, int verticalAlignment) {

        super(d, source, verticalAlignment);
    }

    public QCenteredImageSpan(Context context, Uri uri) {

        super(context, uri);
    }

    public QCenteredImageSpan(Context context, Uri uri, int verticalAlignment) {

        super(context, uri, verticalAlignment);
    }

    public QCenteredImageSpan(Context context, int resourceId) {

        super(context, resourceId);
    }

    public QCenteredImageSpan(Context context, int resourceId, int verticalAlignment) {

        super(context, resourceId, verticalAlignment);
    }

    @Override

    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With baseline y 100, ascent -30, descent 10 and drawable bounds from 0 to 40, transY =
        // 100 + (10 - 30 - 40) / 2 = 70, so the image spans 70 to 110. It is centred at 90, like
        // the text's 70 to 110.
        int transY = y + (fm.descent + fm.ascent - drawable.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Metrics span half the drawable height plus and minus a quarter of the font height: a
            // drawable of 40 and a font of 20 give top 15 and bottom 25, so ascent is -25 and
            // descent is 15.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // Width is the right edge of the bounds, which equals the width only when the bounds start
        // at 0.
        return rect.right;
    }
}
