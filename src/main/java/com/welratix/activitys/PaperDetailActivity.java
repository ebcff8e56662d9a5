/*
 * Shows one letter paper: its preview, name and size, plus a download or use action chosen from
 * whether the full image is already cached. A single main-thread Handler drives three jobs.
 * Message 1 loads the preview, messages of 100 and above update download progress, and message 0
 * carries the download result. Using a paper loads it into MyApp, stores its seq in shared
 * preferences and returns the list position to the caller.
 */
package com.welratix.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.net.NetUtilThread;
import com.welratix.utils.MyApp;
import com.welratix.utils.MyImageLoader;
import com.welratix.utils.SDCardUtil;
import com.welratix.views.ProgressBarWithText;

import java.io.File;

public class PaperDetailActivity extends BaseActivity implements
		View.OnClickListener {
	Button backBtn;
	Button downLoadBtn;
	Button useBtn;
	ProgressBarWithText loadingPb;
	ImageView imageIv;
	TextView titleTv;
	TextView sizeTv;
	private Handler handler;
	private int position;
	private String name;
	private String pre_pic;
	private String big_pic;
	private String seq;
	private Intent data;
	private String big_pic_size;
	private MyImageLoader imageLoader;
	/**
	 * Lets the anonymous callbacks reach this activity without writing PaperDetailActivity.this.
	 */
	private PaperDetailActivity act = this;

	@Override
	public void initData() {
		imageLoader = new MyImageLoader(null);
		data = new Intent();
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		position = intent.getIntExtra("position", 0);
		pre_pic = intent.getStringExtra("pre_pic");
		big_pic = intent.getStringExtra("big_pic");
		seq = intent.getStringExtra("seq");
		big_pic_size = intent.getStringExtra("big_pic_size");
		// Handler(Callback) binds to the creating thread's looper, so every view update here runs
		// on the UI thread.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					// Example: with seq "7" and pre_pic ending "a.png", the preview is cached as
					// ...paper_pre_pic_7.png0. The value is also stored as the ImageView tag.
					String fullPath = SDCardUtil.getAppCachePath()
							+ "paper_pre_pic" + "_" + seq
							+ pre_pic.substring(pre_pic.lastIndexOf("."))
							+ 0;
					imageIv.setTag(fullPath);
					imageLoader.displayImage(pre_pic, imageIv, fullPath);
				} else if (msg.what == 0) {
					String path = msg.getData().getString("result");
					// Only a result beginning "filepath:" changes the views. It fills the bar to
					// the full size, hides it and reveals the use button.
					if (path.startsWith("filepath:")) {
						// big_pic_size must be a decimal integer string, or parseInt throws.
						loadingPb.setProgress(Integer.parseInt(big_pic_size));
						loadingPb.setVisibility(View.INVISIBLE);
						useBtn.setVisibility(View.VISIBLE);
					}
				} else if (msg.what >= 100) {
					// Progress messages carry their value offset by 100; for example, what = 137
					// sets the bar to 37.
					loadingPb.setProgress(msg.what - 100);
				}
				return false;
			}
		});
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.paper_detail_actiivty);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		downLoadBtn = (Button) findViewById(R.id.paper_download_btn);
		downLoadBtn.setOnClickListener(this);
		loadingPb = (ProgressBarWithText) findViewById(R.id.paper_loading_pb);
		loadingPb.setPaperSize(big_pic_size);
		useBtn = (Button) findViewById(R.id.paper_use_btn);
		useBtn.setOnClickListener(this);
		imageIv = (ImageView) findViewById(R.id.paper_detail_preview_iv);
		titleTv = (TextView) findViewById(R.id.paper_detail_title_tv);
		titleTv.setText(name);
		sizeTv = (TextView) findViewById(R.id.paper_detail_size_tv);
		sizeTv.setText("大小：" + big_pic_size + "kb");
	}

	@Override
	public void initLocationForViews() {
		RelativeLayout.LayoutParams imageIv_lp = new RelativeLayout.LayoutParams(
				(int) (400 * rate), (int) (570 * rate));
		imageIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageIv_lp.addRule(RelativeLayout.BELOW, R.id.title);
		imageIv_lp.topMargin = (int) (10 * rate);
		imageIv.setLayoutParams(imageIv_lp);

		RelativeLayout.LayoutParams titleTv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTv_lp
				.addRule(RelativeLayout.ALIGN_LEFT, R.id.paper_detail_preview_iv);
		titleTv_lp.addRule(RelativeLayout.BELOW, R.id.paper_detail_preview_iv);
		titleTv_lp.topMargin = (int) (10 * rate);
		titleTv.setLayoutParams(titleTv_lp);

		RelativeLayout.LayoutParams sizeTv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		sizeTv_lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.paper_detail_preview_iv);
		sizeTv_lp.addRule(RelativeLayout.BELOW, R.id.paper_detail_preview_iv);
		sizeTv_lp.topMargin = (int) (10 * rate);
		sizeTv.setLayoutParams(sizeTv_lp);
		
		RelativeLayout bLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		RelativeLayout.LayoutParams bLayout_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (70 * rate));
		bLayout_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bLayout.setLayoutParams(bLayout_lp);

		RelativeLayout.LayoutParams oper_lp = new RelativeLayout.LayoutParams(
				(int) (300 * rate), (int) (55 * rate));
		oper_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		downLoadBtn.setLayoutParams(oper_lp);
		useBtn.setLayoutParams(oper_lp);
		loadingPb.setLayoutParams(oper_lp);

		// The preview load is posted to run 50 ms later on the main looper, after this setup has
		// returned.
		handler.sendEmptyMessageDelayed(1, 50);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached full image is looked for only as paper_<seq>.jpg or paper_<seq>.png. If
		// either exists, the use button replaces the download button.
		File file = new File(SDCardUtil.getAppCacheDir() + "paper_" + seq
				+ ".jpg");
		if (!file.exists()) {
			File file2 = new File(SDCardUtil.getAppCacheDir() + "paper_" + seq
					+ ".png");
			if (!file2.exists()) {
				downLoadBtn.setVisibility(View.VISIBLE);
				useBtn.setVisibility(View.INVISIBLE);
			} else {
				downLoadBtn.setVisibility(View.INVISIBLE);
				useBtn.setVisibility(View.VISIBLE);
			}
		} else {
			downLoadBtn.setVisibility(View.INVISIBLE);
			useBtn.setVisibility(View.VISIBLE);
		}
		// seq must parse as an int. Matching the app's current paper only relabels the use button.
		if (MyApp.currentPaperSeq == Integer.parseInt(seq)) {
			useBtn.setText("当前信纸");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			// The back result has no position extra, so PaperGridActivity reads -1 and stays open.
			setResult(0, data);
			finish();
		} else if (v == downLoadBtn) {
			downLoadBtn.setVisibility(View.INVISIBLE);
			loadingPb.setVisibility(View.VISIBLE);
			// The extension is taken from big_pic, so a URL ending ".jpg" is saved as
			// paper_<seq>.jpg, which is one of the two names onResume checks.
			String fullPath = SDCardUtil.getAppCacheDir() + "paper_" + seq
					+ big_pic.substring(big_pic.lastIndexOf("."));
			// The same handler Messenger is passed for both progress and result messages.
			new NetUtilThread(big_pic, new Messenger(handler), fullPath, 0,
					new Messenger(handler), 10000, 60000);
		} else if (v == useBtn) {
			if (MyApp.currentPaperSeq == Integer.parseInt(seq)) {
				MyApp.showToast("该信纸已应用！");
				data.putExtra("position", position);
				setResult(0, data);
				act.finish();
			} else {
				MyApp.loadPaperFromLocal(Integer.parseInt(seq));
				// The home screen's background is refreshed only if an activity is registered
				// under "Home".
				if (MyApp.acts.get("Home") != null) {
					HomeFragmentActivity homeAct = (HomeFragmentActivity) MyApp.acts
							.get("Home");
					homeAct.writeFragment.updateWindowBg();
				}

				useBtn.setText("当前使用");
				data.putExtra("position", position);
				SharedPreferences spf = MyApp.getShared();
				SharedPreferences.Editor ed = spf.edit();
				ed.putInt("currentPaperSeq", Integer.parseInt(seq));
				// commit() writes synchronously, so the new seq is stored before this activity
				// finishes.
				ed.commit();
				setResult(0, data);
				act.finish();
			}
		}
	}
}
