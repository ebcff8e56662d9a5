/*
 * Builds a centred confirmation dialog that sums up an order: title, content length, photo count,
 * paper price and total price, with a prompt to submit. createSendDialog goes through
 * createDialog, which uses a private constructor and sets the window gravity. init then inflates
 * the layout, finds the views, hides them all and shows only those it fills in. Cancel dismisses
 * the dialog. Any other registered click, including the helper button, goes to the
 * OnDialogBtnClickListener along with the stored total price, so a listener must be set before
 * those clicks.
 */
package com.welratix.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.interfaces.OnDialogBtnClickListener;
import com.welratix.utils.MyApp;

public class DialogForSend extends Dialog implements View.OnClickListener {
	private OnDialogBtnClickListener listener;
	private TextView titleTv, messageTv;
	public Button cancelBtn, sureBtn, helperBtn;
	private ImageView jiange;
	private TextView contentLengthTv, picCountTv, paperPriceTv, totalPriceTv;
	private String totalPrice;

	private DialogForSend(Context context) {
		super(context);
	}

	private DialogForSend(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 有取消键和确定键
	 */
	public static DialogForSend createSendDialog(Activity act, String series,
			int contentLength, int picCount, String paperPrice,
			String totalPrice) {
		// Shows both buttons, labelled 否 (no) for cancel and 是 (yes) for confirm.
		return createDialog(act, series, contentLength, picCount, paperPrice,
				totalPrice, true, "否", true, "是");
	}

	private static DialogForSend createDialog(Activity act, String series,
			int contentLength, int picCount, String paperPrice,
			String totalPrice, boolean hasCancelButton, String cancelText,
			boolean hasSureButton, String sureText) {
		DialogForSend dialog = new DialogForSend(act,
				R.style.CustomProgressDialog);
		dialog.initLocation();
		dialog.init(series, contentLength, picCount, paperPrice,
				totalPrice, hasCancelButton, cancelText, hasSureButton,
				sureText);
		return dialog;
	}

	private void initLocation() {
		// Centres the dialog by changing the window's own attributes before the content is set.
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/**
	 * 设置按钮的监听
	 * 
	 * @param listener
	 */
	public void setOnDialogBtnClickListener(OnDialogBtnClickListener listener) {
		this.listener = listener;
	}

	private void init(String series, int contentLength, int picCount,
			String paperPrice, String totalPrice, boolean hasCancelButton,
			String cancelText, boolean hasSureButton, String sureText) {
		setContentView(R.layout.dialog_for_send);
		// Kept so that onClick can hand the unparsed total price string to the listener.
		this.totalPrice = totalPrice;
		findAllView();
		// Hiding everything first makes the final visibility depend only on what init shows, not
		// on the layout's defaults.
		hideAllView();
		titleTv.setText(series);
		titleTv.setVisibility(View.VISIBLE);
		helperBtn.setVisibility(View.VISIBLE);

		contentLengthTv.setText(contentLength + "");
		contentLengthTv.setVisibility(View.VISIBLE);

		// "照片*" is three characters, so the span from 3 to 4 colours only the first digit of the
		// count. For 5 the "5" is red; for 12 only the "1" is.
		SpannableStringBuilder style = new SpannableStringBuilder("照片*"
				+ picCount + "张");
		style.setSpan(new ForegroundColorSpan(MyApp.context.getResources()
				.getColor(R.color.theme_red)), 3, 4,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		picCountTv.setText(style);
		picCountTv.setVisibility(View.VISIBLE);
		// Double.parseDouble throws NumberFormatException on a non-numeric string and
		// NullPointerException on null, so both prices must be numeric strings.
		paperPriceTv.setText(MyApp.df.format(Double.parseDouble(paperPrice)));
		paperPriceTv.setVisibility(View.VISIBLE);
		totalPriceTv.setText(MyApp.df.format(Double.parseDouble(totalPrice)));
		totalPriceTv.setVisibility(View.VISIBLE);

		messageTv.setText("是否提交订单？");
		messageTv.setVisibility(View.VISIBLE);
		if (hasCancelButton) {
			cancelBtn.setText(cancelText);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(this);
		}
		if (hasSureButton) {
			sureBtn.setText(sureText);
			sureBtn.setVisibility(View.VISIBLE);
			sureBtn.setOnClickListener(this);
		}

		if (hasCancelButton && hasSureButton) {
			// The divider image appears only when both buttons are shown.
			jiange.setVisibility(View.VISIBLE);
		}
	}

	private void findAllView() {
		titleTv = (TextView) findViewById(R.id.dialog_title);
		messageTv = (TextView) findViewById(R.id.dialog_message);
		contentLengthTv = (TextView) findViewById(R.id.mail_content_length_tv);
		picCountTv = (TextView) findViewById(R.id.mail_picture_count_tv);
		paperPriceTv = (TextView) findViewById(R.id.mail_paper_price_tv);
		totalPriceTv = (TextView) findViewById(R.id.mail_total_price_tv);

		helperBtn = (Button) findViewById(R.id.dialog_helper_btn);
		// The helper button gets its click listener here every time. Cancel and confirm get theirs
		// only when init makes them visible.
		helperBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		sureBtn = (Button) findViewById(R.id.dialog_sure);
		jiange = (ImageView) findViewById(R.id.jiange);
	}

	private void hideAllView() {
		titleTv.setVisibility(View.GONE);
		messageTv.setVisibility(View.GONE);
		contentLengthTv.setVisibility(View.GONE);
		picCountTv.setVisibility(View.GONE);
		paperPriceTv.setVisibility(View.GONE);
		totalPriceTv.setVisibility(View.GONE);
		helperBtn.setVisibility(View.GONE);

		cancelBtn.setVisibility(View.GONE);
		sureBtn.setVisibility(View.GONE);

		jiange.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Any registered view other than cancel reaches the listener, so the helper and confirm
		// buttons both report through onClicked.
		if (v == cancelBtn) {
			dismiss();
		} else {
			listener.onClicked(this, v, totalPrice);
		}
	}
}
