/*
 * Previews a letter as a web page and lets the user publish it to the public square. initData
 * builds two page addresses from submitId, one with pictures and one without, and the radio group
 * switches the WebView between them; the group is hidden when the letter has no pictures. A
 * Handler reloads the chosen page 50 ms after every resume. Publishing asks for confirmation, then
 * sends showOrder with a show-pictures flag, and response() handles the SHOW_ORDER reply by
 * opening the home screen.
 */
package com.welratix.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.SDCardUtil;
import com.welratix.views.PopupForShareApp;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.util.Map;

/**
 * 发布信件界面
 */
public class FaBuActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener,ResponseListener {

	/**
	 * Alias used inside the anonymous listeners, where `this` would mean the listener.
	 */
	FaBuActivity act = this;

	Button backBtn;
	WebView webView;// 广告宣传web

	ProgressBar pb; // 进度条

	ImageButton shareIb; // 分享按钮
	PopupForShareApp pfsa;// 弹出的分享窗体

	RadioGroup shareTypeRg;// 分享类型

	Button fabuBtn;// 发布信件触发按钮

	Handler handler; // 延迟加载WebView 使用

	String submitId;// 提交标识号
	String urlWithPic, urlNotPic;// 带图片访问连接 ,不带图访问连接
	String content;// 信件内容
	boolean hasPics;// 是否有图片
	
	ThemeProgressDialog tpd;//进度条
	
	@Override
	public void initData() {
		submitId = getIntent().getStringExtra("submitId");
		hasPics = getIntent().getBooleanExtra("hasPics", false);
		content = getIntent().getStringExtra("content");
		// The two addresses differ only in the hasPics segment, 1 or 2. A null submitId is
		// concatenated as the text "null", so both fields are always non-null after initData.
		urlWithPic = "http://www.letters.example/welratix/index.php?s=/Home/Index/getH5Url/hasPics/1/orderNum/"
				+ submitId;
		urlNotPic = "http://www.letters.example/welratix/index.php?s=/Home/Index/getH5Url/hasPics/2/orderNum/"
				+ submitId;
		
		tpd = new ThemeProgressDialog(act);
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.fabu_activity);

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		pb = (ProgressBar) findViewById(R.id.webview_progressbar);

		webView = (WebView) findViewById(R.id.fabu_guanggao_web);
		initWebView(webView);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		
		// 广告宣传进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					pb.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		shareIb = (ImageButton) findViewById(R.id.share_content_Ib);
		shareIb.setOnClickListener(this);
		shareTypeRg = (RadioGroup) findViewById(R.id.share_type_Rg);
		shareTypeRg.setOnCheckedChangeListener(this);
		// With no pictures the choice is hidden, the handler always loads urlNotPic, and
		// publishing sends "0".
		if (!hasPics) {
			shareTypeRg.setVisibility(View.INVISIBLE);
		}

		fabuBtn = (Button) findViewById(R.id.fabu_btn);
		fabuBtn.setOnClickListener(this);

		// Message 0 loads the page the choice shows, by the same rule as isShowPic when publishing:
		// with pictures only when they exist and the picture-and-text button is checked. It is the
		// only message this handler acts on.
		handler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					if (urlWithPic != null) {
						// For example, with hasPics true and the text-only button checked,
						// urlNotPic is loaded.
						webView.loadUrl(hasPics && shareTypeRg.getCheckedRadioButtonId() == R.id.share_tuwen_Rb ? urlWithPic : urlNotPic);
					}
				}
				return false;
			}
		});
	}

	/**
	 * 初始化WebView
	 * 
	 * @param wv
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void initWebView(WebView wv) {
		WebSettings wSet = wv.getSettings();
		wSet.setJavaScriptEnabled(true);

		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);

		wSet.setUseWideViewPort(true);

		// layoutAlgorithm算法 集合，设置NARROW_COLUMNS可以此功能.(可以达到自动换行的效果)
		wSet.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		wSet.setLoadWithOverviewMode(true);

		wSet.setSaveFormData(true);// 表单数据缓存

		wSet.setGeolocationEnabled(true);
		wSet.setGeolocationDatabasePath(SDCardUtil.getAppCacheDir()
				+ "org.itri.html5webview/databases/");
		wSet.setDomStorageEnabled(true);
	}

	@Override
	public void initLocationForViews() {
		// fabu 按钮
		RelativeLayout.LayoutParams faBuBtn_lp = new LayoutParams(act.screenWidth/2, (int) (50*rate));
		faBuBtn_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		fabuBtn.setLayoutParams(faBuBtn_lp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the chosen page 50 ms later.
		handler.sendEmptyMessageDelayed(0, 50);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == shareIb) {
			showShare();
		} else if (v == fabuBtn) {
			ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "提示", "确认发布到广场？");
			dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
				
				@Override
				public void onSureClicked(Dialog dialog, int position) {
					dialog.cancel();
					act.tpd.show();
					
					// "1" only when pictures exist and the picture-and-text button is checked;
					// every other case sends "0", matching the page the handler shows.
					String isShowPic = "0";
					if (hasPics) {
						if (shareTypeRg.getCheckedRadioButtonId() == R.id.share_tuwen_Rb) {
							isShowPic = "1";
						} else {
							isShowPic = "0";
						}
					}

					// The reply comes back through response() with flag SHOW_ORDER.
					ReqApi.showOrder(submitId,isShowPic,act,5000,10000);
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
	 * 分享
	 */
	void showShare() {
		// Same rule as the detail screen: "getH5Url" in the loaded URL becomes "getShareH5Url".
		// Before the page has started loading there is no URL and nothing to share.
		if (webView.getUrl() == null) {
			return;
		}
		String shareUrl = webView.getUrl().replace("getH5Url", "getShareH5Url");
		pfsa = new PopupForShareApp(act, shareUrl, 1, content);
		pfsa.showAtLocation(shareIb, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int id) {
		// The bar is made visible again because the chrome client hides it each time a load
		// reaches 100.
		pb.setVisibility(View.VISIBLE);
		switch (id) {
		case R.id.share_tuwen_Rb:
			webView.loadUrl(urlWithPic);
			break;
		case R.id.share_wenzi_Rb:
			webView.loadUrl(urlNotPic);
			break;
		}
	}

	@Override
	public void response(String resultJson,String flag) {
		if("SHOW_ORDER".equals(flag)){
			act.tpd.dismiss();
			// A reply that does not start with "{" is shown as-is. In a JSON reply, rsCode "0"
			// means success, and any other code is reported as the letter already being in the
			// square.
			if(resultJson.startsWith("{")){
				Map<String, String> temp = JsonUtil.jsonToMap(resultJson);
				if("0".equals(temp.get("rsCode"))){//成功
					act.showToast("发布成功！");
					Intent intent = new Intent(act, HomeFragmentActivity.class);
					// After success the home screen opens with extra type set to 1; this screen
					// stays in the back stack.
					intent.putExtra("type", 1);
					act.startActivity(intent);
				}else{
					act.showToast("发布失败，该信件已发布到广场！");
				}
			}else{
				act.showToast(resultJson);
			}
		}
	}

}
