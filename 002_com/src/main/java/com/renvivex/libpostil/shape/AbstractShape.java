package com.renvivex.libpostil.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvivex.libpostil.interfaces.IShape;
import com.renvivex.libpostil.model.MyPoint;

import java.io.Serializable;
import java.util.UUID;

public abstract class AbstractShape implements IShape, Serializable {

	private final String TAG = "AbstractShape";
	
	private static final long serialVersionUID = -1279267216600192268L;

	/**
	 * shape type
	 */
	protected int mShapeType;

	/**
	 * Not serialized, so after deserialization this is null until initPaint runs again, and
	 * setColor and setStroke dereference it.
	 */
	protected transient Paint mPaint;

	/**
	 * stroke color
	 */
	protected int mColor;

	/**
	 * stroke width
	 */
	protected float mStrokeWidth;

	/**
	 * x coordinate of current point on screen
	 */
	protected transient float mPreviousX;

	/**
	 * y coordinate of current point on screen
	 */
	protected transient float mPreviousY;

	/**
	 * pressure value of current point on screen
	 */
	protected transient float mPreviousPressure;

	/**
	 * Start and previous points are transient, so getStartPoint returns zeros after
	 * deserialization.
	 */
	protected transient float mStartX;

	protected transient float mStartY;

	protected transient float mStartPressure;

	protected transient boolean mIsSelected;

	protected String _id;
	
	protected boolean mOutDated = false;

	/**
	 * shape's level in canvas
	 */
	protected int mLevel;

	public AbstractShape(int color, float strokeWidth) {
		mIsSelected = false;
		
		mColor = color;
		mStrokeWidth = strokeWidth;
		_id = UUID.randomUUID().toString();
		initPaint();
	}

	protected void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(mColor);
	}
	
	@Override
	public String getId() {
		return _id;
	}

	@Override
	public void setId(String id) {
		this._id = id;
	}

	/**
	 * Start and previous both take the first point, so the first segment begins at the stroke's
	 * start.
	 */
	public void startStroke(float x, float y, float pressure) {
		mPreviousX = x;
		mStartX = x;

		mPreviousY = y;
		mStartY = y;

		mPreviousPressure = pressure;
		mStartPressure = pressure;
	}
	
	public Rect continueStroke(float px, float py, float pressure) {
		// not implemented
		return null;
	}

	public Rect endStroke(float px, float py, float pressure) {
		// not implemented
		return null;
	}

	public void setColor(int color) {
		mColor = color;
		mPaint.setColor(mColor);
	}

	public int getColor() {
		return mColor;
	}

	public void setStroke(float strokeWidth) {
		mStrokeWidth = strokeWidth;
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	public float getStroke() {
		return mStrokeWidth;
	}

	public abstract void drawCurrenPath(Canvas canvas);


	/**
	 * Equality rests on the id alone, matching hashCode. Changing the id with setId while the
	 * shape is in a hash set or map leaves it under its old hash.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof AbstractShape){
			AbstractShape p = (AbstractShape)obj;
			return _id.equals(p.getId());
		}
		return false;
	}

	/**
	 * A field-by-field copy. The clone keeps the same id, so it equals the original, and it gets
	 * its own copy of the Paint, so setColor on one leaves the other as it was.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractShape copy = (AbstractShape) super.clone();
		if (mPaint != null) {
			copy.mPaint = new Paint(mPaint);
		}
		return copy;
	}

	@Override
	public int hashCode() {
		return _id.hashCode();
	}

	public MyPoint getStartPoint() {
		MyPoint p = new MyPoint();
		p.mPressure = mStartPressure;
		p.mPx = mStartX;
		p.mPy = mStartY;
		return p;
	}

	public abstract MyPoint getPreviousPoint();

	@Override
	public int getLevel() {
		return mLevel;
	}

	@Override
	public void setLevel(int level) {
		mLevel = level;
	}
	
	public boolean isOutDated() {
		return mOutDated;
	}
	
	/**
	 * This is a one-way flag; nothing here clears it.
	 */
	public void setOutDated()
	{
		mOutDated = true;
	}
	
}
