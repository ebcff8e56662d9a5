/*
 * Lets the user pick a postal code from the shared MyApp.postCodeList, either by jumping through a
 * letter index or by typing a search key, and returns the chosen entry's number. The list field
 * always holds what the adapter is showing, so a tapped position maps to the right entry in either
 * mode. The letter overlay lives in its own window: it is added while the views are built and
 * removed in onDestroy.
 */
package com.welratix.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.adapters.PostCodeAdapter;
import com.welratix.bean.PostCode;
import com.welratix.utils.MyApp;
import com.welratix.utils.ScreenUtil;
import com.welratix.utils.SearchPostCodeUtil;
import com.welratix.views.MyLetterListView;

import java.util.List;

/**
 * 查询邮编：字母索引与搜索，选中后以结果码1返回"postCode"
 */
public class PostCodeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	PostCodeActivity act = this;
	Button backBtn;
	MyLetterListView myLetterListView;
	TextView overlayTv;
	WindowManager windowManager;
	ListView postCodeLv;
	PostCodeAdapter adapter;
	EditText searchBoxEt;
	ImageButton clearSearchBoxBtn;
	RelativeLayout searchBoxRl;
	Button searchBoxBtn;
	/** 当前列表显示的邮编，全部或搜索结果 */
	List<PostCode> list;

	@Override
	public void initData() {
		list = MyApp.postCodeList;
		// The last argument is 0 while the full list is shown and 1 for search results, matching
		// the two refreshView calls in searchPostCode.
		adapter = new PostCodeAdapter(act, list, 0);
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.post_code_activity);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		myLetterListView = (MyLetterListView) findViewById(R.id.post_code_letterLv);
		myLetterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterEnd() {
				overlayTv.setVisibility(View.GONE);
			}

			@Override
			public void onTouchingLetterChanged(String s, float xPercent, float yPercent) {
				// A letter with no entry in the indexer is ignored, so the list position and the
				// overlay stay as they are.
				Integer position = adapter.getAlphaIndexer().get(s);
				if (position != null) {
					postCodeLv.setSelection(position);
					overlayTv.setText(s);
					overlayTv.setVisibility(View.VISIBLE);
				}
			}
		});
		// The listener above reads postCodeLv and overlayTv only when a letter is touched, and by
		// then both are assigned.
		initOverlayTv();
		postCodeLv = (ListView) findViewById(R.id.post_code_listview);
		postCodeLv.setAdapter(adapter);
		postCodeLv.setOnItemClickListener(this);

		searchBoxRl = (RelativeLayout) findViewById(R.id.search_box_relativelayout);
		searchBoxEt = (EditText) findViewById(R.id.search_box_et);
		searchBoxEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the clear button's setText(""), which sends an
				// empty key and so restores the full list.
				searchPostCode(s.toString());
			}
		});
		searchBoxBtn = (Button) findViewById(R.id.search_box);
		// 搜索按钮换成搜索框并弹出软键盘
		searchBoxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the search button for the input box, focuses it and toggles the soft
				// keyboard so typing can start at once.
				v.setVisibility(View.INVISIBLE);
				searchBoxRl.setVisibility(View.VISIBLE);
				searchBoxEt.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		clearSearchBoxBtn = (ImageButton) findViewById(R.id.clear_search_box);
		clearSearchBoxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBoxEt.setText("");
			}
		});
	}

	/**
	 * 显示当前字母的浮层，边长为屏宽的1/6
	 */
	private void initOverlayTv() {
		overlayTv = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		// On a 1080px-wide screen the overlay is 180x180.
		int side = ScreenUtil.getScreenWidth(this) / 6;
		// The overlay neither takes focus nor receives touches, so the list and the letter bar
		// underneath keep working while it is visible.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(side, side,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(overlayTv, lp);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added to windowManager, not to the layout, so it has to be removed here
		// explicitly.
		if (windowManager != null) {
			windowManager.removeView(overlayTv);
		}
		super.onDestroy();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// position indexes list, which holds the search results while a key is typed.
		data.putExtra("postCode", list.get(position).getNumber());
		// Result code 1 tells the caller that the postCode extra is set.
		setResult(1, data);
		finish();
	}

	/**
	 * 关键字非空时显示搜索结果并隐藏字母栏，为空时恢复全部
	 */
	private void searchPostCode(String key) {
		// Each search runs against the full MyApp.postCodeList, not the previous result, so
		// deleting characters widens the match again. The letter bar is hidden during a search and
		// shown again once the key is empty.
		if (key.length() > 0) {
			myLetterListView.setVisibility(View.INVISIBLE);
			clearSearchBoxBtn.setVisibility(View.VISIBLE);
			list = SearchPostCodeUtil.searchPostCode(key, MyApp.postCodeList);
			adapter.refreshView(list, 1);
		} else {
			myLetterListView.setVisibility(View.VISIBLE);
			clearSearchBoxBtn.setVisibility(View.INVISIBLE);
			list = MyApp.postCodeList;
			adapter.refreshView(list, 0);
		}
	}
}
