/*
 * Pages through a fixed set of guide images, inflating one layout per page. Only the last page
 * shows a button; it opens the login screen and finishes the guide activity. The pager creates and
 * removes pages on demand, and viewList mirrors which page views currently exist.
 */
package com.welratix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evvovo.welratix.R;
import com.welratix.activitys.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidePictureAdapter extends PagerAdapter {
	private Activity 	act;
	private int[] 		pictrueIds;
	private List<View>	viewList;
	
	public GuidePictureAdapter(Activity act,int[] pictrueIds) {
		this.act		= act;
		this.pictrueIds = pictrueIds;
		viewList		= new ArrayList<View>();
	}
	
	
	@Override
	public int getCount() {
		return pictrueIds==null? 0: pictrueIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so a plain identity
		// check matches them.
		return view==object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pager hands in the page's own view; it leaves both the list and the container.
		viewList.remove(object);
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent; the container adds it further down.
		View v = act.getLayoutInflater().inflate(R.layout.guide_viewpager_item, null);
		ImageView iv = (ImageView) v.findViewById(R.id.guide_item_iv);
		iv.setBackgroundResource(pictrueIds[position]);
		Button enterHomeBtn = (Button)v.findViewById(R.id.enter_home_btn);
		// With three images only page index 2 gets the visible button.
		if (position==pictrueIds.length-1) {
			enterHomeBtn.setVisibility(View.VISIBLE);
			enterHomeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, LoginActivity.class);
					act.startActivity(intent);
					// Finishing the guide activity keeps back navigation from returning to it.
					act.finish();
				}
			});
		}else{
			enterHomeBtn.setVisibility(View.INVISIBLE);
		}
		// Every instantiation appends a view, and destroyItem takes it out again.
		viewList.add(v);
		// Any exception from addView is swallowed, and the view is still recorded and returned.
		try {
			container.addView(v);
		} catch (Exception e) {}
		
		return v;
	}
	
}
