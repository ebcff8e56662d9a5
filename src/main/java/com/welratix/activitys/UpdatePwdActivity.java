/*
 * Resets an account password once an SMS code has been checked. Asking for a code starts a
 * 60-second countdown on a background thread, which posts message 0 to the main-thread handler
 * each second. Submitting checks the phone number, the matching passwords and a non-empty code
 * locally, then asks SMSSDK to check the code. The SMSSDK event handler registered in initData
 * posts message 1 on success or 2 on failure, so updateToServer runs only after the code is
 * accepted. The update button stays disabled and the progress dialog stays up from the click until
 * a failure branch or the server response restores them.
 */
package com.welratix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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
 * @Description 忘记密码页面。
 * */
public class UpdatePwdActivity extends OtherBaseActivity implements View.OnClickListener {

	/**
	 * Reference to this activity for use inside the anonymous handler, thread and listener
	 * classes.
	 */
	private UpdatePwdActivity act = this;

	/** 启动方式，0与1对应不同的背景，1时手机号不可编辑 */
	private int type;
	private RelativeLayout window;
	private EditText phoneNumberEt, pwdEt, againPwdEt,verifyCodeEt;
	private Button getVerifyCodeBtn, updateBtn,backBtn;
	/**
	 * Form values copied from the edit texts at click time; updateToServer reads phoneNumber, pwd
	 * and verifyCode exactly as updateEvent last set them.
	 */
	private String phoneNumber, pwd, againPwd,secSeq,verifyCode;

	private ThemeProgressDialog dialog;
	
	private ScrollView contentSv;
	
