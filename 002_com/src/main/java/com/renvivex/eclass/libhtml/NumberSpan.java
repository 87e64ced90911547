/*
 * Leading-margin span that draws a list label such as "3." once per paragraph, in the margin
 * before its first line. The margin width comes from mNumber and the label text from nestedNumber,
 * so the two values vary independently. Only mNumber is written to a parcel.
 */
package com.renvivex.eclass.libhtml;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class NumberSpan implements ParcelableSpan, LeadingMarginSpan {
    private final int mNumber;
    private final String mLabel;

    public NumberSpan(int number, int nestedNumber) {
        mNumber = number;
        // Example: nestedNumber 3 gives the label "3.".
        mLabel = Integer.toString(nestedNumber).concat(".");
    }

    @Override
    public int getSpanTypeId() {
        return getSpanTypeIdInternal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelInternal(dest, flags);
    }

    public void writeToParcelInternal(Parcel dest, int flags) {
        // Only mNumber is written; the label string is not.
        dest.writeInt(mNumber);
    }


    @Override
    public int getLeadingMargin(boolean first) {
        // The same width is used for every line, because first is ignored. Example: mNumber 10
        // gives a 30 px margin.
        return mNumber + 20;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom
            , CharSequence text, int start, int end, boolean first, Layout layout) {
        // The label is drawn only on the line where the span starts, so a wrapped item shows one
        // label.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            // The paint is shared with the text, so its style is set to fill here and restored
            // afterwards.
            p.setStyle(Paint.Style.FILL);

            // With hardware acceleration the label sits on the text baseline. Otherwise it is
            // drawn at the line's vertical middle, for example (0 + 40) / 2 = 20 for top 0 and
            // bottom 40.
            if (c.isHardwareAccelerated()) {
                c.save();

                c.drawText(mLabel, x + dir, baseline, p);

                c.restore();
            } else {
                c.drawText(mLabel, x + dir, (top + bottom) / 2.0f, p);
            }
            p.setStyle(style);
        }
    }

    public int getSpanTypeIdInternal() {
        // Outside the framework's span id range, so it is never read back as a framework span.
        return 0;
    }

}
