/*
 * Menu buttons here are plain views that show only the item background, with no title or icon.
 * Rows jump open or shut through scrollTo, without the real list's animation.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the swipe-menu list library. Each row is a Row whose child 0 is the adapter's view,
 * followed by one view per menu item; a horizontal swipe slides the menu in, a tap on an item calls
 * onMenuItemClick(position, menu, index).
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private int touchSlop;
	private float downX, downY;
	private int startScroll;
	private boolean swiping;
	private Row touchRow, openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		menuListener = l;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public boolean isEnabled(int position) {
				return adapter.isEnabled(position);
			}

			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = (Row) convertView;
				if (row == null) {
					row = new Row(getContext());
					row.addView(adapter.getView(position, null, parent), 0);
				} else {
					View content = adapter.getView(position, row.getChildAt(0), parent);
					if (content != row.getChildAt(0)) {
						row.removeViewAt(0);
						row.addView(content, 0);
					}
				}
				row.position = position;
				row.scrollTo(0, 0);
				return row;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal drag on a row; true while it is a swipe. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = v instanceof Row ? (Row) v : null;
			if (openRow != null && openRow != touchRow) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
			startScroll = touchRow == null ? 0 : touchRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// 列表自身的按下/滚动状态取消
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, startScroll + (int) dx)), 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			openRow = touchRow.getScrollX() > touchRow.menuWidth / 2 ? touchRow : null;
			touchRow.scrollTo(openRow == null ? 0 : touchRow.menuWidth, 0);
			return true;
		}
		return false;
	}

	/** One list row: the adapter's view at full width, the menu items to its right. */
	class Row extends ViewGroup implements View.OnClickListener {
		int position;
		int menuWidth;
		SwipeMenu menu = new SwipeMenu();

		Row(Context context) {
			super(context);
			// 行内按钮不抢焦点，整行仍可点击
			setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
			// create runs once per new Row, and no view type is set on the menu. Every row
			// therefore gets the same kind of menu whatever getItemViewType returns, unlike the
			// real list, which builds menus per view type.
			if (creator != null) {
				creator.create(menu);
			}
			for (SwipeMenuItem item : menu.getMenuItems()) {
				View v = new View(context);
				if (item.getBackground() != 0) {
					v.setBackgroundResource(item.getBackground());
				}
				v.setOnClickListener(this);
				addView(v);
				menuWidth += item.getWidth();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			View content = getChildAt(0);
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int h = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
			for (int i = 1; i < getChildCount(); i++) {
				getChildAt(i).measure(
						MeasureSpec.makeMeasureSpec(menu.getMenuItems().get(i - 1).getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(w, h);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int x = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				v.layout(x, 0, x + v.getMeasuredWidth(), v.getMeasuredHeight());
				x += v.getMeasuredWidth();
			}
		}

		@Override
		public void onClick(View v) {
			scrollTo(0, 0);
			if (menuListener != null) {
				menuListener.onMenuItemClick(position, menu, indexOfChild(v) - 1);
			}
		}
	}
}
