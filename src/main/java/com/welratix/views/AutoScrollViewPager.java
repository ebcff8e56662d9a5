/*
 * A ViewPager that shows a set of drawable-backed images as an endless carousel and, when timed
 * scrolling is on, moves one page forward every PIC_SPACE_TIME ms. setResources builds the adapter
 * from resource ids and installs the touch and page-change listeners. setScrollType(true), or
 * reattaching to a window while it is on, starts a background thread that posts a message to the
 * handler, and the handler calls setCurrentItem(pos). The thread increments pos and onPageSelected
 * overwrites it, so both share it. While a finger is down, touches clear isAutoScroll, and the
 * ticks skip until it is lifted.
 */
package com.welratix.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.welratix.activitys.BaseActivity;
import com.welratix.activitys.H5Activity;
import com.welratix.utils.MyApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoScrollViewPager extends ViewPager implements View.OnTouchListener {
	/**
	 * Page index handed to setCurrentItem. The adapter count is Integer.MAX_VALUE, so pos grows
	 * without wrapping and the adapter maps it to an image with modulo.
	 */
	private int pos = 0;
	/**
	 * Used both as the tick interval in ms and as the message's what code, so handleMessage reacts
	 * only to messages whose what equals 2000.
	 */
	private int PIC_SPACE_TIME = 2000;
	private boolean isAutoScroll = true;// 设置viewpager图片切换方式，true会自动切换,false需要手动滑动切换
	/**
	 * Turns timed advancing on or off. It also decides whether touches pause the timer and whether
	 * reattaching restarts the thread.
	 */
	private boolean scrollType = false;
	private BaseActivity act;
	private int[] picIds;
	private MyPagerAdapter adapter;
	private volatile Thread scrollThread;// 正在运行的计时线程，离开窗口时置空使其结束
	/**
	 * The Callback constructor binds the handler to the looper of the thread that builds the view,
	 * so setCurrentItem runs there and not on the timer thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == PIC_SPACE_TIME) {
				setCurrentItem(pos);
			}
			return false;
		}
	});

	public AutoScrollViewPager(Context context) {
		super(context);
		changeViewPageScroller(context);// 改变viewPage切换速度
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		changeViewPageScroller(context);// 改变viewPage切换速度
	}

	/**
	 * @return the isAutoScroll
	 */
	public boolean isAutoScroll() {
		return isAutoScroll;
	}

	/**
	 * @param isAutoScroll
	 *            the isAutoScroll to set
	 */
	public void setAutoScroll(boolean isAutoScroll) {
		this.isAutoScroll = isAutoScroll;
	}

	/**
	 * Swaps ViewPager's private mScroller for a FixedSpeedScroller, so every page change animates
	 * over its fixed duration. If the field lookup or assignment throws, the trace is printed and
	 * the default scroller stays.
	 */
	private void changeViewPageScroller(Context context) {
		try {
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(context,
					new AccelerateDecelerateInterpolator());
			mField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the scrollType
	 */
	public boolean isScrollType() {
		return scrollType;
	}

	/**
	 * @param scrollType
	 *            the scrollType to set
	 */
	public void setScrollType(boolean scrollType) {
		this.scrollType = scrollType;
		// True starts the timer thread unless one is running. False only clears isAutoScroll, which
		// pauses advancing.
		if (scrollType) {
			showViewPagerThreadTwoSecond();

		} else {
			isAutoScroll = false;
		}
	}

	/**
	 * act and picIds are assigned before the adapter is created because the adapter's constructor
	 * reads picIds at once through initImages.
	 */
	public void setResources(BaseActivity act, int[] picIds) {
		this.act = act;
		this.picIds = picIds;
		adapter = new MyPagerAdapter();
		setAdapter(adapter);
		setCurrentItem(pos);
		setOnTouchListener(this);
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps pos in step with manual swipes. For example, after the user swipes to 7,
				// the next tick calls setCurrentItem(7), which is already shown, and sets pos to
				// 8.
				pos = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void showViewPagerThreadTwoSecond() {
		// A thread keeps running only while scrollThread refers to it. After a detach and
		// reattach, the old thread finishes its sleep and exits, and the new one takes over.
		if (scrollThread != null) {
			return;
		}
		scrollThread = new Thread() {

			@Override
			public void run() {
				// Runs until onDetachedFromWindow clears scrollThread.
				while (scrollThread == this) {
					try {
						if (isAutoScroll) {
							// Each tick asks the handler to show pos and advances pos for the next
							// tick. Paused or not, it then waits PIC_SPACE_TIME ms.
							handler.sendEmptyMessage(PIC_SPACE_TIME);
							pos++;
						}
						Thread.sleep(PIC_SPACE_TIME);
					} catch (InterruptedException e) {
						// An interrupt is only printed. The loop goes on and checks scrollThread
						// again.
						e.printStackTrace();
					}
				}
			}
		};
		scrollThread.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 重新显示时恢复自动切换
		if (scrollType) {
			showViewPagerThreadTwoSecond();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口时结束计时线程，不再持有本View和Activity
		scrollThread = null;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When scrollType is false, touches leave isAutoScroll unchanged.
		if (scrollType) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isAutoScroll = false;
				break;
			case MotionEvent.ACTION_MOVE:
				isAutoScroll = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isAutoScroll = true;
				break;
			}
		}
		// Returns false so ViewPager still receives the event and handles the swipe itself.
		return false;
	}

	/**
	 * Presents N images as Integer.MAX_VALUE positions and maps each position to position % N. For
	 * example, with 3 images, position 7 shows image 1.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<ImageView> images = new ArrayList<ImageView>();

		public MyPagerAdapter() {
			initImages();
		}

		@Override
		public int getCount() {
			if (images == null || images.size() == 0) {
				return 0;
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			// With 4 or fewer images, views are never removed. A later addView of a view that
			// still has a parent then throws IllegalStateException, which the catch in
			// instantiateItem absorbs.
			if (images.size() > 4) {
				container.removeView(images.get(position % images.size()));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getCount returns 0 for an empty list, so this is never reached with size 0 and the
			// modulo never divides by zero.
			int index = position % images.size();
			try {
				container.addView(images.get(index));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return images.get(index);
		}

		private void initImages() {
			if (picIds != null) {
				// Timer ticks are skipped while the views are being built. isAutoScroll is then
				// set back to true even if setScrollType(false) had cleared it.
				isAutoScroll = false;

				for (int i = 0; i < picIds.length; i++) {
					ImageView imageView = new ImageView(MyApp.context);
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					imageView.setBackgroundResource(picIds[i]);
					imageView.setTag(i);
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Every image opens H5Activity with the same fixed "url" extra,
							// whatever its index.
							Intent intent = new Intent(act, H5Activity.class);
							intent.putExtra("url",
									"http://shop.example/v2/showcase/homepage?alias=sample");
							act.startActivity(intent);
						}
					});
					images.add(imageView);
				}
				isAutoScroll = true;
			}
		}
	}

	/**
	 * Both startScroll overloads replace the requested duration with mDuration (600 ms unless
	 * setmDuration changes it), so timed and programmatic page changes animate at the same speed.
	 */
	class FixedSpeedScroller extends Scroller {

		private int mDuration = 600;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}
}
