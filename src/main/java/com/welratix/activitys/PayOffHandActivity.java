/*
 * Collects a receiver's details, a six-digit postcode and a delivery option for a mail stored in
 * the local database, submits them to the server, and then opens the payment-type screen with the
 * combined price. initData reads the mail id, the send paths and the base price from the launching
 * Intent and loads the mail record. onResume asks the server for delivery options once; response
 * fills the list, preselects entry 0 and enables the submit button. On submit, getViewData copies
 * the boxes into String fields, the checks run, and uploadReceiverMsg posts the data; on success
 * it writes the receiver data back to the mail row. Three child screens send back a postcode, a
 * phone number or an earlier receiver record through onActivityResult.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.adapters.LogisticwayListAdapter;
import com.welratix.bean.Mail;
import com.welratix.db.DBUtil;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.utils.TimeUtil;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, list-item and network listener; network replies arrive in response,
 * told apart by their flag.
 */
public class PayOffHandActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener {
	/**
	 * Alias for the activity, used inside anonymous listeners where "this" would mean the
	 * listener.
	 */
	private PayOffHandActivity act = this;
	private ThemeProgressDialog tpd;
	/**
	 * Lets onResume send the delivery-option request on the first resume alone, not on every
	 * return from a child screen.
	 */
	private boolean isFirstEnter = true;

	/**
	 * Holds -1 when the Intent lacks the extra, and that -1 is then passed to searchMailById.
	 */
	private long currentMailId;
	/**
	 * Copied from the loaded mail; it stays null if no mail record was found.
	 */
	private String submit_id;
	/**
	 * Base price as text from the Intent; it is parsed with Double.parseDouble each time a
	 * delivery price is added to it.
	 */
	private String totalPrice;
	private Mail mail;

	private Button backBtn;
	private RelativeLayout windowRl;
	private LinearLayout bottomLl;
	private ScrollView contentSv;
	private EditText timeEt;
	private TextView howMuchTv;
	private EditText postCodeOneEt, postCodeTwoEt, postCodeThreeEt,
			postCodeFourEt, postCodeFiveEt, postCodeSixEt;
	private EditText receiverNameEt, receiverPhoneEt, receiverAddressEt,
			senderEt;
	private ImageButton helpForPostCodeBtn;
	private ImageView addRecPhoneIv;
	CheckBox operDuanXinCb;
	private Button offHandBtn;
	private Button toRecordBtn;
	private RelativeLayout operDuanXinRl, logisticwayContainer,
			recMsgContainer;
	private ListView logisticwayLv;
	private ProgressBar logLoadingPb;

	/**
	 * The next three fields are filled from one entry of logMsgs, under the keys "price", "name"
	 * and "logistic_way".
	 */
	private String logWayPrice;
	private String logisticWay;
	private String logisticWaySeq;
	private String postCodeOne, postCodeTwo, postCodeThree, postCodeFour,
			postCodeFive, postCodeSix;
	private String receiverName, receiverPhone, receiverAddress, sender;
	private String time;
	/**
	 * Either the six box texts joined by getViewData, or a value returned by a child screen.
	 */
	private String postCode;

	private LogisticwayListAdapter logAdapter;
	/**
	 * Delivery entries in the same order as the ListView rows, so a row position indexes this list
	 * directly.
	 */
	private List<Map<String, String>> logMsgs;
	/**
	 * This code does not read the paths; it sends their count to the server and passes the list on
	 * to the payment screen.
	 */
	private ArrayList<String> needSendPath;

