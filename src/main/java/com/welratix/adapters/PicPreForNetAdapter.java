/*
 * Builds ViewPager pages for pictures given by URL, one page per URL, all created up front in the
 * constructor. Each page is a transparent RelativeLayout with a centered placeholder ImageView
 * whose image load starts at once through MyImageLoader, keyed by a cache path. instantiateItem
 * attaches the prebuilt page and returns that view as the page key.
 */
package com.welratix.adapters;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.MyImageLoader;
import com.welratix.utils.SDCardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PicPreForNetAdapter
 * @Description: 加载网络图片的预览适配器
 */
public class PicPreForNetAdapter extends PagerAdapter {
	
	HomeFragmentActivity act;

	private List<String> picUrls;

	private List<View> picViews;
	
	MyImageLoader imageLoader;

	public PicPreForNetAdapter(HomeFragmentActivity act, String submitId, List<String> picUrls) {
		this.act = act;
		this.picUrls = picUrls;
		
		picViews = new ArrayList<View>();
		
		imageLoader = new MyImageLoader(null);

		if (picUrls != null) {
			for (int i = 0; i < picUrls.size(); i++) {

				RelativeLayout rootView = new RelativeLayout(act);
				rootView.setBackgroundColor(Color.TRANSPARENT);
				// 图片显示控件
				ImageView v = new ImageView(act);
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				v.setBackgroundResource(R.drawable.jiazaitupian_defult_big);
				
				// The path is the cache path + "discover_prepic_" + submitId + "_" + i + the URL's
				// extension + i; submitId "s1", i 2 and "x/a.jpg" give
				// "...discover_prepic_s1_2.jpg2". Each URL must contain a dot.
				String fullPath = SDCardUtil.getAppCachePath() + "discover_prepic" + "_" + submitId + "_" + i + picUrls.get(i).substring(picUrls.get(i).lastIndexOf(".")) + i;
				// 缓存路径作为标记
				v.setTag(fullPath);
				imageLoader.displayImage(picUrls.get(i), v, fullPath);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(450 * act.rate), (int)(670.5 * act.rate));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootView.addView(v, lp);

				picViews.add(rootView);
			}
		}
	}

	@Override
	public int getCount() {
		if (picUrls != null) {
			return picUrls.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by their own view, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are detached only when there are more than three pages; with three or fewer they
		// stay in the container.
		if (picViews != null) {
			if (picViews.size() > 3)
				container.removeView(picViews.get(position));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {

			// If the page is still attached, addView throws; the exception is ignored and the same
			// view is returned.
			container.addView(picViews.get(position), (int)(450 * act.rate), (int)(670.5 * act.rate));
		} catch (Exception e) {
		}
		return picViews.get(position);
	}

}
