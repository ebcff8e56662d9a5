/*
 * Binds a list of paper records (name, price, seq, small_pic) into grid cells and marks one cell
 * as chosen. The constructor keeps the activity, the list and the grid, and builds one
 * MyImageLoader tied to that grid for cell images. getView inflates a cell once, sizes its
 * children and caches them in a PaperHolder tag, then rebinds the text, the selection mark and the
 * image on every call. setCurrentChoose records the previous and new index and asks the activity
 * to refresh both cells, while updateView rebinds one cell in place when it is on screen.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.PaperGridActivity;
import com.welratix.utils.MyImageLoader;
import com.welratix.utils.SDCardUtil;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: PaperGridItemAdapter
 * @Description: 便签纸GridView的adapter
 */
public class PaperGridItemAdapter extends BaseAdapter {

	PaperGridActivity act;

	private GridView gridView;
	/**
	 * 便签纸信息列表
	 */
	private List<Map<String, String>> paperMsgs;

	/**
	 * 当前选中的便签纸下标
	 */
	private int currentChoose;
	/**
	 * 之前选中的便签纸下标
	 */
	private int oldChoose;
	
	MyImageLoader imageLoader;
	
	/**
	 * currentChoose comes from the caller; oldChoose stays 0 until the first setCurrentChoose
	 * call.
	 */
	public PaperGridItemAdapter(PaperGridActivity act,List<Map<String, String>> paperMsgs, GridView gridView, int currentChoose) {
		this.act = act;
		this.currentChoose = currentChoose;
		this.paperMsgs = paperMsgs;
		this.gridView = gridView;
		
		
		imageLoader = new MyImageLoader(gridView);
	}

	public int getCurrentChoose() {
		return currentChoose;
	}

	/**
	 * The old index is saved before overwriting so both cells can be redrawn; after a negative
	 * index only the new cell is refreshed.
	 */
	public void setCurrentChoose(int currentChoose) {
		this.oldChoose = this.currentChoose;
		this.currentChoose = currentChoose;
		
		if (oldChoose >= 0) {
			//更新之前选择的conponent
			updateItemView(oldChoose);
		}
		updateItemView(this.currentChoose);
	}
	

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of throwing.
		return paperMsgs == null ? 0 : paperMsgs.size();
	}


	@Override
	public Object getItem(int position) {
		// Returns the whole record map, while getItemId returns only the position.
		return paperMsgs.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaperHolder holder;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.paper_grid_item, parent, false);
			holder = new PaperHolder();
			//背景图片
			holder.paperBgIv = (ImageView)convertView.findViewById(R.id.paper_item_icon);
			// Image height is 4/3 of the grid's column width, e.g. a 300 px column gives a 400 px
			// tall image.
			int width = gridView.getColumnWidth();
			android.widget.RelativeLayout.LayoutParams paperBgIv_lp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) (width * 4 / 3.0));
			paperBgIv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.paperBgIv.setLayoutParams(paperBgIv_lp);
			
			//选择图片
			holder.currentIv = (ImageView)convertView.findViewById(R.id.paper_item_current_iv);
			// Mark size and margins scale with act.rate; at rate 1.5 the mark is 37 px square, 15
			// px from the top and left.
			android.widget.RelativeLayout.LayoutParams currentIv_lp = new android.widget.RelativeLayout.LayoutParams((int)(25 * act.rate),(int)(25 * act.rate));
			currentIv_lp.topMargin = (int)(10 * act.rate);
			currentIv_lp.leftMargin = (int)(10 * act.rate);
			holder.currentIv.setLayoutParams(currentIv_lp);
			
			//便签纸名称
			holder.titleTv = (TextView)convertView.findViewById(R.id.paper_item_title);
			android.widget.RelativeLayout.LayoutParams titleTv_lp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleTv_lp.addRule(RelativeLayout.BELOW,R.id.paper_item_icon);
			titleTv_lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.paper_item_icon);
			holder.titleTv.setLayoutParams(titleTv_lp);
			
			//便签纸价格
			holder.priceTv = (TextView)convertView.findViewById(R.id.paper_item_price);
			android.widget.RelativeLayout.LayoutParams priceTv_lp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			priceTv_lp.addRule(RelativeLayout.BELOW,R.id.paper_item_title);
			priceTv_lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.paper_item_icon);
			holder.priceTv.setLayoutParams(priceTv_lp);
			
			convertView.setTag(holder);
		} else {
			holder = (PaperHolder) convertView.getTag();
		}
		
		// Rebinding runs for new and recycled cells alike, so every field, including selection
		// visibility, is set each time.
		Map<String, String> msg = paperMsgs.get(position);
		
		//名称
		holder.titleTv.setText(msg.get("name"));
		//价格
		holder.priceTv.setText(msg.get("price") + "元");
		
		//选择
		if (position == currentChoose) {
			holder.currentIv.setVisibility(View.VISIBLE);
		} else {
			holder.currentIv.setVisibility(View.INVISIBLE);
		}
		
		// The cache path is the app cache path + "paper_small_pic_" + seq + the extension of
		// small_pic + position; seq "7", "p/a.png" and position 3 give
		// "...paper_small_pic_7.png3". small_pic must contain a dot, otherwise substring(-1)
		// throws.
		String fullPath = SDCardUtil.getAppCachePath() + "paper_small_pic" + "_" + msg.get("seq") + msg.get("small_pic").substring(msg.get("small_pic").lastIndexOf(".")) + position;
		 //背景
		holder.paperBgIv.setBackgroundResource(R.drawable.paper_item_defult);
		// The tag is the same path passed to displayImage, so the view carries the key of the
		// image it now expects.
		holder.paperBgIv.setTag(fullPath);
		
		// 设置图片链接
		imageLoader.displayImage(msg.get("small_pic"), holder.paperBgIv, fullPath);
		
		return convertView;
	}

	
	/**
	 * 更新当前位置item的信息
	 * @param position
	 */
	public void updateItemView(int position) {
		// Delegates entirely to the activity; this adapter does not redraw the cell itself here.
		act.updateItemView(position);
	}
	
	
	class PaperHolder {
		TextView priceTv; //便签纸价格
		TextView titleTv;  //便签纸名称
		ImageView currentIv; //选择图片的提示
		ImageView paperBgIv; //便签纸图片
	}

	/**
	 * Uses the grid passed in, not the stored field. Only positions from the first to the last
	 * visible are rebound, and the child index is relative to the first visible, e.g. first
	 * visible 8 and posi 10 give child 2. Passing that child as convertView makes getView reuse
	 * its holder and rebind it without inflating.
	 */
	public void updateView(int posi,GridView gridView) {

		

		int visibleFirstPosi = gridView.getFirstVisiblePosition();
		int visibleLastPosi = gridView.getLastVisiblePosition();


		if (posi >= visibleFirstPosi && posi <= visibleLastPosi){

			View view = gridView.getChildAt(posi-visibleFirstPosi);
			getView(posi, view, gridView);
		}
	}
}
