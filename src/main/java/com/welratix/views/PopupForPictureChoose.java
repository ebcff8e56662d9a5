/*
 * A bottom popup that offers taking a photo, picking one from the gallery, or closing. Building it
 * dims the host activity's window to 40% alpha, and dismiss restores it. The camera writes to a
 * fixed temp.jpg under SDCardUtil's data directory, held in the static imageUri. The host
 * activity's onActivityResult can therefore find the photo using the CAMERA_REQ_CODE or
 * PICTURE_CHOOSE_ABLUM_REQ request code. Each button click closes the popup after starting its
 * action.
 */
package com.welratix.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.SDCardUtil;
import com.welratix.utils.StaticFinalCode;

public class PopupForPictureChoose extends PopupWindow implements
		View.OnClickListener {
	private HomeFragmentActivity activity;
	/**
	 * Computed once when the class loads, so a later change of storage directory does not change
	 * this path.
	 */
	public static final String IMAGE_FILE_LOCATION = "file://"
			+ SDCardUtil.getDataStorageDir() + "/temp.jpg";
	public static Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION); // 拍照图片的保存地址

	Button toCameraBtn, chooseFromAlbumBtn, closeChooseBtn;

	public PopupForPictureChoose(Context context) {
		super(context);
		// The context must be a HomeFragmentActivity; any other type makes this cast throw
		// ClassCastException.
		activity = (HomeFragmentActivity) context;
		View contentView = initView();
		setContentView(contentView);
		setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popupwindow_anim);
		// Dimming here means the window stays dimmed until dismiss runs, even if the popup is
		// never shown.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
	}

	private View initView() {
		View v = activity.getLayoutInflater().inflate(
				R.layout.popup_picturechoose_layout, null);

		LinearLayout t_ll = (LinearLayout) v.findViewById(R.id.choose_layout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (30.0 * activity.rate);
		lp.rightMargin = (int) (30.0 * activity.rate);
		t_ll.setLayoutParams(lp);

		// The same LayoutParams instance is given to both choice buttons, so each is full width
		// and 60 × rate tall.
		LinearLayout.LayoutParams choose_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (60.0 * activity.rate));

		toCameraBtn = (Button) v.findViewById(R.id.picture_to_camera_btn);
		toCameraBtn.setLayoutParams(choose_lp);
		toCameraBtn.setOnClickListener(this);

		chooseFromAlbumBtn = (Button) v
				.findViewById(R.id.picture_from_album_btn);
		chooseFromAlbumBtn.setLayoutParams(choose_lp);
		chooseFromAlbumBtn.setOnClickListener(this);

		closeChooseBtn = (Button) v.findViewById(R.id.close_choose_btn);

		RelativeLayout.LayoutParams btn_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (60.0 * activity.rate));
		// Places the close button under the choice group with a 15 × rate gap and the same 30 ×
		// rate side margins.
		btn_lp.addRule(RelativeLayout.BELOW, R.id.choose_layout);
		btn_lp.topMargin = (int) (15.0 * activity.rate);
		btn_lp.leftMargin = (int) (30.0 * activity.rate);
		btn_lp.rightMargin = (int) (30.0 * activity.rate);
		closeChooseBtn.setLayoutParams(btn_lp);
		closeChooseBtn.setOnClickListener(this);

		return v;
	}

	@Override
	public void dismiss() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);

		super.dismiss();
	}

	@Override
	public void onClick(View v) {

		if (v == toCameraBtn) { // 拍照按钮点击事件
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to save the full image at imageUri instead of
			// returning it in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			activity.startActivityForResult(intent, StaticFinalCode.CAMERA_REQ_CODE);

		} else if (v == chooseFromAlbumBtn) { // 相册选择按钮点击事件

			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, StaticFinalCode.PICTURE_CHOOSE_ABLUM_REQ);

		}
		// Runs for all three buttons, after any activity has been started, and brings the window
		// back to full opacity.
		dismiss();
	}
}
