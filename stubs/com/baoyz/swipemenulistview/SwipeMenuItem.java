package com.baoyz.swipemenulistview;

import android.content.Context;

/** Stand-in for the swipe-menu list library: one menu button, a width and a background. */
public class SwipeMenuItem {
	private int width;
	private int background;

	/**
	 * The context is dropped, and only width and background are kept. The real item's title and
	 * icon setters are absent.
	 */
	public SwipeMenuItem(Context context) {
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int resId) {
		background = resId;
	}
}
