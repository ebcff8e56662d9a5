/*
 * A full-width popup that lists fonts in a horizontal list backed by FontListAdapter, with a close
 * button. Sizes and margins are design values multiplied by the host activity's rate. Item clicks
 * go to the listener the caller supplies. Callers refresh items through updateItemView or
 * refreshView, or by sending the handler a message whose what is a position. dismiss resets the
 * host window's alpha to 1 before closing.
 */
package com.welratix.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.adapters.FontListAdapter;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.fragments.WriteMailFragment;
import com.welratix.utils.DataFactory;

public class PopupForFontChoose extends PopupWindow implements
		View.OnClickListener {

	HomeFragmentActivity activity;
	HorizontalListView fontLv;
	ImageButton popupOff;
	WriteMailFragment mFragment;
	FontListAdapter adapter;

	/**
	 * The message's what is used directly as a list position. updateItemView runs on the looper of
	 * the thread that created the popup.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			adapter.updateItemView(msg.what);
			return false;
		}
	});
	int[] fontBgIds;

	/**
	 * This constructor leaves activity and adapter unset. The fragment constructor is the one that
	 * builds the content.
	 */
	public PopupForFontChoose(Context context) {
		super(context);
	}

	public PopupForFontChoose(WriteMailFragment mFragment,
			AdapterView.OnItemClickListener listener, int currentFontPos) {
		activity = (HomeFragmentActivity) mFragment.getActivity();
		fontBgIds = DataFactory.getFontBgIds();

		adapter = new FontListAdapter(mFragment, currentFontPos);
		View contentView = initView(listener);
		setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		// For example, with a rate of 1.5 the popup is 390 px tall and the list inside it is 285
		// px.
		setHeight((int) (260.0 * activity.rate));
		setContentView(contentView);
		setOutsideTouchable(true);
		setFocusable(true);
		// A non-null background, together with setOutsideTouchable, lets the PopupWindow respond
		// to touches outside its content.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popupwindow_anim);
	}

	/**
	 * Refreshes one row in place through the adapter. refreshView below changes the adapter's
	 * current choice instead.
	 */
	public void updateItemView(int position) {
		adapter.updateView(position, fontLv);
	}

	public FontListAdapter getAdapter() {
		return adapter;
	}

	private View initView(AdapterView.OnItemClickListener listener) {
		View v = activity.getLayoutInflater().inflate(
				R.layout.popup_font_layout, null);

		fontLv = (HorizontalListView) v.findViewById(R.id.font_list);
		RelativeLayout.LayoutParams font_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (190.0 * activity.rate));
		font_lp.leftMargin = (int) (20.0 * activity.rate);
		font_lp.rightMargin = (int) (20.0 * activity.rate);
		font_lp.bottomMargin = (int) (5.0 * activity.rate);
		fontLv.setLayoutParams(font_lp);
		fontLv.setAdapter(adapter);
		fontLv.setOnItemClickListener(listener);

		popupOff = (ImageButton) v.findViewById(R.id.popup_off);
		popupOff.setOnClickListener(this);
		return v;
	}

	public void refreshView(int position) {
		adapter.setCurrentChoose(position);
	}

	@Override
	public void dismiss() {
		// Full opacity is restored on every dismissal, whether from the close button or an outside
		// touch.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);

		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == popupOff) {
			dismiss();
		}

	}
}
