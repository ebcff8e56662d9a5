/*
 * Shows a pager of help pictures with page dots and a skip button, or else goes straight to
 * HomeFragmentActivity. The intent extra "type" (default 0) and the stored "isFirstEnter" flag
 * (default true) decide which. With type 0 on a later entry, initData forwards to home and
 * initView does nothing; any other type, or a first entry, shows the pictures. type also decides
 * what the skip button and the back key do.
 */
package com.welratix.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvovo.welratix.R;
import com.welratix.adapters.HelperPictureAdapter;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.DataFactory;
import com.welratix.utils.MyApp;

public class HelperActivity extends OtherBaseActivity implements ViewPager.OnPageChangeListener{
	
	ViewPager picturesVp;
	HelperPictureAdapter adapter;
	int[] pictureIds;
	 HelperActivity act = this;
	boolean isFirstEnter;
	LinearLayout flagContainerLl;
	ImageView[] tips;
	SharedPreferences spf;
	public int type;
	Button passHelperBtn;
	
	@Override
	public void initData() {
		type = getIntent().getIntExtra("type", 0);
		spf = MyApp.getShared();
		isFirstEnter = spf.getBoolean("isFirstEnter", true);
		// Uses the negation of the condition that initView checks before building views, so
		// pictureIds and the adapter exist whenever initView needs them.
		if(!isFirstEnter && type==0){
			Intent intent = new Intent(this, HomeFragmentActivity.class);
			startActivity(intent);
			finish();
		}else{
			pictureIds = DataFactory.getHelperPicIds();
			adapter = new HelperPictureAdapter(this, pictureIds);
		}
	}

	@Override
	public void initView() {
		if(isFirstEnter || type!=0){
			setContentView(R.layout.guide_activity);
			
			picturesVp = (ViewPager) this.findViewById(R.id.guide_picture_vp);
			picturesVp.setAdapter(adapter);
			flagContainerLl = (LinearLayout) this.findViewById(R.id.guide_flag_container);
			tips = new ImageView[pictureIds.length];
			for (int i = 0; i < pictureIds.length; i++) {
				ImageView imageView = new ImageView(this);
				int side = (int) this.getResources().getDimension(R.dimen.guide_flag_side);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
				// The dot margins are scaled by rate, while the dot size comes from a dimension
				// resource.
				lp.leftMargin=(int)(10*act.rate);
				lp.rightMargin=(int)(10*act.rate);
				lp.bottomMargin=(int)(5*act.rate);
				imageView.setLayoutParams(lp);
				tips[i] = imageView;
				if (i == 0) {
					tips[i].setBackgroundResource(R.drawable.light_red_circle);
				} else {
					tips[i].setBackgroundResource(R.drawable.light_gray_circle);
				}
				flagContainerLl.addView(imageView);
			}
			picturesVp.setOnPageChangeListener(this);
			passHelperBtn = (Button) this.findViewById(R.id.pass_helper_btn);
			passHelperBtn.setVisibility(View.VISIBLE);
			passHelperBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Type 1 returns to the caller by just finishing; any other type opens the
					// home screen first.
					if(act.type==1){
						act.finish();
					}else{
						Intent intent = new Intent(act, HomeFragmentActivity.class);
						act.startActivity(intent);
						act.finish();
					}
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tips.length; i++) {
			if (i == position) {
				tips[i].setBackgroundResource(R.drawable.light_red_circle);
			} else {
				tips[i].setBackgroundResource(R.drawable.light_gray_circle);
			}
		}
		if(position==tips.length-1){
		}
	}

	@Override
	public void initLocationForViews() {
	}
	
	private long firstTime = 0;
	@Override
	public void onBackPressed() {
		// With type 0, back must be pressed twice within 2000 ms to exit. A press at t shows a
		// toast and a press at t+1500 exits, but a press at t+2500 restarts the window and shows
		// the toast again. A firstTime of 0 means no press has been counted yet.
		if(type==0){
			String tempStr = getResources().getString(R.string.press_again_to_finish_app);
			if (firstTime == 0){
				firstTime = System.currentTimeMillis();
				MyApp.showToast(tempStr);
			} else {
				if (System.currentTimeMillis() - firstTime <= 2000){
					finishApp();
				} else {
					firstTime = System.currentTimeMillis();
					MyApp.showToast(tempStr);
				}
			}
		}else{
			act.finish();
		}
	}
	/**
	 * Besides this screen, also finishes the activity stored under "Login" in MyApp.acts when one
	 * is present.
	 */
	public void finishApp(){
		this.finish();
		if(MyApp.acts.get("Login") != null){
			MyApp.acts.get("Login").finish();
		}
	}
}
