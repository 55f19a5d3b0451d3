/*
 * Toggle switch drawn as a rounded track with a circular knob. Each finger lift flips the state,
 * redraws and reports the new state to the listener, while setCheck changes the state without
 * calling the listener.
 */
package com.valdelio.se.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，开为绿色，关为灰色，白色滑块。
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean nowChoose = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 56 by 28 dp, for example 112 by 56 px at density 2, but resolveSize lets the
		// parent's limits win.
		setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A radius of half the height rounds the track's ends. The knob sits r from the left when
		// off and at w - r when on, inset by 2 px.
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(nowChoose ? Color.rgb(76, 175, 80) : Color.GRAY);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(nowChoose ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP flips the state; returning true for every event is what lets the UP reach
		// this view after the DOWN.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			nowChoose = !nowChoose;
			invalidate();
			if (listener != null) {
				listener.OnChanged(nowChoose);
			}
		}
		return true;
	}
}
