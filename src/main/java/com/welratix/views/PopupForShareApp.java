/*
 * Shows a popup with a three-column grid of share platforms and shares a link, text and image
 * through ShareSDK when a cell is tapped. The constructor inflates and sizes the content and dims
 * the host activity window to alpha 0.4, and the dismiss override restores it to 1. onItemClick
 * maps the grid position to a platform name, and shareForPlats fills the platform-specific
 * ShareParams, starts the share and closes the popup at once. The SDK reports the result later
 * through MyPlatformActionListener, which posts a Message to the handler, and the handler shows a
 * success, failure or cancel toast.
 */
package com.welratix.views;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;
import com.welratix.bean.ViewIdAndText;
import com.welratix.utils.DataFactory;
import com.welratix.utils.StaticFinalCode;

import java.util.HashMap;
import java.util.List;

public class PopupForShareApp extends PopupWindow implements  View.OnClickListener,AdapterView.OnItemClickListener{

	private BaseActivity activity;
	Button closeChooseBtn;
	
	/**
	 * Default link and text, replaced by the four-argument constructor; both are read only when a
	 * share starts, not while the view is built.
	 */
	private String shareUrl = "http://sharesite.example/mail/";
	private String shareText = "指尖邮递  真纸传情";
	GridView gv;
	private String targetStr;
	/**
	 * A value of 1 picks the logo image and any other value picks the picture image. Only the
	 * four-argument constructor assigns it, so the two-argument constructor leaves it at 0.
	 */
	private int shareInType;
	
	public PopupForShareApp(BaseActivity act,int shareInType){
		super(act);
		// The value 0 selects the app title text, and any other value selects the letter title
		// text.
		if(shareInType==0){
			this.targetStr = "分享应用到社交平台";
		}else{
			this.targetStr = "分享信件到社交平台";
		}
		activity = act;
		// initView reads targetStr into the title view, so targetStr must be assigned before this
		// call.
		View contentV = initView();
		 //设置弹出窗体的View
	    this.setContentView(contentV);
	    //设置弹出窗体的宽
	    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    //设置弹出窗体的高
	    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    //设置弹出窗体可点击
	    this.setOutsideTouchable(true);
	    this.setFocusable(true);
	    //设置弹出窗体的背景
	    this.setBackgroundDrawable(new BitmapDrawable());
	    //设置弹出的动画
	    this.setAnimationStyle(R.style.popupwindow_anim);
	    //弹出时父布局半透明
	    WindowManager.LayoutParams lp = act.getWindow().getAttributes();
	    // Dims the whole activity behind the popup. Only the dismiss override sets the alpha back.
	    lp.alpha = 0.4f;
	    act.getWindow().setAttributes(lp);
	}
	
	public PopupForShareApp(BaseActivity act,String url,int shareInType,String shareText){
		// The delegated constructor has already built the view, so the fields set below reach the
		// share calls but not the title. A null shareText keeps the default text.
		this(act,shareInType);
		this.shareUrl = url;
		this.shareInType = shareInType;
		if(shareText!=null){
			this.shareText = shareText;
		}
	}
	
