/*
 * Web page screen. It shows an optional title, loads a URL passed in the starting Intent, keeps
 * followed links inside its own WebView, and hides the progress bar once loading completes.
 * initView reads the title and url fields, so initData must run before it.
 */
package com.welratix.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovo.welratix.R;

/**
 * 网页界面：显示extra "title"（可无），加载extra "url"
 */
public class H5Activity extends BaseActivity implements View.OnClickListener {

	Button backBtn;
	TextView titleTv;
	WebView webView;
	ProgressBar pb;// 加载进度条

	String title, url;

	@Override
	public void initData() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.for_webview_activity);

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		// When no title is passed, title_tv keeps whatever text the layout gives it.
		if (title != null) {
			titleTv.setText(title);
		}

		pb = (ProgressBar) findViewById(R.id.webview_progressbar);
		webView = (WebView) findViewById(R.id.guanggao_web);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setDomStorageEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is only ever hidden, never shown again, so later page loads show no
				// progress.
				if (newProgress == 100) {
					pb.setVisibility(View.INVISIBLE);
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void initLocationForViews() {

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

}
