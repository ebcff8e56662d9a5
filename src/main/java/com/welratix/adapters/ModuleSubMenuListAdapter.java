/*
 * Lists MList items as fixed-size buttons labelled by getSubMenu, giving the chosen one the
 * round_red_side_shape background and the rest round_black_side_shape. The chosen index starts at
 * 0 and changes through setCurrentChoose, while reSetData swaps the list; both redraw.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;
import com.welratix.bean.MList;

import java.util.List;

/**
 * @Description: TODO(模块子菜单listview适配器)
 */
public class ModuleSubMenuListAdapter extends BaseAdapter {

	private BaseActivity act;
	private List<MList> subMenus;
	private int currentChoose;		//当前选中的
	
	public ModuleSubMenuListAdapter(BaseActivity act2, List<MList> subMenus) {
		super();
		this.act = act2;
		this.subMenus = subMenus;
	}
	
	
	public int getCurrentChoose() {
		return currentChoose;
	}


	public void setCurrentChoose(int currentChoose) {
		this.currentChoose = currentChoose;
		notifyDataSetChanged();
	}
	
	
	public void reSetData(List<MList> subMenus) {
		this.subMenus = subMenus;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return subMenus == null ? 0 : subMenus.size();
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
		// No holder class is used: the Button itself is stored as the row's tag and read back when
		// the row is recycled.
		Button holder = null;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.mail_title_btn_item, parent, false);
			holder = (Button) convertView.findViewById(R.id.module_title_btn);
			// With rate 1.5 each button is 150 by 60 pixels with a 24-pixel left margin.
			RelativeLayout.LayoutParams btn_lp = new RelativeLayout.LayoutParams((int) (100 * act.rate), (int) (40 * act.rate));
			btn_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			btn_lp.setMargins((int) (16 * act.rate), 0, 0, 0);
			holder.setLayoutParams(btn_lp);
			convertView.setTag(holder);
		} else {
			holder = (Button) convertView.getTag();
		}
		holder.setText(subMenus.get(position).getSubMenu());
		// The background is set on every bind in both branches, so a recycled button never keeps
		// the previous row's highlight.
		if (position == currentChoose) {
			holder.setBackgroundResource(R.drawable.round_red_side_shape);
		} else {
			holder.setBackgroundResource(R.drawable.round_black_side_shape);
		}
		
		return convertView;
	}
	
	

}
