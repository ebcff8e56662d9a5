/*
 * Builds ViewPager pages that preview local picture files. The constructor creates one transparent
 * page with a centered placeholder ImageView per path, and reFreshView appends pages for paths
 * added later. A bitmap is decoded only when instantiateItem runs: the file is downsampled to suit
 * the screen, turned by the angle read from the file, placed in the page's ImageView, and the page
 * is attached.
 */
package com.welratix.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.PictureUtil;
import com.welratix.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PicturePreviewAdapter
 * @Description: 图片预览适配器
 */
public class PicturePreviewAdapter extends PagerAdapter {
	
	private HomeFragmentActivity act;
	
	//存放图片View
	private List<View> picList;
	
	//图片路径
	private List<String> picPaths;
	
	public PicturePreviewAdapter(HomeFragmentActivity act,List<String> picPaths) {
		this.act = act;
		
		this.picPaths = picPaths;
		picList = new ArrayList<View>();
		
		if (picPaths != null) {
			
			for (int i = 0; i < picPaths.size(); i ++) {
				
				RelativeLayout rootView = new RelativeLayout(act);
				rootView.setBackgroundColor(Color.TRANSPARENT);
				//图片显示控件
				ImageView v = new ImageView(act);
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				v.setBackgroundResource(R.drawable.jiazaitupian_defult_big);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(450 * act.rate), (int)(670.5 * act.rate));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootView.addView(v, lp);
				
				picList.add(rootView);
			}
		}
	}
	/**
	 * 更新View
	 * @param picPaths
	 */
	public void reFreshView(List<String> picPaths) {
		// Existing pages are kept, so if the new list is shorter, extra views stay in picList but
		// getCount no longer reaches them.
		this.picPaths = picPaths;
		// 新增的路径补建页面View，再通知ViewPager页数已变
		for (int i = picList.size(); picPaths != null && i < picPaths.size(); i ++) {
			RelativeLayout rootView = new RelativeLayout(act);
			rootView.setBackgroundColor(Color.TRANSPARENT);
			ImageView v = new ImageView(act);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setBackgroundResource(R.drawable.jiazaitupian_defult_big);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(450 * act.rate), (int)(670.5 * act.rate));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootView.addView(v, lp);
			picList.add(rootView);
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return picPaths == null ? 0 : picPaths.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (picList != null) {
			// Pages are detached only when more than three exist; smaller sets keep every page
			// attached.
			if (picList.size() > 3)
				container.removeView(picList.get(position));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Any exception from decoding, rotating or attaching is ignored and the page view is still
		// returned, so a failed decode leaves the placeholder.
		try {

			int width = ScreenUtil.getScreenWidth(act);
			int height = ScreenUtil.getScreenHeight(act);
			
			String path = picPaths.get(position);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the picture's dimensions into opts, so the sample size
			// can be chosen before any pixels are loaded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			int minSideLength = Math.min(width, height);

			// The shorter screen side and the screen's pixel count are the limits handed to
			// computeSampleSize.
			opts.inSampleSize = PictureUtil.computeSampleSize(opts, minSideLength, width*height);
			// Must be reset before the second decode; left true, decodeFile would again return no
			// pixels.
			opts.inJustDecodeBounds = false;
			opts.inInputShareable = true;
			opts.inPurgeable = true;

			Bitmap tempBitmap = BitmapFactory.decodeFile(path, opts);
			
			int orientation = PictureUtil.readPictureDegree(path);
			// A zero angle keeps the decoded bitmap; otherwise a rotated, filtered copy replaces
			// it.
			if(orientation != 0){					
				Matrix m = new Matrix();
				int widthOther = tempBitmap.getWidth();
				int heightOther = tempBitmap.getHeight();
				m.setRotate(orientation);
				tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, widthOther, heightOther, m, true);
			}
			
			// Relies on the page layout built earlier: the ImageView is the first child of each
			// page.
			ImageView tempIv = (ImageView)((RelativeLayout)picList.get(position)).getChildAt(0);
			tempIv.setImageBitmap(tempBitmap);
			
			container.addView(picList.get(position), (int)(450 * act.rate), (int)(670.5 * act.rate));
		} catch (Exception e) {
		}
		return picList.get(position);
	}

}
