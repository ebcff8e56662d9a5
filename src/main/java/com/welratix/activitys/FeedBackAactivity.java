/*
 * Collects free-text feedback and submits it together with the stored phone number. initView wires
 * the views and click handlers, and initLocationForViews positions them with sizes scaled by rate.
 * onClick checks the text, shows a progress dialog and sends the text through ReqApi.adviceSubmit.
 * The reply arrives in an anonymous ResponseListener that dismisses the dialog and then either
 * finishes the screen or shows the server's message. Touches on the scroll view are routed to
 * onTouchEvent, so a tap outside the editor hides the keyboard.
 */
package com.welratix.activitys;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.views.ThemeProgressDialog;

import java.util.Map;

public class FeedBackAactivity extends BaseActivity implements View.OnClickListener{

	Button backBtn;
	TextView feedTv;
	EditText feedContentEt;
	Button commitBtn;
	ScrollView contentSv;
	
	FeedBackAactivity act =this;
	ThemeProgressDialog dialog;
	String feedContent;
	
	String phoneNumber;

	@Override
	public void initData() {
		// Falls back to the literal "no phone" when no number has been saved, and that value is
		// then sent with the feedback.
		phoneNumber = MyApp.getShared().getString("currentMobNum", "no phone");
		dialog = new ThemeProgressDialog(act);
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.feedback_activity);
		
		backBtn = (Button) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		feedTv = (TextView) this.findViewById(R.id.feedback_tv);
		feedContentEt = (EditText) this.findViewById(R.id.feedback_content_et);
		commitBtn = (Button) this.findViewById(R.id.feedback_commit_btn);
		commitBtn.setOnClickListener(this);
		contentSv = (ScrollView) this.findViewById(R.id.content_scrollView);
		contentSv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hands scroll-view touches to the activity's own handler so tapping anywhere in
				// the content can dismiss the keyboard; that handler's result becomes this
				// listener's result, which decides whether the scroll view still handles the touch
				// itself.
				return act.onTouchEvent(event);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	// 点击外部区域隐藏键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only acts on a finger press, and only when some view holds focus and has a window
            // token, because the keyboard is hidden through that token.
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            	InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            	manager.hideSoftInputFromWindow(
                		getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            	// Clearing focus takes the cursor out of the editor, so it no longer looks active
            	// once the keyboard is gone.
            	feedContentEt.clearFocus();
            }
        }
        return super.onTouchEvent(event);
	}
	
	@Override
	public void initLocationForViews() {
		RelativeLayout.LayoutParams feedTv_lp;
		feedTv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		feedTv_lp.addRule(RelativeLayout.BELOW,R.id.title);
		feedTv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		feedTv_lp.topMargin = (int) (25*rate);
		feedTv.setLayoutParams(feedTv_lp);
		
		// The editor is 300*rate tall with 30*rate side margins and 20*rate vertical margins; with
		// rate 1.5 that gives 450 px of height, 45 px side margins and 30 px vertical margins.
		RelativeLayout.LayoutParams feedContentEt_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (300*rate));
		feedContentEt_lp.addRule(RelativeLayout.BELOW,R.id.feedback_tv);
		int feedContentEt_marginVertical = (int) (20*rate);
		int feedContentEt_marginHonrizontal = (int) (30*rate);
		feedContentEt_lp.topMargin = feedContentEt_marginVertical;
		feedContentEt_lp.bottomMargin = feedContentEt_marginVertical;
		feedContentEt_lp.leftMargin = feedContentEt_marginHonrizontal;
		feedContentEt_lp.rightMargin = feedContentEt_marginHonrizontal;
		feedContentEt.setLayoutParams(feedContentEt_lp);
		int et_p = (int) (5*rate);
		feedContentEt.setPadding(et_p, et_p, et_p, et_p);
		
		RelativeLayout.LayoutParams commitBtn_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		commitBtn_lp.addRule(RelativeLayout.BELOW,R.id.feedback_content_et);
		commitBtn_lp.leftMargin = feedContentEt_marginHonrizontal;
		commitBtn_lp.rightMargin = feedContentEt_marginHonrizontal;
		commitBtn.setLayoutParams(commitBtn_lp);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == commitBtn) {
			// The progress dialog opens before the text is checked, so the empty-input branch has
			// to dismiss it again before returning without sending anything.
			dialog.show();
			feedContent = feedContentEt.getText().toString();
			if (feedContent==null || feedContent.length()==0) {
				MyApp.showToast("请输入您的宝贵意见后再次提交!");
				dialog.dismiss();
				return;
			}
			ReqApi.adviceSubmit(phoneNumber, feedContent, new ResponseListener() {
				@Override
				public void response(String resultJson, String flag) {
					// A reply starting with "{" is parsed as JSON: rsCode "0" means success and
					// closes the screen, while any other code shows rsCause; any other reply text
					// is shown unchanged in a toast.
					if (resultJson.startsWith("{")) {
						dialog.dismiss();
						Map<String, String> temp = JsonUtil.jsonToMap(resultJson);
						if("0".equals(temp.get("rsCode"))){
							MyApp.showToast("提交成功!");
							act.finish();
						} else {
							MyApp.showToast(temp.get("rsCause"));
						}
					} else {
						dialog.dismiss();
						MyApp.showToast(resultJson);
					}
				}
			}, 5*1000, 10*1000);
		}
	}

}
