/*
 * Stand-in for the Android port of jlatexmath: a laid-out formula that paints itself on an android
 * Canvas. Its size includes the insets.
 */
package org.scilab.forge.jlatexmath.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TeXIcon {
    private final Box box;
    private final int color;
    private final int background;
    private Insets insets = new Insets(0, 0, 0, 0);

    TeXIcon(Box box, int color, int background) {
        this.box = box;
        this.color = color;
        this.background = background;
    }

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public int getIconWidth() {
        return (int) Math.ceil(box.width) + insets.left + insets.right;
    }

    public int getIconHeight() {
        return (int) Math.ceil(box.height + box.depth) + insets.top + insets.bottom;
    }

    /** The distance from the top of the icon to the formula's baseline. */
    public int getBaseLine() {
        return (int) Math.ceil(box.height) + insets.top;
    }

    public void paintIcon(Canvas canvas, int x, int y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (background != 0) {
            paint.setColor(background);
            canvas.drawRect(x, y, x + getIconWidth(), y + getIconHeight(), paint);
        }
        paint.setColor(color);
        box.draw(canvas, paint, x + insets.left, y + insets.top + box.height);
    }
}
