/*
 * Shows a picture under a matrix that the user can drag with any number of fingers, pinch-zoom and
 * turn in 90-degree steps, while the picture always covers the centred square. The square's side
 * is the view width minus twice the padding. The first usable layout sets the scale at which the
 * short edge fills the square. Every later gesture or rotation changes mMatrix, calls checkBorder
 * to slide any gap out of the square, then pushes the matrix to the view. clip() replays the same
 * matrix onto a new bitmap the size of the square.
 */
package com.evvovo.welratix.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动、旋转的图片，图片始终盖满中间的正方形裁切区
 */
public class ClipZoomImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_SCALE_TIMES = 4.0f;

	private int mHorizontalPadding;
	private Matrix mMatrix = new Matrix();
	/** 刚好盖满裁切区的缩放，也是最小缩放 */
	private float mMinScale = 1.0f;
	/**
	 * Limits the initial fit to the first layout that has both a drawable and a width, so later
	 * layouts keep the user's matrix. If the drawable is still missing, the fit waits for the
	 * first later layout that sees one.
	 */
	private boolean once;
	private ScaleGestureDetector mScaleGestureDetector;
	private float mLastX;
	private float mLastY;
	/**
	 * Finger count behind mLastX/mLastY. When it changes, the averaged point has jumped, so the
	 * reference is reset instead of moving the image.
	 */
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if (once || d == null || getWidth() == 0) {
			return;
		}
		once = true;
		// 图片的短边缩放到裁切区边长，居中显示
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// For a 2000x1500 picture and a 1000px square, mMinScale is 1000/1500 ≈ 0.667. That gives
		// 1333x1000 on screen: the short edge fills the square and the long edge overhangs.
		mMinScale = (float) getClipSide() / Math.min(dw, dh);
		mMatrix.reset();
		// The unscaled picture is centred first and then scaled about the view centre, so it stays
		// centred. The square is centred too, so no gap remains.
		mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
		mMatrix.postScale(mMinScale, mMinScale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(mMatrix);
	}

	private int getClipSide() {
		return getWidth() - 2 * mHorizontalPadding;
	}

	/**
	 * Returns the uniform scale under any rotation. For scale s at angle θ, MSCALE_X is s·cosθ and
	 * MSKEW_Y is s·sinθ, so the root of their squares is s. After a 90-degree turn MSCALE_X is 0
	 * and the whole scale sits in MSKEW_Y.
	 */
	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// 旋转 90 度后缩放值在 skew 位置
		return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
				+ values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
	}

	private RectF getMatrixRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * 移动图片，使裁切区内不留空白
	 */
	private void checkBorder() {
		RectF rect = getMatrixRectF();
		int side = getClipSide();
		float clipLeft = mHorizontalPadding;
		float clipRight = getWidth() - mHorizontalPadding;
		float clipTop = (getHeight() - side) / 2f;
		float clipBottom = clipTop + side;
		float deltaX = 0;
		float deltaY = 0;
		// The scale never drops below mMinScale, so the picture spans at least the square on each
		// axis. At most one edge per axis can then be inside the square, and one shift closes the
		// gap: rect.left 50 against clipLeft 40 gives deltaX -10.
		if (rect.left > clipLeft) {
			deltaX = clipLeft - rect.left;
		} else if (rect.right < clipRight) {
			deltaX = clipRight - rect.right;
		}
		if (rect.top > clipTop) {
			deltaY = clipTop - rect.top;
		} else if (rect.bottom < clipBottom) {
			deltaY = clipBottom - rect.bottom;
		}
		mMatrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// Clamps the result to [mMinScale, 4·mMinScale]. At scale 0.667 with mMinScale 0.667, a
		// factor of 0.9 becomes 1, so the size stays unchanged.
		if (scale * factor < mMinScale) {
			factor = mMinScale / scale;
		} else if (scale * factor > mMinScale * MAX_SCALE_TIMES) {
			factor = mMinScale * MAX_SCALE_TIMES / scale;
		}
		// Scaling about the fingers' focus can open a gap at an edge. checkBorder closes it before
		// the matrix is applied.
		mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBorder();
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		// 以各手指的中点拖动
		float x = 0;
		float y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		// Adding or lifting a finger moves the averaged point. Resetting the reference here keeps
		// that from showing up as a jump in the drag.
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = pointerCount;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Zero never equals a real pointer count, so the next touch always reseeds the
			// reference point.
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	public void roteLeftView() {
		rotate(-90);
	}

	public void roteRightView() {
		rotate(90);
	}

	/**
	 * 绕裁切区中心旋转，图片仍然盖满裁切区
	 */
	private void rotate(float degrees) {
		// The view centre is also the square's centre, because the padding is equal on both sides
		// and the square is vertically centred. Quarter turns keep the picture axis-aligned, so
		// mapRect in checkBorder still returns its exact bounds.
		mMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
		checkBorder();
		setImageMatrix(mMatrix);
	}

	/**
	 * 按当前的缩放、位置和角度截取裁切区的图片
	 */
	public Bitmap clip() {
		int side = getClipSide();
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Drawable d = getDrawable();
		if (d != null) {
			Canvas canvas = new Canvas(bitmap);
			// Shifts the canvas so the square's top-left becomes the bitmap origin, then applies
			// the view's matrix. With padding 40, height 1920 and side 1000, the canvas moves by
			// (-40, -460). Without a drawable the new ARGB_8888 bitmap stays fully transparent.
			canvas.translate(-mHorizontalPadding, -(getHeight() - side) / 2f);
			canvas.concat(mMatrix);
			d.draw(canvas);
		}
		return bitmap;
	}
}
