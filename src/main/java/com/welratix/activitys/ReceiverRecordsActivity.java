/*
 * Lists the saved recipient addresses for the current mobile number. Tapping a row only highlights
 * it and records its position. Pressing confirm returns that record's name, mobile number, address
 * and postal code to the caller with result code 3.
 */
package com.welratix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvovo.welratix.R;
import com.welratix.adapters.ReceiverMsgAdapter;
import com.welratix.bean.ReceiverMsg;
import com.welratix.db.DBUtil;
import com.welratix.utils.MyApp;

import java.util.List;

/**
 * 以前的收信人：选中一条确认后以结果码3返回
 */
public class ReceiverRecordsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Button backBtn;
	ListView recordLv;
	Button commitBtn;

	private ReceiverMsgAdapter mAdapter;
	private List<ReceiverMsg> records;
	/** 默认选中第一条 */
	private int currentChoose;

	@Override
	public void initData() {
		// 与PayOffHandActivity相同的号码
		String phoneNumber = MyApp.getShared().getString("currentMobNum", "no phone");
		records = DBUtil.searchAddrsByMobNum(phoneNumber);
		mAdapter = new ReceiverMsgAdapter(this, records);
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.record_activity);
		recordLv = (ListView) findViewById(R.id.record_listview);
		recordLv.setAdapter(mAdapter);
		recordLv.setOnItemClickListener(this);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		commitBtn = (Button) findViewById(R.id.record_commit_btn);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void initLocationForViews() {

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == commitBtn) {
			// currentChoose starts at 0, so confirming without tapping a row returns the first
			// record.
			ReceiverMsg msg = records.get(currentChoose);
			Intent data = new Intent();
			data.putExtra("receiver", msg.getReceiver());
			data.putExtra("recMobNum", msg.getRecMobNum());
			data.putExtra("recAddr", msg.getRecAddr());
			data.putExtra("postCode", msg.getPostCode());
			setResult(3, data);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter redraws its highlight for the tapped row, and currentChoose keeps the same
		// index for the confirm button.
		mAdapter.refreshView(position);
		currentChoose = position;
	}
}
