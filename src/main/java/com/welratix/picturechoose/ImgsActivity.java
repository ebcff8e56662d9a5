/*
 * Shows a grid of image paths passed in by the launching screen, lets the user tick or untick each
 * one, and returns the ticked paths to the caller. initView reads a FileTraversal from the "data"
 * extra and hands its filecontent list to ImgsAdapter together with the click callback. That
 * callback keeps filelist and the confirm button's count in step with each checkbox. sendfiles
 * returns the list under "files" with a success code, while tobreak returns a failure code and no
 * data.
 */
package com.welratix.picturechoose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;
import com.welratix.fragments.WriteMailFragment;
import com.welratix.utils.StaticFinalCode;

import java.util.ArrayList;

/**
 * @category 图片选择预览页面
 * 
 */
public class ImgsActivity extends BaseActivity {
	ImgsActivity act = ImgsActivity.this;
	Button sureBtn;
	GridView imgGridView;
	Bundle bundle;
	FileTraversal fileTraversal;
	ImgsAdapter imgsAdapter;
	ArrayList<String> filelist;
	Util util;
	ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView view, Bitmap bitmap) {
			// Puts a dark background behind the bitmap before showing it.
			view.setBackgroundColor(ImgsActivity.this.getResources().getColor(R.color.alpha_black));
			view.setImageBitmap(bitmap);

		}
	};
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {
			// Position indexes the same filecontent list given to the adapter, so a grid cell and
			// its path always match.
			String filapath = fileTraversal.filecontent.get(Position);
			// The callback flips the checkbox itself and then updates the list. The button label
			// shows the new count, e.g. the confirm text followed by "(3)" after three ticks.
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				// remove(Object) drops the first equal path, so a path added once is fully
				// removed.
				filelist.remove(filapath);
				sureBtn.setText(act.getResources().getString(
						R.string.choose_sure)
						+ "(" + filelist.size() + ")");
			} else {
				checkBox.setChecked(true);
				filelist.add(filapath);
				sureBtn.setText(act.getResources().getString(
						R.string.choose_sure)
						+ "(" + filelist.size() + ")");
			}
		}
	};

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.photogrally);
		sureBtn = (Button) findViewById(R.id.button2);
		imgGridView = (GridView) findViewById(R.id.gridView1);
		bundle = getIntent().getExtras();
		// The "data" extra is required; without any extras, getExtras returns null and this line
		// throws.
		fileTraversal = bundle.getParcelable("data");
		imgsAdapter = new ImgsAdapter(ImgsActivity.this,
				fileTraversal.filecontent, onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);
		// The selection starts empty each time the view is built.
		filelist = new ArrayList<String>();
		util = new Util(act);

	}

	@Override
	public void initData() {
	}

	@Override
	public void initLocationForViews() {
	}
	public void tobreak(View view) {
		//返回键
		setResult(StaticFinalCode.PICTURE_CHOOSE_DETAIL_RES_FAILED, null);
		ImgsActivity.this.finish();
	}

	public void sendfiles(View view) {
		//为发送邮件页面传入选择的数据
		Intent intent = new Intent(ImgsActivity.this, WriteMailFragment.class);
		Bundle bundle = new Bundle();
		// The caller reads the selected paths back under the key "files".
		bundle.putStringArrayList("files", filelist);
		intent.putExtras(bundle);
		setResult(StaticFinalCode.PICTURE_CHOOSE_DETAIL_RES_SUCCESS, intent);
		ImgsActivity.this.finish();
	}

	class BottomImgIcon implements android.widget.AdapterView.OnItemClickListener {
		int index;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}
	}
}
