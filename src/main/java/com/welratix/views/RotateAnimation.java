/*
 * A 600 ms flip about the Y axis around a given centre: each frame first reports its progress to
 * an optional listener, then builds the rotation with a Camera.
 */
package com.welratix.views;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴翻转的卡片动画。过半时 (interpolatedTime > 0.5) 由监听者换成另一面，
 * 后半段从 -90 度转回 0 度，新的一面不会镜像。
 */
public class RotateAnimation extends Animation {

	private static final long DURATION = 600;

	private final float centerX;
	private final float centerY;
	/** true 向一个方向翻，false 反方向 */
	private final boolean forward;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, before any frame is transformed.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degree = 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			// Past halfway the angle drops by 180: t = 0.75 gives 135 and then -45, so the second
			// half runs from -90 back to 0.
			degree -= 180f;
		}
		if (!forward) {
			degree = -degree;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// The Camera rotates about the origin, so moving the centre to the origin first and back
		// afterwards turns the view about (centerX, centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	/**
	 * 每一帧回调动画进度
	 */
	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}
}
