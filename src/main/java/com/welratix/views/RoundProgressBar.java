/*
 * A circular progress view drawn entirely in onDraw: a background ring, then the progress as an
 * arc or a pie slice starting at 12 o'clock, then an optional percentage in the centre. Only
 * setProgress triggers a redraw; the other setters take effect at the next draw.
 */
package com.welratix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：样式 0 画圆环上的进度弧，样式 1 画实心扇形；可在中间显示百分比
 */
public class RoundProgressBar extends View {

	/**
	 * The style value for the ring arc; any other style draws a filled slice.
	 */
	private static final int STROKE = 0;

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	/** 圆环颜色 */
	private int roundColor = Color.LTGRAY;
	/** 进度颜色 */
	private int roundProgressColor = Color.GREEN;
	private int textColor = Color.DKGRAY;
	private float textSize;
	/** 圆环宽度 */
	private float roundWidth = 2;
	/** 进度弧宽度 */
	private float roundProgressWidth = 6;
	private int max = 100;
	private int progress;
	private boolean textIsDisplayable = true;
	private int style = STROKE;

	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		// 14 scaled pixels, so the text follows the user's font size.
		textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing fits the square at the top-left corner, and the radius is inset by half the
		// thicker stroke so that no stroke is clipped: a 100x100 view with widths 2 and 6 gives a
		// centre of 50 and a radius of 47.
		float center = Math.min(getWidth(), getHeight()) / 2f;
		float edge = Math.max(roundWidth, roundProgressWidth) / 2f;
		float radius = center - edge;

		// 圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(center, center, radius, paint);

		// 进度
		float sweep = max > 0 ? 360f * progress / max : 0;
		// sweep is the progress in degrees, so 25 of 100 gives 90, drawn clockwise from -90; a max
		// of 0 draws no arc and shows 0%.
		paint.setColor(roundProgressColor);
		oval.set(center - radius, center - radius, center + radius, center + radius);
		if (style == STROKE) {
			paint.setStrokeWidth(roundProgressWidth);
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, -90, sweep, true, paint);
		}

		if (textIsDisplayable) {
			// Integer division truncates: 2 of 3 shows 66%.
			String text = (max > 0 ? progress * 100 / max : 0) + "%";
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// A baseline at center + textSize/3 roughly centres the digits vertically.
			canvas.drawText(text, center - paint.measureText(text) / 2,
					center + textSize / 3, paint);
		}
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	public void setRoundProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setRoundProgressWidth(float roundProgressWidth) {
		this.roundProgressWidth = roundProgressWidth;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setTextIsDisplayable(boolean textIsDisplayable) {
		this.textIsDisplayable = textIsDisplayable;
	}

	/**
	 * 0 圆环进度，1 实心扇形
	 */
	public void setStyle(int style) {
		this.style = style;
	}
}
