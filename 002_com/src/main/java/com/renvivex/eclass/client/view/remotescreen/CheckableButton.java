/*
 * Shows a text button that, when checked, draws a filled circle with an icon bitmap inside it at
 * its top-right corner, over the normal text. Callers toggle the state with setIsCheck and read it
 * with isChecked.
 */
package com.renvivex.eclass.client.view.remotescreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renvivex.eclass.client.R;

public class CheckableButton extends AppCompatTextView {
    private int iconSize;
    private boolean checked;
    private Paint checkPaint;
    private Bitmap iconBitmap;
    private Rect iconBounds;

    public CheckableButton(Context context) {
        this(context, null);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * Loads the paint, icon size and bitmap once, so onDraw only reuses them.
     */
    private void initResources() {
        checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkPaint.setColor(getResources().getColor(R.color.check_bg_color));
        iconSize = getResources().getDimensionPixelSize(R.dimen.remote_screen_clear_check_button_icon_size);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_uploaded);
        iconBounds = new Rect();
    }

    /**
     * Uses postInvalidate rather than invalidate, so the redraw that shows or hides the badge can
     * be requested from any thread.
     */
    public void setIsCheck(boolean check) {
        checked = check;
        postInvalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge is a circle of diameter iconSize touching the top and right edges; for
        // example, with iconSize 40 and width 200 the centre is (180, 20) and the radius is 20.
        if (checked) {
            canvas.drawCircle(getWidth() - iconSize / 2, iconSize / 2, iconSize / 2, checkPaint);
            // The icon rectangle is computed on the first checked draw and then reused. It is
            // inset by a fifth of iconSize, so the same example gives (168, 8, 192, 32).
            if (iconBounds.width() == 0) {
                iconBounds.set(getWidth() - iconSize * 4 / 5,
                        iconSize / 5,
                        getWidth() - iconSize / 5,
                        iconSize * 4 / 5);
            }
            canvas.drawBitmap(iconBitmap, null, iconBounds, null);
        }
    }
}
