/*
 * Shows a full-screen dialog that pages through pictures given as a list of URLs, with one dot
 * indicator per picture. Only the HomeFragmentActivity constructor builds content: it sets the
 * layout and animation and shows the dialog itself. getView creates the dots, hands submitId and
 * the URLs to PicPreForNetAdapter and opens the pager at currentPos. onPageSelected then paints
 * the dot for the selected page red and all other dots gray.
 */
package com.welratix.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvovo.welratix.R;
import com.welratix.adapters.PicPreForNetAdapter;
import com.welratix.fragments.HomeFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PrePicDialogForNet extends Dialog implements android.view.View.OnClickListener,ViewPager.OnPageChangeListener{

	public PrePicDialogForNet(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public PrePicDialogForNet(Context context, int theme) {
		super(context, theme);
	}
	public PrePicDialogForNet(Context context) {
		super(context);
	}
	ViewPager previewVp;
	PicPreForNetAdapter adapter ;
	List<ImageView> tempList;
	PrePicDialogForNet dialog = this;
	ImageButton closeBtn;
	LinearLayout picPosContainer;
	ImageView[] tips;
	HomeFragmentActivity act;
	/**
	 * The dialog shows itself, so callers should not call show() again.
	 */
	public PrePicDialogForNet(HomeFragmentActivity act,String submitId, List<String> picUrlList,int currentPos) {
		super(act, R.style.Dialog_Fullscreen); 
		this.act = act;
		// act is assigned first because getView uses it to inflate the layout and create the dots.
		View view = getView(submitId, picUrlList,currentPos);
		this.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().setWindowAnimations(R.style.dialog_anim);
		show();
	}
	private View getView(String submitId, List<String> picUrlList, int currentPos){
		View retV = act.getLayoutInflater().inflate(R.layout.picture_dialog_layout,null);
		tempList = new ArrayList<ImageView>();
		previewVp = (ViewPager) retV.findViewById(R.id.picture_preview_vp);
		closeBtn = (ImageButton) retV.findViewById(R.id.picture_preview_close_btn);
		closeBtn.setOnClickListener(this);
		picPosContainer = (LinearLayout) retV.findViewById(R.id.picpos_flag_container);
		// One dot is created per URL, so an empty list shows no dots.
		tips = new ImageView[picUrlList.size()];
		for (int i=0;i<picUrlList.size();i++) {
			ImageView imageView = new ImageView(act);
			float picside = act.getResources().getDimension(R.dimen.guide_flag_side);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)picside, (int)picside);
			// For example, a rate of 1.0 gives 10px side margins and a 100px bottom margin for
			// each dot.
			lp.leftMargin = (int) (act.rate * 10.0);
			lp.rightMargin = (int) (act.rate * 10.0);
			lp.bottomMargin = (int) (100.0 * act.rate);
			imageView.setLayoutParams(lp);
			tips[i] = imageView;
			// The first dot starts red even when currentPos is not 0.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.light_red_circle);
			} else {
				tips[i].setBackgroundResource(R.drawable.light_gray_circle);
			}
			picPosContainer.addView(imageView);
		}
		adapter = new PicPreForNetAdapter(act,submitId, picUrlList);
		previewVp.setAdapter(adapter);
		// The listener is registered before setCurrentItem, so moving to a start page other than 0
		// can reach onPageSelected and repaint the dots.
		previewVp.setOnPageChangeListener(this);
		previewVp.setCurrentItem(currentPos);
		return retV;
	}
	/**
	 * Only the close button uses this listener, so every click here cancels the dialog.
	 */
	@Override
	public void onClick(View v) {
		cancel();
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int p) {
		// A page index outside the dot range leaves every dot gray.
		for(int i = 0; i<tips.length;i++){
			if(i==p){
				tips[i].setBackgroundResource(R.drawable.light_red_circle);
			}else{
				tips[i].setBackgroundResource(R.drawable.light_gray_circle);
			}
		}
	}
}
