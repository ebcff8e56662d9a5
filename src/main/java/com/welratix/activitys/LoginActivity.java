/*
 * Login screen that prefills the phone number and saved password hash from shared preferences or
 * the launching intent, checks the input and sends it through ReqApi.login. On success it saves
 * the number and the hash it sent and opens HelperActivity. All three buttons are locked while a
 * request runs and are unlocked only on failure or when the activity is handed a new intent.
 * initData must run before initView, because progressView copies phoneNumber and pwd into the
 * fields, and initLocationForViews needs the views that progressView looked up.
 */
package com.welratix.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MD5Coder;
import com.welratix.utils.MyApp;
import com.welratix.utils.ScreenUtil;
import com.welratix.views.ThemeProgressDialog;

import java.util.Map;

public class LoginActivity extends OtherBaseActivity implements View.OnClickListener {

	RelativeLayout loginRl;
	EditText userIdEt, userPwdEt;
	Button loginBtn, toRegiserBtn, forgetPwdBtn;
	ThemeProgressDialog dialog;

	SharedPreferences spf;
	String userId, userPwd;
	/**
	 * Prefill values chosen in initData. pwd holds the saved hash, not plain text, and loginEvent
	 * compares input against it.
	 */
	String phoneNumber, pwd;

	int type;

	/**
	 * Lets the anonymous response listener reach the activity and its fields.
	 */
	LoginActivity act = this;

	@Override
	public void initData() {
		spf = MyApp.getShared();

		// Type 1 wipes the saved credentials, type 2 takes the number from the intent with an
		// empty password, and any other value (default 0) restores both from preferences.
		type = getIntent().getIntExtra("type", 0);

		if (type == 1) {
			phoneNumber = "";
			pwd = "";

			SharedPreferences.Editor editor = spf.edit();
			editor.putString("currentMobNum", phoneNumber);
			editor.putString("pwd", pwd);
			editor.commit();

		} else if (type == 2) {
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			pwd = "";
		} else {
			phoneNumber = spf.getString("currentMobNum", "");
			pwd = spf.getString("pwd", "");
		}

		dialog = new ThemeProgressDialog(act);
	}

	@Override
	public void initView() {
		setContentView(R.layout.login_activity);
		progressView();
	}

	void progressView() {
		loginRl = (RelativeLayout) findViewById(R.id.login_container_layout);

		userIdEt = (EditText) findViewById(R.id.user_id);
		userIdEt.setText(phoneNumber);

		userPwdEt = (EditText) findViewById(R.id.user_pwd);
		userPwdEt.setText(pwd);
		loginBtn = (Button) findViewById(R.id.login_Btn);
		loginBtn.setOnClickListener(this);
		loginBtn.setClickable(true);
		toRegiserBtn = (Button) findViewById(R.id.to_register_btn);
		toRegiserBtn.setOnClickListener(this);
		forgetPwdBtn = (Button) findViewById(R.id.forget_pwd_btn);
		forgetPwdBtn.setOnClickListener(this);
	}

	void lockButton() {
		loginBtn.setClickable(false);
		toRegiserBtn.setClickable(false);
		forgetPwdBtn.setClickable(false);
	}