	@Override
	public void initData() {
		// 获取数据
		Intent intent = this.getIntent();
		currentMailId = intent.getLongExtra("currentMailId", -1);
		needSendPath = intent.getStringArrayListExtra("needSendPath");
		totalPrice = intent.getStringExtra("totalPrice");

		mail = DBUtil.searchMailById(currentMailId);
		if (mail != null) {
			submit_id = mail.getSubmit_id();
		}
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.pay_activity);

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		windowRl = (RelativeLayout) findViewById(R.id.windowRl);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_layout);

		contentSv = (ScrollView) findViewById(R.id.content_scrollview);
		timeEt = (EditText) findViewById(R.id.pay_time_et);
		// Keeps the text before the first space of the current time string as the default date.
		timeEt.setText(TimeUtil.getCurrentTime().split(" ")[0]);
		howMuchTv = (TextView) findViewById(R.id.pay_how_much_tv);
		// Shows the base price until a delivery option is known; response and onItemClick then
		// replace it with the sum.
		howMuchTv.setText(totalPrice + getStringFromRes(R.string.pay_how_much)); // 从资源中获取该字符串
		// A touch on the scroll area runs onTouchEvent, which hides the keyboard and clears focus
		// from the text boxes.
		contentSv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return act.onTouchEvent(event);
			}
		});
		// 软键盘弹出时隐藏底部栏
		windowRl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Root view height minus this layout's height; a gap over 100 px is taken
						// to mean the soft keyboard is open. For example, 1920 - 1100 = 820 hides
						// the bar, and 1920 - 1920 = 0 shows it.
						int heightDiff = windowRl.getRootView().getHeight()
								- windowRl.getHeight();
						if (heightDiff > 100) {
							bottomLl.setVisibility(View.GONE);
						} else {
							bottomLl.setVisibility(View.VISIBLE);
						}
					}
				});

		// Must run before onRestoreInstanceState and onActivityResult, which write into the six
		// postcode boxes.
		progressPostCodeInput();
		receiverNameEt = (EditText) findViewById(R.id.pay_receiver_name_et);
		receiverPhoneEt = (EditText) findViewById(R.id.pay_receiver_phone_et);
		receiverAddressEt = (EditText) findViewById(R.id.pay_receiver_address_et);
		senderEt = (EditText) findViewById(R.id.pay_sender_et);

		offHandBtn = (Button) findViewById(R.id.pay_off_hand_btn);
		offHandBtn.setOnClickListener(this);
		// Placed after setOnClickListener because that call makes a view clickable again; the
		// button stays disabled until response has loaded the delivery options.
		offHandBtn.setClickable(false);

		helpForPostCodeBtn = (ImageButton) findViewById(R.id.pay_help_for_postcode_btn);
		helpForPostCodeBtn.setOnClickListener(this);

		operDuanXinRl = (RelativeLayout) findViewById(R.id.oper_duanxin_rl);
		operDuanXinRl.setOnClickListener(this);

		logisticwayContainer = (RelativeLayout) findViewById(R.id.logisticway_list_container);
		logisticwayLv = (ListView) findViewById(R.id.logisticway_lv);
		logisticwayLv.setOnItemClickListener(this);
		logLoadingPb = (ProgressBar) findViewById(R.id.logisticway_loading_pb);

		recMsgContainer = (RelativeLayout) findViewById(R.id.receiver_msg_container);
		addRecPhoneIv = (ImageView) findViewById(R.id.add_receiver_phone);
		addRecPhoneIv.setOnClickListener(this);
		toRecordBtn = (Button) findViewById(R.id.to_record_btn);
		toRecordBtn.setOnClickListener(this);

		// When no number is stored, the default "no phone" is used for the lookup, and the records
		// button is hidden if no saved addresses are found.
		String phoneNumber = MyApp.getShared().getString("currentMobNum",
				"no phone");
		if (DBUtil.searchAddrsByMobNum(phoneNumber).size() <= 0) {
			toRecordBtn.setVisibility(View.INVISIBLE);
		} else {
			toRecordBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstEnter) {
			isFirstEnter = false;
			// The reply comes back through response with the flag "GET_LOGISTICWAY_LIST".
			ReqApi.getLogisticWayList(act, 5000, 10000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveData) {
		super.onRestoreInstanceState(saveData);

		// These fields are filled by getViewData from the live text when the state is saved, so
		// the boxes get back what they showed. Restoring the postcode boxes also fires their
		// watchers and moves focus.
		if (saveData != null) {
			// A missing key returns null, and then that box keeps the text it already has.
			postCodeOne = saveData.getString("postCodeOne");
			if (postCodeOne != null) {
				postCodeOneEt.setText(postCodeOne);
			}
			postCodeTwo = saveData.getString("postCodeTwo");
			if (postCodeTwo != null) {
				postCodeTwoEt.setText(postCodeTwo);
			}
			postCodeThree = saveData.getString("postCodeThree");
			if (postCodeThree != null) {
				postCodeThreeEt.setText(postCodeThree);
			}
			postCodeFour = saveData.getString("postCodeFour");
			if (postCodeFour != null) {
				postCodeFourEt.setText(postCodeFour);
			}
			postCodeFive = saveData.getString("postCodeFive");
			if (postCodeFive != null) {
				postCodeFiveEt.setText(postCodeFive);
			}
			postCodeSix = saveData.getString("postCodeSix");
			if (postCodeSix != null) {
				postCodeSixEt.setText(postCodeSix);
			}
			receiverName = saveData.getString("receiverName");
			if (receiverName != null) {
				receiverNameEt.setText(receiverName);
			}
			receiverPhone = saveData.getString("receiverPhone");
			if (receiverPhone != null) {
				receiverPhoneEt.setText(receiverPhone);
			}
			receiverAddress = saveData.getString("receiverAddress");
			if (receiverAddress != null) {
				receiverAddressEt.setText(receiverAddress);
			}
			sender = saveData.getString("sender");
			if (sender != null) {
				senderEt.setText(sender);
			}
			time = saveData.getString("time");
			if (time != null) {
				timeEt.setText(time);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The live text in the fields, not the values from the last submit attempt.
		getViewData();
		outState.putString("postCodeOne", postCodeOne);
		outState.putString("postCodeTwo", postCodeTwo);
		outState.putString("postCodeThree", postCodeThree);
		outState.putString("postCodeFour", postCodeFour);
		outState.putString("postCodeFive", postCodeFive);
		outState.putString("postCodeSix", postCodeSix);
		outState.putString("receiverName", receiverName);
		outState.putString("receiverPhone", receiverPhone);
		outState.putString("receiverAddress", receiverAddress);
		outState.putString("sender", sender);
		outState.putString("time", time);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Finds the six postcode boxes and chains them with text watchers: giving a box text moves
	 * focus to the next box, and emptying a box moves focus to the previous one, with the cursor
	 * placed at the end of the target's text. For example, typing "1" in box three focuses box
	 * four, and deleting it focuses box two.
	 */
	void progressPostCodeInput() {
		postCodeOneEt = (EditText) findViewById(R.id.pay_postcode_one);
		postCodeTwoEt = (EditText) findViewById(R.id.pay_postcode_two);
		postCodeThreeEt = (EditText) findViewById(R.id.pay_postcode_three);
		postCodeFourEt = (EditText) findViewById(R.id.pay_postcode_four);
		postCodeFiveEt = (EditText) findViewById(R.id.pay_postcode_five);
		postCodeSixEt = (EditText) findViewById(R.id.pay_postcode_six);

		postCodeOneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text counts as filled; box one has no earlier box, so emptying it
				// does nothing.
				if (s.toString().length() > 0) {
					postCodeTwoEt.requestFocus();
					postCodeTwoEt.setSelection(postCodeTwoEt.getText()
							.length());
				}
			}
		});
		postCodeTwoEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					postCodeThreeEt.requestFocus();
					postCodeThreeEt.setSelection(postCodeThreeEt.getText()
							.length());
				} else {
					postCodeOneEt.requestFocus();
					postCodeOneEt.setSelection(postCodeOneEt.getText()
							.length());
				}
			}
		});
		postCodeThreeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					postCodeFourEt.requestFocus();
					postCodeFourEt.setSelection(postCodeFourEt.getText()
							.length());
				} else {
					postCodeTwoEt.requestFocus();
					postCodeTwoEt.setSelection(postCodeTwoEt.getText()
							.length());
				}
			}
		});
		postCodeFourEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					postCodeFiveEt.requestFocus();
					postCodeFiveEt.setSelection(postCodeFiveEt.getText()
							.length());
				} else {
					postCodeThreeEt.requestFocus();
					postCodeThreeEt.setSelection(postCodeThreeEt.getText()
							.length());
				}
			}
		});
		postCodeFiveEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					postCodeSixEt.requestFocus();
					postCodeSixEt.setSelection(postCodeSixEt.getText()
							.length());
				} else {
					postCodeFourEt.requestFocus();
					postCodeFourEt.setSelection(postCodeFourEt.getText()
							.length());
				}
			}
		});
		postCodeSixEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The last box has no next box, so it only steps back when emptied.
				if (s.toString().length() == 0) {
					postCodeFiveEt.requestFocus();
					postCodeFiveEt.setSelection(postCodeFiveEt.getText()
							.length());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initView and
		// initOperViewLocation.
		if (v == backBtn) {
			this.finish();
		} else if (v == offHandBtn) {
			// The fields are refreshed first, and the checks then run in order; the first that
			// fails shows its toast and stops the submit. For example, boxes giving "10008" fail
			// the length check before the name is looked at.
			getViewData();
			if (postCode.length() != 6) {
				MyApp.showToast("请正确填写邮编！");
			} else if (receiverName.length() == 0) {
				MyApp.showToast("请填写收信人姓名！");
			} else if (receiverPhone.length() == 0) {
				MyApp.showToast("请填写收信人电话！");
			} else if (receiverAddress.length() == 0) {
				MyApp.showToast("请填写收信人地址(非常重要)！");
			} else {
				// The dialog is dismissed in each branch of the callback in uploadReceiverMsg.
				tpd = new ThemeProgressDialog(act);
				tpd.show();
				uploadReceiverMsg();
			}
		} else if (v == helpForPostCodeBtn) {
			Intent intent = new Intent(this, PostCodeActivity.class);
			// Request codes 1, 2 and 3 are matched in onActivityResult against a result code of
			// the same value.
			startActivityForResult(intent, 1);
		} else if (v == operDuanXinRl) {
			// Tapping anywhere on the row flips the checkbox.
			operDuanXinCb.setChecked(operDuanXinCb.isChecked() ? false : true);
		} else if (v == addRecPhoneIv) {// 获取联系人电话
			Intent intent = new Intent(act, ChooseContactActivity.class);
			act.startActivityForResult(intent, 2);
		} else if (v == toRecordBtn) { // 获取以前的收件人信息
			Intent intent = new Intent(act, ReceiverRecordsActivity.class);
			act.startActivityForResult(intent, 3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, so a child screen has to set a result code equal to its request
		// code for its data to be used.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				postCode = data.getStringExtra("postCode");
				// Setting the boxes fires their watchers, which leave focus on box six, so that
				// focus is cleared on the next line.
				setPostCode(postCode);
				postCodeSixEt.clearFocus();
			}
		} else if (requestCode == 2 && resultCode == 2) {
			if (data != null) {
				receiverPhoneEt.setText(data.getStringExtra("number"));
			}
		} else if (requestCode == 3 && resultCode == 3) {
			if (data != null) {
				receiverNameEt.setText(data.getStringExtra("receiver"));
				receiverPhoneEt.setText(data.getStringExtra("recMobNum"));
				receiverAddressEt.setText(data.getStringExtra("recAddr"));
				postCode = data.getStringExtra("postCode");
				setPostCode(postCode);
				// The watchers fired by setPostCode move focus around; clearing all boxes undoes
				// that.
				clearFocusForAllEditText();
			}
		}
	}

	/**
	 * Puts characters 0 to 5 of the string into the six boxes, one each; a string shorter than six
	 * throws StringIndexOutOfBoundsException. For example, "100080" gives "1", "0", "0", "0", "8",
	 * "0", and each setText fires that box's focus watcher.
	 */
	void setPostCode(String postCode) {
		postCodeOneEt.setText(postCode.charAt(0) + "");
		postCodeTwoEt.setText(postCode.charAt(1) + "");
		postCodeThreeEt.setText(postCode.charAt(2) + "");
		postCodeFourEt.setText(postCode.charAt(3) + "");
		postCodeFiveEt.setText(postCode.charAt(4) + "");
		postCodeSixEt.setText(postCode.charAt(5) + "");
	}

	void uploadReceiverMsg() {
		// The checkbox state is sent as "1" when checked and "0" otherwise.
		String needCheckDuanXin = operDuanXinCb.isChecked() ? "1" : "0";
		// Combines the form fields from getViewData, the current phone number from the "shared"
		// preferences (empty if absent), fields of the mail loaded in initData, the chosen
		// delivery sequence, the current paper sequence, and the number of send paths as text.
		ReqApi.submitContent(submit_id + "", postCode,
				getSharedPreferences("shared", Context.MODE_PRIVATE).getString(
						"currentMobNum", ""), mail.getSender_loc(), sender,
				receiverName, mail.getTitle(), receiverPhone, receiverAddress,
				mail.getContent(), mail.getFont_seq() + "", logisticWaySeq,
				MyApp.currentPaperSeq + "", needCheckDuanXin,
				needSendPath.size() + "", new ResponseListener() {
					@Override
					public void response(String resultJson, String flag) {
						// A reply that does not start with "{" is not parsed and is shown to the
						// user as the error text.
						if (resultJson.startsWith("{")) {
							Map<String, String> tempMap = JsonUtil
									.jsonToMap(resultJson);
							// rsCode "0" means success; any other code shows the server's rsCause.
							if ("0".equals(tempMap.get("rsCode"))) {
								// The local mail row is updated before the payment screen opens.
								updateMailMsg();
								tpd.dismiss();

								Intent intent = new Intent(act,
										PayTypeListActivity.class);
								intent.putExtra("currentMailId", currentMailId);
								intent.putExtra("needSendPath", needSendPath);
								intent.putExtra("submitId", submit_id);
								intent.putExtra("logisticWay", logisticWay);
								// Passes base price plus delivery price, formatted with MyApp.df;
								// for example "12.5" and "8" give the formatted value of 20.5.
								intent.putExtra(
										"totalPrice",
										String.valueOf(MyApp.df
												.format(Double
														.parseDouble(totalPrice)
														+ Double.parseDouble(logWayPrice))));
								act.startActivity(intent);
							} else {
								tpd.dismiss();
								act.showToast(tempMap.get("rsCause"));
							}
						} else {
							tpd.dismiss();
							act.showToast(resultJson);
						}
					}
				}, 5000, 10000);
	}

	/**
	 * Builds a new Mail carrying the id, the receiver fields and the current time, and hands it to
	 * DBUtil.updateMail; this local variable hides the mail field.
	 */
	void updateMailMsg() {
		Mail mail = new Mail();
		mail.setId(currentMailId);
		mail.setPost_code(postCode);
		mail.setReceiver(receiverName);
		mail.setRec_mob_num(receiverPhone);
		mail.setRec_addr(receiverAddress);
		mail.setTime(TimeUtil.getCurrentTime());
		DBUtil.updateMail(mail);
	}

	/**
	 * Copies the live text of every input into the String fields, so both submit and
	 * onSaveInstanceState work from what is on screen.
	 */
	void getViewData() {
		postCodeOne = postCodeOneEt.getText().toString();
		postCodeTwo = postCodeTwoEt.getText().toString();
		postCodeThree = postCodeThreeEt.getText().toString();
		postCodeFour = postCodeFourEt.getText().toString();
		postCodeFive = postCodeFiveEt.getText().toString();
		postCodeSix = postCodeSixEt.getText().toString();
		// For example, boxes "1", "0", "0", "0", "8", "0" give "100080"; a box holding more than
		// one character changes the length checked in onClick.
		postCode = postCodeOne + postCodeTwo + postCodeThree + postCodeFour
				+ postCodeFive + postCodeSix;
		receiverName = receiverNameEt.getText().toString();
		receiverPhone = receiverPhoneEt.getText().toString();
		receiverAddress = receiverAddressEt.getText().toString();
		sender = senderEt.getText().toString();
		time = timeEt.getText().toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts on ACTION_DOWN only when a focused view exists and is attached to a window; it
		// always returns the superclass result.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (PayOffHandActivity.this.getCurrentFocus() != null) {
				if (PayOffHandActivity.this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager manager = (InputMethodManager) PayOffHandActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(
							PayOffHandActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					clearFocusForAllEditText();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Covers the ten text inputs; the date box is not included.
	 */
	void clearFocusForAllEditText() {
		postCodeOneEt.clearFocus();
		postCodeTwoEt.clearFocus();
		postCodeThreeEt.clearFocus();
		postCodeFourEt.clearFocus();
		postCodeFiveEt.clearFocus();
		postCodeSixEt.clearFocus();
		receiverNameEt.clearFocus();
		receiverPhoneEt.clearFocus();
		receiverAddressEt.clearFocus();
		senderEt.clearFocus();
	}

	@Override
	public void initLocationForViews() {
		// rate comes from BaseActivity and scales every size below; with rate 1.5 the margins are
		// 15 px.
		int align_margin_hon = (int) (10 * rate);
		RelativeLayout.LayoutParams rec_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rec_lp.leftMargin = align_margin_hon;
		rec_lp.rightMargin = align_margin_hon;
		rec_lp.topMargin = (int) (10 * rate);
		recMsgContainer.setLayoutParams(rec_lp);
		int rec_p = (int) (10 * rate);
		// The right padding is doubled; with rate 1.5 it gives 15 px on the left, top and bottom
		// and 30 px on the right.
		recMsgContainer.setPadding(rec_p, rec_p, (int) (10 * rate) + rec_p,
				rec_p);

		RelativeLayout.LayoutParams log_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The receiver block, the delivery list and the SMS row are stacked in that order through
		// BELOW rules.
		log_lp.addRule(RelativeLayout.BELOW, R.id.receiver_msg_container);
		log_lp.leftMargin = align_margin_hon;
		log_lp.rightMargin = align_margin_hon;
		log_lp.topMargin = (int) (10 * rate);
		logisticwayContainer.setLayoutParams(log_lp);

		RelativeLayout.LayoutParams operDuanXinRl_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		operDuanXinRl_lp.addRule(RelativeLayout.BELOW,
				R.id.logisticway_list_container);
		operDuanXinRl_lp.leftMargin = align_margin_hon;
		operDuanXinRl_lp.rightMargin = align_margin_hon;
		operDuanXinRl_lp.topMargin = (int) (10 * rate);
		operDuanXinRl.setLayoutParams(operDuanXinRl_lp);

		// Also assigns operDuanXinCb, which onClick and uploadReceiverMsg use, so this setup has
		// to run before those.
		initOperViewLocation();

		ImageView stamps = (ImageView) findViewById(R.id.pay_stamps);
		// The stamp image is a square of side 100 * rate, aligned to the parent's right edge.
		int side = (int) (100 * rate);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(side,
				side);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stamps.setLayoutParams(lp);
	}

	void initOperViewLocation() {
		int oper_padding_hon = (int) (20 * rate);
		int oper_margin_ver = (int) (10 * rate);
		operDuanXinRl.setPadding(oper_padding_hon, 0, oper_padding_hon, 0);
		logisticwayContainer.setPadding(oper_padding_hon, 0, oper_padding_hon,
				0);
		
		ImageView operDuanXinIcon = (ImageView) findViewById(R.id.oper_duanxin_icon);
		RelativeLayout.LayoutParams operDuanXinIcon_lp = new RelativeLayout.LayoutParams(
				(int) (45 * rate), (int) (32.142857142857146 * rate));
		operDuanXinIcon_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		operDuanXinIcon_lp.rightMargin = (int) (15 * rate);
		operDuanXinIcon.setLayoutParams(operDuanXinIcon_lp);

		TextView operDuanXinTitle = (TextView) findViewById(R.id.oper_duanxin_title);
		RelativeLayout.LayoutParams operDuanXinTitle_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		operDuanXinTitle_lp.addRule(RelativeLayout.RIGHT_OF,
				R.id.oper_duanxin_icon);
		operDuanXinTitle_lp.topMargin = oper_margin_ver;
		operDuanXinTitle.setLayoutParams(operDuanXinTitle_lp);

		// The only place where operDuanXinCb is assigned.
		operDuanXinCb = (CheckBox) findViewById(R.id.oper_duanxin_ischeck);
		RelativeLayout.LayoutParams operDuanXinCb_lp = new RelativeLayout.LayoutParams(
				(int) (30 * rate), (int) (30 * rate));
		operDuanXinCb_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		operDuanXinCb_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		operDuanXinCb_lp.rightMargin = (int) (10 * act.rate);
		operDuanXinCb_lp.rightMargin = (int) (5 * act.rate);
		operDuanXinCb.setLayoutParams(operDuanXinCb_lp);

		TextView operDuanXinContent = (TextView) findViewById(R.id.oper_duanxin_content);
		RelativeLayout.LayoutParams operDuanXinContent_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		operDuanXinContent_lp.addRule(RelativeLayout.BELOW,
				R.id.oper_duanxin_title);
		operDuanXinContent_lp.addRule(RelativeLayout.ALIGN_LEFT,
				R.id.oper_duanxin_title);
		// The description text starts at the title's left edge and ends at the checkbox, so it
		// wraps between them.
		operDuanXinContent_lp.addRule(RelativeLayout.LEFT_OF,
				R.id.oper_duanxin_ischeck);
		operDuanXinContent_lp.bottomMargin = oper_margin_ver;
		operDuanXinContent.setLayoutParams(operDuanXinContent_lp);
	}

	// ////////////////////////////////////logisticway list show

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Tells the adapter which row was picked, copies that entry's sequence, name and price,
		// and shows the new total; for example a base of "12.5" and a price of "8" display the
		// formatted value of 20.5.
		logAdapter.refreshView(position);
		Map<String, String> msg = logMsgs.get(position);
		logisticWaySeq = msg.get("logistic_way");
		logisticWay = msg.get("name");
		logWayPrice = msg.get("price");
		howMuchTv.setText(MyApp.df.format(Double.parseDouble(totalPrice)
				+ Double.parseDouble(logWayPrice))
				+ getStringFromRes(R.string.pay_how_much));
	}

	@Override
	public void response(String resultJson, String flag) {
		// Replies carrying any other flag are ignored here.
		if ("GET_LOGISTICWAY_LIST".equals(flag)) {
			if (resultJson.startsWith("{")) {
				Map<String, String> resultMap = JsonUtil
						.jsonToMap(resultJson);
				if ("0".equals(resultMap.get("rsCode"))) {
					// The entries are built from the same reply text that was parsed above; entry
					// 0 becomes the default choice, so submit works without the user touching the
					// list.
					logMsgs = JsonUtil.json2PaperList(resultJson);
					logAdapter = new LogisticwayListAdapter(act, logMsgs);
					logisticwayLv.setAdapter(logAdapter);

					logLoadingPb.setVisibility(View.INVISIBLE);
					offHandBtn
							.setBackgroundResource(R.drawable.btn_selector_for_first_pay);
					// Enabling the button here pairs with setClickable(false) in initView.
					offHandBtn.setClickable(true);

					logisticWaySeq = logMsgs.get(0).get("logistic_way");
					logWayPrice = logMsgs.get(0).get("price");
					logisticWay = logMsgs.get(0).get("name");
					howMuchTv.setText(MyApp.df.format(Double
							.parseDouble(totalPrice)
							+ Double.parseDouble(logWayPrice))
							+ getStringFromRes(R.string.pay_how_much));
				} else {
					loadLogisticWayFailed();
				}
			} else {
				loadLogisticWayFailed();
			}
		}
	}

	/**
	 * 没有获取到logisticWayList
	 */
	void loadLogisticWayFailed() {
		// Hides the list and asks whether to retry. Retry shows the list again and repeats the
		// request, whose reply comes back through response. Cancel just closes the dialog, so the
		// list stays hidden and submit stays disabled.
		logisticwayContainer.setVisibility(View.GONE);

		ThemeDialog dialog = ThemeDialog.createDialog(act, "加载失败",
				"物流渠道信息加载失败，是否再试一次？", true, "返回", true, "再试");
		dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
			@Override
			public void onSureClicked(Dialog dialog, int position) {
				dialog.cancel();
				logisticwayContainer.setVisibility(View.VISIBLE);
				ReqApi.getLogisticWayList(act, 5000, 10000);
			}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
