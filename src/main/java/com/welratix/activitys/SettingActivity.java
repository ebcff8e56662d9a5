/*
 * A settings screen whose buttons open other screens, run a manual update check and show a share
 * popup. On setup it starts a background version request. A reply that looks like a JSON object is
 * stored in newVersionMsgMap, and a message to handler then shows or hides the new-version badge
 * by comparing the installed version code with the one in the reply. The manual check reuses the
 * same map and handler, then offers a download dialog or shows a toast. The activity registers
 * itself in MyApp.acts while resumed and removes itself when destroyed.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.receivers.MyReceiver;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.utils.VersionUtil;
import com.welratix.views.PopupForShareApp;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private SettingActivity act = this;
	
	private Button backBtn;
	private Button sharedBtn;
	private Button toIdManagerBtn;
	private Button toMyIntegralBtn;
	private Button toMailsBtn;
	private Button toUpdateBtn;
	private Button toFeedBack;
	private Button toClauseBtn;
	private Button toHelperBtn;
	private Button toGuangGaoBtn;
	
	private TextView isNewVersionTv;
	
	/**
	 * Last parsed version reply, null until a reply starting with "{" arrives. The badge and the
	 * update dialog read its "version", "versionName" and "url" keys.
	 */
	private Map<String, String> newVersionMsgMap;
	
	private ThemeProgressDialog tpd;
	
	/**
	 * Both version requests post message 0 here, so the badge changes through the handler rather
	 * than directly inside the response callback.
	 */
	private Handler handler;
	PopupForShareApp pfsa;
	
	@Override
	public void initData() {
		MyReceiver.intentCalss = act.getClass(); 
		tpd = new ThemeProgressDialog(act);
		checkedNewVersion();
		// Only message 0 is handled. Returning false lets the Handler's own handleMessage run as
		// well, which does nothing for a plain Handler.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 0){
					// The badge shows only when a parsed reply's version is above the installed
					// code. Installed 3 with "version" "5" shows it; a missing or non-numeric
					// value gives -1 and hides it.
					if(newVersionMsgMap != null && VersionUtil.getVerCode(act) < getNewVersionCode()){
						isNewVersionTv.setVisibility(View.VISIBLE);
					}else{
						isNewVersionTv.setVisibility(View.INVISIBLE);
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void initView(Bundle saveData) {
		
		setContentView(R.layout.setting_activity);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		sharedBtn = (Button) findViewById(R.id.shared_btn);
		sharedBtn.setOnClickListener(this);
		
		toIdManagerBtn = (Button) findViewById(R.id.setting_manager_for_id_btn);
		toIdManagerBtn.setOnClickListener(this);
		
		toMyIntegralBtn = (Button) findViewById(R.id.setting_my_integral);
		toMyIntegralBtn.setOnClickListener(this);
		
		toMailsBtn = (Button) findViewById(R.id.setting_mails);
		toMailsBtn.setOnClickListener(this);
		
		toUpdateBtn = (Button) findViewById(R.id.setting_check_update);
		toUpdateBtn.setOnClickListener(this);
		// The label shows the installed version name; the newer version is only compared on tap.
		toUpdateBtn.setText("当前版本号：" + VersionUtil.getVerName(act));
		
		toFeedBack = (Button) findViewById(R.id.setting_feedback);
		toFeedBack.setOnClickListener(this);
		
		toClauseBtn = (Button) findViewById(R.id.setting_service_and_copyright);
		toClauseBtn.setOnClickListener(this);
		
		toHelperBtn = (Button) findViewById(R.id.setting_helper);
		toHelperBtn.setOnClickListener(this);
		
		toGuangGaoBtn = (Button) findViewById(R.id.setting_guanggao_btn);
		toGuangGaoBtn.setOnClickListener(this);
		
		isNewVersionTv = (TextView) findViewById(R.id.version_isnew_tv);
	}
	
	/**
	 * Silent background check: only replies starting with "{" are used, and anything else is
	 * dropped without telling the user.
	 */
	void checkedNewVersion(){
		ReqApi.getAndroidVersion(new ResponseListener() {
			@Override
			public void response(String resultJson, String flag) {
				if(resultJson.startsWith("{")){
					newVersionMsgMap = JsonUtil.jsonToMap(resultJson);
					handler.sendEmptyMessage(0);
				}
			}
		}, 5000, 5000);
	}
	
	/**
	 * 服务器返回的版本号，没有或不是数字（如错误回复）时为 -1
	 */
	int getNewVersionCode(){
		try{
			return Integer.parseInt(newVersionMsgMap.get("version"));
		}catch(NumberFormatException e){
			return -1;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in initView; a view not listed
		// here falls through with no effect.
		if(v == backBtn){
			finish();
		}else if(v == toIdManagerBtn){
			Intent intent = new Intent(this, ManagerActivity.class);
			startActivity(intent);
		}else if(v == toMyIntegralBtn){
			
		}else if(v == toMailsBtn){
			Intent intent = new Intent(this, MailsManagerActivity.class);
			// Opened from settings with type 0; the send animation screen uses 1.
			intent.putExtra("type", 0);
			startActivity(intent);
		}else if(v == toUpdateBtn){
			tpd.show();
			ReqApi.getAndroidVersion(new ResponseListener() {
				@Override
				public void response(String resultJson, String flag) {
					// The progress dialog is dismissed first, so it closes on every branch below.
					tpd.dismiss();
					if(resultJson.startsWith("{")){
						// A JSON object reply also refreshes the stored map and the badge, so a
						// manual check overrides the result of the startup check.
						act.newVersionMsgMap = JsonUtil.jsonToMap(resultJson);
						handler.sendEmptyMessage(0);
						// Same comparison as the badge. A newer server code opens the download
						// dialog. Otherwise, -1 means the reply had no usable version and is
						// reported as a failure, and any other value means the app is current.
						if(VersionUtil.getVerCode(act) < act.getNewVersionCode()){
							ThemeDialog dialog = ThemeDialog.createDialog(act, "版本更新", "发现新版本：" + act.newVersionMsgMap.get("versionName") + "\r\n\r\n是否下载更新?", true, "暂不更新", true, "立即更新");
							dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
								
								@Override
								public void onSureClicked(Dialog dialog, int position) {
									// The flag is saved with commit, which writes synchronously,
									// before the browser is opened on the reply's "url".
									SharedPreferences spf = act.getSharedPreferences("shared", MODE_PRIVATE);
									SharedPreferences.Editor ed = spf.edit();
									ed.putBoolean("isNewVersion", true);
									ed.commit();
									dialog.cancel();
									Uri uri = Uri.parse(act.newVersionMsgMap.get("url"));
									Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
									startActivity(intent);
								}
								
								@Override
								public void onCancel(Dialog dialog) {
									dialog.cancel();
								}
							});
							dialog.show();
						}else{
							MyApp.showToast(act.getNewVersionCode() < 0 ? "更新检测失败！" : "当前已是最新版本！");
						}
					}else{
						// The reply was not a JSON object.
						MyApp.showToast("更新检测失败！");
					}
				}
			}, 5000, 10000);
		}else if(v == toFeedBack){
			Intent intent = new Intent(this, FeedBackAactivity.class);
			startActivity(intent);
		}else if(v == toClauseBtn){
			// H5Activity receives its title and page address through the "title" and "url" extras.
			Intent intent = new Intent(this, H5Activity.class);
			intent.putExtra("title", act.getStringFromRes(R.string.setting_item_service_and_copyright));
			intent.putExtra("url", "http://www.welratix-server.example/welratix/admin.php?s=/Api/falutiaokuan.html");
			startActivity(intent);
		}else if(v == toHelperBtn){
			Intent intent = new Intent(this, HelperActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}else if(v == toGuangGaoBtn){
			Intent intent = new Intent(this, H5Activity.class);
			intent.putExtra("title", "锋  果  乐  购");
			intent.putExtra("url", "http://wap.koudaitong.com/v2/showcase/homepage?alias=te5hxtz2");
			startActivity(intent);
		}else if(v == sharedBtn){
			showShare();
		}
	}
	
	/**
	 * A new popup is created on every tap; sharedBtn only supplies the window it is shown in, and
	 * it sits at the bottom.
	 */
	void showShare(){
		pfsa = new PopupForShareApp(act, 0);
		pfsa.showAtLocation(sharedBtn, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	protected void onResume() {
		// Registered under the fixed key "Setting", so a later instance replaces an earlier one in
		// the map.
		MyApp.acts.put("Setting", this);
		super.onResume();
	}

	/**
	 * Removing by value rather than by key means that destroying an older instance does not drop a
	 * newer one already stored under "Setting".
	 */
	@Override
	protected void onDestroy() {
		// 关闭后不再留在 MyApp.acts 中
		MyApp.acts.values().remove(this);
		super.onDestroy();
	}

	@Override
	public void initLocationForViews() {
		// The sections are chained down the screen: main_function under the title,
		// setting_guanggao_btn under main_function, and assist_function under that button.
		LinearLayout mFunction = (LinearLayout) findViewById(R.id.main_function);
		RelativeLayout.LayoutParams mFunction_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mFunction_lp.addRule(RelativeLayout.BELOW, R.id.title);
		mFunction_lp.topMargin = (int) (20 * rate);
		mFunction.setLayoutParams(mFunction_lp);
		
		RelativeLayout.LayoutParams toGuangGaoBtn_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		toGuangGaoBtn_lp.addRule(RelativeLayout.BELOW, R.id.main_function);
		toGuangGaoBtn_lp.topMargin = (int) (0 * rate);
		toGuangGaoBtn.setLayoutParams(toGuangGaoBtn_lp);
		// INVISIBLE rather than GONE keeps the button's space, so assist_function, placed below
		// it, keeps the same offset as when the button is shown.
		toGuangGaoBtn.setVisibility(View.INVISIBLE);
		
		LinearLayout aFunction = (LinearLayout) findViewById(R.id.assist_function);
		RelativeLayout.LayoutParams aFunction_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		aFunction_lp.addRule(RelativeLayout.BELOW, R.id.setting_guanggao_btn);
		aFunction_lp.topMargin = (int) (10 * rate);
		aFunction.setLayoutParams(aFunction_lp);
		
		// One arrow drawable is shared as the right icon of all six buttons, so its bounds and
		// alpha (100 of 255) apply to each. setCompoundDrawables uses each drawable's own bounds,
		// which is why every icon gets setBounds; with rate 2 the left icons are 100 x 100 and the
		// arrow 24 x 39.
		Drawable drawable = act.getResources().getDrawable(R.drawable.icon_jinru);
		drawable.setBounds(0, 0, (int) (12 * rate), (int) (19.636363636363637 * rate));
		drawable.setAlpha(100);
		
		int drawableLeftSide = (int) (50 *rate);
		Drawable drawableForIdManager = act.getResources().getDrawable(R.drawable.icon_zhanghaoguanli);
		drawableForIdManager.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		toIdManagerBtn.setCompoundDrawables(drawableForIdManager, null, drawable, null);
		toIdManagerBtn.setCompoundDrawablePadding((int) (20 * rate));
		
		Drawable drawableForMails = act.getResources().getDrawable(R.drawable.icon_fajianguanli);
		drawableForMails.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		toMailsBtn.setCompoundDrawables(drawableForMails, null, drawable, null);
		toMailsBtn.setCompoundDrawablePadding((int) (20 * rate));
		
		Drawable drawableForUpdate = act.getResources().getDrawable(R.drawable.icon_genxin);
		drawableForUpdate.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		toUpdateBtn.setCompoundDrawables(drawableForUpdate, null, drawable, null);
		toUpdateBtn.setCompoundDrawablePadding((int) (20 * rate));
		
		Drawable drawableForFeedBack = act.getResources().getDrawable(R.drawable.icon_yijianfankui);
		drawableForFeedBack.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		toFeedBack.setCompoundDrawables(drawableForFeedBack, null, drawable, null);
		toFeedBack.setCompoundDrawablePadding((int) (20 * rate));
		
		Drawable drawableForClause = act.getResources().getDrawable(R.drawable.icon_falvtiaokuan);
		drawableForClause.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		toClauseBtn.setCompoundDrawables(drawableForClause, null, drawable, null);
		toClauseBtn.setCompoundDrawablePadding((int) (20 * rate));
		
		Drawable drawableForHelper = act.getResources().getDrawable(R.drawable.icon_helper);
		drawableForHelper.setBounds(0, 0, drawableLeftSide, drawableLeftSide);
		toHelperBtn.setCompoundDrawables(drawableForHelper, null, drawable, null);
		toHelperBtn.setCompoundDrawablePadding((int) (20 * rate));
		
		// The padding covers all seven list buttons, including toMyIntegralBtn, which gets no
		// icons.
		int padding_v = (int) (10 * rate);
		int padding_h = (int) (20 * rate);
		toIdManagerBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		toMyIntegralBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		toMailsBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		toUpdateBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		toFeedBack.setPadding(padding_h, padding_v, padding_h, padding_v);
		toClauseBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		toHelperBtn.setPadding(padding_h, padding_v, padding_h, padding_v);
		
		// The badge is pinned to its parent's right edge and centred vertically, 40 * rate in from
		// the right.
		RelativeLayout.LayoutParams isNewVersionTv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		isNewVersionTv_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);isNewVersionTv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		isNewVersionTv_lp.rightMargin = (int) (40 * rate);
		isNewVersionTv.setLayoutParams(isNewVersionTv_lp);

		int padding = (int) (10 * rate);
		isNewVersionTv.setPadding(padding, 0, padding, 0);
		isNewVersionTv.setGravity(Gravity.CENTER);
	}
}
