/*
 * Image view that feeds every touch to a GestureDetector before the normal ImageView handling. A
 * confirmed single tap sends message 3 to the handler set with setHandler, and a double tap
 * toggles between a 2x zoom and FIT_CENTER.
 */
package com.valdelio.se.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 首页图片视图：单击发消息3给handler（切换顶栏与底栏），双击放大一倍或还原。
 * 事件仍交给ImageView处理，所以长按监听照常触发。
 */
public class MyScaleImageView1 extends ImageView {

	private Handler handler;
	private GestureDetector mGestureDetector;

	public MyScaleImageView1(Context context) {
		this(context, null);
	}

	public MyScaleImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setLongClickable(true);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to recognize taps and double
				// taps.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed (scale type MATRIX), FIT_CENTER restores the fitted image. Otherwise
				// the current matrix is scaled 2x around the tap point and applied after switching
				// to MATRIX, so it takes effect.
				if (getScaleType() == ScaleType.MATRIX) {
					setScaleType(ScaleType.FIT_CENTER);
				} else {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postScale(2f, 2f, e.getX(), e.getY());
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Passing the event on keeps click and long-click handling intact.
		return super.onTouchEvent(event);
	}
}
