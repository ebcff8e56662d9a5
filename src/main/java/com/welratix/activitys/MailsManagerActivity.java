/*
 * Shows the mails saved for the current mobile number in a swipe-to-delete list and opens their
 * editing and related screens. initData builds the empty list, adapter and delayed-message
 * handler, and initView wires the buttons and the swipe menu. initLocationForViews sizes the views
 * and then loads mails from the database on a background task. The loaded count of remote mails
 * and the entry type decide among three outcomes: offer a server sync, jump to FaBuActivity, or
 * just show the list. A confirmed sync ends in response, which stores any returned mails and
 * appends them to the shared mails list.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evvovo.welratix.R;
import com.welratix.adapters.MailsItemAdapter;
import com.welratix.bean.Mail;
import com.welratix.bean.Pic;
import com.welratix.db.DBUtil;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailsManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener {

	/**
	 * Kept so that anonymous listeners and the background task can reach the activity's fields
	 * without qualified this.
	 */
	private MailsManagerActivity act = this;
	private Button backBtn;
	private SwipeMenuListView mListView;
	private MailsItemAdapter mAdapter;
	/**
	 * Replaced wholesale by the background load in initLocationForViews; the adapter is created
	 * with the first list and only sees the new one through refreshView.
	 */
	private List<Mail> mails;
	TextView noMailTv;
	Button createNewMailBtn;

	SharedPreferences spf;
	Handler handler;
	/**
	 * Filled from MyApp.defultFont on the background thread and passed to the adapter with each
	 * full refresh.
	 */
	Typeface font;
	int type;// 入口类型：0 显示返回键；1 隐藏返回键，并在加载后跳转到 FaBuActivity
	ThemeProgressDialog tpd;
	Button wuliuBtn;
	Button kefuBtn;
	/**
	 * Falls back to an empty string when no number is stored, and is then used as the query key
	 * and as the mobNum sent to the server.
	 */
	String currentMobNum;

	static final int ANIMATION_DURATION = 200;

	@Override
	public void initData() {
		tpd = new ThemeProgressDialog(act);
		spf = MyApp.getShared();
		currentMobNum = spf.getString("currentMobNum", "");
		mails = new ArrayList<Mail>();
		mAdapter = new MailsItemAdapter(this, mails);
		type = getIntent().getIntExtra("type", 0);
		
		// Message 0 opens FaBuActivity for mails.get(0); with an empty list it opens nothing. Only
		// toFabuActivity sends it.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0 && mails.size() > 0) {
					Mail mail = mails.get(0);
					if(mail.getSubmit_id()==null){
						return false;
					}
					Intent intent = new Intent(act,
							FaBuActivity.class);
					intent.putExtra("submitId", mail.getSubmit_id());
					List<Pic> pics = DBUtil
							.searchPicByMailId(mail.getId());
					intent.putExtra("hasPics", pics.size() > 0);
					act.startActivity(intent);
				}
				return false;
			}
		});
	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.mails_manager_activity);
		noMailTv = (TextView) findViewById(R.id.no_mail_tv);

		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		backBtn = (Button) findViewById(R.id.back_btn);
		// Any type other than 0 or 1 leaves the back button at its layout default.
		if (type == 0) {
			backBtn.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			backBtn.setVisibility(View.INVISIBLE);
		}
		backBtn.setOnClickListener(this);
		createNewMailBtn = (Button) findViewById(R.id.create_new_mail_btn);
		createNewMailBtn.setOnClickListener(this);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(act);
				// set item width
				deleteItem.setWidth((int) (170 * rate));
				// set a background
				deleteItem.setBackground(R.drawable.icon_faxinguanlishanchu);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		// step 2. listener item click event
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Only one menu item is created, so index 0 is the delete item.
						if (index == 0) {
							// getChildAt counts from the first visible row, not from the adapter
							// start; for example, position 7 with first visible 5 gives child 2.
							final int visibleFirstPosi = mListView
									.getFirstVisiblePosition();
							final View view = mListView.getChildAt(position
									- visibleFirstPosi);
							deleteCell(view, position);
						}
					}
				});

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		wuliuBtn = (Button) findViewById(R.id.mails_wuliuchaxun_btn);
		wuliuBtn.setOnClickListener(this);
		kefuBtn = (Button) findViewById(R.id.mails_kefudianhua_btn);
		kefuBtn.setOnClickListener(this);

	}

	/**
	 * Runs the row collapse first and only removes data when the animation ends, so the row
	 * shrinks before the adapter is refreshed.
	 */
	private void deleteCell(final View v, final int index) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The index was captured when the swipe was tapped and is used unchanged here.
				Mail mail = mails.get(index);
				DBUtil.deleteMailById(mail.getId());
				// The picture rows are still present at this point because only the mail row has
				// been deleted, so their local files can be found and removed before
				// deletePicByMailId clears the rows.
				List<Pic> pics = DBUtil.searchPicByMailId(mail.getId());
				for (Pic pic : pics) {
					File file = new File(pic.getLocal_url());
					file.delete();
				}
				DBUtil.deletePicByMailId(mail.getId());
				mails.remove(index);
				mAdapter.refreshView(mails);
				if (mails == null || mails.size() == 0) {// 如果数据减少到0了，让无数据提示出现
					noMailTv.setVisibility(View.VISIBLE);
				} else {
					noMailTv.setVisibility(View.INVISIBLE);
					mAdapter.refreshView(mails);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al, index);
	}

	/**
	 * Shrinks the view's layout height linearly over ANIMATION_DURATION ms; with an initial height
	 * of 120, the height is 60 when interpolatedTime is 0.5.
	 */
	private void collapse(final View v, Animation.AnimationListener al, int index) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// On the last frame the height is put back, so a view the list reuses for another
				// row is not left at zero height.
				if (interpolatedTime == 1) {
					v.getLayoutParams().height = initialHeight;
					v.requestLayout();
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}
	
	@Override
	public void onClick(View v) {
		// Compares views by identity; any other view that carries a tag is treated as a list row
		// whose tag holds its position as text.
		if (v == backBtn) {
			finish();
		} else if (v == createNewMailBtn) {
			Intent intent = new Intent(this,
					HomeFragmentActivity.class);
			startActivity(intent);
		} else if (v == wuliuBtn) {
			Intent intent = new Intent(this,
					H5Activity.class);
			intent.putExtra("title", "快 递  查 询");
			intent.putExtra("url", "http://m.kuaidi100.com/");
			startActivity(intent);
		} else if (v == kefuBtn) {
			ThemeDialog dialog = ThemeDialog.createDialog(act, "客服",
					"000-12345678（工作日有效）\r\n是否拔打？", true, "返回", true, "拔打");
			dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
				@Override
				public void onSureClicked(Dialog dialog, int position) {
					dialog.cancel();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:00012345678"));
					startActivity(intent);
				}

				@Override
				public void onCancel(Dialog dialog) {
					dialog.cancel();
				}
			});
			dialog.show();
		}else if(v.getTag()!=null){
			// The tag's toString must parse as an int and be a valid index into mails.
			int pos = Integer.parseInt(v.getTag().toString());
			Mail mail = mails.get(pos);
			if(mail.getSubmit_id()==null){
				return ;
			}
			Intent intent = new Intent(act,
					FaBuActivity.class);
			intent.putExtra("submitId", mail.getSubmit_id());
			intent.putExtra("content", mail.getContent());
			List<Pic> pics = DBUtil
					.searchPicByMailId(mail.getId());
			intent.putExtra("hasPics", pics.size() > 0);
			act.startActivity(intent);
		}
	}

	/**
	 * Runs after initView, because it lays out noMailTv, wuliuBtn and kefuBtn, which initView has
	 * already looked up.
	 */
	@Override
	public void initLocationForViews() {
		// 无发件提示初始化
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		noMailTv.setLayoutParams(lp);
		Drawable drawable = MyApp.getSourceImg(R.drawable.no_mail);
		int side = (int) (act.rate * 150);
		drawable.setBounds(0, 0, side, side);
		drawable.setAlpha(150);
		noMailTv.setCompoundDrawables(null, drawable, null, null);
		noMailTv.setText("暂无发件信息！");
		noMailTv.setTextColor(MyApp.getSourceColor(R.color.deep_gray));
		noMailTv.setGravity(Gravity.CENTER_HORIZONTAL);
		noMailTv.setVisibility(View.INVISIBLE);
		// 物流查询，客服电话
		RelativeLayout operRl = (RelativeLayout) findViewById(R.id.mails_operater_layout);
		RelativeLayout.LayoutParams operRl_lp = new RelativeLayout.LayoutParams(
				(int) (100 * rate), (int) (200 * rate));
		operRl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		operRl.setLayoutParams(operRl_lp);
		int oper_side = (int) (60 * rate);
		RelativeLayout.LayoutParams wuliuBtn_lp = new RelativeLayout.LayoutParams(
				oper_side, oper_side);
		wuliuBtn.setLayoutParams(wuliuBtn_lp);
		RelativeLayout.LayoutParams kefuBtn_lp = new RelativeLayout.LayoutParams(
				oper_side, oper_side);
		kefuBtn_lp.addRule(RelativeLayout.BELOW, R.id.mails_wuliuchaxun_btn);
		kefuBtn_lp.topMargin = (int) (20 * rate);
		kefuBtn.setLayoutParams(kefuBtn_lp);

		// The progress dialog is dismissed in onPostExecute or, when a sync request is sent, later
		// in response.
		tpd.show();
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the main thread and replaces the mails list; the UI is only touched in
				// onPostExecute.
				act.mails = DBUtil.searchMailsByMobNum(currentMobNum);
				act.font = MyApp.defultFont;
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				if (act.mails.size() == 0) {// 如果无数据，提示出现
					act.noMailTv.setVisibility(View.VISIBLE);
				} else {
					act.noMailTv.setVisibility(View.INVISIBLE);
					act.mAdapter.refreshView(act.mails,act.font);
				}
				// The count drives the choice below, where && binds tighter than ||. Type 1 with a
				// count of 0 or 1, or type 0 with a count of 0, asks about syncing. Type 1 with a
				// count of 2 or more goes straight to FaBuActivity, and type 0 with any count
				// above 0 only closes the progress dialog.
				int remoteMailCount = DBUtil.hasRomoteMails(currentMobNum);
				// 根据入口类型和同步状态决定是否询问与服务器同步
				if (type == 1 && remoteMailCount <= 1 || type == 0 && remoteMailCount == 0) {
					act.tpd.dismiss();
					dataTongbuEvent(remoteMailCount);
				} else if (type == 1 && remoteMailCount > 1) {
					tpd.dismiss();
					toFabuActivity();
				} else if (type == 0 && remoteMailCount > 0) {
					tpd.dismiss();
				}
			}
		}.execute("");

	}

	/**
	 * Confirming sends the sync request and waits for response. Cancelling goes on to
	 * toFabuActivity, which acts only for type 1.
	 */
	void dataTongbuEvent(final int remoteMailCount) {
		ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "提示",
				"是否检测同步历史订单数据？");
		dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
			@Override
			public void onSureClicked(Dialog dialog, int position) {
				dialog.cancel();
				act.tpd.show();
				List<String> list = new ArrayList<String>();
				// This reads mails.get(0), so an empty list sends no submit id.
				if (type == 1 && remoteMailCount <= 1 && mails.size() > 0) {// 同步时带上第一封邮件的提交号
					list.add(mails.get(0).getSubmit_id());
				}
				// Produces a body such as {"mobNum":"…","payModels":[…]}, where payModels is empty
				// unless the first mail's submit id was added.
				JSONArray arr = new JSONArray(list);
				JSONObject obj = new JSONObject();
				try {
					obj.put("mobNum", currentMobNum);
					obj.put("payModels", arr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The activity is passed as the ResponseListener, so the result arrives in
				// response with the flag GET_PAYORDERS_BY_MOBNUM.
				ReqApi.getPayOrdersByMobNum(obj.toString(), act, 3000, 10000);
			}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.cancel();
				toFabuActivity();
			}
		});
		dialog.show();
	}

	/**
	 * The 500 ms delay means the handler reads mails.get(0) from the list as it stands when the
	 * message is handled.
	 */
	void toFabuActivity() {
		if (type == 1) {
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Opens the home screen with the chosen mail's database id, which is the id used by the delete
	 * and picture lookups here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,
				HomeFragmentActivity.class);
		intent.putExtra("mail_id", mails.get(position).getId());
		startActivity(intent);
	}

	public void updateItemView(int position) {
		mAdapter.updateView(position, mListView);
	}

	/**
	 * For type 1, back opens HomeFragmentActivity and leaves this activity in place instead of
	 * finishing it.
	 */
	@Override
	public void onBackPressed() {
		if (type == 1) {
			Intent intent = new Intent(act, HomeFragmentActivity.class);
			act.startActivity(intent);
		} else {
			act.finish();
		}
	}

	/**
	 * The progress dialog is dismissed for every flag. For the sync flag, toFabuActivity is posted
	 * before the reply is parsed, so any mails appended below are already in the list when the
	 * delayed message reads it.
	 */
	@Override
	public void response(String resultJson, String flag) {
		tpd.dismiss();
		if ("GET_PAYORDERS_BY_MOBNUM".equals(flag)) {
			toFabuActivity();
			// A reply that does not start with "{" is treated as an error text and shown as a
			// toast as it is.
			if (resultJson.startsWith("{")) {
				Map<String, String> map = JsonUtil.jsonToMap(resultJson);
				// rsCode "0" means success, and a success with an empty mail list changes nothing
				// on screen. Any other code shows rsCause.
				if ("0".equals(map.get("rsCode"))) {// 成功回调得报文
					List<Mail> mailList = JsonUtil.json2Mails(resultJson);
					if (mailList.size() > 0) {// 服务器有数据，更新界面
						act.noMailTv.setVisibility(View.INVISIBLE);
						for (Mail mail : mailList) {
							// Each server mail is stored first so that its new row id can be set
							// on the mail and on its pictures before the pictures are inserted.
							long id = DBUtil.insertMail(mail);
							mail.setId(id);
							mail.setId2Pics(id);
							for (Pic pic : mail.getPics()) {
								DBUtil.insertPic(pic);
							}
							// Server mails are appended after the locally loaded ones, not merged
							// or deduplicated against them.
							mails.add(mail);
						}
						mAdapter.refreshView(mails,act.font);
						return;
					}
				} else {
					act.showToast(map.get("rsCause"));
				}
			} else {
				act.showToast(resultJson);
			}
		}
	}

}