	/**
	 * Margins, paddings and sizes are scaled by activity.rate. For example, a rate of 1.5 gives
	 * 15px side margins, 30px vertical padding and a 90px-high close button.
	 */
	private View initView() {
		View ret = activity.getLayoutInflater().inflate(R.layout.popup_shareapp_layout, null);
		RelativeLayout t_ll = (RelativeLayout) ret.findViewById(R.id.choose_layout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		int p_margin = (int) (10.0 * activity.rate);
		lp.leftMargin = p_margin;
		lp.rightMargin = p_margin;
		t_ll.setLayoutParams(lp);
		int t_vPadding = (int) (20.0 * activity.rate);
		int t_hPadding = (int) (10.0 * activity.rate);
		t_ll.setPadding(t_hPadding, t_vPadding, t_hPadding, t_vPadding);
		
		TextView titleTv = (TextView) ret.findViewById(R.id.share_title_tv);
		titleTv.setText(targetStr);
		
		gv = (GridView) ret.findViewById(R.id.share_gridview);
		gv.setNumColumns(3);
		gv.setHorizontalSpacing((int) (5.0 * activity.rate));
		gv.setVerticalSpacing((int) (5.0 *activity.rate));
		gv.setSelector(android.R.color.transparent);
		// onItemClick maps positions 0 to 5 to platforms by index, so this data must list its
		// icons in the same order.
		gv.setAdapter(new ShareAppAdapter(DataFactory.getShareAppData()));
		gv.setOnItemClickListener(PopupForShareApp.this);
		
		closeChooseBtn = (Button) ret.findViewById(R.id.close_choose_btn);
		RelativeLayout.LayoutParams btn_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) (60.0 *activity.rate));
		btn_lp.addRule(RelativeLayout.BELOW,R.id.choose_layout);
		btn_lp.topMargin = (int) (10.0 * activity.rate);
		btn_lp.leftMargin = p_margin;
		btn_lp.rightMargin = p_margin;
		closeChooseBtn.setLayoutParams(btn_lp);
		closeChooseBtn.setOnClickListener(this);
		return ret;
	}
	/**
	 * Resets the window alpha before closing, which undoes the dim from the constructor each time
	 * this method closes the popup.
	 */
	@Override
	public void dismiss() {
		//关闭时恢复父布局不透明
	    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
	    lp.alpha = 1f;
	    activity.getWindow().setAttributes(lp);
		super.dismiss();
	}
	@Override
	public void onClick(View v) {
		if(v==closeChooseBtn){
			dismiss();
		}
	}
	
	/**
	 * Each cell is a TextView with the platform icon drawn above its title. getItem returns the
	 * position rather than a list element.
	 */
	class ShareAppAdapter extends BaseAdapter{
		List<ViewIdAndText> flatList;
		
		public ShareAppAdapter(List<ViewIdAndText> dataL){
			flatList = dataL;
		}
		
		@Override
		public int getCount() {
			// A null list gives an empty grid instead of throwing.
			return flatList==null?0:flatList.size();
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
			// A recycled view keeps the gravity and text size set here, so only the icon and title
			// are reset on each call.
			if(convertView==null){
				convertView = new TextView(activity);
				TextView tv = (TextView) convertView;
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				// Text size grows with rate. For example, a rate of 2 gives 9 + 2.8 = 11.8.
				tv.setTextSize((float) (9.0 + 1.4 * activity.rate));
				
			}
			// The icon is a square of 70 × rate pixels, for example 105px at a rate of 1.5. Bounds
			// are required because setCompoundDrawables does not size the drawable.
			int t_drawable_size = (int) (70.0 * activity.rate);
			Drawable d = activity.getResources().getDrawable(flatList.get(position).getId());
			d.setBounds(0, 0,t_drawable_size , t_drawable_size);
			((TextView)convertView).setCompoundDrawables(null,d,null, null);
			((TextView)convertView).setText(flatList.get(position).getTitle());
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==gv){
			// Weibo receives the share text with the link appended, because its branch in
			// shareForPlats sets only the text. The other platforms get the fixed short title.
			// Positions above 5 do nothing.
			switch (position) {
			case 0:
				shareForPlats(SinaWeibo.NAME, shareText + shareUrl);
				break;
			case 1:
				shareForPlats(Wechat.NAME, "纸邮");
				break;
			case 2:
				shareForPlats(WechatMoments.NAME, "纸邮");
				break;
			case 3:
				shareForPlats(QQ.NAME, "纸邮");
				break;
			case 4:
				shareForPlats(QZone.NAME, "纸邮");
				break;
			case 5:
				shareForPlats(WechatFavorite.NAME, "纸邮");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * The fields set differ by platform. Weibo gets text only. QZone gets a title, a title link,
	 * text, a site and a site link. QQ gets a title, a title link and text. Both Wechat and
	 * WechatFavorite get a webpage-type share with a title, text and URL. The else branch, which
	 * handles WechatMoments, swaps the roles so that the short text becomes the text and shareText
	 * becomes the title.
	 */
	void shareForPlats(String platName,String text){
		ShareSDK.initSDK(activity);
		Platform.ShareParams shareParams = new Platform.ShareParams();
		if(platName.equals(SinaWeibo.NAME)){
			shareParams.setText(text);
		}else if(platName.equals(QZone.NAME)){
			shareParams.setTitle(text);
			shareParams.setTitleUrl(shareUrl);
			shareParams.setText(shareText);
			shareParams.setSite(text);
			shareParams.setSiteUrl(shareUrl);
		}else if(platName.equals(QQ.NAME)){
			shareParams.setTitle(text);
			shareParams.setTitleUrl(shareUrl);
			shareParams.setText(shareText);
		}else if(platName.equals(Wechat.NAME)){
			shareParams.setTitle(text);
			shareParams.setText(shareText);
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setUrl(shareUrl);
		}
		else if(platName.equals(WechatFavorite.NAME)){
			shareParams.setTitle(text);
			shareParams.setText(shareText);
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setUrl(shareUrl);
		}
		else{
			shareParams.setText(text);
			shareParams.setTitle(shareText);
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setUrl(shareUrl);
		}
		// Every branch receives an image path. A shareInType of 1 picks the logo path and any
		// other value picks the picture path.
		if(shareInType==1){
			shareParams.setImagePath(StaticFinalCode.shareLogoPath);
		}else{
			shareParams.setImagePath(StaticFinalCode.sharePicPath);
		}
		
		Platform platform = ShareSDK.getPlatform(platName);
		// A new listener for each share carries the platform name, so the toast can tell a
		// favorite from a share.
		platform.setPlatformActionListener(new MyPlatformActionListener(platName));
		platform.share(shareParams);
		// The popup closes right after the share starts, and the result arrives later through the
		// handler.
		dismiss();
	}
	
	/**
	 * msg.what is 0 for an error, 1 for completion and 2 for a cancel. WechatFavorite has its own
	 * toast texts for each case. The handler runs on the Looper of the thread that built the
	 * popup.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String platName = msg.getData().getString("platName");
			switch (msg.what) {
			case 0:
				if(WechatFavorite.NAME.equals(platName)){
					activity.showToast("收藏失败！");
				}else{
					activity.showToast("分享失败！");
				}
				break;
			case 1:
				if(WechatFavorite.NAME.equals(platName)){
					activity.showToast("收藏成功！");
				}else{
					activity.showToast("分享成功！");
				}
				break;
			case 2:
				if(WechatFavorite.NAME.equals(platName)){
					activity.showToast("收藏取消！");
				}else{
					activity.showToast("分享取消！");
				}
				break;
			}
			return false;
		}
	});
	class MyPlatformActionListener implements PlatformActionListener{
		
		/**
		 * A single Message is built per listener with the platform name in its Bundle, and each
		 * callback only sets what before posting it.
		 */
		private Message msg;
		public MyPlatformActionListener(String platName) {
			Bundle bd = new Bundle();
			bd.putString("platName", platName);
			msg =  new Message();
			msg.setData(bd);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			msg.what = 0;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			msg.what = 1;
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			msg.what = 2;
			handler.sendMessage(msg);
		}
		
	}
}
