package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft board: the finger draws strokes; undo takes the last stroke off, redo puts it back,
 * removeAllPaint clears the board (and can itself be undone).
 */
public class ZWritingBoardView extends View {

    /** Told of each stroke's touches. */
    public interface OnTouchListener {
        void onTouchDown();

        void onTouchMove();

        void onTouchUp();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The board's history: each entry is the strokes shown after it. */
    private final List<List<Path>> mHistory = new ArrayList<>();
    private int mCurrent;
    private Path mPath;
    private OnTouchListener mListener;

    public ZWritingBoardView(Context context) {
        this(context, null);
    }

    public ZWritingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.BLACK);
        mHistory.add(new ArrayList<>());
    }

    public void setOnTouchListener(OnTouchListener listener) {
        mListener = listener;
    }

    private List<Path> strokes() {
        return mHistory.get(mCurrent);
    }

    private void push(List<Path> strokes) {
        mHistory.subList(mCurrent + 1, mHistory.size()).clear();
        mHistory.add(strokes);
        mCurrent++;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(event.getX(), event.getY());
                List<Path> strokes = new ArrayList<>(strokes());
                strokes.add(mPath);
                push(strokes);
                if (mListener != null) mListener.onTouchDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                invalidate();
                if (mListener != null) mListener.onTouchMove();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onTouchUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : strokes()) {
            canvas.drawPath(path, mPaint);
        }
    }

    public boolean isCanUndo() {
        return mCurrent > 0;
    }

    public boolean isCanRedo() {
        return mCurrent < mHistory.size() - 1;
    }

    public boolean isCanClear() {
        return !strokes().isEmpty();
    }

    public void undo() {
        if (isCanUndo()) {
            mCurrent--;
            invalidate();
        }
    }

    public void redo() {
        if (isCanRedo()) {
            mCurrent++;
            invalidate();
        }
    }

    public void removeAllPaint() {
        if (isCanClear()) {
            push(new ArrayList<>());
        }
    }
}
