/*
 * Registers a new account in two stages. First an SMS code is requested and checked through
 * SMSSDK. Only after the SDK reports a successful check are the number, the hashed password and
 * the code sent to the server. SDK callbacks are forwarded as messages to handler, which was
 * created on the activity's thread, so all view updates happen there: what 0 drives the resend
 * countdown, 1 starts server registration and 2 reports a failed code. A click disables the
 * register button and shows the progress dialog, and every outcome re-enables and dismisses them.
 */
package com.welratix.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.evvovo.welratix.R;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MD5Coder;
import com.welratix.utils.MyApp;
import com.welratix.views.ThemeProgressDialog;

import java.util.Map;

/**
 * @Description 注册页面。
 * */
public class RegisterActivity extends OtherBaseActivity implements View.OnClickListener {

	private RegisterActivity act = this;

	private EditText phoneNumberEt, pwdEt, againPwdEt, verifyCodeEt;
	private Button getVerifyCodeBtn, registerBtn, falvBtn, backBtn;
	private CheckBox agreeCb;
	private String phoneNumber, pwd, againPwd, secSeq, verifyCode;

	private ThemeProgressDialog dialog;

	/**
	 * Seconds left before another code can be requested. The countdown thread decrements it and
	 * handler displays it.
	 */
	int count;
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs once per tick during the countdown and shows the remaining seconds plus a
			// resource suffix. At 0 it restores the original label and re-enables the button.
			if (msg.what == 0) {
				//让验证码按钮显示剩余秒数
				getVerifyCodeBtn.setText(count + act.getStringFromRes(R.string.try_again_seconds_late));
				if (count == 0) {
					getVerifyCodeBtn.setText(act.getStringFromRes(R.string.get_verify_code));
					getVerifyCodeBtn.setClickable(true);
				}
			} else if (msg.what == 1) {
				//注册到服务器
				registerToServer();
			} else if (msg.what == 2) {
				//验证码输入错误
				MyApp.showToast("验证码错误！");
				verifyCodeEt.setText("");
				registerBtn.setClickable(true);
				dialog.dismiss();
			}
			return false;
		}
	});

	@Override
	public void initData() {
		dialog = new ThemeProgressDialog(act);

		SMSSDK.initSDK(MyApp.context, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		SMSSDK.registerEventHandler(new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				// Any result other than complete, whether from requesting or from submitting a
				// code, is reported as a wrong code through message 2. That message also
				// re-enables the register button.
				if (result == SMSSDK.RESULT_COMPLETE) {
					//验证码验证成功
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.register_actiivty);

		phoneNumberEt = (EditText) findViewById(R.id.reg_phone_number);
		pwdEt = (EditText) findViewById(R.id.reg_pwd);
		againPwdEt = (EditText) findViewById(R.id.reg_again_pwd);
		verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
		getVerifyCodeBtn = (Button) findViewById(R.id.get_verify_btn);
		getVerifyCodeBtn.setOnClickListener(this);
		agreeCb = (CheckBox) findViewById(R.id.register_isagree_falvtiaokuan_cb);
		falvBtn = (Button) findViewById(R.id.register_falvtiaokuan_btn);
		falvBtn.setOnClickListener(this);
		registerBtn = (Button) findViewById(R.id.register_Btn);
		registerBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 获取验证码按钮的事件
	 */
	private void verifyBtnEvent() {
		phoneNumber = phoneNumberEt.getText().toString();
		// Only the length is checked: exactly 11 characters are required.
		if (phoneNumber.length() == 11) {
			getVerifyCodeBtn.setClickable(false);
			count = 60;
			// Each loop pass sends a tick, sleeps one second, then decrements. Starting from 60
			// that makes 61 ticks, the last showing 0; count then reaches -1 and the loop ends.
			new Thread() {
				public void run() {
					while (count >= 0) {
						try {
							handler.sendEmptyMessage(0);
							sleep(1000);
							count--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			//请求短信平台发送验证码
			SMSSDK.getVerificationCode("86", phoneNumber);
		} else {
			MyApp.showToast("手机号格式不正确！");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == getVerifyCodeBtn) {
			verifyBtnEvent();
		} else if (v == falvBtn) {
			Intent intent = new Intent(this, H5Activity.class);
			intent.putExtra("title", act.getStringFromRes(R.string.setting_item_service_and_copyright));
			intent.putExtra("url", "http://www.welratix-server.example/welratix/admin.php?s=/Api/falutiaokuan.html");
			startActivity(intent);
		} else if (v == registerBtn) {
			// The button is disabled before validation so a second tap cannot start another
			// request. Every failure path and the server reply turn it back on.
			registerBtn.setClickable(false);
			dialog.show();
			registerEvent();
		}
	}

	/**
	 * 注册按钮事件，检查通过后请求短信平台认证验证码
	 */
	void registerEvent() {
		phoneNumber = phoneNumberEt.getText().toString();
		pwd = pwdEt.getText().toString();
		againPwd = againPwdEt.getText().toString();
		verifyCode = verifyCodeEt.getText().toString();
		String error = null;
		// Checks run in this order and only the first failure is shown. For example, a password
		// mismatch is reported even if the password is also too short.
		if (phoneNumber.length() != 11) {
			error = "手机号格式不正确！";
		} else if (!pwd.equals(againPwd)) {
			error = "密码不一致！";
		} else if (pwd.length() < 6) {
			error = "密码由6-16位数字或字母组成！";
		} else if (verifyCode.length() == 0) {
			error = "请输入验证码！";
		} else if (!agreeCb.isChecked()) {
			error = "请阅读并同意服务条款！";
		}
		if (error != null) {
			MyApp.showToast(error);
			registerBtn.setClickable(true);
			dialog.dismiss();
		} else {
			//验证码通过后执行registerToServer()
			SMSSDK.submitVerificationCode("86", phoneNumber, verifyCode);
		}
	}

	/**
	 * 注册到服务器
	 */
	void registerToServer() {
		// Only the MD5 hash of the password is sent. The callback re-enables the register button
		// and closes the dialog before it looks at the reply.
		ReqApi.register(phoneNumber, MD5Coder.MD5(pwd), secSeq, verifyCode, new ResponseListener() {
			@Override
			public void response(String resultJson, String flag) {
				registerBtn.setClickable(true);
				dialog.dismiss();
				// A reply that does not start with "{" counts as a failure. Within JSON, rsCode
				// "0" means success and any other value shows rsCause.
				if (resultJson.startsWith("{")) {
					Map<String, String> map = JsonUtil.jsonToMap(resultJson);
					if ("0".equals(map.get("rsCode"))) {
						MyApp.showToast("注册成功！");
						//回到LoginActivity
						Intent intent = new Intent(act, LoginActivity.class);
						intent.putExtra("phoneNumber", phoneNumber);
						intent.putExtra("type", 2);
						// On success the new number is handed to LoginActivity and this screen
						// closes.
						act.startActivity(intent);
						act.finish();
					} else {
						MyApp.showToast(map.get("rsCause"));
					}
				} else {
					MyApp.showToast("注册失败！");
				}
			}
		}, 5000, 15000);
	}

	@Override
	protected void onDestroy() {
		// Removes every SMSSDK event handler, including the one registered in initData, so no
		// callback reaches this finished activity.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

	@Override
	public void initLocationForViews() {

	}
}
