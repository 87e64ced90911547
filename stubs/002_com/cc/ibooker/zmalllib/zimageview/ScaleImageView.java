package cc.ibooker.zmalllib.zimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Replacement for zmalllib's ScaleImageView (cc.ibooker, served only by JitPack): an image view that
 * a pinch zooms (1x to 4x, about the fingers) and a drag moves, and that reports a single tap to its
 * OnMyClickListener.
 */
public class ScaleImageView extends ImageView {

    public interface OnMyClickListener {
        void onMyClick(View view);
    }

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private OnMyClickListener onMyClickListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoom().postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onMyClickListener != null) {
                    onMyClickListener.onMyClick(ScaleImageView.this);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    zoom().postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /** The matrix that the gestures change, starting from the image fitted into the view. */
    private Matrix zoom() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        return matrix;
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        onMyClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
