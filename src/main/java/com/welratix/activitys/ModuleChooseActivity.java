/*
 * Lets the user pick a letter template (a group, then one of its entries) and preview it over the
 * current paper, then hands the previewed title and text back to the caller. initData loads the
 * template groups from the database and builds both adapters, and findViewsAndSetListener wires
 * the two horizontal lists and the buttons. A tap on a group or an entry updates the selection
 * state and redraws the preview through setTitleByPosition. Saving asks for confirmation first,
 * then returns the preview text as the result.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.adapters.ModuleGroupListAdapter;
import com.welratix.adapters.ModuleSubMenuListAdapter;
import com.welratix.bean.FontMsg;
import com.welratix.bean.MMapList;
import com.welratix.db.DBUtil;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.utils.MyApp;
import com.welratix.utils.StaticFinalCode;
import com.welratix.views.HorizontalListView;
import com.welratix.views.ThemeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleChooseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	Button backBtn;
	Button saveBtn;
	ImageView moduleBgIv;
	TextView moduleTitleTv;
	TextView moduleContentTv;
	ImageButton moduleStampsIb;
	HorizontalListView mailTitleLv;
	HorizontalListView mailGroupLv;
	ModuleSubMenuListAdapter titleAdapter;
	ModuleGroupListAdapter groupAdapter;
	List<MMapList> mml;
	List<String> groupNames;
	List<Map<String, String>> picPaths;
	String content;
	int currentFontPos;
	String title;
	/**
	 * Lets the anonymous dialog listener reach this activity without writing
	 * ModuleChooseActivity.this.
	 */
	ModuleChooseActivity act = this;
	/**
	 * Both indexes start at 0, which matches the group and entry shown when the screen opens.
	 */
	int currentTitleChoose;
	int currentGroupChoose;
	int stampsId;

	@Override
	public void initData() {
		mml = DBUtil.searchMList();
		// An empty template list shows a toast and finishes the activity, and the early return
		// skips building the adapters.
		if (mml != null && mml.size() == 0) {
			act.showToast("无可用模版！");
			finish();
			return;
		}
		stampsId = getIntent().getIntExtra("stampsId", R.drawable.youchuo);
		// currentFontPos is 1-based, since it is later read as fontMsgs.get(currentFontPos - 1);
		// the default 1 selects font index 0.
		currentFontPos = getIntent().getIntExtra("currentFontPos", 1);
		// The entry list starts on group 0's entries, the same group whose first entry fills the
		// preview text.
		titleAdapter = new ModuleSubMenuListAdapter(this, mml.get(0)
				.getmLists());
		groupNames = new ArrayList<String>();
		picPaths = new ArrayList<Map<String, String>>();
		// groupNames and picPaths are parallel lists, so index i in both comes from mml.get(i).
		// That lets a group-list position index mml directly.
		for (MMapList ml : mml) {
			groupNames.add(ml.getTitle());
			Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("url", ml.getUrl());
			tempMap.put("local_url", ml.getLocal_url());
			picPaths.add(tempMap);
		}
		groupAdapter = new ModuleGroupListAdapter(this, groupNames, picPaths);
	}

	@Override
	public void initView(Bundle saveData) {
		// When the template list is empty, initData has already called finish(), so no layout is
		// inflated.
		if (mml != null && mml.size() == 0) {
			return;
		}
		setContentView(R.layout.module_choose_activity);
		findViewsAndSetListener();
	}

	void findViewsAndSetListener() {
		FontMsg fm = MyApp.fontMsgs.get(currentFontPos - 1);
		Typeface font = fm.getFont();
		if (font == null) {
			font = MyApp.defultFont;
		}
		moduleBgIv = (ImageView) findViewById(R.id.mail_bg);
		// If setting the paper bitmap throws, the activity toasts and finishes. There is no return
		// here, so the remaining view lookups still run.
		try {
			moduleBgIv.setImageBitmap(MyApp.currentPaper);
			moduleBgIv.setAlpha(0.5f);
		} catch (Exception e) {
			act.showToast("内存不足！");
			act.finish();
		}

		moduleTitleTv = (TextView) findViewById(R.id.module_title_tv);
		moduleTitleTv.setTypeface(font);
		// The opening title comes from a string resource, not from a template entry. The first tap
		// on an entry replaces it with that entry's name plus ":".
		moduleTitleTv.setText(getResources().getString(
				R.string.mail_test_title_mather));
		moduleContentTv = (TextView) findViewById(R.id.module_content_tv);
		// The leading full-width space indents the first line; setTitleByPosition adds the same
		// prefix.
		moduleContentTv.setText("　"
				+ mml.get(0).getmLists().get(0).getSubMenuContent());
		moduleContentTv.setTypeface(font);
		moduleStampsIb = (ImageButton) findViewById(R.id.module_stamps);
		moduleStampsIb.setBackgroundResource(stampsId);
		backBtn = (Button) findViewById(R.id.back_to_writeui_btn);
		backBtn.setOnClickListener(this);

		mailTitleLv = (HorizontalListView) findViewById(R.id.mail_title_listview);
		mailTitleLv.setAdapter(titleAdapter);
		mailTitleLv.setOnItemClickListener(this);

		mailGroupLv = (HorizontalListView) findViewById(R.id.mail_group_listview);
		mailGroupLv.setAdapter(groupAdapter);
		mailGroupLv.setOnItemClickListener(this);

		saveBtn = (Button) findViewById(R.id.save_this_module_btn);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == saveBtn) {
			ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "提示",
					"此操作会清空原有书信内容");
			dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {

				@Override
				public void onSureClicked(Dialog dialog, int position) {
					dialog.cancel();
					Intent data = new Intent();
					// The values are read from the preview views, so the result always matches the
					// text the user last saw.
					title = moduleTitleTv.getText().toString();
					content = moduleContentTv.getText().toString();
					data.putExtra("title", title);
					data.putExtra("content", content);
					setResult(StaticFinalCode.MODULE_RES_CODE, data);
					act.finish();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mailTitleLv) {
			// Tapping the item that is already selected does nothing.
			if (position != currentTitleChoose) {
				currentTitleChoose = position;
				refreshTitleView(position);
			}
		} else if (parent == mailGroupLv) {
			if (position != currentGroupChoose) {
				currentGroupChoose = position;
				refreshGroupView(position);
			}
		}

	}

	private void refreshTitleView(int position) {
		titleAdapter.setCurrentChoose(position);
		// The group index comes from the group adapter, which refreshGroupView keeps in step with
		// currentGroupChoose. For example, with group 1 selected, tapping entry 2 shows
		// mml.get(1).getmLists().get(2).
		setTitleByPosition(groupAdapter.getCurrentChoose(), position);
	}

	private void refreshGroupView(int position) {
		groupAdapter.setCurrentChoose(position);
		// Switching group resets the chosen and highlighted item to 0 and shows that group's first
		// entry.
		currentTitleChoose = 0;
		titleAdapter.setCurrentChoose(0);
		titleAdapter.reSetData(mml.get(position).getmLists());
		setTitleByPosition(position, 0);
	}

	/**
	 * titlePos indexes the group and subMenuPos indexes an entry inside that group. An entry whose
	 * sub-menu is "X" is shown with the title "X:".
	 */
	void setTitleByPosition(int titlePos, int subMenuPos) {
		moduleTitleTv.setText(mml.get(titlePos).getmLists().get(subMenuPos)
				.getSubMenu()
				+ ":");
		moduleContentTv.setText("　"
				+ mml.get(titlePos).getmLists().get(subMenuPos)
						.getSubMenuContent());
	}

	@Override
	public void initLocationForViews() {
		// Same empty-list guard as initView: the views were never inflated, so none of them can be
		// looked up.
		if (mml != null && mml.size() == 0) {
			return;
		}
		LinearLayout.LayoutParams title_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * rate));
		mailTitleLv.setLayoutParams(title_lp);

		LinearLayout.LayoutParams group_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (70 * rate));
		mailGroupLv.setLayoutParams(group_lp);

		LinearLayout.LayoutParams row_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * rate));
		LinearLayout lastRow = (LinearLayout) findViewById(R.id.module_last_row);
		lastRow.setLayoutParams(row_lp);

		RelativeLayout preRl = (RelativeLayout) findViewById(R.id.module_pre_layout);
		RelativeLayout.LayoutParams preRl_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Keeps the preview area above the chooser block, so the preview fills only the space that
		// block leaves.
		preRl_lp.addRule(RelativeLayout.ABOVE, R.id.choose_module_ll);
		preRl.setLayoutParams(preRl_lp);
		int pre_p_v = (int) (5 * rate);
		int pre_p_h = (int) (30 * rate);
		preRl.setPadding(pre_p_h, pre_p_v, pre_p_h, pre_p_v);
	}
}
