/*
 * Shows the pictures attached to a mail being written as list rows, with an optional delete mode.
 * Images load through ImgLoaderWithDill, whose start and finish callbacks set each Pic's loading
 * flag by position and, when a preview dialog is open, rebuild that dialog's page for the finished
 * position. Each row's delete button carries its current position as its tag, and a click passes
 * that position to the fragment's refreshPicView. reSetList and setDeleteStatus change state and
 * trigger a full rebind.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.bean.Pic;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.fragments.WriteMailFragment;
import com.welratix.utils.ImgLoaderWithDill;
import com.welratix.utils.StaticFinalCode;
import com.welratix.views.PreviewPictureDialog;

import java.util.List;

/**
 * @ClassName: PictureListAdapter
 * @Description: 编写邮件页面图片列表适配器
 */
public class PictureListAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Lets the anonymous load listener reach this adapter's list.
	 */
	private PictureListAdapter adapter = this;
	
	private WriteMailFragment wFragment;
	
	private HomeFragmentActivity act;

	private List<Pic> pictureList;
	/**
	 * true开启删除状态，false没有开启
	 */
	private boolean isDeleteStatus;

	private ImgLoaderWithDill loader;
	
	/**
	 * Set from outside; while it is null, onOver skips the preview refresh.
	 */
	public PreviewPictureDialog preDialog;

	public PictureListAdapter(WriteMailFragment wFragment,List<Pic> pictureList) {
		this.wFragment = wFragment;
		// The fragment must already be attached to a HomeFragmentActivity when the adapter is
		// built, or the cast fails.
		this.act = (HomeFragmentActivity)wFragment.getActivity();
		this.pictureList = pictureList;
		loader = new ImgLoaderWithDill(act, new ImgLoaderWithDill.OnLoadListener() {
			
			@Override
			public void onStart(int position) {
				adapter.pictureList.get(position).setLoading(true);
			}
			
			@Override
			public void onOver(int position) {
				adapter.pictureList.get(position).setLoading(false);
				
				//刷新图片预览界面
				if (preDialog != null) {
					// Calls instantiateItem again on the preview adapter for the same position so
					// that page is rebuilt once the load finishes.
					preDialog.adapter.instantiateItem(preDialog.previewVp, position);
				}
			}
		});
	}

	/**
	 * 更新列表
	 * @param pictureList
	 */
	public void reSetList(List<Pic> pictureList) {
		this.pictureList = pictureList;
		this.notifyDataSetChanged();
	}

	public boolean isDeleteStatus() {
		return isDeleteStatus;
	}

	public void setDeleteStatus(boolean isDeleteStatus) {
		this.isDeleteStatus = isDeleteStatus;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return pictureList == null ? 0 : pictureList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.picture_list_item, parent, false);
			holder = new ImageHolder();

			holder.sizeIv = (ImageView) convertView.findViewById(R.id.size_iv);

			// The reference image is 95 * rate wide and (6460/51 + 20) * rate tall, 95 by 146 px
			// at rate 1; the delete button is aligned to its top-right corner.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (95 * act.rate),
					(int) ((6460 / 51.0 + 20) * act.rate));
			holder.sizeIv.setLayoutParams(lp);

			holder.pictureItem = (ImageView) convertView
					.findViewById(R.id.picture_list_item_img);

			RelativeLayout.LayoutParams item_lp = new RelativeLayout.LayoutParams(
					(int) (StaticFinalCode.PIC_WIDTH * act.rate),
					(int) (6460 / 51.0 * act.rate));
			item_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.pictureItem.setLayoutParams(item_lp);
			holder.pictureItem.setScaleType(ImageView.ScaleType.FIT_XY);

			holder.deleteBtn = (ImageButton) convertView
					.findViewById(R.id.picture_list_item_deletebtn);
			 
			 

			RelativeLayout.LayoutParams del_lp = new RelativeLayout.LayoutParams(
					(int) (27 * act.rate),
					(int) (27 * act.rate));
			del_lp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.size_iv);
			del_lp.addRule(RelativeLayout.ALIGN_TOP,R.id.size_iv);
			del_lp.rightMargin = (int)(8 * act.rate);
			del_lp.topMargin = (int)(3 * act.rate);
			holder.deleteBtn.setLayoutParams(del_lp);

			holder.deleteBtn.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		// 复用的item也要记录当前位置
		holder.deleteBtn.setTag(position);

		Pic pic = pictureList.get(position);
		
		// The view tag matches the path passed to the loader: the picture's local URL with the
		// position appended, e.g. "/p/1.jpg" at position 0 gives "/p/1.jpg0".
		String fullPath = pic.getLocal_url() + position;
		holder.pictureItem.setTag(fullPath);
		
		loader.displayImage(pic.getUrl(), holder.pictureItem, fullPath);
		
		// Layout params are replaced on every bind because a recycled row may last have been laid
		// out for the other mode; in delete mode the picture shrinks to 75 by 111 px at rate 1,
		// otherwise it is PIC_WIDTH by 126 px.
		if (isDeleteStatus) {

			RelativeLayout.LayoutParams item_lp = new RelativeLayout.LayoutParams(
					(int) (75 * act.rate),
					(int) (5700 / 51.0 * act.rate));
			item_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.pictureItem.setLayoutParams(item_lp);
			holder.pictureItem.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.deleteBtn.setVisibility(View.VISIBLE);
		} else {

			holder.deleteBtn.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams item_lp = new RelativeLayout.LayoutParams(
					(int) (StaticFinalCode.PIC_WIDTH * act.rate),
					(int) (6460 / 51.0 * act.rate));
			item_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.pictureItem.setLayoutParams(item_lp);
			holder.pictureItem.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		

		return convertView;
	}

	class ImageHolder {
		ImageView sizeIv; // 图片大小参照的图片
		ImageView pictureItem; // 图片item
		ImageButton deleteBtn; // 删除按钮
	}

	@Override
	public void onClick(View v) {
		// The tag was set on the last bind, so it is the row the button belongs to now, not the
		// row it was first created for.
		int pos = (Integer) v.getTag();
		wFragment.refreshPicView(pos);
	}
}
