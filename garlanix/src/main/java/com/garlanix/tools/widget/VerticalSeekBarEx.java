/*
 * Stands the stock SeekBar upright: measuring and sizing swap width and height, so the base class
 * works on a horizontal bar, and drawing rotates the canvas to turn it. Touches are read from y.
 */
package com.garlanix.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top: 0 at the bottom, the maximum at the top.
 */
public class VerticalSeekBarEx extends SeekBar {

	public VerticalSeekBarEx(Context context) {
		super(context);
	}

	public VerticalSeekBarEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// Without the shift the rotated bar lands above the view; with it, bar position 0 maps to
		// the bottom edge and the far end to the top.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * Sets the progress as SeekBar does, change listener included, and redraws the rotated bar.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// With max 100 and height 200, a touch at y 50 gives 100 - 25 = 75; the clamp below
			// handles touches outside the view.
			int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
			setProgress(Math.max(0, Math.min(getMax(), progress)));
			break;
		}
		return true;
	}
}
