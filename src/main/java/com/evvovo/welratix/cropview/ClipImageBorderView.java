/*
 * Draws the crop frame over the image: a dark translucent mask around a centred square and a thin
 * white outline on the square's edge. The square uses the same side and top formulas as
 * ClipZoomImageView's clip area, so the two views line up only when they get the same horizontal
 * padding and size.
 */
package com.evvovo.welratix.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁切框：正方形边长为 宽度 - 2 x 水平边距，垂直居中；框外加暗色遮罩
 */
public class ClipImageBorderView extends View {

	private int mHorizontalPadding;
	private Paint mPaint = new Paint();
	/** 边框宽度 */
	private float mBorderWidth;

	public ClipImageBorderView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		// One density unit in pixels, so the outline is about 1dp wide on any screen.
		mBorderWidth = getResources().getDisplayMetrics().density;
	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int side = width - 2 * mHorizontalPadding;
		// Integer maths: with width 1080, padding 40 and height 1920, side is 1000 and top is 460.
		int top = (height - side) / 2;

		// 框外遮罩
		mPaint.setColor(0xAA000000);
		mPaint.setStyle(Paint.Style.FILL);
		// Four bands cover everything outside the square. The strips above and below span the full
		// width. The left and right strips span only the square's height, so no area is darkened
		// twice.
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top + side, width, height, mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, top + side, mPaint);
		canvas.drawRect(width - mHorizontalPadding, top, width, top + side, mPaint);

		// 边框
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + side, mPaint);
	}
}
