/*
 * Shows an order summary and a list of payment choices, then pays either through a payment channel
 * or with an invite code. initData reads the order number, mail id, logistics text, photo paths
 * and total price from the launching Intent, and initView copies them into the views. A channel
 * payment asks ReqApi for a charge, whose JSON is handed to the payment activity, and the outcome
 * returns through onActivityResult. An invite code payment is checked for expiry, match and
 * balance before ReqApi charges it. Both the GET_CHARGE and PAY_WITH_INVITE_CODE replies reach
 * response(), and on success the mail is updated and SendAnimActivity replaces this screen.
 */
package com.welratix.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.adapters.PayTypeListAdapter;
import com.welratix.bean.Mail;
import com.welratix.db.DBUtil;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.DataFactory;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.TimeUtil;
import com.welratix.views.AutoScrollViewPager;
import com.welratix.views.DialogWithEditText;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayTypeListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,ResponseListener{

	/**
	 * Alias for the activity, used inside anonymous listeners where this would point at the
	 * listener.
	 */
	private PayTypeListActivity act = this;
	
	/**
	 * Position of the chosen row in the payment list; it starts at 0, so the first case of the
	 * onClick switch runs if the user never taps a row.
	 */
	private int payType;
	
	private RelativeLayout payTypeRl;
	private List<Map<String, Object>> map;
	private PayTypeListAdapter adapter;
	private ListView payTypeLv;
	
	private Button handoffBtn;
	
	private Button backBtn;

	private TextView dingdanhaoTv;
	private String dingdanhao;
	private TextView contentTv;
	private long currentMailId;
	private TextView totalmoneyTv;
	private String totalPrice;
	private TextView logisticWayTv;
	private String logisticWay;
	
	private AutoScrollViewPager autoVp;
	private RelativeLayout guanggaolanRl;
	private LinearLayout dingdanMsgLl;
	
	private Mail mail;
	
	private ThemeProgressDialog tpd;
	
	private ArrayList<String> needSendPath; // 需要发送的照片路径
	/**
	 * Stays 0 when the Intent carries no needSendPath list.
	 */
	private int picCount;
	
	@Override
	public void initData() {
		tpd = new ThemeProgressDialog(act);
		map = DataFactory.getPayTypeList();
		adapter = new PayTypeListAdapter(this, map);
		dingdanhao = getIntent().getStringExtra("submitId");
		currentMailId = getIntent().getLongExtra("currentMailId", 0);
		logisticWay = getIntent().getStringExtra("logisticWay");
		// May be null, so initView only writes the content summary when a mail row was found.
		mail = DBUtil.searchMailById(currentMailId);
		needSendPath = getIntent().getStringArrayListExtra("needSendPath");
		if(needSendPath != null){
			picCount = needSendPath.size();
		}
		totalPrice = getIntent().getStringExtra("totalPrice");
	}

	/**
	 * Fills the views from the fields set in initData, so initData has to run first.
	 */
	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.pay_type_list_layout);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		guanggaolanRl = (RelativeLayout) findViewById(R.id.pay_list_guanggaolan);
		dingdanMsgLl = (LinearLayout) findViewById(R.id.pay_list_goods_msg);
		dingdanhaoTv = (TextView) findViewById(R.id.pay_list_dingdanhao_content);
		dingdanhaoTv.setText(dingdanhao);
		contentTv = (TextView) findViewById(R.id.pay_list_dingdancontent_content);
		// Shows the character count of the mail text and the photo count, for example 120
		// characters and 3 photos.
		if(mail != null){
			contentTv.setText("书信："+mail.getContent().length()+"字\r\n"+
							"照片　x "+ picCount + " 张");
		}
		totalmoneyTv = (TextView) findViewById(R.id.pay_list_totalmoney_content);
		totalmoneyTv.setTextColor(act.getResources().getColor(R.color.red));
		totalmoneyTv.setText(totalPrice+"元");
		logisticWayTv = (TextView) findViewById(R.id.pay_list_logisticway_content);
		logisticWayTv.setText(logisticWay);
		payTypeRl = (RelativeLayout) findViewById(R.id.pay_list_type_layout);
		payTypeLv = (ListView) findViewById(R.id.pay_list_type_lv);
		payTypeLv.setAdapter(adapter);
		payTypeLv.setOnItemClickListener(this);
		handoffBtn = (Button) findViewById(R.id.pay_list_handoff_btn);
		handoffBtn.setOnClickListener(this);
	}
	
	@Override
	public void initLocationForViews() {
		// A height of 0 collapses the banner area, while the order block below still anchors to
		// it.
		RelativeLayout.LayoutParams guanggaolanRl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		guanggaolanRl_lp.addRule(RelativeLayout.BELOW, R.id.title);
		guanggaolanRl.setLayoutParams(guanggaolanRl_lp);
		RelativeLayout.LayoutParams dingdanMsgLl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dingdanMsgLl_lp.addRule(RelativeLayout.BELOW, R.id.pay_list_guanggaolan);
		// Every size here is a base value scaled by act.rate, for example 10 * rate for the top
		// margin.
		dingdanMsgLl_lp.topMargin = (int) (10*act.rate);
		dingdanMsgLl.setLayoutParams(dingdanMsgLl_lp);
		dingdanMsgLl.setPadding(0, (int)(10*act.rate), 0, (int)(25*act.rate));
		int rowSpace = (int) (5 * act.rate);
		LinearLayout dingdanhaoLl = (LinearLayout) findViewById(R.id.pay_list_dingdanhao_layout);
		dingdanhaoLl.setPadding(0, 0, 0, rowSpace);
		LinearLayout dingdancontentLl = (LinearLayout) findViewById(R.id.pay_list_dingdancontent_layout);
		dingdancontentLl.setPadding(0, rowSpace, 0, rowSpace);
		LinearLayout logisticwayLl = (LinearLayout) findViewById(R.id.pay_list_logisticway_layout);
		logisticwayLl.setPadding(0, rowSpace, 0, 0);
		LinearLayout totalmoneyLl = (LinearLayout) findViewById(R.id.pay_list_totalmoney_layout);
		totalmoneyLl.setPadding(0, rowSpace, 0, 0);
		LinearLayout tisiLl = (LinearLayout) findViewById(R.id.pay_list_tisi_layout);
		tisiLl.setPadding(0, rowSpace, 0, 0);
		TextView tisiContent = (TextView) findViewById(R.id.pay_list_tisi_tv);
		tisiContent.setPadding((int)(20*act.rate), rowSpace, (int)(10*act.rate), 0);
		int marginForBtn = (int) (20 * act.rate);
		RelativeLayout.LayoutParams handoffBtn_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(60*act.rate));
		handoffBtn_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		handoffBtn_lp.setMargins(marginForBtn, (int)(10*act.rate), marginForBtn, marginForBtn);
		handoffBtn.setLayoutParams(handoffBtn_lp);
		// The pay list sits below the order block and above the button pinned to the bottom, so it
		// takes the space between them.
		RelativeLayout.LayoutParams payTypeRl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		payTypeRl_lp.addRule(RelativeLayout.BELOW, R.id.pay_list_goods_msg);
		payTypeRl_lp.addRule(RelativeLayout.ABOVE, R.id.pay_list_handoff_btn);
		payTypeRl_lp.topMargin = (int) (10*act.rate);
		payTypeRl.setLayoutParams(payTypeRl_lp);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		payType = position;
		// The adapter gets the new position so it can redraw the selection.
		adapter.refreshView(payType);
	}

	@Override
	public void onClick(View v) {
		if(v == handoffBtn){
			// Disabled to block a second submit while a payment runs; each failure path turns it
			// back on.
			handoffBtn.setClickable(false);
			
			// Position 0 pays with the "wx" channel, 1 with "alipay" and 2 with an invite code.
			switch (payType) {
			case 0:
				payByPing("wx");
				break;
			case 1:
				payByPing("alipay");
				break;
			case 2:
				payByInviteCode();
				break;

			default:
				break;
			}
		}
		else if (v == backBtn){
			finish();
		}
	}
	
	DialogWithEditText dialogForCode;
	/**
	 * Opens a dialog that asks for an invite code; the handoff button is enabled again at once
	 * because nothing has been sent yet.
	 */
	void payByInviteCode(){
		dialogForCode = DialogWithEditText.createSingleDialog(act, "请输入邀请码");
		dialogForCode.setOnDialogWithETClickListener(new DialogWithEditText.OnDialogWithETClickListener() {
			
			@Override
			public void onSureClicked(Dialog dialog, String inviteCode) {
				// The progress dialog stays up on success until startSendAnimActivity closes the
				// screen; every failure branch in verifyInviteCode dismisses it.
				tpd.show();
				verifyInviteCode(dialog, inviteCode);
				
			}
			
		});
		dialogForCode.show();
		handoffBtn.setClickable(true);
	}
	
	/**
	 * Asks the server about the code and goes on to pay only if expired is "0", the returned
	 * inviteCode equals the entered one and money covers the total.
	 */
	void verifyInviteCode(final Dialog dialog, final String inviteCode){
		ReqApi.verifyInviteCode(dingdanhao, inviteCode, new ResponseListener(){


			@Override
			public void response(String resultJson, String flag) {
				// The input dialog closes whatever the reply is.
				dialog.cancel();
				if(resultJson.startsWith("{")){
					//  验证邀请码以及金额
					Map<String, String> map = JsonUtil.jsonToMap(resultJson);
					// For example, with totalPrice "12.5" and money "20", the check 12.5 <= 20
					// passes and useInviteCode runs; with money "10" the insufficient balance
					// dialog is shown.
					if("0".equals(map.get("expired"))){
						//  未过期
						if(map.get("inviteCode").equals(inviteCode)){
							//  邀请码正确
							if(Float.parseFloat(totalPrice)<=Float.parseFloat(map.get("money"))){
								//  金额大于等于订单总金额
								useInviteCode(inviteCode);
							}else{
								//  金额不足
								tpd.dismiss();
								ThemeDialog inviteErrorDialog = ThemeDialog.createDialog(act, "金额不足", "该邀请码金额不足，无法支付当前订单！",true, "返回", false, "");
								inviteErrorDialog.show();
							}
						}else{
							//  邀请码错误
							tpd.dismiss();
							ThemeDialog inviteErrorDialog = ThemeDialog.createDialog(act, "邀请码错误", "邀请码验证错误！",true, "返回", false, "");
							inviteErrorDialog.show();
						}
					}else if("1".equals(map.get("expired"))){
						//  已经过期
						tpd.dismiss();
						ThemeDialog inviteErrorDialog = ThemeDialog.createDialog(act, "提示", "该邀请码已过期！",true, "返回", false, "");
						inviteErrorDialog.show();
					}else{
						// Any other expired value shows the server's rsCause text.
						tpd.dismiss();
						ThemeDialog inviteErrorDialog = ThemeDialog.createDialog(act, "错误提示", map.get("rsCause"),true, "返回", false, "");
						inviteErrorDialog.show();
					}
				}else{
					// A reply that does not start with "{" is treated as an error message and
					// shown as it is.
					tpd.dismiss();
					ThemeDialog inviteErrorDialog = ThemeDialog.createDialog(act, "错误提示", resultJson, true, "返回", false, "");
					inviteErrorDialog.show();
				}
			}
			
		}, 5000, 10000);
	}
	
	/**
	 * Passes act as the listener, so the reply arrives in response() under the
	 * PAY_WITH_INVITE_CODE flag.
	 */
	void useInviteCode(final String inviteCode){
		ReqApi.payWithInviteCode(dingdanhao, inviteCode, act, 5000, 15000);
	}
	
	/**
	 * payType here is the channel string, not the list position; the charge comes back in
	 * response() under the GET_CHARGE flag.
	 */
	void payByPing(String payType){
		tpd.show();
		ReqApi.getCharge(dingdanhao, totalPrice, payType, act, 5000, 15000);
	}
	
	/**
	 * Handles only request code 10, which is the code used when response() starts the payment
	 * activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 支付页面返回处理 */
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			// The pay_result extra chooses the outcome; anything other than success, cancel or
			// invalid counts as a payment error.
			String result = data.getExtras().getString("pay_result");
			if("success".equals(result)){
				startSendAnimActivity();
			}else if("cancel".equals(result)){
				act.showToast("操作取消！");
				tpd.dismiss();
				handoffBtn.setClickable(true);
			}else if("invalid".equals(result)){
				act.showToast("支付插件未安装！");
				tpd.dismiss();
				handoffBtn.setClickable(true);
			}else{
				act.showToast("支付异常！");
				tpd.dismiss();
				handoffBtn.setClickable(true);
			}
		}
	}

	
	/**
	 * Passes DBUtil.updateMail a Mail that carries only the id, status 3 and the current time,
	 * then replaces this screen with SendAnimActivity.
	 */
	void startSendAnimActivity(){
		Mail mail = new Mail();
		mail.setId(currentMailId);
		mail.setMail_status(3);
		mail.setTime(TimeUtil.getCurrentTime());
		DBUtil.updateMail(mail);
		Intent intent = new Intent(act, SendAnimActivity.class);
		act.startActivity(intent);
		act.finish();
	}
	
	/**
	 * Routes replies by flag. A JSON body means success for the charge, or is parsed for rsCode in
	 * the invite code payment.
	 */
	@Override
	public void response(String resultJson, String flag) {
		if("GET_CHARGE".equals(flag)){
			if(resultJson.startsWith("{")){
				Intent intent = new Intent();
				String packageName = getPackageName();
				// The target is WXPayEntryActivity in the wxapi subpackage of this app's own
				// package, and the charge JSON goes in the extra key that activity reads.
				ComponentName componentName = new ComponentName( packageName,packageName + ".wxapi.WXPayEntryActivity");
	            intent.setComponent(componentName);
	            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", resultJson);
	            startActivityForResult(intent, 10);
			}
			else {
				act.showToast(resultJson);
				tpd.dismiss();
				handoffBtn.setClickable(true);
			}
		}else if("PAY_WITH_INVITE_CODE".equals(flag)){
			if(resultJson.startsWith("{")){
				Map<String, String> map = JsonUtil.jsonToMap(resultJson);
				// An rsCode of "0" marks a completed invite code payment; any other value shows
				// rsCause.
				if("0".equals(map.get("rsCode"))){
					startSendAnimActivity();
				}else{
					tpd.dismiss();
					ThemeDialog inviteErrorDialog = ThemeDialog.createDialog(act, "错误", map.get("rsCause"), true, "返回", false, "");
					inviteErrorDialog.show();
				}
			}else{
				tpd.dismiss();
				ThemeDialog inviteErrorDialog = ThemeDialog.createDialog(act, "错误", resultJson, true, "返回", false, "");
				inviteErrorDialog.show();
			}
		}
	}
}
