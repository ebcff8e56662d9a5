/*
 * Feeds a ListView with PostCode rows, each showing a name and a number, with an uppercase letter
 * header above the first row of each letter group. The header letter comes from getAlpha applied
 * to each item's sort key. initBaseData precomputes a map from letter to first position, and
 * getView decides each row's header by comparing it with the previous row. refreshView swaps in a
 * new list and type, rebuilds the map, then asks the list to redraw.
 */
package com.welratix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;
import com.welratix.bean.PostCode;
import com.welratix.utils.ChineseSpelling;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PostCodeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<PostCode> postCodeList;
	/**
	 * Maps each header letter to the position of the first row in its group; filled by
	 * initBaseData and rebuilt on every refresh.
	 */
	Map<String, Integer> alphaIndexer;
	private int type;

	public PostCodeAdapter(BaseActivity act, List<PostCode> postCodeList,
			int type) {
		inflater = LayoutInflater.from(act);
		this.postCodeList = postCodeList;
		this.type = type;
		initBaseData();
	}
	public void refreshView(List<PostCode> postCodeList,
			int type){
		this.postCodeList = postCodeList;
		this.type = type;
		initBaseData();
		this.notifyDataSetChanged();
	}

	/**
	 * Records each position where the letter changes from the previous row; e.g. sort keys
	 * starting a, a, b give {A=0, B=2}. The first row is compared against " ", which getAlpha
	 * never returns, so it always starts a group. A letter that reappears after another overwrites
	 * its earlier position, so the map assumes the list is sorted by sort key.
	 */
	private void initBaseData() {
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < postCodeList.size(); i++) {
			String currentStr = getAlpha(postCodeList.get(i).getSort_key());
			String previewStr = (i - 1) >= 0 ? getAlpha(postCodeList.get(i - 1)
					.getSort_key()) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(postCodeList.get(i).getSort_key());
				alphaIndexer.put(name, i);
			}
		}
	}

	public Map<String, Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	@Override
	public int getCount() {
		return postCodeList == null ? 0 : postCodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.post_code_item, parent,
					false);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView
					.findViewById(R.id.post_code_addr_tv);
			holder.number = (TextView) convertView
					.findViewById(R.id.post_code_num_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PostCode pc = postCodeList.get(position);
		// Rows whose name is in this fixed list of ten city names are drawn in opaque red and all
		// others in opaque black. Both branches set the colour because a recycled view would
		// otherwise keep the previous row's colour.
		if ("成都市".equals(pc.getName()) ||
				"北京市".equals(pc.getName()) ||
				"广州市".equals(pc.getName()) ||
				"深圳市".equals(pc.getName()) ||
				"天津市".equals(pc.getName()) ||
				"杭州市".equals(pc.getName()) ||
				"西安市".equals(pc.getName()) ||
				"青岛市".equals(pc.getName()) ||
				"贵州市".equals(pc.getName()) ||
				"重庆市".equals(pc.getName()) ){
			holder.name.setTextColor(0xffff0000);
		}else{
			holder.name.setTextColor(0xff000000);
		}
		// type 1 lists search results: highlighted names, no alphabet headers
		if (type != 1) {

			holder.name.setText(pc.getName());
			String currentStr = getAlpha(pc.getSort_key());
			String previewStr = (position - 1) >= 0 ? getAlpha(postCodeList
					.get(position - 1).getSort_key()) : " ";
			// Uses the same rule as initBaseData: a header appears only on the first row of a
			// letter group, and position 0 always shows one.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {   
				holder.alpha.setVisibility(View.GONE);
			}
		} else {
			holder.alpha.setVisibility(View.GONE);
			holder.name.setText(pc.getSearchName());
		}
		holder.number.setText(pc.getNumber());

		return convertView;
	}

	private class ViewHolder {
		TextView alpha;
		TextView name;
		TextView number;
	}


	/**
	 * Reduces a string to a section letter. If the first character takes two or more bytes in the
	 * default charset, the whole string is replaced by ChineseSpelling's spelling of that one
	 * character. A null or blank result, or a first character that is not an ASCII letter, gives
	 * "#". Otherwise it returns that letter uppercased, e.g. "beijing" gives "B".
	 */
	private String getAlpha(String str) {
		ChineseSpelling finder = ChineseSpelling.getInstance();

		String key = str.substring(0, 1);
		if (key.getBytes().length >= 2)
			str = finder.getSelling(key);
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
}
