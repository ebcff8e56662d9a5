/*
 * Feeds a grid of image paths. Each cell starts a thumbnail load through Util and restores its
 * check mark from a per-position map. Cells are recycled, so getView resets both the image and the
 * check state from position data every time. Clicks go to the caller first, and the resulting
 * check state is stored afterwards.
 */
package com.welratix.picturechoose;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evvovo.welratix.R;

import java.util.List;

/**
 * 图片选择网格的适配器。点击一格时把该格的 CheckBox 交给 OnItemClickClass，由它决定勾选。
 */
public class ImgsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private Util util;
	/** 各位置的勾选状态，复用的格子按它恢复 */
	private SparseBooleanArray checked = new SparseBooleanArray();

	private ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView view, Bitmap bitmap) {
			view.setImageBitmap(bitmap);
		}
	};

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imgsitem, parent, false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String path = data.get(position);
		// Clearing the image first keeps a recycled cell from showing the previous picture.
		// Tagging the view with the path lets Util drop a late result meant for another cell.
		holder.imageView.setImageBitmap(null);
		holder.imageView.setTag(path);
		util.imgExcute(holder.imageView, imgCallBack, path);
		// Positions that were never set read as false, so cells start unchecked.
		holder.checkBox.setChecked(checked.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller may change or leave the check. Whatever state the box ends in is what
				// gets remembered for this position.
				onItemClickClass.OnItemClick(v, position, holder.checkBox);
				checked.put(position, holder.checkBox.isChecked());
			}
		});
		return convertView;
	}

	class Holder {
		ImageView imageView;
		CheckBox checkBox;
	}

	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}
}
