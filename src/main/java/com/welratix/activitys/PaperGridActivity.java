/*
 * Fetches the paper list from the server and shows it in a grid, with the app's current paper
 * marked. Layout setup shows a progress dialog and posts message 0, which requests the list. The
 * reply comes back through response() and either fills the grid or shows the reload layout.
 * Tapping a paper opens PaperDetailActivity, and a returned position closes this screen too.
 */
package com.welratix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.adapters.PaperGridItemAdapter;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.views.ThemeProgressDialog;

import java.util.List;
import java.util.Map;

public class PaperGridActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseListener {
	Button backBtn;
	GridView paperGv;
	RelativeLayout loadFailedRl;
	Button reloadBtn;
	Handler handler;
	PaperGridItemAdapter mAdapter;
	int currentPaperSeq;
	List<Map<String, String>> paperMsgs;
	ThemeProgressDialog tpd;
	PaperGridActivity act = this;

	@Override
	public void initData() {
		tpd = new ThemeProgressDialog(act);
		// This is a snapshot taken at creation, used only to mark the matching grid item once the
		// list arrives.
		currentPaperSeq = MyApp.currentPaperSeq;
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					// The same message serves the initial load and every reload.
					ReqApi.getPaperList(act, 5000, 10000);
				}
				return false;
			}
		});
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.paper_grid_activity);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		paperGv = (GridView) findViewById(R.id.paper_gridview);
		paperGv.setOnItemClickListener(this);
		loadFailedRl = (RelativeLayout) findViewById(R.id.loading_failed_layout);
		reloadBtn = (Button) findViewById(R.id.reloading_btn);
		reloadBtn.setOnClickListener(this);
	}

	public void updateItemView(int position) {
		this.mAdapter.updateView(position, paperGv);
	}

	@Override
	public void initLocationForViews() {
		RelativeLayout.LayoutParams gv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		gv_lp.addRule(RelativeLayout.BELOW, R.id.title);
		gv_lp.topMargin = (int) (10 * rate);
		gv_lp.leftMargin = (int) (20 * rate);
		gv_lp.rightMargin = (int) (20 * rate);
		paperGv.setLayoutParams(gv_lp);
		paperGv.setHorizontalSpacing((int) (10 * rate));
		paperGv.setVerticalSpacing((int) (20 * rate));
		tpd.show();
		// The request is posted 50 ms later, so it runs after setup returns and after the dialog
		// is shown.
		handler.sendEmptyMessageDelayed(0, 50);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == reloadBtn) {
			// A reload hides the failure layout, shows the dialog again and requests at once,
			// without the initial delay.
			loadFailedRl.setVisibility(View.INVISIBLE);
			tpd.show();
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The grid has no adapter until a successful response, so paperMsgs is always set before
		// any item can be tapped.
		Map<String, String> msg = paperMsgs.get(position);
		Intent intent = new Intent(act, PaperDetailActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("name", msg.get("name"));
		intent.putExtra("pre_pic", msg.get("pre_pic"));
		intent.putExtra("big_pic", msg.get("big_pic"));
		intent.putExtra("seq", msg.get("seq"));
		intent.putExtra("big_pic_size", msg.get("big_pic_size"));
		act.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 0 && data != null) {
			int pos = data.getIntExtra("position", -1);
			// Only a use action in the detail screen puts a position in the result; back returns
			// -1, and then this screen stays open.
			if (pos != -1) {
				mAdapter.setCurrentChoose(pos);
				act.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void response(String resultJson, String flag) {
		if ("GET_PAPER_LIST".equals(flag)) {
			tpd.dismiss();
			// A reply that is not a JSON object, or one whose rsCode is not "0", shows the reload
			// layout instead of the grid.
			if (resultJson.startsWith("{")) {
				String rsCode = JsonUtil.jsonToMap(resultJson).get("rsCode");
				if ("0".equals(rsCode)) {
					paperMsgs = JsonUtil.json2PaperList(resultJson);
					mAdapter = new PaperGridItemAdapter(act, paperMsgs,
							paperGv, -1);
					paperGv.setAdapter(mAdapter);
					for (int i = 0; i < paperMsgs.size(); i++) {
						Map<String, String> msg = paperMsgs.get(i);
						String seq = msg.get("seq");
						// Seqs are compared as strings; for example, currentPaperSeq 3 matches seq
						// "3". If several items match, the last one stays chosen.
						if (String.valueOf(currentPaperSeq).equals(seq)) {
							mAdapter.setCurrentChoose(i);
						}
					}
				} else {
					loadFailedRl.setVisibility(View.VISIBLE);
				}
			} else {
				loadFailedRl.setVisibility(View.VISIBLE);
			}
		}
	}
}
