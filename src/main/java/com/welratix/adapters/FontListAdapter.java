/*
 * Feeds the font picker strip. Each cell shows a font's preview background, its title and a
 * selection mark. Fonts not yet on the device get an overlay with either a download ring or a
 * not-downloaded label. The selected index is kept here, but redrawing a single cell is delegated
 * to the owning WriteMailFragment, and updateView rebinds one visible cell of a HorizontalListView
 * in place.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.bean.FontMsg;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.fragments.WriteMailFragment;
import com.welratix.utils.MyApp;
import com.welratix.views.HorizontalListView;
import com.welratix.views.RoundProgressBar;

import java.util.List;

public class FontListAdapter extends BaseAdapter{
	HomeFragmentActivity 	act;
	private WriteMailFragment wFragment;
	/**
	 * Starts as the same list object as MyApp.fontMsgs, so changes to that list's entries show up
	 * here on the next bind.
	 */
	List<FontMsg> 			fontMsgList;
	/**
	 * Index of the selected font; the cell at this index gets the on mark.
	 */
	private int				currentChoose;
	/**
	 * Previous selection, kept only so its cell can be redrawn with the off mark.
	 */
	private int				oldChoose;
	
	public FontListAdapter(WriteMailFragment wFragment,int currentChoose){
		this.wFragment = wFragment;
		this.act = (HomeFragmentActivity) wFragment.getActivity();
		this.currentChoose = currentChoose;
		this.fontMsgList = MyApp.fontMsgs;
	}

	public void reSetListData(List<FontMsg> fontMsgList){
		this.fontMsgList = fontMsgList;
		this.notifyDataSetChanged();
	}
	
	public int getCurrentChoose() {
		return currentChoose;
	}

	public void setCurrentChoose(int currentChoose) {
		// The old index is saved before it is overwritten, then both cells are redrawn through the
		// fragment. Moving from 2 to 5 refreshes cells 2 and 5, and selecting the same index
		// redraws it twice.
		this.oldChoose = this.currentChoose;
		this.currentChoose = currentChoose;
		updateItemView(oldChoose);
		updateItemView(this.currentChoose);
	}

	@Override
	public int getCount() {
		return fontMsgList==null?0:fontMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return fontMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontHolder holder;
		if (convertView==null) {
			convertView = act.getLayoutInflater().inflate(R.layout.popup_font_item,parent,false);
			holder = new FontHolder();
			holder.fontBgIv = (ImageView) convertView.findViewById(R.id.popup_font_bg_iv);
			RelativeLayout.LayoutParams paper_lp = new RelativeLayout.LayoutParams((int)(125.0*act.rate),(int)(164.0*act.rate));
			holder.fontBgIv.setLayoutParams(paper_lp);
			holder.currentIv = (ImageView) convertView.findViewById(R.id.popup_font_current_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.popup_font_title_tv);
			holder.notDownloadRl = (RelativeLayout) convertView.findViewById(R.id.popup_font_notdownload_layout);
			holder.notDownloadRl.setLayoutParams(paper_lp);
			holder.downloadRpb = (RoundProgressBar) convertView.findViewById(R.id.font_download_progress_rpb);
			RelativeLayout.LayoutParams downloaRpb_lp = new RelativeLayout.LayoutParams((int)(80.0*act.rate),(int)(80.0*act.rate));
			downloaRpb_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.downloadRpb.setLayoutParams(downloaRpb_lp);
			// Ring and progress share the same RGB, and the 0xA0 alpha makes the progress arc
			// partly transparent. Max 100 makes a progress of 100 a full ring, the same value
			// getView treats as finished.
			holder.downloadRpb.setRoundColor(0xFFF9ECCA);
			holder.downloadRpb.setRoundProgressColor(0xA0F9ECCA);
			holder.downloadRpb.setRoundWidth(1f);
			holder.downloadRpb.setMax(100);
			holder.downloadRpb.setTextIsDisplayable(true);
			holder.downloadRpb.setStyle(1);
			holder.downloadRpb.invalidate();
			holder.notDownloadTv = (TextView) convertView.findViewById(R.id.font_not_download_tv);
			convertView.setTag(holder);
		}else{
			holder = (FontHolder) convertView.getTag();
		}
		FontMsg fm = fontMsgList.get(position);
		holder.fontBgIv.setImageResource(fm.getFontBgId());
		holder.titleTv.setText(fm.getTitle());
		if (position==currentChoose) {
			holder.currentIv.setBackgroundResource(R.drawable.icon_xuanze_on);
		}else{
			holder.currentIv.setBackgroundResource(R.drawable.icon_xuanze_off);
		}
		// A non-null font means it is on the device: hide the overlay and show the mark. Otherwise
		// the mark is hidden, and the overlay shows the ring while downloading, nothing once
		// progress is 100, or else the not-downloaded label.
		if (fm.getFont()!=null) {
			holder.notDownloadRl.setVisibility(View.INVISIBLE);
			holder.currentIv.setVisibility(View.VISIBLE);
		}else{
			holder.notDownloadRl.setVisibility(View.VISIBLE);
			holder.currentIv.setVisibility(View.INVISIBLE);
			if (fm.isStarted()) {
				holder.downloadRpb.setVisibility(View.VISIBLE);
				holder.notDownloadTv.setVisibility(View.INVISIBLE);
			}else{
				holder.downloadRpb.setVisibility(View.INVISIBLE);
				if (fm.getProgress()==100) {
					holder.notDownloadTv.setVisibility(View.INVISIBLE);
				}else{
					holder.notDownloadTv.setVisibility(View.VISIBLE);
				}
			}
			// Progress is set even when the ring is hidden, so a recycled cell does not keep
			// another font's value.
			holder.downloadRpb.setProgress(fm.getProgress());
		}
		return convertView;
	}
	
	/**
	 * Delegates to the fragment, which owns the strip that holds the cell views.
	 */
	public void updateItemView(int position){
		wFragment.updateItemView(position);
	}
	
	public void updateView(int posi, HorizontalListView listView) { 
		// Visible range runs from the strip's left index plus one to its right index minus one.
		// With left 3 and right 8, positions 4 to 7 qualify, and position 5 maps to child 1.
		int visibleFirstPosi = listView.getmLeftViewIndex()+1; 
		int visibleLastPosi = listView.getmRightViewIndex()-1; 
		if(posi >= visibleFirstPosi && posi <= visibleLastPosi){  
			View view = listView.getChildAt(posi - visibleFirstPosi); 
			getView(posi, view, listView); 
		} 
	}
	
	
	class FontHolder{
		ImageView fontBgIv;
		ImageView currentIv;
		TextView titleTv;
		RelativeLayout notDownloadRl;
		RoundProgressBar downloadRpb;
		TextView notDownloadTv;
	}
}
