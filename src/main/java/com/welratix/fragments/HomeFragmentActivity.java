/*
 * Hosts the write-mail and discover fragments in one container and switches between them with a
 * top radio group or with the type extra of a new intent. onCreate reads the saved phone number,
 * derives a scale factor from the screen width, sizes the plan query button and adds or restores
 * the write fragment. The discover fragment is created on first use. Many events are routed to
 * writeFragment, so it must exist before they arrive: keyboard-driven layout changes, camera,
 * album and crop results, state saving and touches. While resumed, the activity registers itself
 * in MyApp.acts, and it exits after two back presses within two seconds.
 */
package com.welratix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.activitys.H5Activity;
import com.welratix.receivers.MyReceiver;
import com.welratix.utils.ActivityAnimUtil;
import com.welratix.utils.MyApp;
import com.welratix.utils.ScreenUtil;
import com.welratix.utils.StaticFinalCode;
import com.welratix.views.PopupForPictureChoose;
import com.welratix.views.ThemeProgressDialog;

public class HomeFragmentActivity extends FragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * 是否处于前台
	 */
	public static boolean isForeground = false;

	/**
	 * 屏幕宽
	 */
	public int screenWidth;

	/**
	 * 屏幕高
	 */
	public int screenHeigth;

	/**
	 * 屏幕比例
	 */
	public double rate;

	/**
	 * home界面的FragmentManager
	 */
	FragmentManager manager;

	/**
	 * 套餐查询按钮
	 */
	Button taocanBtn;

	/**
	 * 写信界面的Fragment
	 */
	public WriteMailFragment writeFragment;

	/**
	 * 发现界面的Fragment
	 */
	public DiscoverFragment discoverFragment;

	/**
	 * 当前的手机号码
	 */
	public String currentMobNum;

	/**
	 * SharedPreferences
	 */
	public SharedPreferences spf;

	/**
	 * 设置按钮
	 */
	Button settingBtn;

	/**
	 * 写信、查看动态 小按钮
	 */
	RadioGroup rg;

	/**
	 * 之前的SoftKeyHeight值
	 */
	int softKeyCurrentHeight;

	/**
	 * 根布局
	 */
	RelativeLayout windowRl;

	/**
	 * ProgressDialog
	 */
	public ThemeProgressDialog tpd;

	/**
	 * 再按一次退出程序
	 */
	private long firstTime = 0;


	HomeFragmentActivity act = HomeFragmentActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAnimUtil.animForWriteActivity(act);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		tpd = new ThemeProgressDialog(act);
		spf = act.getSharedPreferences("shared", Context.MODE_PRIVATE);
		currentMobNum = spf.getString("currentMobNum", "");
		screenWidth = ScreenUtil.getScreenWidth(this);
		screenHeigth = ScreenUtil.getScreenHeight(this);
		// Scales against a 480-pixel-wide layout; for example, a 720-pixel screen gives 1.5.
		rate = (ScreenUtil.getScreenWidth(this)) / 480d;
		settingBtn = (Button) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(this);
		taocanBtn = (Button) findViewById(R.id.taocan_btn);
		taocanBtn.setOnClickListener(this);
		rg = (RadioGroup) findViewById(R.id.title_radio_group);
		rg.setOnCheckedChangeListener(this);
		windowRl = (RelativeLayout) findViewById(R.id.home_rootView);
		// 当虚拟软键盘的高度值发生变化之后，立即更新
		windowRl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The gap between the root view's height and windowRl's height is taken as
						// the keyboard height, e.g. 1280 - 800 = 480.
						int heightDiff = windowRl.getRootView().getHeight()
								- windowRl.getHeight();
						// Acting only when the gap changes keeps repeated layout passes from
						// toggling the write fragment's views again.
						if (softKeyCurrentHeight != heightDiff) {
							softKeyCurrentHeight = heightDiff;
							// A gap of 100 pixels or less counts as no keyboard.
							if (heightDiff > 100) {
								writeFragment.goneViewIfVisible();
							} else {
								writeFragment.visibleViewIfGone();
							}
						}
					}
				});
		// Must run after rate and taocanBtn are set, since it reads both.
		initViewLocation();
		// manager must be set before initDrawerContent looks up fragments in it, and that method
		// also assigns the writeFragment the layout listener above relies on.
		manager = getSupportFragmentManager();
		initDrawerContent();
	}

	/**
	 * 初始化界面内容
	 */
	private void initDrawerContent() {
		// 重建时（如旋转屏幕）沿用系统恢复的Fragment，不再重复添加
		writeFragment = (WriteMailFragment) manager.findFragmentByTag("write");
		discoverFragment = (DiscoverFragment) manager.findFragmentByTag("discover");
		// discoverFragment stays null unless one was restored; otherwise it is created when the
		// discover tab is first chosen.
		if (writeFragment != null) {
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		writeFragment = new WriteMailFragment();
		transaction.add(R.id.home_content_layout, writeFragment, "write");
		// commitAllowingStateLoss lets the change go through even after state has been saved,
		// though it is then missing from that saved state.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == settingBtn) {
			writeFragment.closePaths();
			writeFragment.settingBtnEvent();
		} else if (v == taocanBtn) {
			writeFragment.closePaths();
			Intent intent = new Intent(act, H5Activity.class);
			intent.putExtra("title", "套餐查询");
			intent.putExtra("url", "http://www.mailhost.example/welratix/admin.php?s=/Api/showMailKind.html");
			act.startActivity(intent);
		}
	}

	/**
	 * 顶部按钮RadioGroup的Click事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int viewId) {
		// Hiding is committed as its own transaction, and the second transaction then adds or
		// shows only the chosen fragment.
		hideAllFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		switch (viewId) {
		case R.id.write_mail_btn:
			if (writeFragment == null) {
				writeFragment = new WriteMailFragment();
				transaction.add(R.id.home_content_layout, writeFragment, "write");
			} else {
				transaction.show(writeFragment);
			}
			break;
		case R.id.discover_btn:
			// writeFragment is expected to exist here, since onCreate always creates or restores it.
			writeFragment.closePaths();
			if (discoverFragment == null) {
				discoverFragment = new DiscoverFragment();
				transaction.add(R.id.home_content_layout, discoverFragment, "discover");
			} else {
				transaction.show(discoverFragment);
			}
			break;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有的Fragment
	 */
	void hideAllFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if (writeFragment != null) {
			transaction.hide(writeFragment);
		}
		if (discoverFragment != null) {
			transaction.hide(discoverFragment);
		}
		transaction.commitAllowingStateLoss();
	}


	@Override
	public void onBackPressed() {
		String tempStr = getResources().getString(R.string.press_again_to_finish_app);
		// Example: a first press at 0 ms shows the toast, and a second press at 1500 ms exits. A
		// press at 3000 ms would instead restart the timer and show the toast again.
		if (firstTime == 0) {
			firstTime = System.currentTimeMillis();
			showToast(tempStr);
		} else if (System.currentTimeMillis() - firstTime <= 2000) {
			finishApp();
		} else {
			firstTime = System.currentTimeMillis();
			showToast(tempStr);
		}
	}

	/**
	 * 完全退出APP
	 */
	public void finishApp() {
		finish();
		// Also finishes the activity registered under "Login", if there is one.
		if (MyApp.acts.get("Login") != null) {
			MyApp.acts.get("Login").finish();
		}
	}

	/**
	 * 吐司
	 * @param str
	 */
	public void showToast(String str) {
		MyApp.showToast(str);
	}

	@Override
	protected void onDestroy() {
		// 移除onResume中登记的自己，静态表不再持有已销毁的界面
		MyApp.acts.values().remove(act);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and crop results read the shared PopupForPictureChoose.imageUri, while an album
		// pick takes its Uri from the returned intent. The second argument to toCropActivity is 0
		// for camera and 1 for album.
		if (resultCode == RESULT_OK && requestCode == StaticFinalCode.CAMERA_REQ_CODE) { //拍照上传
			writeFragment.toCropActivity(PopupForPictureChoose.imageUri, 0);
		} else if (resultCode == RESULT_OK && requestCode == StaticFinalCode.PICTURE_CHOOSE_ABLUM_REQ) { //相册上传
			Uri originalUri = data.getData();
			writeFragment.toCropActivity(originalUri, 1);
		} else if (resultCode == RESULT_OK && requestCode == StaticFinalCode.PICTURE_CRAP_REQ_CODE) { //截图后上传
			writeFragment.dillPicWithUri(PopupForPictureChoose.imageUri);
		} else if (resultCode == StaticFinalCode.MODULE_RES_CODE && requestCode == StaticFinalCode.WRITE_REQ_CODE) {
			String title = data.getStringExtra("title");
			String content = data.getStringExtra("content");
			writeFragment.setTitleAndContent(title, content);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		hideAllFragment();
		// The type extra defaults to 0, so an intent without it opens the write screen.
		if(intent.getIntExtra("type", 0) == 0){ //跳转到写信界面
			// The listener is called directly to swap the fragments, and rg.check then marks the
			// matching radio button.
			act.onCheckedChanged(rg, R.id.write_mail_btn);
			rg.check(R.id.write_mail_btn);
			writeFragment.onNewIntent(intent);
		}else if(intent.getIntExtra("type", 0) == 1){   //跳转到发现界面
			// Unlike the radio group path, this path clears all data in the write fragment before
			// showing discover.
			writeFragment.clearAllData();
			FragmentTransaction transaction = manager.beginTransaction();
			if (discoverFragment == null){//避免重复加载Fragment
				discoverFragment = new DiscoverFragment();
				transaction.add(R.id.home_content_layout, discoverFragment, "discover");
			} else {
				transaction.show(discoverFragment);
				// An existing discover list is scrolled to the top and reloaded, while a newly
				// added one loads by itself when its view is created.
				discoverFragment.mListView.setSelection(0);
				discoverFragment.upDateData();
			}
			rg.check(R.id.discover_btn);
			transaction.commitAllowingStateLoss();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// isForeground and the "Home" entry in MyApp.acts mark this activity as live while it is
		// resumed. onPause clears the flag, and onDestroy removes the entry.
		isForeground = true;
		MyReceiver.intentCalss = act.getClass();
		super.onResume();
		MyApp.acts.put("Home", this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The write fragment writes its own state into the activity's bundle before super saves
		// the rest.
		writeFragment.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveData) {
		super.onRestoreInstanceState(saveData);
		// Runs after super so the write fragment reads back the keys it wrote in
		// onSaveInstanceState.
		writeFragment.onRestoreInstanceState(saveData);
	}

	/**
	 * 按下时隐藏软键盘并清除输入框焦点
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only touches that no child view consumes reach here, and the keyboard is hidden only
			// when some focused view is attached to a window.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				writeFragment.clearEditTextFocus();
			}
			// closePaths runs on every press, even when nothing had focus.
			writeFragment.closePaths();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 初始化界面布局，设置视图的位置、高宽和外边距
	 */
	void initViewLocation() {
		int taocanBtn_side;

		RelativeLayout.LayoutParams taocanBtn_lp;

		// With rate 1.5 the side is 60 and the height is 60 * 188 / 98 = 115 after integer
		// division. The left margin is 30.
		taocanBtn_side = (int) (40 * act.rate);

		//设置套餐按钮的宽、高和距左边的距离
		taocanBtn_lp = new RelativeLayout.LayoutParams(taocanBtn_side, (taocanBtn_side * 188) / 98);
		taocanBtn_lp.leftMargin = (int) (20 * act.rate);
		taocanBtn.setLayoutParams(taocanBtn_lp);
	}



}
