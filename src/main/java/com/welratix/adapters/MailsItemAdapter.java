/*
 * Binds a list of Mail objects to rows showing the order number, tracking number, title, content,
 * date, and a progress image chosen by mail_status. The hosting MailsManagerActivity handles the
 * share button, while the copy button puts the tracking number on the clipboard. Rows whose mail
 * is not yet flagged as updated call ReqApi.getPayStatusBySubmitId on each bind. updateView flags
 * a mail and re-binds its visible row in place. refreshView swaps the list and can set the
 * typeface once.
 */
package com.welratix.adapters;

import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evvovo.welratix.R;
import com.welratix.activitys.MailsManagerActivity;
import com.welratix.bean.Mail;
import com.welratix.net.ReqApi;

import java.util.List;

public class MailsItemAdapter extends BaseAdapter {
	MailsManagerActivity act;
	List<Mail> mails;
	Typeface font;
	
	public MailsItemAdapter(MailsManagerActivity act, List<Mail> mails) {
		super();
		this.act = act;
		this.mails = mails;
	}
	
	public void refreshView(List<Mail> mails, Typeface font) {
		this.mails = mails;
		// The first non-null font is kept and later ones are ignored; it reaches only rows
		// inflated after it is set, because the typeface is applied at inflate time.
		if (this.font == null) {
			this.font = font;
		}
		notifyDataSetChanged();
	}
	
	public void refreshView(List<Mail> mails) {
		this.mails = mails;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mails == null ? 0 : mails.size();
	}

	@Override
	public Mail getItem(int position) {
		return mails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.mails_list_item, parent, false);
			holder = new ViewHolder();
			holder.dingdanhaoTv = (TextView) convertView.findViewById(R.id.mails_item_dingdanhao);
			holder.wuliudanhaoTv = (TextView) convertView.findViewById(R.id.mails_item_wuliudanhao);
			holder.toFabuIb = (ImageButton) convertView.findViewById(R.id.mails_item_share_ib);
			// The activity itself is the share button's listener, and the row position rides on
			// the button's tag.
			holder.toFabuIb.setTag(position);
			holder.toFabuIb.setOnClickListener(act);
			holder.copyOrderIb = (ImageButton) convertView.findViewById(R.id.mails_item_copy_ib);
			holder.copyOrderIb.setTag(position);
			holder.copyOrderIb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the mails field at click time and copies the text before the first
					// "(", so "123456(note)" becomes "123456"; a number without "(" is copied
					// whole.
					int pos = Integer.parseInt(v.getTag().toString());
					String dingdanAll = mails.get(pos).getWuliudanhao();
					String dingdan;
					if (dingdanAll.contains("(")) {
						dingdan = dingdanAll.substring(0, dingdanAll.indexOf("("));
					} else {
						dingdan = dingdanAll;
					}
					ClipboardManager cmb = (ClipboardManager) act.getSystemService(act.CLIPBOARD_SERVICE); 
					cmb.setText(dingdan);
					act.showToast("物流单号复制成功！");
				}
			});
			holder.titleTv = (TextView) convertView.findViewById(R.id.mails_item_titletv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.mails_item_timetv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.mails_item_contenttv);
			holder.titleTv.setTypeface(font);
			holder.contentTv.setTypeface(font);
			holder.dingdanStatusIv = (ImageView) convertView.findViewById(R.id.mails_dingdan_status_iv);
			// The image is 34/44 of the screen width with an 880:100 aspect, less one pixel; a
			// 968-pixel screen gives 748 by 84.
			double statusWidth = act.screenWidth * 34 / 44;
			RelativeLayout.LayoutParams status_lp = new RelativeLayout.LayoutParams((int) statusWidth, (int)(statusWidth * 100 / 880) - 1);
			status_lp.addRule(RelativeLayout.BELOW, R.id.mails_item_contenttv);
			status_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.dingdanStatusIv.setLayoutParams(status_lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycled rows get their tags refreshed so that a click acts on the row currently
			// shown, not the position the view was first built for.
			holder.toFabuIb.setTag(position);
			holder.copyOrderIb.setTag(position);
		}
		Mail mail = mails.get(position);
		int mailStatus = mail.mail_status;
		// A null or empty submit id hides the share button with INVISIBLE, which keeps its space
		// so the row layout does not shift.
		if (mail.getSubmit_id() != null && !"".equals(mail.getSubmit_id())) {
			holder.dingdanhaoTv.setText("订单号：" + mail.submit_id);
			holder.toFabuIb.setVisibility(View.VISIBLE);
		} else {
			holder.dingdanhaoTv.setText("订单号：暂无信息");
			holder.toFabuIb.setVisibility(View.INVISIBLE);
		}
		if (mail.getWuliudanhao() != null && !"".equals(mail.getWuliudanhao())) {
			holder.wuliudanhaoTv.setText("快递单号：" + mail.getWuliudanhao());
			holder.copyOrderIb.setVisibility(View.VISIBLE);
		} else {
			holder.wuliudanhaoTv.setText("快递单号：暂无信息");
			holder.copyOrderIb.setVisibility(View.INVISIBLE);
		}
		//尚未更新过的条目，请求订单的支付状态
		if (!mail.isUpdateItemView) {
			// Until updateView flags this mail, every bind of its row, including scrolling back to
			// it, issues the request again.
			ReqApi.getPayStatusBySubmitId(act, mails, mail.submit_id, 5000, 10000);
		}
		//针对不同的阶段，显示不同的进度
		switch (mailStatus) {
		// Statuses 0 and 1 share time_seq1; any value outside 0 to 6 leaves the view's background
		// as it was.
		case 0:
		case 1:
			holder.dingdanStatusIv.setBackgroundResource(R.drawable.time_seq1);
			break;
		case 2:
			holder.dingdanStatusIv.setBackgroundResource(R.drawable.time_seq2);
			break;
		case 3:
			holder.dingdanStatusIv.setBackgroundResource(R.drawable.time_seq3);
			break;
		case 4:
			holder.dingdanStatusIv.setBackgroundResource(R.drawable.time_seq4);
			break;
		case 5:
			holder.dingdanStatusIv.setBackgroundResource(R.drawable.time_seq5);
			break;
		case 6:
			holder.dingdanStatusIv.setBackgroundResource(R.drawable.time_seq6);
			break;
		default:
			break;
		}
		holder.titleTv.setText(mail.title);
		holder.contentTv.setText(mail.content);
		//只显示日期部分
		holder.timeTv.setText(mail.time.split(" ")[0]);
		return convertView;
	}
	
	/**
	 * 刷新列表中可见的单个条目
	 */
	public void updateView(int posi, SwipeMenuListView listView) {
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		int visibleLastPosi = listView.getLastVisiblePosition();
		if (posi >= visibleFirstPosi && posi <= visibleLastPosi) {
			// Child indexes count from the first visible row, so with rows 3 to 7 visible,
			// position 5 is child 2; its first child is the view passed back to getView as
			// convertView.
			View view = ((ViewGroup)listView.getChildAt(posi - visibleFirstPosi)).getChildAt(0);
			// The flag is set before re-binding, so this getView call does not issue the pay
			// status request again.
			mails.get(posi).setUpdateItemView(true);
			getView(posi, view, listView);
		}
	}
	
	class ViewHolder {
		TextView titleTv;
		TextView timeTv;
		TextView contentTv;
		TextView dingdanhaoTv;
		TextView wuliudanhaoTv;
		ImageButton copyOrderIb;
		ImageButton toFabuIb;
		ImageView dingdanStatusIv;
	}
}