	/**
	 * Seconds left on the countdown; the worker thread decrements it and the handler reads it on
	 * the main thread.
	 */
	int count;
	/**
	 * Created during field initialisation on the main thread, so SMSSDK callbacks and the
	 * countdown thread reach the views through it. Message 0 is a countdown tick, 1 means the code
	 * was accepted and 2 means it was rejected.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			if(msg.what == 0){
				//让验证码按钮显示剩余秒数
				getVerifyCodeBtn.setText(count + act.getStringFromRes(R.string.try_again_seconds_late));
				// At 0 the label goes back to the request text and the button accepts clicks
				// again; with a start of 60 the label shows 60 down to 1 before that.
				if(count == 0){
					//到时间了，按钮显示“获取验证码”
					getVerifyCodeBtn.setText(act.getStringFromRes(R.string.get_verify_code));
					getVerifyCodeBtn.setClickable(true);
				}
			}else if(msg.what == 1){
				//更新到服务器
				updateToServer();
			}else if(msg.what == 2){
				//验证码输入错误
				MyApp.showToast("验证码错误！");
				// Clears the wrong code and undoes the disabled button and open dialog set in
				// onClick.
				verifyCodeEt.setText("");
				updateBtn.setClickable(true);
				dialog.dismiss();
			}
			
			return false;
		}
	});

	@Override
	public void initData() {
		// Defaults to 0 when the starter sent no type.
		type = getIntent().getIntExtra("type", 0);
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		dialog = new ThemeProgressDialog(act);
		
		SMSSDK.initSDK(MyApp.context, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		SMSSDK.registerEventHandler(new EventHandler(){
		    public void afterEvent(int event, int result, Object data) {
		    	// Any result other than complete posts 2 whatever the event, so a failed code
		    	// request also ends in the code-error toast; a completed code request posts
		    	// nothing.
		    	if(result == SMSSDK.RESULT_COMPLETE){
		    		//验证码验证成功
		    		if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
		    			handler.sendEmptyMessage(1);
		    		}
		    	}else{
		    		//验证码错误
		    		handler.sendEmptyMessage(2);
		    	}
		    }
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.update_pwd_activity);
		
		window = (RelativeLayout)findViewById(R.id.window);
		// Types other than 0 or 1 keep the layout's own background.
		if(type == 0){ 
			window.setBackgroundResource(R.drawable.paper_1);
		}else if(type == 1){ 
			window.setBackgroundColor(getResources().getColor(R.color.max_gray));
		}
		
		progressView();
	}

	void progressView() {
		phoneNumberEt = (EditText) findViewById(R.id.update_phone_number);
		pwdEt = (EditText) findViewById(R.id.update_pwd);
		
		// Only setText is guarded by the null check; setEnabled(false) runs on every type 1 start.
		if(type == 1){
			//type为1时显示当前手机号，并且禁用编辑框
			if(phoneNumber != null)
				phoneNumberEt.setText(phoneNumber);
				phoneNumberEt.setEnabled(false);
		}else if(type == 0){
			phoneNumberEt.setText(phoneNumber);
		}
		
		againPwdEt = (EditText) findViewById(R.id.update_again_pwd);
		verifyCodeEt = (EditText)findViewById(R.id.verify_code_et);
		getVerifyCodeBtn = (Button)findViewById(R.id.get_verify_btn);
		getVerifyCodeBtn.setOnClickListener(this);
		
		updateBtn = (Button) findViewById(R.id.update_btn);
		updateBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		 contentSv = (ScrollView)findViewById(R.id.content_scrollView);
		 // Touches on the scroll view are handed to onTouchEvent so that tapping the form hides
		 // the keyboard; its return value decides whether the scroll view consumes the touch.
		 contentSv.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return act.onTouchEvent(event);
			}
		});
	}

	/**
	 * 获取验证码按钮种的事件
	 */
	private void verifyBtnEvent(){
		phoneNumber = phoneNumberEt.getText().toString();
		// Only the length of 11 is checked, not whether the characters are digits.
		if(phoneNumber != null && phoneNumber.length() == 11){
			// Stays unclickable until the handler sees count reach 0.
			getVerifyCodeBtn.setClickable(false);
			count = 60;
			// Each pass posts a tick, sleeps one second, then decrements; starting at 60 it posts
			// 61 ticks over about 61 seconds and stops once count is -1.
			new Thread(){
				public void run() {
					while(count >= 0){
						try {
							handler.sendEmptyMessage(0);
							sleep(1000);
							count--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					super.run();
				}
			}.start();
			//请求短信平台发送验证码
			SMSSDK.getVerificationCode("86", phoneNumber);
		}else{
			MyApp.showToast("手机号格式不正确！");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == backBtn){
			finish();
		}else if(v == getVerifyCodeBtn){
			verifyBtnEvent();
		}else if(v == updateBtn){
			// Disabled and dialog shown before validation, so every failure branch in updateEvent
			// must re-enable the button and dismiss the dialog.
			updateBtn.setClickable(false);
			dialog.show();
			updateEvent();
		}
	}

	/**
	 * 确认修改按钮事件
	 */
	void updateEvent() {
		phoneNumber = phoneNumberEt.getText().toString();
		// getText().toString() gives an empty string rather than null, so the length test is what
		// rejects a blank field.
		if (phoneNumber == null || phoneNumber.length() != 11) {
			MyApp.showToast("手机号格式不正确！");
			updateBtn.setClickable(true);
			dialog.dismiss();
		} else {
			pwd = pwdEt.getText().toString();
			againPwd = againPwdEt.getText().toString();
			if (!pwd.equals(againPwd)) {
				MyApp.showToast("密码不一致！");
				updateBtn.setClickable(true);
				dialog.dismiss();
			} else if (pwd.length() < 6) {
				MyApp.showToast("密码由6-16位数字或字母组成！");
				updateBtn.setClickable(true);
				dialog.dismiss();
			} else {
				verifyCode = verifyCodeEt.getText().toString();
				if(verifyCode.length() == 0){
					MyApp.showToast("请输入验证码！");
					updateBtn.setClickable(true);
					dialog.dismiss();
				}else{
					//请求短信平台认证验证码，验证码通过后执行updateToServer()，验证码错误handle做出相应回调
					SMSSDK.submitVerificationCode("86", phoneNumber, verifyCode);
				}
			}
		}
	}

	/**
	 * 通知服务器修改密码
	 */
	void updateToServer() {
		// Sends the MD5 of the new password, not the plain text. The callback restores the button
		// and dialog first, so every outcome leaves the form usable.
		ReqApi.modifyPwd(phoneNumber, MD5Coder.MD5(pwd), secSeq,verifyCode, new ResponseListener() {
			@Override
			public void response(String resultJson, String flag) {
				updateBtn.setClickable(true);
				dialog.dismiss();
				// A reply that does not start with a brace is treated as a failure.
				if (resultJson.startsWith("{")) {
					Map<String, String> map = JsonUtil.jsonToMap(resultJson);
					// rsCode "0" is success and "1" shows the server's rsCause; other codes show
					// nothing.
					if ("0".equals(map.get("rsCode"))) {
						MyApp.showToast("修改成功！");
						
						//启动LoginActivity
						Intent intent = new Intent(act, LoginActivity.class);
						intent.putExtra("phoneNumber", phoneNumber);
						// LoginActivity gets the number and type 2.
						intent.putExtra("type", 2);
						act.startActivity(intent);
						
						//判断是否开启自动登录,关闭取消所有多余开启的关于外部帐号的activity
						boolean isAutoLogin = act.getSharedPreferences("shared", Context.MODE_PRIVATE).getBoolean("isAutoLogin", false);
						if(isAutoLogin){
							finishAllOtherActivitys();
						}
					} else if ("1".equals(map.get("rsCode"))) {
						MyApp.showToast(map.get("rsCause"));
					}
				} else {
					MyApp.showToast("修改失败！");
				}
			}
		}, 5000, 15000);
	}
	
	//关闭其他外部帐号的activity
	void finishAllOtherActivitys(){
		// Finishes this screen plus whichever of the Manager, Setting and Home activities are
		// registered in MyApp.acts; missing keys are skipped.
		act.finish();
		Activity activity = MyApp.acts.get("Manager");
		if(activity != null){
			activity.finish();
		}
		activity = MyApp.acts.get("Setting");
		if(activity != null){
			activity.finish();
		}
		activity = MyApp.acts.get("Home");
		if(activity != null){
			activity.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes every SMSSDK handler, not just this one, so the handler from initData no longer
		// posts to a destroyed activity.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On touch down it hides the soft keyboard and clears focus from all four fields; the
		// token check avoids hiding with no focused window.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
	            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            phoneNumberEt.clearFocus();
				pwdEt.clearFocus();
				againPwdEt.clearFocus();
				verifyCodeEt.clearFocus();
	        }
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void initLocationForViews() {
		RelativeLayout updateRl = (RelativeLayout) findViewById(R.id.update_container);
		FrameLayout.LayoutParams updateRl_lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Sizes scale by rate with truncation, e.g. rate 1.5 gives a 25 margin of 37.
		updateRl_lp.leftMargin = (int) (25 * rate);
		updateRl_lp.rightMargin = (int) (25 * rate);
		updateRl_lp.topMargin = (int) (50 * rate);
		updateRl.setLayoutParams(updateRl_lp);
		int updateRl_padding_v = (int) (20 * rate);
		int updateRl_padding_h = (int) (20 * rate);
		updateRl.setPadding(updateRl_padding_h, updateRl_padding_v,
				updateRl_padding_h, updateRl_padding_v);

		// Shared vertical gap; each row is placed below the previous id, chaining number, pwd,
		// pwd_again, the code row and the update button.
		int rowSpace = (int) (30 * rate);

		ImageView numberIv = (ImageView) findViewById(R.id.number);
		RelativeLayout.LayoutParams numberIv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		numberIv_lp.topMargin = (int) (10 * rate);
		numberIv_lp.rightMargin = (int) (10 * rate);
		numberIv.setLayoutParams(numberIv_lp);

		ImageView pwdIv = (ImageView) findViewById(R.id.pwd);
		RelativeLayout.LayoutParams pwdIv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pwdIv_lp.addRule(RelativeLayout.BELOW, R.id.number);
		pwdIv_lp.topMargin = rowSpace;
		pwdIv_lp.rightMargin = (int) (10 * rate);
		pwdIv.setLayoutParams(pwdIv_lp);

		ImageView pwdAgainIv = (ImageView) findViewById(R.id.pwd_again);
		RelativeLayout.LayoutParams pwdAgainIv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pwdAgainIv_lp.addRule(RelativeLayout.BELOW, R.id.pwd);
		pwdAgainIv_lp.topMargin = rowSpace;
		pwdAgainIv_lp.rightMargin = (int) (10 * rate);
		pwdAgainIv.setLayoutParams(pwdAgainIv_lp);

		LinearLayout verifyLl = (LinearLayout)findViewById(R.id.update_verify_container);
		RelativeLayout.LayoutParams verifyLl_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int)(40 * rate));
		verifyLl_lp.addRule(RelativeLayout.BELOW, R.id.pwd_again);
		verifyLl_lp.topMargin = rowSpace;
		verifyLl.setLayoutParams(verifyLl_lp);
		
		
		RelativeLayout.LayoutParams updateBtn_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		updateBtn_lp.addRule(RelativeLayout.BELOW, R.id.update_verify_container);
		updateBtn_lp.topMargin = rowSpace;
		updateBtn.setLayoutParams(updateBtn_lp);
	}
}
