/*
 * Stand-in for the Android port of jlatexmath: the laid-out pieces of a formula. Each has a width,
 * a height above its baseline and a depth below it, in pixels, and draws itself at a baseline.
 */
package org.scilab.forge.jlatexmath.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.List;

abstract class Box {
    float width, height, depth;

    abstract void draw(Canvas canvas, Paint paint, float x, float baseline);

    /** A run of text in one font. */
    static final class Text extends Box {
        private final String text;
        private final float size;
        private final Typeface typeface;
        private final float slant;

        Text(String text, float size, Typeface typeface) {
            this.text = text;
            this.size = size;
            this.typeface = typeface;
            Paint paint = paint(new Paint());
            slant = typeface.isItalic() ? size * 0.04f : 0;
            width = paint.measureText(text) + 2 * slant;
            height = size * 0.75f;
            depth = size * 0.25f;
        }

        private Paint paint(Paint paint) {
            paint.setTextSize(size);
            paint.setTypeface(typeface);
            return paint;
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            Paint p = paint(new Paint(paint));
            p.setStyle(Paint.Style.FILL);
            canvas.drawText(text, x + slant, baseline, p);
        }
    }

    /** Empty room, e.g. \quad or the space around an operator. */
    static final class Space extends Box {
        Space(float width) {
            this.width = width;
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
        }
    }

    /** Boxes side by side on one baseline. */
    static final class Row extends Box {
        private final List<Box> boxes;

        Row(List<Box> boxes) {
            this.boxes = boxes;
            for (Box b : boxes) {
                width += b.width;
                height = Math.max(height, b.height);
                depth = Math.max(depth, b.depth);
            }
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            for (Box b : boxes) {
                b.draw(canvas, paint, x, baseline);
                x += b.width;
            }
        }
    }

    /** A box moved up (shift > 0) or down from the baseline. */
    static final class Shift extends Box {
        private final Box box;
        private final float shift;

        Shift(Box box, float shift) {
            this.box = box;
            this.shift = shift;
            width = box.width;
            height = Math.max(0, box.height + shift);
            depth = Math.max(0, box.depth - shift);
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            box.draw(canvas, paint, x, baseline - shift);
        }
    }

    /** Two boxes at the same place, e.g. a superscript over a subscript. */
    static final class Stack extends Box {
        private final Box a, b;

        Stack(Box a, Box b) {
            this.a = a;
            this.b = b;
            width = Math.max(a.width, b.width);
            height = Math.max(a.height, b.height);
            depth = Math.max(a.depth, b.depth);
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            a.draw(canvas, paint, x, baseline);
            b.draw(canvas, paint, x, baseline);
        }
    }

    /** A fraction: numerator over a rule over denominator, centred on the math axis. */
    static final class Fraction extends Box {
        private final Box num, den;
        private final float axis, rule, gap;

        Fraction(Box num, Box den, float size) {
            this.num = num;
            this.den = den;
            axis = size * 0.25f;
            rule = Math.max(1f, size * 0.05f);
            gap = size * 0.12f;
            width = Math.max(num.width, den.width) + size * 0.2f;
            height = axis + rule / 2 + gap + num.depth + num.height;
            depth = -axis + rule / 2 + gap + den.height + den.depth;
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            float line = baseline - axis;
            num.draw(canvas, paint, x + (width - num.width) / 2, line - rule / 2 - gap - num.depth);
            den.draw(canvas, paint, x + (width - den.width) / 2, line + rule / 2 + gap + den.height);
            Paint p = new Paint(paint);
            p.setStyle(Paint.Style.FILL);
            canvas.drawRect(x + 1, line - rule / 2, x + width - 1, line + rule / 2, p);
        }
    }

    /** A square root, with an optional index. */
    static final class Root extends Box {
        private final Box body, index;
        private final float sign, rule, gap;

        Root(Box body, Box index, float size) {
            this.body = body;
            this.index = index;
            rule = Math.max(1f, size * 0.05f);
            gap = size * 0.1f;
            sign = size * 0.6f + (index == null ? 0 : Math.max(0, index.width - size * 0.3f));
            width = sign + body.width + size * 0.1f;
            height = body.height + gap + rule;
            depth = body.depth;
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            Paint p = new Paint(paint);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(rule);
            float top = baseline - height + rule / 2, bottom = baseline + depth;
            Path path = new Path();
            path.moveTo(x + sign - body.height * 0.5f - 2, (top + bottom) / 2 + 2);
            path.lineTo(x + sign - body.height * 0.35f, (top + bottom) / 2);
            path.lineTo(x + sign - body.height * 0.2f, bottom);
            path.lineTo(x + sign, top);
            path.lineTo(x + width, top);
            canvas.drawPath(path, p);
            if (index != null) {
                index.draw(canvas, paint, x, (top + bottom) / 2 - index.depth);
            }
            body.draw(canvas, paint, x + sign, baseline);
        }
    }

    /** A line or arrow over, or a line under, a box. */
    static final class Line extends Box {
        static final int OVER = 0, UNDER = 1, ARROW = 2;
        private final Box body;
        private final int kind;
        private final float rule, gap;

        Line(Box body, int kind, float size) {
            this.body = body;
            this.kind = kind;
            rule = Math.max(1f, size * 0.05f);
            gap = size * (kind == ARROW ? 0.25f : 0.1f);
            width = body.width;
            height = body.height + (kind == UNDER ? 0 : gap + rule);
            depth = body.depth + (kind == UNDER ? gap + rule : 0);
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            body.draw(canvas, paint, x, baseline);
            Paint p = new Paint(paint);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(rule);
            float y = kind == UNDER ? baseline + depth - rule / 2 : baseline - height + rule / 2 + (kind == ARROW ? gap / 2 : 0);
            canvas.drawLine(x, y, x + width, y, p);
            if (kind == ARROW) {
                canvas.drawLine(x + width - gap / 2, y - gap / 3, x + width, y, p);
                canvas.drawLine(x + width - gap / 2, y + gap / 3, x + width, y, p);
            }
        }
    }

    /** A delimiter (bracket) stretched to a height and depth. */
    static final class Delimiter extends Box {
        private final String delim;
        private final Box glyph;

        Delimiter(String delim, float height, float depth, float size) {
            this.delim = delim;
            float scale = Math.max(1f, (height + depth) / size);
            glyph = new Text(delim, size * scale, Typeface.SERIF);
            this.height = height;
            this.depth = depth;
            width = delim.isEmpty() ? 0 : glyph.width;
        }

        @Override
        void draw(Canvas canvas, Paint paint, float x, float baseline) {
            if (!delim.isEmpty()) {
                float mid = baseline + (depth - height) / 2;
                glyph.draw(canvas, paint, x, mid + (glyph.height - glyph.depth) / 2);
            }
        }
    }
}
