/*
 * Account screen that shows the stored mobile number and offers a password change and a logout.
 * onCreate runs the entry animation and then initData, initView and initLocationForViews in that
 * order, because the number must be read before it is shown and the buttons must be looked up
 * before they are styled. Logout opens the login screen and, when auto-login is stored as on, also
 * finishes this screen and the activities registered in MyApp.acts under "Setting" and "Home". The
 * activity registers itself there under "Manager" on resume and removes itself on destroy.
 */
package com.welratix.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.utils.ActivityAnimUtil;
import com.welratix.utils.MyApp;
import com.welratix.views.ThemeDialog;

public class ManagerActivity extends AbstractBaseActivity implements
		View.OnClickListener {
	Button backBtn;
	Button idBtn;
	Button toUpdatePwdBtn;
	Button exitBtn;
	String phoneNumber;
	ManagerActivity act = this;

	/**
	 * The animation helper is called before super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAnimUtil.animForManagerActivity(act);
		super.onCreate(savedInstanceState);
		initData();
		initView(savedInstanceState);
		initLocationForViews();
	}

	public void initData() {
		// When no number is stored, the button shows "no phone" and that same text is passed on to
		// the password screen.
		phoneNumber = MyApp.getShared().getString("currentMobNum", "no phone");
	}

	public void initView(Bundle saveData) {
		setContentView(R.layout.manager_activty);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		idBtn = (Button) findViewById(R.id.manager_current_id_btn);
		idBtn.setText(phoneNumber);
		toUpdatePwdBtn = (Button) findViewById(R.id.manager_update_pwd_btn);
		toUpdatePwdBtn.setOnClickListener(this);
		exitBtn = (Button) findViewById(R.id.manager_exchange_id_btn);
		exitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == toUpdatePwdBtn) {
			Intent intent = new Intent(this, UpdatePwdActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("phoneNumber", phoneNumber);
			startActivity(intent);
		} else if (v == exitBtn) {
			ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "账号注销",
					"确认退出当前账号吗？");
			dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
				@Override
				public void onSureClicked(Dialog dialog, int position) {
					dialog.cancel();
					Intent intent = new Intent(act, LoginActivity.class);
					intent.putExtra("type", 1);
					act.startActivity(intent);
					// Reads the flag from the preferences file named "shared". If it is false,
					// only the login screen is started and this screen and the others stay open
					// beneath it.
					boolean isAutoLogin = act.getSharedPreferences("shared",
							Context.MODE_PRIVATE).getBoolean("isAutoLogin",
							false);
					if (isAutoLogin) {
						finishAllOtherActivitys();
					}
				}
				@Override
				public void onCancel(Dialog dialog) {
					dialog.cancel();
				}

			});
			dialog.show();
		}
	}

	/**
	 * Activities that are missing from MyApp.acts are skipped; only those found under the two keys
	 * are finished, along with this one.
	 */
	void finishAllOtherActivitys() {
		act.finish();
		Activity settingAct = MyApp.acts.get("Setting");
		if (settingAct != null) {
			settingAct.finish();
		}
		Activity homeAct = MyApp.acts.get("Home");
		if (homeAct != null) {
			homeAct.finish();
		}
	}

	public void initLocationForViews() {
		LinearLayout content = (LinearLayout) findViewById(R.id.content_ll);
		RelativeLayout.LayoutParams content_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		content_lp.addRule(RelativeLayout.BELOW, R.id.title);
		content_lp.topMargin = (int) (20 * rate);
		content.setLayoutParams(content_lp);
		// 账号信息按钮初始化
		int drawableLeftSide = (int) (rate * 50);
		// Icon size and padding scale with rate; at a rate of 2, the icons are 100 px square, the
		// drawable padding is 40 px, and the button padding is 40 px horizontally and 20 px
		// vertically.
		Drawable drawableForId = MyApp.getSourceImg(R.drawable.icon_zhanghaoguanli_1);
		drawableForId.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		idBtn.setCompoundDrawables(drawableForId, null, null, null);
		idBtn.setCompoundDrawablePadding((int)(rate*20)); 

		// 修改密码按钮初始化
		Drawable drawableForUpdatePwd = MyApp.getSourceImg(R.drawable.icon_zhanghaoguanli_2);
		drawableForUpdatePwd.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		toUpdatePwdBtn.setCompoundDrawables(drawableForUpdatePwd, null, null, null);
		toUpdatePwdBtn.setCompoundDrawablePadding((int)(rate*20)); 

		// 账号注销按钮初始化
		Drawable drawableForExit = MyApp.getSourceImg(R.drawable.icon_zhanghaoguanli_3);
		drawableForExit.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		exitBtn.setCompoundDrawables(drawableForExit, null, null, null);
		exitBtn.setCompoundDrawablePadding((int)(rate*20)); 

		int padding_v = (int) (10 * rate);
		int padding_h = (int) (20 * rate);
		idBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		toUpdatePwdBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		exitBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
	}
	
	/**
	 * Registering on each resume keeps the "Manager" entry pointing at this instance for the other
	 * screens that look it up.
	 */
	@Override
	protected void onResume() {
		MyApp.acts.put("Manager",this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 关闭后不再留在 MyApp.acts 中
		MyApp.acts.values().remove(this);
		super.onDestroy();
	}
}
