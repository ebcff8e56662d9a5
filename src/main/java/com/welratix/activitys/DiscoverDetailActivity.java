/*
 * Shows one published item from a list: it reads the item's id, publisher number, list position,
 * like state, like count, text and page address from the launching Intent, and the signed-in
 * number from shared preferences, then loads the item's web page shortly after the view is built.
 * The owner sees share and delete buttons and everyone else sees the report button. The
 * use-as-template and delete actions send requests through ReqApi with this activity as listener,
 * and response() tells their replies apart by flag. Likes and deletions are also pushed to the
 * home screen's discover list at this item's position through MyApp.acts.
 */
package com.welratix.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.utils.SDCardUtil;
import com.welratix.views.PopupForShareApp;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.util.Map;

/**
 * 发现 item 详情界面
 */
public class DiscoverDetailActivity extends BaseActivity implements
		OnClickListener,ResponseListener {
	Button backBtn;// back 按钮
	WebView webView; // 正文WebView
	ProgressBar pb;// 正文WebView加载时的进度条
	RelativeLayout userThisRl;// 使用该文正文
	Button jubaoBtn;// 举报按钮
	Button deleteBtn;// 删除按钮
	RelativeLayout zanRl;// 赞按钮
	Button sharedBtn;// 分享按钮
	/**
	 * Alias used inside the anonymous listeners below, where `this` would mean the listener rather
	 * than the activity.
	 */
	DiscoverDetailActivity act = this;
	ThemeProgressDialog tpd;

	/**
	 * position is this item's index in the home screen's discover list; it is used only to update
	 * that list after a like or a delete, and defaults to 0 when the Intent lacks it.
	 */
	int zanCount, position;
	String currentMobNum, phoneNumber, submitId, content, h5Url;

	ImageView zanIv;
	TextView zanTv;
	/**
	 * Read from the Intent; only the value 1 shows the liked state, and any other value shows the
	 * unliked one.
	 */
	int isZan;// 是否赞过了 0 未赞 1 已赞
	ScaleAnimation anim;// 赞自定义动画
	PopupForShareApp pfsa;

	SharedPreferences spf;// 共享参数
	
	@Override
	public void initData() {
		// Shown before each request and dismissed in response(); initView reads currentMobNum,
		// zanCount and isZan, so initData must fill them before initView runs.
		tpd = new ThemeProgressDialog(act);

		spf = act.getSharedPreferences("shared", MODE_PRIVATE);
		// The default keeps currentMobNum non-null, so the equals call in initView cannot throw.
		currentMobNum = spf.getString("currentMobNum", "");

		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNumber");
		position = intent.getIntExtra("position", 0);
		submitId = intent.getStringExtra("submit_id");
		h5Url = intent.getStringExtra("h5Url");
		isZan = intent.getIntExtra("isZan", 0);
		zanCount = intent.getIntExtra("zanCount", 0);
		content = intent.getStringExtra("content");

		initAnim();
	}

	/**
	 * 自定义赞动画
	 */
	void initAnim() {
		// Scales the icon from 1.0 to 1.5 around its centre; with 180 ms duration and one reversed
		// repeat it grows for 180 ms and shrinks back for 180 ms, 360 ms in all, and fillAfter
		// holds the last frame, which after the reverse is the normal size.
		anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(180);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(1);
		anim.setFillAfter(true);

	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.discover_detail_activity);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		pb = (ProgressBar) findViewById(R.id.webview_progressbar);
		webView = (WebView) findViewById(R.id.guanggao_web);
		initWebView(webView);
		// Takes the object under that name out of the page's script scope, since JavaScript is
		// enabled by initWebView.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden only when a load reaches 100 and is never made visible again
				// on this screen.
				if (newProgress == 100) {
					pb.setVisibility(View.INVISIBLE);
				}
			}
		});

		userThisRl = (RelativeLayout) findViewById(R.id.discover_detail_userthis_btn);
		userThisRl.setOnClickListener(this);
		jubaoBtn = (Button) findViewById(R.id.discover_detail_jubao_ib);
		jubaoBtn.setOnClickListener(this);
		deleteBtn = (Button) findViewById(R.id.discover_detail_delete_btn);
		deleteBtn.setOnClickListener(this);

		zanRl = (RelativeLayout) findViewById(R.id.discover_detail_dianzan_rl);
		zanRl.setOnClickListener(this);
		zanIv = (ImageView) findViewById(R.id.discover_detail_zan_iv);
		zanTv = (TextView) findViewById(R.id.discover_detail_zan_tv);
		zanTv.setText(zanCount + "");
		if (isZan == 1) {// 已赞
			// The liked state also makes the like area unclickable, so the user can like at most
			// once while this screen is open.
			setZan2YiDian();
		} else {// 未赞
			setZan2WeiDian();
		}

		sharedBtn = (Button) findViewById(R.id.shared_btn);
		sharedBtn.setOnClickListener(this);

		// Owner check: if phoneNumber is null, equals returns false and the item is treated as
		// someone else's.
		if (currentMobNum.equals(phoneNumber)) {// 进入我的分享
			sharedBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			jubaoBtn.setVisibility(View.INVISIBLE);
		} else {// 进入他人分享 (这里分享也是不显示的)
			sharedBtn.setVisibility(View.INVISIBLE);
			deleteBtn.setVisibility(View.INVISIBLE);
			jubaoBtn.setVisibility(View.VISIBLE);
		}

		loadUrl();
	}

	/**
	 * 延迟加载url
	 */
	void loadUrl() {
		// doInBackground only sleeps 100 ms; onPostExecute then runs on the UI thread and loads
		// the page. An interrupted sleep is printed and the load still happens. With a null h5Url
		// the page stays blank and showShare returns early.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (h5Url != null) {
					webView.loadUrl(h5Url);
				}
			}
		}.execute();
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
		// The geolocation database goes under the app cache directory plus a fixed subpath.
		wSet.setGeolocationDatabasePath(SDCardUtil.getAppCacheDir()
				+ "org.itri.html5webview/databases/");
		wSet.setDomStorageEnabled(true);
	}

	@Override
	public void initLocationForViews() {
		// 赞的图标
		LayoutParams zanIv_lp = new LayoutParams((int) (20 * act.rate),
				(int) (20 * act.rate));
		zanIv_lp.rightMargin = (int) (20 * rate);
		zanIv.setLayoutParams(zanIv_lp);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == userThisRl) {
			// On confirm, the item's full text is requested by submitId, and the reply comes back
			// through response() with flag GET_CONTENT_BY_ORDERNUM.
			ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "提示",
					"　是否确认使用该文正文作为写作模板，但此操作会清空原有书信内容,是否继续？");
			dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
				
				@Override
				public void onSureClicked(Dialog dialog, int position) {
					dialog.cancel();
					act.tpd.show();
					ReqApi.getContentByOrderNum(submitId,
							act,5000,10000);
				}
				
				@Override
				public void onCancel(Dialog dialog) {
					dialog.cancel();
				}
			});
			
			dialog.show();
		} else if (v == jubaoBtn) {
			toJuBaoActivity();
		} else if (v == deleteBtn) {
			deleteRomoteMsg();
		} else if (v == zanRl) {
			// The icon and count change at once. The request's listener does nothing with the
			// reply, so the screen does not wait for the server or react to it.
			setZan2YiDian();
			zanCount++;
			zanTv.setText(zanCount + "");
			ReqApi.dianzan(submitId, currentMobNum, new ResponseListener() {
				
				@Override
				public void response(String resultJson,String flag) {
					
				}
			}, 3000, 5000);
			
			zanIv.startAnimation(anim);

			// The home screen's list row is updated only when an activity is registered under
			// "Home"; the cast assumes that entry is a HomeFragmentActivity.
			if (MyApp.acts.get("Home") != null) {
				HomeFragmentActivity homeAct = (HomeFragmentActivity) MyApp.acts
						.get("Home");
				homeAct.discoverFragment.updateZanForListView(position);
			}
		} else if (v == sharedBtn) {
			showShare();
		}
	}

	/**
	 * 分享
	 */
	void showShare() {
		// The share link comes from the current page URL by swapping one path segment, e.g.
		// ".../Index/getH5Url/..." becomes ".../Index/getShareH5Url/...".
		// Before the page has started loading, or when no address was passed in, there is no URL
		// and nothing to share.
		if (webView.getUrl() == null) {
			return;
		}
		// replace swaps every occurrence of the segment, not just the first.
		String shareUrl = webView.getUrl().replace("getH5Url", "getShareH5Url");
		pfsa = new PopupForShareApp(act, shareUrl, 1, content);
		pfsa.showAtLocation(sharedBtn, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设为已赞状态
	 */
	void setZan2YiDian() {
		zanRl.setClickable(false);
		zanIv.setBackgroundResource(R.drawable.icon_discover_zanhong);
		zanTv.setTextColor(act.getResources().getColor(
				R.color.discover_zan_red));
	}

	/**
	 * 设为未赞状态
	 */
	void setZan2WeiDian() {
		zanRl.setClickable(true);
		zanIv.setBackgroundResource(R.drawable.icon_discover_zanhui);
		zanTv.setTextColor(act.getResources()
				.getColor(R.color.discover_zan_gray));
	}

	/**
	 * 跳转到举报界面
	 */
	void toJuBaoActivity() {
		// The report screen receives the reporter's number and the item id.
		Intent intent = new Intent(act, JuBaoActivity.class);
		intent.putExtra("currentMobNum", currentMobNum);
		intent.putExtra("submitId", submitId);
		act.startActivity(intent);
	}

	/**
	 * 删除服务器提交的数据
	 */
	void deleteRomoteMsg() {
		 ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "删除", "是否确认删除该发布内容？");
		 dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
			
			@Override
			public void onSureClicked(Dialog dialog, int position) {
				dialog.cancel();
				act.tpd.show();
				// The reply comes back through response() with flag DELETE_SQUAREDATA.
				ReqApi.deleteSquareData(submitId, act, 5000, 10000);
			}
			
			@Override
			public void onCancel(Dialog dialog) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void response(String resultJson, String flag) {
		if ("GET_CONTENT_BY_ORDERNUM".equals(flag)) {
			act.tpd.dismiss();
			if (resultJson.startsWith("{")) {
				Map<String, String> temp = JsonUtil.jsonToMap(resultJson);
				if ("0".equals(temp.get("rsCode"))) {// 成功
					Intent intent = new Intent(act,
							HomeFragmentActivity.class);
					intent.putExtra(
							"useThis",
							true);
					intent.putExtra("content",
							temp.get("content"));
					act.startActivity(intent);
				} else {
					act.showToast("全文获取失败!");
				}
			} else {
				act.showToast(resultJson);
			}
		} else if ("DELETE_SQUAREDATA".equals(flag)) {
			act.tpd.dismiss();
			if (resultJson.startsWith("{")) {
				Map<String, String> temp = JsonUtil.jsonToMap(resultJson);
				if ("0".equals(temp.get("rsCode"))) {// 成功
					// Removes the row at position from the home list before the toast and finish,
					// and only when the "Home" entry is a HomeFragmentActivity.
					if(MyApp.acts.get("Home") != null&&MyApp.acts.get("Home") instanceof HomeFragmentActivity){
						HomeFragmentActivity hfa = (HomeFragmentActivity) MyApp.acts.get("Home");//删除list中的元素
						hfa.discoverFragment.updateViewsForDown(position);
					}
					act.showToast("删除成功!");
					act.finish();
				} else {
					act.showToast("删除失败!");
				}
			} else {
				act.showToast(resultJson);
			}
		}
	}

}
