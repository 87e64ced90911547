/*
 * Image button that can draw a circular progress ring over its image. The ring starts at the top
 * and sweeps clockwise in proportion to progress out of 100.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renvivex.eclass.client.R;

public class ImageUploadStateButton extends ImageButton {

	private RectF arcBounds;
	private Paint paint;
	private boolean showProgress;
	private int progress;
	private int strokeWidth;

	public ImageUploadStateButton(Context context) {
		this(context, null, 0);
	}

	public ImageUploadStateButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ImageUploadStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		arcBounds = new RectF();
		showProgress = true;

		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.take_photo_button_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		strokeWidth = getResources().getDimensionPixelSize(R.dimen.photo_buttons_uploading_process_stroke_width);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bounds are computed only while empty, at the first draw with a laid-out size. They are
		// inset by half the stroke so the ring is not clipped: a 6px stroke on a 100px button
		// gives 3 to 97.
		if (arcBounds.width() == 0) {
			arcBounds.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
		}
		if (showProgress) {
			// -90 starts the arc at the top. Integer math multiplies before dividing, so progress
			// 25 gives 9000/100 = 90 degrees, and progress 1 gives 3.
			canvas.drawArc(arcBounds, -90, progress * 360/ 100, false, paint);
		}
	}
}
