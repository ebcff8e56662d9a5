package com.baoyz.swipemenulistview;

/** Stand-in for the swipe-menu list library: fills the menu of each new row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
