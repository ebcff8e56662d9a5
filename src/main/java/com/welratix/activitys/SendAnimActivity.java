/*
 * Plays a one-shot sending animation and then moves on to the mail list. initLocationForViews
 * sizes and places every image from the screen size. The first time the window gains focus, the
 * letter image slides down. When the slide ends, its callback moves the logo, shows the final
 * image and starts the stamp animation. When that animation ends, the code waits half a second off
 * the UI thread, opens MailsManagerActivity with type 1 and finishes this screen.
 */
package com.welratix.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.utils.ScreenUtil;

public class SendAnimActivity extends BaseActivity {
	
	/**
	 * Reference to the activity for the anonymous listeners below, which read the inherited
	 * screenHeigth, screenWidth and rate fields through it.
	 */
	SendAnimActivity act = this;
	ImageView logoIv;
	ImageView animTopIv;
	ImageView animBehindIv;
	ImageView animLetterIv;
	ImageView animBottomIv;
	ImageView animFlontIv;
	ImageView animFinallyIv;
	
	/**
	 * Runs the scale-and-fade set from getYouChuoAnimation; its size and position depend on
	 * youchuoRate.
	 */
	ImageView youchuoIv;
	boolean isAnimStarted;// 动画只在第一次获得焦点时开始
	
	/**
	 * Message 0 restarts the stamp animation on the thread that created this handler, which is the
	 * main thread for an activity field.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				youchuoIv.startAnimation(getYouChuoAnimation());
			}
			return false;
		}
	});
	
	@Override
	public void initData() {
		
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.send_anim_activity);
		logoIv = (ImageView) findViewById(R.id.anim_logo_iv);
		animTopIv = (ImageView) findViewById(R.id.anim_top_iv);
		animBehindIv = (ImageView) findViewById(R.id.anim_behind_iv);
		animLetterIv = (ImageView) findViewById(R.id.anim_letter_iv);
		animBottomIv = (ImageView) findViewById(R.id.anim_bottom_iv);
		animFlontIv = (ImageView) findViewById(R.id.anim_flont_iv);
		animFinallyIv = (ImageView) findViewById(R.id.anim_finally_iv);
		youchuoIv = (ImageView) findViewById(R.id.anim_youchuo_iv);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Window focus can come back several times, for example after a dialog closes or when
		// returning to the screen, so without the flag the letter would slide and the whole
		// sequence would run again.
		if(hasFocus && !isAnimStarted){
			isAnimStarted = true;
			// Slides the letter down by two ninths of the screen height over 1500 ms; on a 1920 px
			// tall screen that is about 426 px.
			animLetterIv.startAnimation(getTranslateAnimation(act.screenHeigth * 2 / 9, animLetterIv, 1500));
		}
	}

	/**
	 * Builds a slide that only moves down, from the current spot to toYDelta pixels below it.
	 * fillAfter keeps the view at its end point instead of snapping back, and the decelerating
	 * interpolator slows it as it lands. Every slide built here carries the end callback that
	 * drives the rest of the sequence.
	 */
	public TranslateAnimation getTranslateAnimation(float toYDelta, View view, long time){
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toYDelta);
		translateAnimation.setDuration(time);
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Same logo size as in initLocationForViews, so 1080 px wide gives 540 x 367. The
				// top margin gains 20 * rate, so the logo moves down once the letter has landed.
				int width = (int) (ScreenUtil.getScreenWidth(act) * 0.5);
				int height = (int) (width * 320 / 470.0);
				RelativeLayout.LayoutParams logoIv_lp = new RelativeLayout.LayoutParams(width, height);
				logoIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);logoIv_lp.topMargin = (int) (ScreenUtil.getScreenHeight(act) * 0.0765 + 20 * act.rate);
				logoIv.setLayoutParams(logoIv_lp);
				
				// The final image and the stamp appear only after the slide has finished.
				animFinallyIv.setVisibility(View.VISIBLE);
				youchuoIv.startAnimation(getYouChuoAnimation());
			}
		});
		return translateAnimation;
	}
	
	/**
	 * Shared by two places: initLocationForViews makes the stamp youchuoRate / 4 of the screen
	 * width, and the scale ends at 1 / youchuoRate. Its resting size is therefore always a quarter
	 * of the screen width, whatever this holds; at 1080 px, 675 px shrinks to 270 px.
	 */
	double youchuoRate = 2.5;
	/**
	 * Scales the view from full size down to 1 / youchuoRate around its centre while fading it in
	 * from transparent. Both parts share one accelerating interpolator and the 1000 ms duration
	 * set on the whole set, and the fill settings keep the shrunk, opaque end state.
	 */
	public AnimationSet getYouChuoAnimation(){
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, (float) (1.0 / youchuoRate), 1.0f, (float) (1.0 / youchuoRate), Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// wait briefly after the stamp animation, then open the mail list
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						try {
							// The pause runs in doInBackground so the UI thread is not blocked.
							// onPostExecute then runs back on the UI thread to start the next
							// screen. An interrupt only cuts the pause short; the hand-off still
							// happens.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}
					

					@Override
					protected void onPostExecute(String result) {
						Intent intent = new Intent(act, MailsManagerActivity.class);
						// This path passes type 1; SettingActivity opens the same screen with type
						// 0.
						intent.putExtra("type", 1);
						act.startActivity(intent);
						// Finishing removes the animation screen, so going back from the mail list
						// does not replay it.
						act.finish();
						super.onPostExecute(result);
					}
				}.execute("");
			}
		});
		animationSet.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.setDuration(1000);
		animationSet.setFillAfter(true);
		animationSet.setFillEnabled(true);
		return animationSet;
	}
	
	@Override
	public void initLocationForViews() {
		
		// The logo is half the screen width, with its height scaled by 320 / 470 (1080 px gives
		// 540 x 367). It is centred, with a top margin of 7.65 % of the screen height.
		int width = (int) (ScreenUtil.getScreenWidth(this) * 0.5);
		int height = (int) (width * 320 / 470.0);
		RelativeLayout.LayoutParams logoIv_lp = new RelativeLayout.LayoutParams(width, height);
		logoIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoIv_lp.topMargin = (int) (ScreenUtil.getScreenHeight(this) * 0.0765);
		logoIv.setLayoutParams(logoIv_lp);
		
		RelativeLayout.LayoutParams animTopIv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (act.screenHeigth * 0.7213541666666666));
		animTopIv.setLayoutParams(animTopIv_lp);
		
		// The bottom image sits below the top image and is pinned to the parent bottom, so it
		// stretches over whatever height the top image leaves.
		RelativeLayout.LayoutParams animBottomIv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		animBottomIv_lp.addRule(RelativeLayout.BELOW, R.id.anim_top_iv);
		animBottomIv_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		animBottomIv.setLayoutParams(animBottomIv_lp);
		
		RelativeLayout.LayoutParams animBehindIv_lp = new RelativeLayout.LayoutParams(
				(int) (act.screenWidth * 0.8722222222222222),
				(int) (act.screenHeigth * 0.5223958333333333));
		animBehindIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		animBehindIv_lp.topMargin = (int) (act.screenHeigth * 0.328125);
		animBehindIv.setLayoutParams(animBehindIv_lp);
		
		// The letter sits 20 * rate under the logo; this is where it starts before
		// onWindowFocusChanged slides it down.
		RelativeLayout.LayoutParams animLetterIv_lp = new RelativeLayout.LayoutParams(
				(int) (act.screenWidth * 0.7175925925925926),
				(int) (act.screenHeigth * 0.6157181571815719));
		animLetterIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		animLetterIv_lp.addRule(RelativeLayout.BELOW, R.id.anim_logo_iv);
		animLetterIv_lp.topMargin = (int) (20 * act.rate);
		animLetterIv.setLayoutParams(animLetterIv_lp);
		
		RelativeLayout.LayoutParams animFlontIv_lp = new RelativeLayout.LayoutParams(
				(int) (act.screenWidth * 0.8722222222222222),
				(int) (act.screenHeigth * 0.5436314363143632));
		animFlontIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The front image shares its bottom edge with the behind image.
		animFlontIv_lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.anim_behind_iv);
		animFlontIv.setLayoutParams(animFlontIv_lp);
		
		// side = width * youchuoRate / 4, so 1080 px gives 675 px. The top margin subtracts half
		// the side, which puts the stamp's centre at 70 % of the screen height (1920 * 0.7 - 337.5
		// = 1006 px).
		int side = (int) (ScreenUtil.getScreenWidth(this) * youchuoRate / 4);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(side, side);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = (int) (ScreenUtil.getScreenHeight(this) * 0.7 - side / 2.0);
		youchuoIv.setLayoutParams(lp);
	}
	
}
