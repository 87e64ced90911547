package com.renvivex.eclass.client.camera2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * The focus mark over the camera preview: a ring around the point the student tapped, shown while
 * the camera focuses there.
 */
public class FocusView extends View {

    private static final int SIZE = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        setLayoutParams(new ViewGroup.LayoutParams(SIZE, SIZE));
    }

    /** Shows the ring centred on (x, y) of the preview. */
    public void showAt(float x, float y) {
        setX(x - SIZE / 2f);
        setY(y - SIZE / 2f);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - 4, paint);
    }
}
