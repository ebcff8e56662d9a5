/*
 * Shows a full-screen dialog that pages through pictures from local paths using
 * PicturePreviewAdapter, opening at currentPos. The HomeFragmentActivity constructor builds the
 * content and shows the dialog at once, and the close control cancels it. Unlike
 * PrePicDialogForNet, it has no dot indicators and no page listener.
 */
package com.welratix.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvovo.welratix.R;
import com.welratix.adapters.PicturePreviewAdapter;
import com.welratix.fragments.HomeFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PreviewPictureDialog extends Dialog implements android.view.View.OnClickListener{

	public PreviewPictureDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public PreviewPictureDialog(Context context, int theme) {
		super(context, theme);
	}
	public PreviewPictureDialog(Context context) {
		super(context);
	}
	public ViewPager previewVp;
	public PicturePreviewAdapter adapter ;
	List<ImageView> tempList;
	PreviewPictureDialog dialog = this;
	ImageView closeButton;
	/**
	 * Shows on construction. The other constructors build no content.
	 */
	public PreviewPictureDialog(HomeFragmentActivity act,List<String> picPathList,int currentPos) {
		super(act, R.style.Dialog_Fullscreen); 
		View view = getView(act, picPathList, currentPos);
		this.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().setWindowAnimations(R.style.dialog_anim);
		show();
	}
	private View getView(HomeFragmentActivity act, List<String> picPathList, int currentPos){
		View retV = act.getLayoutInflater().inflate(R.layout.picture_dialog_layout,null);
		tempList = new ArrayList<ImageView>();
		previewVp = (ViewPager) retV.findViewById(R.id.picture_preview_vp);
		closeButton = (ImageView) retV.findViewById(R.id.picture_preview_close_btn);
		closeButton.setOnClickListener(this);
		// The adapter receives the activity and paths directly, and the dialog keeps the adapter
		// and pager in public fields.
		adapter = new PicturePreviewAdapter(act, picPathList);
		previewVp.setAdapter(adapter);
		previewVp.setCurrentItem(currentPos);
		return retV;
	}
	@Override
	public void onClick(View v) {
		cancel();
	}
}
