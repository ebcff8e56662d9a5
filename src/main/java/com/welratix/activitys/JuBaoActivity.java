/*
 * Lets the user pick a report reason from a list and submit it for the id passed in the intent.
 * onItemClick records the chosen index. Tapping the commit button asks for confirmation in a
 * ThemeDialog that shows that reason. Confirming sends ReqApi.jubao with this activity as the
 * listener, so the result arrives in response. The progress dialog tpd is shown just before the
 * request and dismissed first thing in response.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvovo.welratix.R;
import com.welratix.adapters.JuBaoTypeListAdapter;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.DataFactory;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.util.List;
import java.util.Map;

public class JuBaoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseListener {

	Button backBtn;
	ListView jubaoLv;
	Button commitBtn;

	private JuBaoActivity act = this;
	private JuBaoTypeListAdapter mAdapter;
	private List<String> jubaoList;
	private String currentMobNum, submitId;
	private ThemeProgressDialog tpd;
	/**
	 * Defaults to 0, so committing without tapping a row reports the first reason in jubaoList.
	 */
	private int currentChoose;

	@Override
	public void initData() {
		tpd = new ThemeProgressDialog(act);
		currentMobNum = getIntent().getStringExtra("currentMobNum");
		submitId = getIntent().getStringExtra("submitId");
		jubaoList = DataFactory.getJuBaoContents();
		mAdapter = new JuBaoTypeListAdapter(act, jubaoList);
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.jubao_activity);
		jubaoLv = (ListView) this.findViewById(R.id.jubao_listview);
		jubaoLv.setAdapter(mAdapter);
		jubaoLv.setOnItemClickListener(this);
		backBtn = (Button) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		commitBtn = (Button) this.findViewById(R.id.jubao_commit_btn);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void initLocationForViews() {

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			act.finish();
		} else if (v == commitBtn) {
			ThemeDialog dialog = ThemeDialog.createDialog(act, "确认举报",
					jubaoList.get(currentChoose), true, "取消", true, "提交");
			dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
				@Override
				public void onSureClicked(Dialog dialog, int position) {
					dialog.cancel();
					tpd.show();
					ReqApi.jubao(currentMobNum,
							jubaoList.get(currentChoose), submitId, act,
							5 * 1000, 10 * 1000);
				}
				@Override
				public void onCancel(Dialog dialog) {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		// refreshView updates the adapter's highlighted row; currentChoose is the index that the
		// confirmation dialog and the request read.
		mAdapter.refreshView(position);
		currentChoose = position;
	}

	@Override
	public void response(String resultJson, String flag) {
		tpd.dismiss();
		// A reply starting with "{" is parsed as JSON: rsCode "0" shows a thank-you toast and
		// closes the screen, while any other code shows rsCause; any other reply text is shown
		// unchanged.
		if (resultJson.startsWith("{")) {
			Map<String, String> temp = JsonUtil.jsonToMap(resultJson);
			if ("0".equals(temp.get("rsCode"))) {
				MyApp.showToast("举报成功，感谢您的支持！");
				act.finish();
			} else {
				MyApp.showToast(temp.get("rsCause"));
			}
		} else {
			MyApp.showToast(resultJson);
		}
	}
}
