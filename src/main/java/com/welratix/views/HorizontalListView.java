/*
 * A horizontally scrolling AdapterView that keeps as children only the items covering its width
 * and recycles the rest. Drags move mNextX and flings start mScroller, and each ends in
 * requestLayout. onLayout then clamps mNextX, turns the change into a shift dx, adds items on both
 * sides, drops those pushed off screen, places the rest and commits mCurrentX. A running fling
 * reposts layout each frame. A data or size change makes the next layout rebuild all children from
 * item 0 at the same scroll position.
 */
package com.welratix.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：拖动、惯性滑动，点击和长按都以列表自身作为 parent 回调。
 * 可见的子 view i 对应数据 mLeftViewIndex + 1 + i，mRightViewIndex 是右侧下一个未显示的数据。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/** 第一个子 view 的左边位置 */
	private int mDisplayOffset = 0;
	/**
	 * The scroll distance already applied to the children.
	 */
	private int mCurrentX;
	/**
	 * The scroll distance wanted by the next layout; touch handlers write it, and onLayout clamps
	 * it to 0..mMaxX.
	 */
	private int mNextX;
	/**
	 * The largest scroll distance, which stays unbounded until fillListRight has added the last
	 * item.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private boolean mDataChanged = false;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Off-screen views that are handed back to the adapter as convertView; one pool serves all
	 * view types.
	 */
	private LinkedList<View> mRemovedViews = new LinkedList<View>();

	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mCurrentX = mNextX = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Stops any fling and resets the scroll, so the new adapter starts at item 0.
		mScroller.forceFinished(true);
		mDataObserver.onInvalidated();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public int getmLeftViewIndex() {
		return mLeftViewIndex;
	}

	public int getmRightViewIndex() {
		return mRightViewIndex;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Children are measured against the list's own size, so a resize forces a rebuild.
		mDataChanged = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// 从第 0 项重新排列，保持原来的滚动位置
			while (getChildCount() > 0) {
				mRemovedViews.offer(getChildAt(0));
				removeViewInLayout(getChildAt(0));
			}
			mLeftViewIndex = -1;
			mRightViewIndex = 0;
			// For example, with mCurrentX at 500, a width of 300 and items 100 wide, fillListRight
			// adds items 0-7, and removeNonVisibleItems then drops items 0-4. That leaves items
			// 5-7 from offset 0, with mLeftViewIndex at 4.
			mDisplayOffset = -mCurrentX;
			mMaxX = Integer.MAX_VALUE;
			mDataChanged = false;
		}
		for (int i = 0; i < getChildCount(); i++) {
			// 适配器直接刷新过的子 view 需要重新测量
			if (getChildAt(i).isLayoutRequested()) {
				measureItem(getChildAt(i));
			}
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamps to the known range and stops a fling that has reached an edge.
		if (mNextX < 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// A positive dx moves the children right: scrolling from 100 to 130 gives a dx of -30.
		int dx = mCurrentX - mNextX;

		fillListRight(dx);
		// Adding the last item may have just fixed mMaxX, so the scroll is clamped again before
		// filling on the left.
		if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
			dx = mCurrentX - mNextX;
		}
		fillListLeft(dx);
		removeNonVisibleItems(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		// A fling advances one step per layout, so the next layout is scheduled.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private View obtainView(int position, int index) {
		View child = mAdapter.getView(position, mRemovedViews.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends and 0 prepends; the true flag stops the new child from requesting
		// another layout during this one.
		addViewInLayout(child, index, params, true);
		measureItem(child);
		return child;
	}

	private void measureItem(View child) {
		LayoutParams params = child.getLayoutParams();
		// Width is at most the list's width and height is exactly the list's height, each resolved
		// against the child's LayoutParams with no padding.
		child.measure(
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
	}

	private void fillListRight(int dx) {
		int rightEdge = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			rightEdge += getChildAt(i).getMeasuredWidth();
		}
		int count = mAdapter.getCount();
		while (rightEdge + dx < getWidth() && mRightViewIndex < count) {
			View child = obtainView(mRightViewIndex, -1);
			rightEdge += child.getMeasuredWidth();
			mRightViewIndex++;
		}
		// Once every item is added, mCurrentX + rightEdge is the content width: five 100 px items
		// in a 300 px list at mCurrentX 0 give an mMaxX of 200.
		if (mRightViewIndex >= count) {
			// 最后一项已排入，可以算出最大滚动距离
			mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
		}
	}

	private void fillListLeft(int dx) {
		// Prepends earlier items while the first child's left edge, after the shift, is still
		// inside the view.
		while (mDisplayOffset + dx > 0 && mLeftViewIndex >= 0) {
			View child = obtainView(mLeftViewIndex, 0);
			mDisplayOffset -= child.getMeasuredWidth();
			mLeftViewIndex--;
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// Recycles the leading children whose right edge after the shift is at or left of 0, and
		// moves the offset past each one.
		while (child != null && mDisplayOffset + child.getMeasuredWidth() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		int left = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			// Trailing children are removed from the end, and mRightViewIndex steps back so that
			// they are fetched again.
			if (left + dx >= getWidth()) {
				// 其后的都在右边界之外
				while (getChildCount() > i) {
					child = getChildAt(getChildCount() - 1);
					mRemovedViews.offer(child);
					removeViewInLayout(child);
					mRightViewIndex--;
				}
				break;
			}
			left += getChildAt(i).getMeasuredWidth();
		}
	}

	private void positionItems(int dx) {
		// Applies the shift, then lays the children edge to edge from the new offset, aligned to
		// the top.
		mDisplayOffset += dx;
		int left = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 子 view 照常收到事件，手势另外由列表处理
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	/**
	 * 返回点中的子 view 序号，没有时返回 -1
	 */
	private int childIndexAt(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true makes dispatchTouchEvent report the down as handled, so the rest of
			// the gesture arrives.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward swipe must increase the scroll; while mMaxX
			// is still unknown, onLayout's clamp stops the fling.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which scrolls forward; onLayout
			// clamps the result.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int i = childIndexAt(e);
			if (i >= 0) {
				int position = mLeftViewIndex + 1 + i;
				performItemClick(getChildAt(i), position, mAdapter.getItemId(position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int i = childIndexAt(e);
			// A long press does nothing without a listener, and the listener's return value is
			// ignored.
			if (i >= 0 && getOnItemLongClickListener() != null) {
				int position = mLeftViewIndex + 1 + i;
				getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
						getChildAt(i), position, mAdapter.getItemId(position));
			}
		}
	};
}
