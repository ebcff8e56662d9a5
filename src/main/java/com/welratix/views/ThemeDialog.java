/*
 * Builds a centered themed dialog with a title, a message and up to two buttons, and creates
 * instances only through the static factories. init inflates the layout, hides every part and then
 * shows only the requested buttons, plus the separator when both appear. A button click goes to
 * the listener when one is set, passing the stored position on confirm. Without a listener, either
 * button simply cancels the dialog.
 */
package com.welratix.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.interfaces.OnThemeDialogClickListener;

public class ThemeDialog extends Dialog implements View.OnClickListener{

	private ThemeDialog(Context context) {
		super(context);
	}

	private ThemeDialog(Context context, int theme) {
		super(context, theme);
	}
	private TextView titleTv;
	private TextView messageTv;
	private Button cancelBtn;
	private Button sureBtn;
	private ImageView jiange;
	private int position;
	private OnThemeDialogClickListener listener;

	/**
	 * Both buttons are shown, using the string resources for back and sure as their labels.
	 */
	public static ThemeDialog createSingleDialog(Context context,String title,String message){
		return createDialog(context, title, message, true, context.getResources().getString(R.string.choose_back),
				true, context.getResources().getString(R.string.choose_sure));
	}
	public static ThemeDialog createDialog(Context context,String title,String message,boolean hasCancelButton,String cancelText,boolean hasSureButton,String sureText){
		ThemeDialog themeDialog = new ThemeDialog(context,R.style.CustomProgressDialog);
		themeDialog.initLocation();
		themeDialog.init(title, message, hasCancelButton, cancelText, hasSureButton, sureText);
		return themeDialog;
	}
	
	private void initLocation() {
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
	}
	public ThemeDialog setOnThemeDialogClickListener(OnThemeDialogClickListener listener){
		this.listener = listener;
		return this;
	}
	private void init(String title,String message,boolean hasCancelButton,String cancelText,boolean hasSureButton,String sureText){
		setContentView(R.layout.theme_dialog_layout);
		findAllView();
		// Every part is hidden first, so only what the arguments request becomes visible, whatever
		// the layout defaults are.
		hideAllView();
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		messageTv.setText(message);
		messageTv.setVisibility(View.VISIBLE);
		if(hasCancelButton){
			cancelBtn.setText(cancelText);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(this);
		}
		if(hasSureButton){
			sureBtn.setText(sureText);
			sureBtn.setVisibility(View.VISIBLE);
			sureBtn.setOnClickListener(this);
		}
		// The separator appears only when both buttons are visible.
		if(hasCancelButton&&hasSureButton){
			jiange.setVisibility(View.VISIBLE);
		}
	}
	private void findAllView(){
		titleTv = (TextView) findViewById(R.id.dialog_title);
		messageTv = (TextView) findViewById(R.id.dialog_message);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		sureBtn = (Button) findViewById(R.id.dialog_sure);
		jiange = (ImageView) findViewById(R.id.jiange);
	}
	private void hideAllView(){
		titleTv.setVisibility(View.GONE);
		messageTv.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		sureBtn.setVisibility(View.GONE);
		jiange.setVisibility(View.GONE);
	}
	
	/**
	 * The stored value is passed to onSureClicked. If it is never set, it stays 0.
	 */
	public void setPositon(int position){
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		// Only buttons that were made visible have this listener, so a hidden button never reaches
		// here.
		if(v==cancelBtn){
			if(listener!=null){
				listener.onCancel(this);
			}else{
				cancel();
			}
		}else if(v==sureBtn){
			if(listener!=null){
				listener.onSureClicked(this,position);
			}else{
				cancel();
			}
		}
	}
}
