/*
 * Shows a list of string maps as rows with an icon, name, price, feature text, description and a
 * checkbox marking the chosen row. getView builds the row layout once per inflated view, then
 * binds the map at that position. It hands the icon to a MyImageLoader together with a cache file
 * path derived from the map. refreshView sets the chosen index and redraws the list; the choice
 * starts at 0.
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
import com.welratix.utils.MyImageLoader;
import com.welratix.utils.SDCardUtil;

import java.util.List;
import java.util.Map;

/**
 * @Description: TODO(选择快递方式的listview适配器)
 */
public class LogisticwayListAdapter extends BaseAdapter {

	private BaseActivity act;
	private List<Map<String, String>> logMsgs;
	/**
	 * Index of the checked row; any index outside the list leaves all rows unchecked.
	 */
	private int currentChoose;
	private MyImageLoader imageLoader;
	
	public LogisticwayListAdapter(BaseActivity act, List<Map<String, String>> logMsgs) {
		super();
		this.act = act;
		this.logMsgs = logMsgs;
		imageLoader = new MyImageLoader(null);
	}
	
	public void refreshView(int currentChoose) {
		this.currentChoose = currentChoose;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return logMsgs == null ? 0 : logMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the map at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.logisticway_item, parent, false);
			holder = new Holder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.logisticway_item_icon);
			// Sizes scale by the activity's rate: with rate 2 the icon is 90 by 90 pixels with a
			// 30-pixel right margin.
			RelativeLayout.LayoutParams iconIv_lp = new RelativeLayout.LayoutParams((int) (45 * act.rate), (int) (45 * act.rate));
			iconIv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			iconIv_lp.rightMargin = (int) (15 * act.rate);
			holder.iconIv.setLayoutParams(iconIv_lp);
			holder.titleTv = (TextView) convertView.findViewById(R.id.logisticway_item_title);
			RelativeLayout.LayoutParams titleTv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleTv_lp.addRule(RelativeLayout.RIGHT_OF, R.id.logisticway_item_icon);
			titleTv_lp.topMargin = (int) (10 * act.rate);
			titleTv_lp.rightMargin = (int) (10 * act.rate);
			holder.titleTv.setLayoutParams(titleTv_lp);
			holder.priceTv = (TextView) convertView.findViewById(R.id.logisticway_item_price_tv);
			RelativeLayout.LayoutParams priceTv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Price sits right of the title and the feature text right of the price, both
			// bottom-aligned with the title so the three read as one line; the description goes
			// under the title, between the icon and the checkbox.
			priceTv_lp.addRule(RelativeLayout.RIGHT_OF, R.id.logisticway_item_title);
			priceTv_lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.logisticway_item_title);
			priceTv_lp.rightMargin = (int) (10 * act.rate);
			holder.priceTv.setLayoutParams(priceTv_lp);
			holder.tezhenTv = (TextView) convertView.findViewById(R.id.logisticway_item_tezhe_tv);
			RelativeLayout.LayoutParams tezhenTv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tezhenTv_lp.addRule(RelativeLayout.RIGHT_OF, R.id.logisticway_item_price_tv);
			tezhenTv_lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.logisticway_item_title);
			holder.tezhenTv.setLayoutParams(tezhenTv_lp);
			holder.currentCb = (CheckBox) convertView.findViewById(R.id.logisticway_item_ischeck);
			int currentCb_side = (int) (30 * act.rate);
			RelativeLayout.LayoutParams currentCb_lp = new RelativeLayout.LayoutParams(currentCb_side, currentCb_side);
			currentCb_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			currentCb_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			currentCb_lp.rightMargin = (int) (10 * act.rate);
			currentCb_lp.leftMargin = (int) (5 * act.rate);
			holder.currentCb.setLayoutParams(currentCb_lp);
			holder.contentTv = (TextView) convertView.findViewById(R.id.logisticway_item_content);
			RelativeLayout.LayoutParams contentTv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentTv_lp.addRule(RelativeLayout.BELOW, R.id.logisticway_item_title);
			contentTv_lp.addRule(RelativeLayout.RIGHT_OF, R.id.logisticway_item_icon);
			contentTv_lp.addRule(RelativeLayout.LEFT_OF, R.id.logisticway_item_ischeck);
			contentTv_lp.bottomMargin = (int) (10 * act.rate);
			holder.contentTv.setLayoutParams(contentTv_lp);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		//判断当前position是否是当前选中的
		if (position == currentChoose) {
			holder.currentCb.setChecked(true);
		} else {
			holder.currentCb.setChecked(false);
		}
		// The map is read under the keys name, price, character, introdution, logistic_way and
		// info_pic.
		Map<String, String> msg = logMsgs.get(position);
		holder.titleTv.setText(msg.get("name"));
		// A price of "5" shows as "+5元"; a missing price key shows as "+null元", since string
		// concatenation turns null into "null".
		holder.priceTv.setText("+" + msg.get("price") + "元");
		holder.tezhenTv.setText(msg.get("character"));
		holder.contentTv.setText(msg.get("introdution"));
		//下载图片
		holder.iconIv.setBackgroundResource(R.drawable.logisticway_icon_defult);
		// Joins the cache directory, "logisticway_", the logistic_way value, "_", the position,
		// the extension of info_pic from its last dot, and the position again; for logistic_way
		// "2", info_pic "icon.png" and position 0 the name is "logisticway_2_0.png0". info_pic
		// must contain a dot, because lastIndexOf then gives -1 and substring(-1) throws.
		String fullPath = SDCardUtil.getAppCachePath() + "logisticway_" + msg.get("logistic_way") + "_" + position + msg.get("info_pic").substring(msg.get("info_pic").lastIndexOf(".")) + position;
		holder.iconIv.setTag(fullPath);
		imageLoader.displayImage(msg.get("info_pic"), holder.iconIv, fullPath);
		return convertView;
	}
	
	class Holder {
		ImageView iconIv;
		TextView titleTv;
		TextView priceTv;
		TextView tezhenTv;
		TextView contentTv;
		CheckBox currentCb;
	}

}
