/*
 * Routes touches on a TextView to its clickable spans. On press or release it turns the touch
 * point into a text offset through the widget's layout. A press selects the span found there and a
 * release fires its click. Any other action, or a touch off a link, goes to Touch for scrolling.
 * getInstance creates one shared instance on its first call and returns that same instance
 * afterwards.
 */
package com.renvivex.eclass.libhtml;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LocalLinkMovementMethod extends LinkMovementMethod {
    static LocalLinkMovementMethod sInstance;

    public static LocalLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LocalLinkMovementMethod();
        }
        return sInstance;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: subtract the padding, then add the
            // scroll. For example, a touch at x=50 with 10 px left padding and scrollX 30 gives
            // x=70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Passing the same offset as start and end returns the spans that cover that single
            // character. Only the first span is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                // click
                if (action == MotionEvent.ACTION_UP) {
                    // The click fires on release only, so pressing and then dragging off still
                    // ends in a release that is tested again at its own offset.
                    link[0].onClick(widget);
                }
                // touch
                else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // Off any link, the selection is cleared and Touch still scrolls, but false is
                // returned whatever Touch reports.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
        }
        // Other actions, such as moves, return Touch's own result.
        return Touch.onTouchEvent(widget, buffer, event);
    }

}
