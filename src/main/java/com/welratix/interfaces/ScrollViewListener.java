/*
 * Scroll-change callback that receives the current and previous x and y offsets, so a receiver can
 * work out how far and which way a ScrollView moved.
 */
package com.welratix.interfaces;

import android.widget.ScrollView;

public interface ScrollViewListener {

	/**
	 * 继承自ScrollView的自定义View，在其中放入ScrollView。当该子滚动控件滚动时，通过本
	 * 接口回调该方法
	 * 
	 * @param scrollView
	 *            该子滚动控件
	 * @param x
	 *            X坐标，从0开始
	 * @param y
	 *            Y坐标，从0开始
	 * @param oldx
	 *            上次调用时，X坐标
	 * @param oldy
	 *            上次调用时，Y坐标
	 */
	public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx,
			int oldy);
}
