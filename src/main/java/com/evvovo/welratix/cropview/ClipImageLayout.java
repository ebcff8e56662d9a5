/*
 * Stacks a zoomable image view under a crop border view and forwards rotate and clip requests to
 * the image view. Callers set the bitmap and padding first, then call init, which builds both
 * children from that stored state.
 */
package com.evvovo.welratix.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welratix.activitys.BaseActivity;

/**
 * 
 * 裁切图片布局
 * 
 */
public class ClipImageLayout extends RelativeLayout {
	private Bitmap bitmap;
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap=bitmap;
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int mHorizontalPadding = 0;
	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	/**
	 * Both children fill the layout, and the border view is added second so it draws above the
	 * image. Bitmap or padding setters called after this do not reach the children.
	 */
	public void init(BaseActivity act) {
		mZoomImageView = new ClipZoomImageView(act);
		mClipImageView = new ClipImageBorderView(act);
		mZoomImageView.setImageBitmap(bitmap);
		ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);

		// 设置padding
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);

	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	public void roteLeftView(){
		mZoomImageView.roteLeftView();
	}
	public void roteRightView(){
		mZoomImageView.roteRightView();
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}

}
