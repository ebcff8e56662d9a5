/*
 * Shows a swipeable set of guide pictures once per app version, or else goes straight to
 * LoginActivity. initData compares the current version code with the one saved under
 * "versionCode"; it either starts login and finishes, or builds the picture adapter. initView
 * repeats the same comparison, so it only builds the pager when initData did not leave, and it
 * saves the new version code so later launches skip the guide. A row of dot views tracks the
 * selected page.
 */
package com.welratix.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvovo.welratix.R;
import com.welratix.adapters.GuidePictureAdapter;
import com.welratix.utils.DataFactory;
import com.welratix.utils.MyApp;
import com.welratix.utils.VersionUtil;

public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	ViewPager picturesVp;
	GuidePictureAdapter adapter;
	int[] pictureIds;
	GuideActivity act = this;

	LinearLayout flagContainerLl;
	ImageView[] tips;
	SharedPreferences spf;

	@Override
	public void initData() {
		boolean isNewVersion = false;
		spf = MyApp.getShared();
		// A missing saved code reads as 0, so a first install counts as a new version whenever the
		// current code is above 0.
		if (VersionUtil.getVerCode(GuideActivity.this) > spf
				.getInt("versionCode", 0)) {
			isNewVersion = true;
		}
		if (isNewVersion == false) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			pictureIds = DataFactory.getGuidePicIds();
			adapter = new GuidePictureAdapter(this, pictureIds);
		}
	}

	@Override
	public void initView(Bundle saveData) {
		boolean isNewVersion = false;

		if (VersionUtil.getVerCode(this) > spf.getInt("versionCode", 0)) {
			isNewVersion = true;
		}
		if (isNewVersion) {
			setContentView(R.layout.guide_activity);

			// 记录当前版本号，引导页每个版本只显示一次
			SharedPreferences.Editor ed = spf.edit();
			ed.putBoolean("isNewVersion", false);
			ed.putInt("versionCode", VersionUtil.getVerCode(this));
			ed.commit();
			picturesVp = (ViewPager) this
					.findViewById(R.id.guide_picture_vp);
			picturesVp.setAdapter(adapter);

			flagContainerLl = (LinearLayout) this.findViewById(R.id.guide_flag_container);
			// Creates one dot per picture, and highlights the first one to match the pager's
			// starting page.
			tips = new ImageView[pictureIds.length];
			for (int i = 0; i < pictureIds.length; i++) {
				ImageView imageView = new ImageView(this);
				int side = (int) this.getResources().getDimension(R.dimen.guide_flag_side);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
				lp.leftMargin=(int)this.getResources().getDimension(R.dimen.guide_flag_margin_horizontal);
				lp.rightMargin=(int)this.getResources().getDimension(R.dimen.guide_flag_margin_horizontal);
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
		}
	}

	@Override
	public void initLocationForViews() {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Highlights only the dot whose index equals the selected page. tips exists only when the
		// guide was built, and that is also the only case that registers this listener.
		for (int i = 0; i < tips.length; i++) {
			if (i == position) {
				tips[i].setBackgroundResource(R.drawable.light_red_circle);
			} else {
				tips[i].setBackgroundResource(R.drawable.light_gray_circle);
			}
		}
	}
}
