/*
 * Loads the image at sourcePath, letting the user rotate it, then clips it and writes it as JPEG
 * to targetPath. addImageToView samples large images down so they fit in memory, and it closes the
 * screen if decoding fails. Saving first asks for confirmation, then writes the clip and returns
 * RESULT_OK. onDestroy recycles the decoded bitmap.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.evvovo.welratix.cropview.ClipImageLayout;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.utils.MyApp;
import com.welratix.views.ThemeDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user rotate and crop the image at sourcePath and writes the crop as JPEG to targetPath.
 * On a successful write the result is RESULT_OK.
 */
public class PictureCropActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Alias for the activity, used inside the dialog listener.
	 */
	PictureCropActivity act = this;
	
	private ClipImageLayout mClipImageLayout;
	
	String sourcePath;
	String targetPath;
	/**
	 * The decoded source image; onDestroy recycles it.
	 */
	Bitmap bitmap;
	
	private Button cancelBtn;
	private Button saveBtn;
	
	ImageButton rotateLeftBtn;
	ImageButton rotateRightBtn;
	
	@Override
	public void onClick(View v) {
		if(v == cancelBtn){
			finish();
		}else if(v == saveBtn){
			ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "截图保存", "请确认是否保存截图？");
			dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
				
				@Override
				public void onSureClicked(Dialog dialog, int tag) {
					dialog.cancel();
					// Clips the current view, compresses it to JPEG at quality 100 in memory, then
					// writes the bytes to targetPath.
					Bitmap bitmap = mClipImageLayout.clip();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] datas = baos.toByteArray();
					File file = new File(targetPath);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
						out.write(datas);
						out.flush();
						// RESULT_OK is set only after the write and flush succeed. On any
						// exception the toast shows and the screen stays open, so the user can try
						// again or cancel.
						act.setResult(RESULT_OK);
						act.finish();
					} catch (Exception e) {
						MyApp.showToast("保存失败！");
					}finally{
						if(out != null){
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				@Override
				public void onCancel(Dialog dialog) {
					dialog.cancel();
				}
			});
			dialog.show();
			
		}else if(v == rotateLeftBtn){
			mClipImageLayout.roteLeftView();
		}else if(v == rotateRightBtn){
			mClipImageLayout.roteRightView();
		}
	}

	@Override
	public void initData() {
		sourcePath = getIntent().getStringExtra("sourcePath");
		targetPath = getIntent().getStringExtra("targetPath");
	}

	/**
	 * Reads the file twice, because the first stream is used up by the size-only decode.
	 */
	void addImageToView(){
    	FileInputStream fis = null;
		try {
			fis = new FileInputStream(sourcePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes only the dimensions, so outWidth and outHeight are filled without allocating
			// pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, opts);
			if(fis != null){
				fis.close();
				fis = null;
			}
			fis = new FileInputStream(sourcePath);
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			// 图片过大时按比例缩小采样
			if(opts.outWidth > 3000 || opts.outHeight > 3000){
				// For example, 6000x4000 gives 6000 % 3000 == 0 and a sample size of 6000/3000 + 1
				// = 3. For 4000x3000 the remainder is 1000, so the size is 4000/2500 + 1 = 2.
				// Images of 3000 or less on both sides are decoded at full size.
				int max = Math.max(opts.outWidth, opts.outHeight);
				if(max%3000 == 0){
					opts1.inSampleSize = max/3000 +1;
				}else{
					opts1.inSampleSize = max/2500 +1;
				}
			}
			bitmap = BitmapFactory.decodeStream(fis, null, opts1);
			// On a failure the exception is printed and the check below closes the screen.
			mClipImageLayout.setImageBitmap(bitmap);
		} catch (Exception e) {	
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 图片读取失败时关闭界面，以免保存空白截图
		if(bitmap == null){
			MyApp.showToast("图片加载失败！");
			act.finish();
		}
	}
	
	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.picture_crop_activity);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		// The crop area's horizontal padding is 30 * rate, which matches the toolbar padding in
		// initLocationForViews.
		mClipImageLayout.setHorizontalPadding((int)(30*act.rate));
		// The image is loaded before init(act) is called, and if loading fails this call finishes
		// the activity.
		addImageToView();
		mClipImageLayout.init(act);
		cancelBtn = (Button) findViewById(R.id.crop_cancel_btn);
		cancelBtn.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.crop_save_btn);
		saveBtn.setOnClickListener(this);
		rotateLeftBtn = (ImageButton) findViewById(R.id.crop_rote_left_btn);
		rotateLeftBtn.setOnClickListener(this);
		rotateRightBtn = (ImageButton) findViewById(R.id.crop_rote_right_btn);
		rotateRightBtn.setOnClickListener(this);
	}

	@Override
	public void initLocationForViews() {
		// Pins the toolbar with the cancel, rotate and save buttons to the bottom, 50 * rate tall
		// and 10 * rate above the edge.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50*act.rate));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = (int)(10*act.rate);
		LinearLayout cropFuncationLayout = (LinearLayout) findViewById(R.id.crop_funcations_layout);
		cropFuncationLayout.setLayoutParams(lp);
		cropFuncationLayout.setGravity(Gravity.CENTER_VERTICAL);
		int padding_h = (int)(30*act.rate);
		cropFuncationLayout.setPadding(padding_h, 0, padding_h, 0);
	}
	
	@Override
	protected void onDestroy() {
		// bitmap is null if decoding failed, hence the check.
		if(bitmap != null){
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
