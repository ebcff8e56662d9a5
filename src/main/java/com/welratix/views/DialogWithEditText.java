/*
 * Builds a centred dialog with a title, a text field and cancel and confirm buttons. A factory
 * builds it through a private constructor, sets the gravity, then inflates the layout and shows
 * only the requested buttons. Confirm with an empty field shows a toast and leaves the dialog
 * open. Otherwise the text goes to the OnDialogWithETClickListener, and the dialog stays open
 * unless the listener closes it. clearEt empties the field so the dialog can be reused.
 */
package com.welratix.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovo.welratix.R;

public class DialogWithEditText extends Dialog implements View.OnClickListener {
	private OnDialogWithETClickListener listener;
	private TextView titleTv;
	private EditText messageEt;
	private Button cancelBtn, sureBtn;
	private ImageView jiange;

	private DialogWithEditText(Context context) {
		super(context);
	}

	private DialogWithEditText(Context context, int theme) {
		super(context, theme);
	}

	public static DialogWithEditText createSingleDialog(Context context,
			String title) {
		// Shows both buttons, with labels taken from the choose_back and choose_sure string
		// resources.
		return createDialog(
				context,
				title,
				true,
				context.getResources().getString(R.string.choose_back),
				true,
				context.getResources().getString(R.string.choose_sure));
	}

	public static DialogWithEditText createDialog(Context context,
			String title, boolean hasCancelButton, String cancelText,
			boolean hasSureButton, String sureText) {
		DialogWithEditText dialog = new DialogWithEditText(context,
				R.style.CustomProgressDialog);
		dialog.initLocation();
		dialog.init(title, hasCancelButton, cancelText, hasSureButton,
				sureText);
		return dialog;
	}

	private void initLocation() {
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/**
	 * Returns this so the listener can be chained onto a factory call.
	 */
	public DialogWithEditText setOnDialogWithETClickListener(
			OnDialogWithETClickListener listener) {
		this.listener = listener;
		return this;
	}

	private void init(String title, boolean hasCancelButton, String cancelText,
			boolean hasSureButton, String sureText) {
		setContentView(R.layout.dialog_with_edittext_layout);
		findAllView();
		hideAllView();
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		messageEt.setVisibility(View.VISIBLE);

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
			jiange.setVisibility(View.VISIBLE);
		}
	}

	private void findAllView() {
		titleTv = (TextView) findViewById(R.id.dialog_title);
		messageEt = (EditText) findViewById(R.id.dialog_message);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		sureBtn = (Button) findViewById(R.id.dialog_sure);
		jiange = (ImageView) findViewById(R.id.jiange);
	}

	/**
	 * Each view starts out hidden, so only what init turns on appears.
	 */
	private void hideAllView() {
		titleTv.setVisibility(View.GONE);
		messageEt.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		sureBtn.setVisibility(View.GONE);
		jiange.setVisibility(View.GONE);
	}

	public void clearEt() {
		messageEt.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v == cancelBtn) {
			dismiss();
		} else if (v == sureBtn) {
			// Only an empty field is rejected; whitespace-only text is passed on. The toast asks
			// for a valid invitation code.
			if (messageEt.getText().length() == 0) {
				Toast.makeText(getContext(), "请输入正确的邀请码！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The listener must be set before confirm is pressed with text entered. The dialog
				// itself is passed so the listener can dismiss it.
				listener.onSureClicked(this, messageEt.getText().toString());
			}
		}
	}

	public interface OnDialogWithETClickListener {
		void onSureClicked(Dialog dialog, String messageEdit);
	}
}
