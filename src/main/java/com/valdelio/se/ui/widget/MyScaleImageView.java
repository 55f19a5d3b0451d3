/*
 * Image view that drives its own Matrix. setImageBitmap and size changes fit the image centered,
 * and onTouchEvent rebuilds the matrix on every move from savedMatrix, which is captured when a
 * gesture starts. One finger translates the image; a second finger switches to pinch mode, which
 * scales by the ratio of the current finger distance to the starting one around their midpoint.
 */
package com.valdelio.se.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 缩放页的图片视图：单指拖动，两指按距离比例以中点缩放。
 */
public class MyScaleImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * DRAG starts on the first finger down, ZOOM once a second finger lands far enough away, and
	 * NONE as soon as any finger lifts.
	 */
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	/**
	 * The matrix at gesture start; each move applies the total offset or scale to it, so changes
	 * do not pile up from event to event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	public MyScaleImageView(Context context) {
		this(context, null);
	}

	public MyScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	// 图片居中适配视图大小
	private void fitCenter() {
		Drawable d = getDrawable();
		matrix.reset();
		// Before layout the width is 0, so the matrix stays identity until onSizeChanged calls
		// this again.
		if (d != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers 10 px apart or less leave the mode at DRAG, which also keeps oldDist from
			// being near zero as a divisor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting either finger ends the gesture, and the remaining finger does not drag again
		// until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at the start and 200 px now give a scale of 2
					// around the starting midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Returning true consumes every event, so this view receives the whole gesture.
		setImageMatrix(matrix);
		return true;
	}

	// 两指间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
