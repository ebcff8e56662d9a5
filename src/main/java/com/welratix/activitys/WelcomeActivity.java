/*
 * Launch screen that decides between auto-login, a forced upgrade and the guide. initData sets up
 * SMSSDK and analytics, removes tmp font files, copies the share logo to storage, loads the cached
 * phone number and password hash, and starts reading contacts. initView builds a 1.5-second upward
 * slide of the flag image, attached in onResume; when it ends, checkNewVersion asks the server for
 * upgrade details. That leads either to a dialog that cannot be cancelled or to toLogin, which
 * logs in with the cached account or opens GuideActivity.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.evvovo.welratix.R;
import com.welratix.interfaces.OnGetContactListener;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.ContactCache;
import com.welratix.utils.FileUtil;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.utils.SDCardUtil;
import com.welratix.utils.ScreenUtil;
import com.welratix.utils.StaticFinalCode;
import com.welratix.utils.VersionUtil;
import com.welratix.views.ThemeDialog;
import com.umeng.analytics.AnalyticsConfig;

import java.util.Map;

/**
 * @Description 父母邮APP的欢迎页面。
 * */

public class WelcomeActivity extends OtherBaseActivity {

	private WelcomeActivity act = this;
	private ImageView welcomeFlagIv;
	private TranslateAnimation translateAnimation;
	private SharedPreferences spf;
	/**
	 * Cached credentials loaded in initData; empty strings when nothing is stored.
	 */
	private String phoneNumber,pwd;
	
	@Override
	public void initData() {
		SMSSDK.initSDK(MyApp.context, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		
		AnalyticsConfig.enableEncrypt(true);
		
		//删除字体缓存目录中的临时文件
		FileUtil.deleteFiles(SDCardUtil.getAppCacheDirForFonts(), "tmp");
		
		//将logo图片存进sd卡，供分享时使用图片路径
		FileUtil.sourceImg2Sdcard(MyApp.context, R.drawable.logo_for_share, StaticFinalCode.shareLogoPath, null);
		
		spf = MyApp.getShared();
		phoneNumber = spf.getString("currentMobNum", "");
		pwd = spf.getString("pwd", "");
		// Both callbacks are empty; contact loading starts here but its result is not used on this
		// screen.
		ContactCache.startGetContactFromMob(new OnGetContactListener() {
			@Override
			public void onSuccess(int totalCount) {
			}
			@Override
			public void onNoContact() {
			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_welcome);

		welcomeFlagIv = (ImageView) findViewById(R.id.welcome_flag);
		// Slides up one fifteenth of the screen height with integer division, e.g. 1920 px gives
		// -128 px.
		translateAnimation = new TranslateAnimation(0, 0, 0,
				-ScreenUtil.getScreenHeight(this) / 15);
		translateAnimation.setDuration(1500);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		// Keeps the image at its end position instead of jumping back.
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//检查版本，版本强制升级框
				checkNewVersion();
			}
		});
	}
	
	void checkNewVersion(){
		ReqApi.getAndroidVersion(new ResponseListener() {
			@Override
			public void response(String resultJson, String flag) {
				if(resultJson.startsWith("{")){
					final Map<String,String> map = JsonUtil.jsonToMap(resultJson);
					// The dialog appears only when forceUpgrade is "1" and the server version is
					// above the local version code; every other path, including a non-JSON reply,
					// goes to toLogin.
					if("1".equals(map.get("forceUpgrade"))){
						int currentVersion = VersionUtil.getVerCode(act);
						if(currentVersion < Integer.parseInt(map.get("version"))){
							ThemeDialog dialog = ThemeDialog.createDialog(act, "版本更新", 
									"发现新版本："+map.get("versionName")+"\r\n请下载更新", 
									false, "", true, "确定");
							dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
								@Override
								public void onSureClicked(Dialog dialog, int whichView) {
									SharedPreferences spf = act.getSharedPreferences("shared", Context.MODE_PRIVATE);
									SharedPreferences.Editor ed = spf.edit();
									// Records the isNewVersion flag before opening the download
									// url in a viewer.
									ed.putBoolean("isNewVersion", true);
									ed.commit();
									Uri uri = Uri.parse(map.get("url"));
									Intent intent = new Intent(Intent.ACTION_VIEW,uri);
									startActivity(intent);
								}
								@Override
								public void onCancel(Dialog dialog) {
									dialog.cancel();
								}
							});
							// The back key cannot dismiss it, so the user can only confirm.
							dialog.setCancelable(false);
							dialog.show();
						}else{
							toLogin();
						}
					}else{
						toLogin();
					}
				}else{
					toLogin();
				}
			}
		}, 3000, 5000);
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(act);
		welcomeFlagIv.setAnimation(translateAnimation);
		super.onResume();
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(act);
		super.onPause();
	}
	
	//用缓存的帐号自动登录，否则进入引导页
	void toLogin(){
		//判断是否新版本
		boolean isNewVersion = false;
		// A version code above the stored one counts as new; with nothing stored the default 0
		// makes any installed build new, so the guide opens.
		if(VersionUtil.getVerCode(act) > spf.getInt("versionCode", 0)){
			isNewVersion = true;
		}
		
		// Auto-login needs a non-empty number and hash and an unchanged version; otherwise the
		// guide opens and this screen closes.
		if(phoneNumber!=null && phoneNumber.length()>0 && pwd!=null && pwd.length()>0 && isNewVersion!=true){
			loginEvent(phoneNumber, pwd);
		}else{
			act.startActivity(new Intent(act,GuideActivity.class));
			act.finish();
		}
	}
	
	
	//与服务器确认后进入
	void loginEvent(final String phoneNumber,final String pwd){
		//保存的pwd已是密码的MD5
		ReqApi.login(phoneNumber, pwd, new ResponseListener(){
			@Override
			public void response(String resultJson, String flag) {
				if(resultJson.startsWith("{")){
					Map<String,String> map = JsonUtil.jsonToMap(resultJson);
					// On success it stores the credentials and isAutoLogin before opening
					// HelperActivity; rsCode "1" or a non-JSON reply shows a toast and falls back
					// to the guide.
					if("0".equals(map.get("rsCode"))){
						//缓存phoneNumber与pwd，进入自动登录
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("currentMobNum", phoneNumber);
						editor.putString("pwd", pwd);
						editor.putBoolean("isAutoLogin", true);
						editor.commit();
						//进入主页面
						Intent intent = new Intent(act,HelperActivity.class);
						act.startActivity(intent);
						act.finish();
					}else if("1".equals(map.get("rsCode"))){
						act.showToast(map.get("rsCause"));
						
						act.startActivity(new Intent(act,GuideActivity.class));
						act.finish();
					}
				}else{
					act.showToast("登录失败！");
					
					act.startActivity(new Intent(act,GuideActivity.class));
					act.finish();
				}
			}
			
		},2000,3000);
	}
	
	@Override
	public void initLocationForViews() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the image one fifth of the way down, e.g. 384 px on a 1920 px screen.
		lp.topMargin = ScreenUtil.getScreenHeight(this) * 1 / 5;
		welcomeFlagIv.setLayoutParams(lp);
	}
}
