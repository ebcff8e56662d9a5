/*
 * Base activity that records the screen size and a width scale factor on creation, and reports
 * each resume and pause to the Umeng analytics agent.
 */
package com.welratix.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.welratix.receivers.MyReceiver;
import com.welratix.utils.MyApp;
import com.welratix.utils.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 所有应用Activity基类
 *
 */
public class AbstractBaseActivity extends Activity {

	/**当前手机屏幕分辨率的宽*/
	public  int screenWidth;
	/**当前手机屏幕分辨率的高*/
	public  int screenHeigth;
	/**以480为基准宽度计算的适配比例*/
	public  double rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth=ScreenUtil.getScreenWidth(this);
		screenHeigth=ScreenUtil.getScreenHeight(this);
		// Scale relative to a 480-pixel-wide design, e.g. a 720-pixel-wide screen gives 1.5.
		rate=ScreenUtil.getScreenWidth(this)/480.0;
	}

	public void showToast(String content) {
		MyApp.showToast(content);
	}

	@Override
	protected void onResume() {
		// Stores the concrete class of the activity that resumed most recently in a static field
		// of the receiver.
		MyReceiver.intentCalss = this.getClass();
		// 友盟组件
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 友盟组件
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
