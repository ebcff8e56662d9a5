/*
 * Checks the first-run guide and the help pages: page indicators, which pages stay attached while
 * paging, where each screen leads, and the double back press that exits. Within one test, a later
 * start of either screen goes straight on, which the tests rely on by starting a screen twice. The
 * last test counts live threads by class name, to check that AutoScrollViewPager starts one timer
 * and that the timer stops with the screen.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evvovo.welratix.R;
import com.welratix.activitys.GuideActivity;
import com.welratix.activitys.HelperActivity;
import com.welratix.activitys.LoginActivity;
import com.welratix.adapters.HelperPictureAdapter;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.views.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 6: the guide and the help pages. */
public class GuideHelpTest extends AppTest {

	@Test
	public void guideShowsOncePerVersionAndLeadsToLogin() {
		// On the first start the guide shows its pages.
		Activity g = start(GuideActivity.class, null);
		ViewPager vp = (ViewPager) g.findViewById(R.id.guide_picture_vp);
		ViewGroup dots = (ViewGroup) g.findViewById(R.id.guide_flag_container);
		// Jumps to page 3 without animation; its dot turns red and the first dot stays grey.
		vp.setCurrentItem(3, false);
		assertEquals(R.drawable.light_red_circle, shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.light_gray_circle, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Clicks the enter button on whichever attached page shows it.
		for (int i = 0; i < vp.getChildCount(); i++) {
			View b = vp.getChildAt(i).findViewById(R.id.enter_home_btn);
			if (b.getVisibility() == View.VISIBLE) b.performClick();
		}
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(g.isFinishing());
		// A second start in the same test goes straight to login and finishes.
		g = start(GuideActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(g.isFinishing());
	}

	@Test // 来回翻页后引导页里只留当前页和相邻页
	public void guidePagesWalkedBackAndForthLeaveNoStalePage() {
		Activity g = start(GuideActivity.class, null);
		ViewPager vp = (ViewPager) g.findViewById(R.id.guide_picture_vp);
		// At page 0 the only neighbour is page 1, so exactly two children remain.
		for (int page : new int[] { 1, 2, 3, 2, 1, 0 }) vp.setCurrentItem(page, false);
		assertEquals(2, vp.getChildCount());
	}

	@Test // 点击翻页，来回翻页后每页都在；连按两次返回退出并关闭登录页
	public void helpPagesAdvanceOnTapAndTwoBacksExit() {
		Activity login = start(LoginActivity.class, null);
		Activity h = start(HelperActivity.class, null);
		ViewPager vp = (ViewPager) h.findViewById(R.id.guide_picture_vp);
		// Tapping the picture advances one page.
		vp.getChildAt(0).findViewById(R.id.guide_item_iv).performClick();
		assertEquals(1, vp.getCurrentItem());
		for (int page : new int[] { 0, 1, 2, 3, 2, 3 }) vp.setCurrentItem(page, false);
		boolean shown = false;
		for (int i = 0; i < vp.getChildCount(); i++) {
			// Each image's tag holds its page index, and page 3 must be attached after the walk.
			shown |= Integer.valueOf(3).equals(vp.getChildAt(i).findViewById(R.id.guide_item_iv).getTag());
		}
		assertTrue(shown);
		// The first back press only shows a toast.
		h.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(h.isFinishing());
		h.onBackPressed();
		assertTrue(h.isFinishing());
		// The second press also finishes the login screen started first.
		assertTrue(login.isFinishing());
	}

	@Test // 只有三张帮助图时来回翻页，也只留当前页和相邻页
	public void threeHelpPagesWalkedBackAndForthLeaveNoStalePage() {
		HelperActivity h = start(HelperActivity.class, null);
		ViewPager vp = (ViewPager) h.findViewById(R.id.guide_picture_vp);
		// Swaps in a three-image adapter, then idles so the pager lays out the new pages before
		// the walk.
		vp.setAdapter(new HelperPictureAdapter(h, new int[] { R.drawable.helper_1, R.drawable.helper_2, R.drawable.helper_3 }));
		shadowOf(Looper.getMainLooper()).idle();
		for (int page : new int[] { 1, 2, 1, 0 }) vp.setCurrentItem(page, false);
		assertEquals(2, vp.getChildCount());
	}

	@Test // 跳过进入首页，之后直接进首页；从设置打开时跳过只关闭
	public void skipOpensHomeAndLaterStartsGoStraightHome() {
		Activity h = start(HelperActivity.class, null);
		h.findViewById(R.id.pass_helper_btn).performClick();
		// Opening home after skipping makes the next start of the help screen go straight to home.
		start(nextStarted());
		h = start(HelperActivity.class, null);
		assertEquals(HomeFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(h.isFinishing());
		// With type 1, skip finishes the screen and starts nothing.
		h = start(HelperActivity.class, new Intent().putExtra("type", 1));
		h.findViewById(R.id.pass_helper_btn).performClick();
		assertTrue(h.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** 还在运行的自动翻页计时线程数 */
	static int timers() {
		// Matching by class name prefix also counts the nested and anonymous thread classes
		// declared inside AutoScrollViewPager.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith(AutoScrollViewPager.class.getName())) n++;
		}
		return n;
	}

	@Test // 自动翻页：重复开启只有一个计时线程，界面销毁后线程结束
	public void autoScrollRunsOneTimerThatEndsWithTheScreen() {
		ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class).setup();
		AutoScrollViewPager vp = new AutoScrollViewPager(c.get());
		((ViewGroup) c.get().findViewById(android.R.id.content)).addView(vp);
		vp.setResources(c.get(), new int[] { R.drawable.helper_1, R.drawable.helper_2, R.drawable.helper_3 });
		vp.setScrollType(true);
		// A second call must not start a second timer.
		vp.setScrollType(true);
		assertEquals(1, timers());
		c.destroy();
		// The timer thread ends some time after destroy, so the count is polled.
		waitFor(new Condition() {
			public boolean holds() {
				return timers() == 0;
			}
		});
	}
}
