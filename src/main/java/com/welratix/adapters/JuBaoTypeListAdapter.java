/*
 * Lists strings as rows with a checkbox, checking only the row whose index equals the chosen
 * index. A caller changes the choice through refreshView, which also redraws the list, and reads
 * it back with getCurrentChoose. Until refreshView is called the choice is 0, so the first row
 * starts checked.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;

import java.util.List;

/**
 * @Description: TODO(举报类型listview适配器)
 */
public class JuBaoTypeListAdapter extends BaseAdapter {

	private BaseActivity act;
	private List<String> list;
	/**
	 * Index of the checked row; an index outside the list leaves every row unchecked.
	 */
	private int currentChoose;

	public JuBaoTypeListAdapter(BaseActivity act2, List<String> list) {
		super();
		this.act = act2;
		this.list = list;
	}
	
	public void refreshView(int currentChoose) {
		this.currentChoose = currentChoose;
		notifyDataSetChanged();
	}

	public int getCurrentChoose() {
		return currentChoose;
	}

	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the string at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Layout params are built only when a row is first inflated; recycled rows reuse the
		// holder from the tag and only get new text and a new check state.
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.jubao_list_type_item, parent, false);
			holder = new Holder();
			holder.currentCb = (CheckBox) convertView.findViewById(R.id.jubao_list_item_ischeck);
			// Sizes are multiplied by the activity's rate: with rate 1.5 the checkbox is 45 by 45
			// pixels, with a left margin of 30 and top and bottom margins of 22 after truncation.
			int currentCb_side = (int) (30 * act.rate);
			RelativeLayout.LayoutParams currentCb_lp = new RelativeLayout.LayoutParams(currentCb_side, currentCb_side);
			currentCb_lp.leftMargin = (int) (20 * act.rate);
			currentCb_lp.topMargin = (int) (15 * act.rate);
			currentCb_lp.bottomMargin = (int) (15 * act.rate);
			holder.currentCb.setLayoutParams(currentCb_lp);
			holder.contentTv = (TextView) convertView.findViewById(R.id.jubao_list_item_content);
			RelativeLayout.LayoutParams contentTv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentTv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			contentTv_lp.addRule(RelativeLayout.RIGHT_OF, R.id.jubao_list_item_ischeck);
			contentTv_lp.leftMargin = (int) (20 * act.rate);
			holder.contentTv.setLayoutParams(contentTv_lp);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.contentTv.setText(list.get(position));
		if (position == currentChoose) {
			holder.currentCb.setChecked(true);
		} else {
			holder.currentCb.setChecked(false);
		}
		return convertView;
	}
	
	class Holder {
		TextView contentTv;
		CheckBox currentCb;
	}

}
