/*
 * Shows payment choices as list rows with an icon, a title, a description and one checked box.
 * Each row's data is a map read by the keys "icon_id", "title" and "content"; refreshView stores
 * the chosen index and triggers a full rebind. getView inflates and sizes a row once, scaling
 * sizes and text with act.rate, keeps the children in a Holder tag, and rebinds the values on
 * every call.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: PayTypeListAdapter
 * @Description: 支付方式选择列表
 */
public class PayTypeListAdapter extends BaseAdapter {
	
	private BaseActivity act;
	
	private List<Map<String, Object>> map;
	
	/**
	 * Defaults to 0, so the first row shows as checked until refreshView is called.
	 */
	private int currentChoose;

	public PayTypeListAdapter(BaseActivity act ,List<Map<String, Object>> map) {
		this.act = act;
		this.map = map;
	}

	/**
	 * notifyDataSetChanged makes the list call getView again for visible rows, which is where the
	 * check state is applied.
	 */
	public void refreshView(int currentChoose){
		this.currentChoose = currentChoose;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return map == null ? 0 : map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.pay_list_type_lv_item, parent, false);
			holder = new Holder();
			
			holder.iconIv = (ImageView)convertView.findViewById(R.id.pay_list_item_icon);
			// At rate 1.5 the icon is 75 px square, with 45 px margins on the left and right.
			int icon_side = (int)(50 * act.rate);
			android.widget.RelativeLayout.LayoutParams iconIv_lp = new android.widget.RelativeLayout.LayoutParams(icon_side,icon_side);
			iconIv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			iconIv_lp.leftMargin = (int)(30 * act.rate);
			iconIv_lp.rightMargin = (int)(30 * act.rate);
			holder.iconIv.setLayoutParams(iconIv_lp);
			
			holder.titleTv = (TextView)convertView.findViewById(R.id.pay_list_item_title);
			android.widget.RelativeLayout.LayoutParams titleTv_lp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleTv_lp.topMargin = (int)(10 * act.rate);
			titleTv_lp.addRule(RelativeLayout.RIGHT_OF,R.id.pay_list_item_icon);
			holder.titleTv.setLayoutParams(titleTv_lp);
			// At rate 1 the size is exactly 14; any other rate adds 1.5 * rate, e.g. rate 2 gives
			// 17 and rate 0.5 gives 14.75.
			holder.titleTv.setTextSize((float)(14 + 1.5 * (act.rate == 1 ? 0 : act.rate)));
			
			holder.contentTv = (TextView)convertView.findViewById(R.id.pay_list_item_content);
			android.widget.RelativeLayout.LayoutParams contentTv_lp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentTv_lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.pay_list_item_title);
			contentTv_lp.addRule(RelativeLayout.BELOW,R.id.pay_list_item_title);
			holder.contentTv.setLayoutParams(contentTv_lp);
			// Same rule as the title from a base of 12, e.g. rate 2 gives 15.
			holder.contentTv.setTextSize((float)(12 + 1.5 * (act.rate == 1 ? 0 : act.rate)));
			holder.contentTv.setPadding(0, 0, 0, (int)(10 * act.rate));
			
			holder.currentCb = (CheckBox)convertView.findViewById(R.id.pay_list_item_ischeck);
			int currentCb_side = (int)(30 * act.rate);
			android.widget.RelativeLayout.LayoutParams currentCb_lp = new android.widget.RelativeLayout.LayoutParams(currentCb_side,currentCb_side);
			// The check box is pinned to the right edge and centered vertically, 20 * rate in from
			// the right.
			currentCb_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			currentCb_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			currentCb_lp.rightMargin = (int)(20 * act.rate);
			holder.currentCb.setLayoutParams(currentCb_lp);
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// icon_id may be any object and is parsed from its text into an int resource id; all three
		// keys must be present, since toString on a missing value throws.
		holder.iconIv.setBackgroundResource(Integer.parseInt(map.get(position).get("icon_id").toString()));
		holder.titleTv.setText(map.get(position).get("title").toString());
		holder.contentTv.setText(map.get(position).get("content").toString());
		// Both branches set the check state because a recycled row may still hold the previous
		// row's state.
		if (position == currentChoose) {
			
			holder.currentCb.setChecked(true);
		} else {

			holder.currentCb.setChecked(false);
		}
		
		
		return convertView;
	}
	
	
	class Holder {
		ImageView iconIv;
		TextView titleTv;
		TextView contentTv;
		CheckBox currentCb;
	}
	

}
