/*
 * Lists groups as buttons whose text comes from groupNames and whose picture comes from the
 * matching entry in picPaths, with a short line shown under the chosen group. groupNames sets the
 * count, so picPaths needs at least as many entries in the same order. setCurrentChoose and
 * reSetData each change state and then redraw; the choice starts at 0.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;
import com.welratix.utils.PictureLoader;

import java.util.List;
import java.util.Map;

/**
 * @Description: TODO(模块分组的类别listview适配器)
 */
public class ModuleGroupListAdapter extends BaseAdapter {

	private BaseActivity act;
	private List<String> groupNames;
	private List<Map<String, String>> picPaths;
	private int currentChoose;		//当前选中的
	
	public ModuleGroupListAdapter(BaseActivity act2, List<String> groupNames, List<Map<String, String>> picPaths) {
		super();
		this.act = act2;
		this.groupNames = groupNames;
		this.picPaths = picPaths;
	}
	
	
	public int getCurrentChoose() {
		return currentChoose;
	}


	public void setCurrentChoose(int currentChoose) {
		this.currentChoose = currentChoose;
		notifyDataSetChanged();
	}
	
	
	public void reSetData(List<String> groupNames, List<Map<String, String>> picPaths) {
		this.groupNames = groupNames;
		this.picPaths = picPaths;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return groupNames == null ? 0 : groupNames.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the group name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.mail_group_btn_item, parent, false);
			holder = new GroupHolder();
			holder.groupBtn = (Button) convertView.findViewById(R.id.module_group_btn);
			RelativeLayout.LayoutParams group_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			group_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			group_lp.leftMargin = (int) (16 * act.rate);
			group_lp.rightMargin = 0;
			holder.groupBtn.setLayoutParams(group_lp);
			holder.groupBtn.setPadding((int) (28 * act.rate), 0, (int) (24 * act.rate), 0);
			// The line is 4/5 of 50 scaled units wide and 2 pixels high; with rate 1.5 that is 60
			// pixels wide, placed 66 pixels from the left.
			RelativeLayout.LayoutParams lineIv_lp = new RelativeLayout.LayoutParams((int) (50 * act.rate * 4.0/5), 2);
			lineIv_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineIv_lp.leftMargin = (int) (44 * act.rate);
			holder.lineIv = (ImageView) convertView.findViewById(R.id.module_group_bottom_iv);
			holder.lineIv.setLayoutParams(lineIv_lp);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.groupBtn.setText(groupNames.get(position));
		// The entry's "url" and "local_url" values both go to PictureLoader, with the button as
		// the target.
		PictureLoader.displayImage(act, picPaths.get(position).get("url"), holder.groupBtn, picPaths.get(position).get("local_url"));
		if (position == currentChoose) {
			// INVISIBLE rather than GONE keeps the line's space in the layout for rows that are
			// not chosen.
			holder.lineIv.setVisibility(View.VISIBLE);
		} else {
			holder.lineIv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	
	class GroupHolder {
		Button groupBtn;
		ImageView lineIv;
	}

}
