/*
 * Lists saved receiver entries (name, mobile number, and address with postal code) and ticks the
 * checkbox of one row, the chosen position. The host changes the choice through refreshView, which
 * stores the index and redraws. The list itself is held by reference and never replaced here.
 */
package com.welratix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;
import com.welratix.bean.ReceiverMsg;

import java.util.List;

public class ReceiverMsgAdapter extends BaseAdapter {
	private BaseActivity act;
	private List<ReceiverMsg> msgs;
	/**
	 * Defaults to 0, so the first row shows as checked until refreshView is called; a value
	 * outside 0..count-1 leaves every box unchecked.
	 */
	private int currentChoose;

	public ReceiverMsgAdapter(BaseActivity act, List<ReceiverMsg> msgs) {
		this.act = act;
		this.msgs = msgs;
	}

	public void refreshView(int currentChoose){
		this.currentChoose = currentChoose;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return msgs == null ? 0 : msgs.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.record_item,
					parent, false);
			holder = new Holder();
			holder.receiverTv = (TextView) convertView.findViewById(R.id.record_item_name_tv);
			holder.recMobNumTv = (TextView) convertView
					.findViewById(R.id.record_item_number_tv);
			holder.recAddrTv = (TextView) convertView
					.findViewById(R.id.record_item_address_tv);
			holder.currentCb = (CheckBox) convertView.findViewById(R.id.record_item_ischeck);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ReceiverMsg msg = msgs.get(position);
		
		holder.receiverTv.setText(msg.getReceiver());
		
		holder.recMobNumTv.setText(msg.getRecMobNum());
		
		holder.recAddrTv.setText(msg.getRecAddr() + "　(" + msg.getPostCode()
				+ ")");
		
		// Both branches set the state because a recycled row would otherwise keep the previous
		// row's tick.
		if(position == currentChoose){
			holder.currentCb.setChecked(true);
		}else{
			holder.currentCb.setChecked(false);
		}
		
		return convertView;
	}

	class Holder {
		TextView receiverTv, recMobNumTv, recAddrTv;
		CheckBox currentCb;
	}

}
