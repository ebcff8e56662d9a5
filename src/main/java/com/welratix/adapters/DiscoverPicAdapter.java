/*
 * Supplies the thumbnail cells of one discover entry's grid, showing at most the first three
 * picture URLs. Each cell is a plain ImageView sized from the activity's rate and reset to a
 * placeholder on every bind. It is then handed to an image loader bound to the grid, with a cache
 * path built from the entry id and cell position.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.MyImageLoader;
import com.welratix.utils.SDCardUtil;

import java.util.List;

public class DiscoverPicAdapter extends BaseAdapter {
	private List<String> 		picUrlList;
	private HomeFragmentActivity act;
	MyImageLoader 				imageLoader;
	String 						submitId;
	
	public DiscoverPicAdapter(HomeFragmentActivity act,GridView gridView,String submitId,List<String> picUrlList){
		this.act			= act;
		this.submitId 		= submitId;
		this.picUrlList 	= picUrlList;
		imageLoader 		= new MyImageLoader(gridView);
	}
	
	/**
	 * Only replaces the list; notifyDataSetChanged is not called here.
	 */
	public void refreshView(List<String> picUrlList){
		this.picUrlList = picUrlList;
	}
	
	@Override
	public int getCount() {
		// Caps the count at three, so five URLs give three cells; a null list gives zero.
		return picUrlList==null?0:picUrlList.size()<=3?picUrlList.size():3;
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
		if (convertView==null) {
			convertView  = new ImageView(act);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) (70*act.rate),(int)(70*act.rate*90.0/60.0));
			convertView.setLayoutParams(lp);
			((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		convertView.setBackgroundResource(R.drawable.jiazaitupian_defult);
		// Builds cache dir, discover_smallpic_, submitId, _, position, URL extension, then
		// position again. For submitId 42, position 1 and a URL ending a.jpg this ends in
		// discover_smallpic_42_1.jpg1. A URL without a dot makes substring throw.
		String fullPath = new StringBuilder()
							.append(SDCardUtil.getAppCachePath())
							.append("discover_smallpic_")
							.append(submitId).append("_").append(position)
							.append(picUrlList.get(position)
							.substring(picUrlList.get(position).lastIndexOf(".")))
							.append(position)
							.toString();
		convertView.setTag(fullPath);
		imageLoader.displayImage(picUrlList.get(position), (ImageView)convertView, fullPath);
		return convertView;
		
	}
	
}