	void unLockButton() {
		loginBtn.setClickable(true);
		toRegiserBtn.setClickable(true);
		forgetPwdBtn.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		// Buttons are locked and the dialog shown before validation, so each early return must
		// undo both or the screen stays blocked.
		if (v == loginBtn) {

			lockButton();
			dialog.show();

			userId = userIdEt.getText().toString();
			// Only the length is checked: exactly 11 characters, with no digit test.
			if (userId.length() != 11) {
				act.showToast("用户名格式不正确！");
				unLockButton();
				dialog.dismiss();

				return;
			}
			userPwd = userPwdEt.getText().toString();
			if (userPwd.length() == 0) {
				act.showToast("请输入密码！");
				unLockButton();
				dialog.dismiss();

				return;
			}

			loginEvent(userId, userPwd);

		} else if (v == toRegiserBtn) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);

		} else if (v == forgetPwdBtn) {
			Intent intent = new Intent(this, UpdatePwdActivity.class);
			intent.putExtra("phoneNumber", userIdEt.getText().toString());
			startActivity(intent);
		}
	}

	/**
	 * Parameters shadow the fields of the same names, so act.pwd below is the prefilled value, not
	 * the argument.
	 */
	void loginEvent(String phoneNumber, String pwd) {
		final String tempNumber = phoneNumber;
		// 只保存密码的MD5；密码框仍是预填的（已保存的MD5）时直接使用
		final String tempPwd = pwd.equals(act.pwd) ? pwd : MD5Coder.MD5(pwd);
		ReqApi.login(phoneNumber, tempPwd, new ResponseListener() {
			@Override
			public void response(String resultJson, String flag) {

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				// A reply that does not start with a brace is treated as a failed request.
				if (resultJson.startsWith("{")) {
					Map<String, String> map = JsonUtil.jsonToMap(resultJson);
					// On success the buttons stay locked while HelperActivity starts. The stored
					// hash is the one sent, so the next prefill matches the comparison in
					// loginEvent.
					if ("0".equals(map.get("rsCode"))) {
						// 保存登录成功后的用户名和密码的MD5

						SharedPreferences.Editor editor = spf.edit();
						editor.putString("currentMobNum", tempNumber);
						editor.putString("pwd", tempPwd);
						editor.putBoolean("isAutoLogin", false);
						editor.commit();

						Intent intent = new Intent(act, HelperActivity.class);
						act.startActivity(intent);

					} else if ("1".equals(map.get("rsCode"))) {
						unLockButton();
						MyApp.showToast(map.get("rsCause"));
					}

				} else {
					unLockButton();
					MyApp.showToast("登录失败！");
				}
			}
		}, 5000, 5000);

	}

	@Override
	protected void onResume() {
		// Registered under the fixed key "Login" each time the screen comes to the front.
		MyApp.acts.put("Login", this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 关闭后不再留在 MyApp.acts 中
		MyApp.acts.values().remove(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent ends any pending lock, because the activity is reused rather than
		// recreated.
		unLockButton();

		String tempNum = intent.getStringExtra("phoneNumber");
		userIdEt.setText(tempNum);

		SharedPreferences.Editor editor = spf.edit();
		editor.putString("pwd", "");

		// The saved password is always cleared here, but the saved number is cleared only when the
		// intent carries no number or an empty one.
		if (tempNum == null || tempNum.length() == 0) {
			editor.putString("currentMobNum", "");
		}

		editor.commit();

		userPwdEt.setText("");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch the views do not consume hides the keyboard and clears focus from both fields.
		// The event still goes to super for the return value.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				userIdEt.clearFocus();
				userPwdEt.clearFocus();
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void initLocationForViews() {
		ImageView logoIv = (ImageView) findViewById(R.id.logo_iv);
		// Logo keeps the 470 by 320 ratio at half the screen width. For example, a width of 1080
		// gives 540 by (int)(540*320/470.0) = 367.
		int width = (int) (ScreenUtil.getScreenWidth(this) * 0.5);

		// 320*470
		int height = (int) (width * 320 / 470.0);
		RelativeLayout.LayoutParams logoIv_lp = new RelativeLayout.LayoutParams(
				width, height);
		logoIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoIv_lp.topMargin = (int) (ScreenUtil.getScreenHeight(this) * 0.0765);
		logoIv.setLayoutParams(logoIv_lp);

		RelativeLayout.LayoutParams loginRl_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loginRl_lp.addRule(RelativeLayout.BELOW, R.id.logo_iv);
		// Margins, padding and row spacing are scaled by the inherited rate field.
		loginRl_lp.leftMargin = (int) (25 * rate);
		loginRl_lp.rightMargin = (int) (25 * rate);
		loginRl_lp.topMargin = (int) (30 * rate);
		loginRl.setLayoutParams(loginRl_lp);

		int loginRl_padding_v = (int) (20 * rate);
		int loginRl_padding_h = (int) (20 * rate);
		loginRl.setPadding(loginRl_padding_h, loginRl_padding_v,
				loginRl_padding_h, loginRl_padding_v);

		int rowSpace = (int) (30 * rate);
		ImageView userIv = (ImageView) findViewById(R.id.user);
		RelativeLayout.LayoutParams userIv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		userIv_lp.topMargin = (int) (10 * rate);
		userIv_lp.rightMargin = (int) (10 * rate);
		userIv.setLayoutParams(userIv_lp);

		ImageView pwdIv = (ImageView) findViewById(R.id.pwd);
		RelativeLayout.LayoutParams pwdIv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Rows stack inside the card: user icon, password icon below it, login button below that,
		// then the register and forgot-password buttons on one row at the left and right edges.
		pwdIv_lp.addRule(RelativeLayout.BELOW, R.id.user);
		pwdIv_lp.topMargin = rowSpace;
		pwdIv_lp.rightMargin = (int) (10 * rate);
		pwdIv.setLayoutParams(pwdIv_lp);

		RelativeLayout.LayoutParams loginBtn_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loginBtn_lp.addRule(RelativeLayout.BELOW, R.id.pwd);
		loginBtn_lp.topMargin = rowSpace;
		loginBtn.setLayoutParams(loginBtn_lp);

		RelativeLayout.LayoutParams toRegiserBtn_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		toRegiserBtn_lp.addRule(RelativeLayout.BELOW, R.id.login_Btn);
		toRegiserBtn_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		toRegiserBtn_lp.topMargin = rowSpace;
		toRegiserBtn.setLayoutParams(toRegiserBtn_lp);

		RelativeLayout.LayoutParams forgetPwdBtn_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		forgetPwdBtn_lp.addRule(RelativeLayout.BELOW, R.id.login_Btn);
		forgetPwdBtn_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetPwdBtn_lp.topMargin = rowSpace;
		forgetPwdBtn.setLayoutParams(forgetPwdBtn_lp);

	}

}
