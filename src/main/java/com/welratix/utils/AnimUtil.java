/*
 * Builds two view animations: a three-stage movement that overshoots its target and settles back,
 * and a continuous small left-right rotation.
 */
package com.welratix.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.welratix.fragments.WriteMailFragment;

/**
 * 动画帮助工具类
 */
public class AnimUtil {

	/**
	 * 生成一个圆弧线上的移动动画
	 * 
	 * @param toXDelta
	 *            x轴移动距离
	 * @param toYDelta
	 *            y轴移动距离
	 * @param duration
	 *            移动总时间
	 * @param startOffsetTime
	 *            起始偏移时间
	 * @param listener
	 *            移动结束的监听器
	 */
	public static AnimationSet getPathAnim(float toXDelta, float toYDelta,
			int duration, int startOffsetTime,
			WriteMailFragment.TransAnimationListener listener) {
		// The duration is split into 18 equal slices, and the three stages get 10, 5 and 3 of
		// them. Distance is split into eighths: forward 10/8, back 5/8, forward 3/8, for a net
		// move of exactly 8/8.
		int totalLineCount = 18; // 该圆弧一共由18条线组成
		int firstCount = 10;
		int secondeCount = 5;
		int thirdCount = 8 - secondeCount;
		// The remainder goes to the first stage so the stage times add up to duration. For
		// duration 1000: durPer 55, yushu 10, so the stages last 560, 275 and 165 ms, totalling
		// 1000.
		int yushu = duration % (totalLineCount);
		int durPer = duration / totalLineCount;
		int firstTime = durPer * firstCount + yushu;
		int secondeTime = durPer * secondeCount;
		int thirdTime = durPer * 3;
		float lineXPer = toXDelta / 8;
		float lineYPer = toYDelta / 8;
		AnimationSet set = new AnimationSet(true);
		// With fill-after, each finished stage keeps its offset, so the stages compose and the
		// view ends at (toXDelta, toYDelta).
		set.setFillAfter(true);
		TranslateAnimation translateOne = new TranslateAnimation(0,
				firstCount * lineXPer, 0, firstCount * lineYPer);
		translateOne.setInterpolator(new DecelerateInterpolator(1.5f));
		translateOne.setDuration(firstTime);
		translateOne.setStartOffset(startOffsetTime);
		set.addAnimation(translateOne);
		TranslateAnimation translateTwo = new TranslateAnimation(0, -lineXPer
				* secondeCount, 0, -lineYPer * secondeCount);
		translateTwo.setInterpolator(new AccelerateDecelerateInterpolator());
		translateTwo.setDuration(secondeTime);
		translateTwo.setStartOffset(firstTime + startOffsetTime);
		set.addAnimation(translateTwo);
		TranslateAnimation translateThree = new TranslateAnimation(0,
				thirdCount * lineXPer, 0, thirdCount * lineYPer);
		translateThree.setInterpolator(new AccelerateDecelerateInterpolator());
		translateThree.setDuration(thirdTime);
		translateThree.setStartOffset(firstTime + secondeTime + startOffsetTime);
		// The listener is attached only to the last stage, so its end callback fires when the
		// whole path is done.
		translateThree.setAnimationListener(listener);
		set.addAnimation(translateThree);
		return set;
	}

	/**
	 * 生成view动画对象 内容为逆时针-顺时针晃动
	 */
	public static RotateAnimation shakeAnim() {
		// The view swings between -2 and +2 degrees about its centre.
		RotateAnimation ra = new RotateAnimation(-2.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(50);
		// 10000 reversing repeats of 50 ms keep it shaking for about 500 seconds unless it is
		// cancelled.
		ra.setRepeatCount(10000);
		ra.setRepeatMode(Animation.REVERSE);
		return ra;
	}

}
