/*
 * Feeds a ViewPager with one full-page image per drawable id, where tapping a page moves to the
 * next page and tapping the last page finishes the hosting activity, first starting
 * HomeFragmentActivity unless the activity's type is 1. instantiateItem inflates each page, tags
 * it and adds it to the container, and destroyItem takes it away again. The page view itself is
 * the key object the pager hands back to isViewFromObject and destroyItem.
 */
package com.welratix.adapters;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvovo.welratix.R;
import com.welratix.activitys.HelperActivity;
import com.welratix.fragments.HomeFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class HelperPictureAdapter extends PagerAdapter {

	private HelperActivity act;
	private int[] pictrueIds;
	private List<View> viewList;
	int type;

	public HelperPictureAdapter(HelperActivity act, int [] pictrueIds) {
		super();
		this.act = act;
		this.pictrueIds = pictrueIds;
		viewList = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return pictrueIds == null ? 0 : pictrueIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page, so the key object and the page view are the
		// same instance.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A destroyed page leaves the list and the container, whatever the number of pictures.
		viewList.remove(object);
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View v = act.getLayoutInflater().inflate(R.layout.guide_viewpager_item, container, false);
		ImageView iv = (ImageView) v.findViewById(R.id.guide_item_iv);
		iv.setBackgroundResource(pictrueIds[position]);
		// The position travels on the tag and is parsed back in the click handler; with three
		// pictures, taps on pages 0 and 1 advance the pager, and a tap on page 2 takes the
		// last-page branch.
		iv.setTag(position);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int pos = Integer.parseInt(view.getTag().toString());
				//如果没有到最后一个，则点击跳到下一个，否则是去按钮，启动主页
				if (pos < pictrueIds.length - 1) {
					if (container instanceof ViewPager) {
						((ViewPager) container).setCurrentItem(pos + 1);
					}
				} else {
					//type为1时，点击后关闭该页面
					if (act.type == 1) {
						act.finish();
					} else {
					//如果不是，则启动首页，然后关闭该页面
						Intent intent = new Intent(act, HomeFragmentActivity.class);
						act.startActivity(intent);
						act.finish();
					}
				}
			}
		});
		viewList.add(v);
		try {
			container.addView(v);
		} catch (Exception e) {
			
		}
		return v;
	}
	
}
