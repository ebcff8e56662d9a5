/*
 * A vertical index bar of "#" and A-Z. onDraw gives each letter an equal row, and a touch is
 * mapped to the row under the finger and reported to the listener until the finger lifts or the
 * gesture is cancelled.
 */
package com.welratix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排字母索引条："#" 和 A-Z
 */
public class MyLetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Paint paint = new Paint();

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(0xFF666666);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 letters gets an equal row, and the text size is 80% of the row height or
		// of the width, whichever is smaller.
		float singleHeight = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline is the row's bottom minus half the spare space: a height of 540 gives a
			// row of 20, text of 16 and a baseline of 18 for "#".
			float y = singleHeight * (i + 1) - (singleHeight - paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onTouchingLetterChangedListener == null) {
			// Touches are consumed even when no listener is set.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float yPercent = event.getY() / getHeight();
			// The row under the finger is clamped, so a drag above or below the bar gives "#" or
			// "Z"; the fractions that are reported are not clamped.
			int index = (int) (yPercent * LETTERS.length);
			if (index < 0) {
				index = 0;
			} else if (index >= LETTERS.length) {
				index = LETTERS.length - 1;
			}
			onTouchingLetterChangedListener.onTouchingLetterChanged(
					LETTERS[index], event.getX() / getWidth(), yPercent);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchingLetterChangedListener.onTouchingLetterEnd();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		/**
		 * 按下或移动时回调，xPercent、yPercent 是触点在本控件中的比例位置
		 */
		public void onTouchingLetterChanged(String s, float xPercent, float yPercent);

		/** 手指抬起或取消 */
		public void onTouchingLetterEnd();
	}
}
