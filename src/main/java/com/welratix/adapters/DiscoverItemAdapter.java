/*
 * Binds discover feed entries to list rows. Each row shows a masked user id, time, text, up to
 * three thumbnails and a like counter. getView inflates a row once, caches its child views in a
 * DcHolder and attaches click listeners. On every bind it rewrites the position tags those
 * listeners read, so recycled rows act on the entry they now show. One OnBtnClickListener class
 * serves the template button, the detail button and the like area: it fetches full text and
 * reopens the home activity with it, opens the detail screen, or marks the entry liked before
 * sending the like.
 */
package com.welratix.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.DiscoverDetailActivity;
import com.welratix.bean.DcItemMsg;
import com.welratix.fragments.DiscoverFragment;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.views.PrePicDialogForNet;
import com.welratix.views.ThemeDialog;

import java.util.List;
import java.util.Map;

/**
 *
 * Description:发现界面的itemlistview的数据适配器
 * 
 */
public class DiscoverItemAdapter extends BaseAdapter{
	/**
	 * Backing data, replaced as a whole by reFreshView; when it is null, getCount reports zero
	 * rows.
	 */
	private List<DcItemMsg>	msgs;
	/**
	 * Host activity, taken from the fragment at construction. It supplies the inflater, the rate
	 * factor used for every size, the progress dialog and toasts.
	 */
	HomeFragmentActivity 	act;
	ScaleAnimation			anim;
	DiscoverFragment		dFragment;
	/**
	 * Copied once in the constructor, so a later change to the activity's field is not seen by
	 * like requests sent from this adapter.
	 */
	String					currentMobNum;
	
	/**
	 * 
	 * <p>Description:创建并初始化ListView的适配器</p>
	 * @param dFragment           父页面对象
	 * @param msgs                listView的要加载呈现的所有数据
	 */
	public DiscoverItemAdapter(DiscoverFragment	dFragment,List<DcItemMsg> msgs){
		this.dFragment 		= dFragment;
		// getActivity is cast directly, so the fragment must already be attached to a
		// HomeFragmentActivity when the adapter is built.
		this.act 			= (HomeFragmentActivity) dFragment.getActivity();
		currentMobNum	= act.currentMobNum;
		this.msgs 			= msgs;	
		initAnim();
	}
	
	/**
	 * 
	 * <p>Description:更新数据适配器</p>
	 * @param        msgs   要设置给适配器的数据集合
	 */
	public void reFreshView(List<DcItemMsg> msgs){
		// Swaps in the new list reference, then asks the attached list to rebind its visible rows.
		this.msgs = msgs;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 
	 * <p>Description:为点赞增加动画效果
	 */
	void initAnim(){
		// Scales the icon from 1.0 to 1.5 about its centre over 180 ms. REVERSE with one repeat
		// shrinks it back, so a click gives a 360 ms pulse that ends at normal size, and fillAfter
		// holds that end state.
		anim = new ScaleAnimation(1.0f,1.5f,1.0f,1.5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(180);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(1);
        anim.setFillAfter(true);
	}

	@Override
	public int getCount() {
		return msgs == null? 0:msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position){
		// The row index doubles as the id, so ids follow positions and change when the list is
		// replaced.
		return position;
	}
	@Override   
	public View getView(final int position, View convertView, ViewGroup parent){
		final DcHolder holder;
		// Listeners are created only for a freshly inflated row and bound to its holder, not to a
		// position; they read the position from view tags instead.
		if (convertView == null) {    
			 convertView = act.getLayoutInflater().inflate(R.layout.discover_list_item, parent, false);
			 holder = new DcHolder();
			 holder.rootBgLl 		= (LinearLayout) convertView.findViewById(R.id.discover_item_type_layout) ;
			 holder.imageIv 		= (ImageView) convertView.findViewById(R.id.discover_item_image_iv) ;
			 // Sizes are design values times act.rate; at rate 1.0 the avatar is 45 by 45 with a
			 // 15 right margin.
			 RelativeLayout.LayoutParams imageIv_lp = new RelativeLayout.LayoutParams((int)(45.0*act.rate),(int)(45.0*act.rate));
			 imageIv_lp.rightMargin = (int)(15.0*act.rate);
			 holder.imageIv.setLayoutParams(imageIv_lp);
			 holder.userIdTv 		= (TextView) convertView.findViewById(R.id.discover_item_userid_tv) ;
			 holder.timeTv 			= (TextView) convertView.findViewById(R.id.discover_item_time_tv) ;
			 holder.userThisBtn 	= (Button) convertView.findViewById(R.id.discover_item_userthis_btn) ;
			 holder.userThisBtn.setTag(position);
			 holder.userThisBtn.setOnClickListener(new OnBtnClickListener(holder));
			 holder.contentTv 		= (TextView) convertView.findViewById(R.id.discover_item_content) ;
			 holder.picRl 			= (RelativeLayout) convertView.findViewById(R.id.discover_item_pic_rl) ;
			 holder.picGv 			= (GridView) convertView.findViewById(R.id.discover_item_pic_gv) ;
			 // Grid height is 80*rate*90/60, that is 120*rate, which fits the 60:90
			 // width-to-height cells of DiscoverPicAdapter (70 by 105 at rate 1.0).
			 RelativeLayout.LayoutParams picGv_lp = new RelativeLayout.LayoutParams((int)(270.0*act.rate),(int)(80.0*act.rate*90.0/60.0));
			 holder.picGv.setLayoutParams(picGv_lp);
			 holder.picGv.setHorizontalSpacing((int)(18.0*act.rate));
			 holder.picGv.setTag(position);
			 holder.picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> par, View v,int pos, long id) {
					// The grid's tag holds the row position rewritten on each bind, so the preview
					// opens for the entry the row currently shows; pos is the picture index within
					// that entry.
					int par_pos = Integer.parseInt(par.getTag().toString());
					new  PrePicDialogForNet(act, msgs.get(par_pos).getSubmitId(),msgs.get(par_pos).getBigUrls(),pos);
				}
			 });
			 holder.pointTv			= (TextView) convertView.findViewById(R.id.discover_item_point_tv) ;
			 holder.enterDetailBtn	= (Button) convertView.findViewById(R.id.discover_item_enter_detail_btn);
			 holder.enterDetailBtn.setTag(position);
			 holder.enterDetailBtn.setOnClickListener(new OnBtnClickListener(holder));
			 holder.zanRl 			= (RelativeLayout) convertView.findViewById(R.id.discover_item_dianzan_rl) ;
			 RelativeLayout.LayoutParams zanRl_lp = new RelativeLayout.LayoutParams((int)(80.0*act.rate),(int)(32.0*act.rate));
			 zanRl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 zanRl_lp.rightMargin = (int)(10.0*act.rate);
			 holder.zanRl.setLayoutParams(zanRl_lp);
			 holder.zanRl.setTag(position);
			 holder.zanRl.setOnClickListener(new OnBtnClickListener(holder));
			 holder.zanIv 			= (ImageView) convertView.findViewById(R.id.discover_item_zan_iv) ;
			 RelativeLayout.LayoutParams zanIv_lp = new RelativeLayout.LayoutParams((int)(20.0*act.rate),(int)(20.0*act.rate));
			 zanIv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			 zanIv_lp.rightMargin = (int)(10.0*act.rate);
			 holder.zanIv.setLayoutParams(zanIv_lp);
			 holder.zanTv 			= (TextView) convertView.findViewById(R.id.discover_item_zan_tv) ;
			 convertView.setTag(holder);
		}else{
			// Recycled row: only the position tags are refreshed, because the attached listeners
			// read them at click time.
			holder = (DcHolder) convertView.getTag();
			holder.picGv.setTag(position);
			holder.userThisBtn.setTag(position);
			holder.enterDetailBtn.setTag(position);
			holder.zanRl.setTag(position);
		}
		
		DcItemMsg dim = msgs.get(position);
		// Types 1 to 3 draw a banner background and get a taller top padding, 25 instead of 20
		// times rate; any other type gets plain white.
		int side_p  = (int) (20.0 * act.rate);
		int other_p = (int) (25.0 * act.rate);
		int bottom_p = (int) (5.0 * act.rate);
		switch (dim.getType()) {
		case 1:
			holder.rootBgLl.setBackgroundResource(R.drawable.icon_discover_dingbujing);
			holder.rootBgLl.setPadding(side_p,other_p, side_p, bottom_p);
			break;
		case 2:
			holder.rootBgLl.setBackgroundResource(R.drawable.icon_discover_dingbunew);
			holder.rootBgLl.setPadding(side_p,other_p, side_p, bottom_p);
			break;
		case 3:
			holder.rootBgLl.setBackgroundResource(R.drawable.icon_discover_dingbuhot);
			holder.rootBgLl.setPadding(side_p,other_p, side_p, bottom_p);
			break;
		default:
			holder.rootBgLl.setBackgroundColor(Color.WHITE);
			holder.rootBgLl.setPadding(side_p,side_p, side_p, bottom_p);
			break;
		}
		
		// Keeps the first and last three characters, so abcdefgh becomes abc*****fgh; an id
		// shorter than three characters makes substring throw.
		holder.userIdTv.setText(new StringBuilder().append(dim.getUserId().substring(0, 3)).append("*****").append(dim.getUserId().substring(dim.getUserId().length()-3)).toString());
		holder.timeTv.setText(dim.getTime());
		// Text gets four lines when thumbnails are shown and six when the picture area is hidden.
		if(dim.getSmallUrls()!=null && dim.getSmallUrls().size()>0){
			holder.contentTv.setMaxLines(4);
		}else{
			holder.contentTv.setMaxLines(6);
		}
		holder.contentTv.setText(dim.getContent());
		holder.zanTv.setText(String.valueOf(dim.getZanCount()));
		// The liked flag sets the icon and colour, and also whether the like area still accepts
		// clicks.
		if (dim.getIsZan()==1) {
			setZan2YiDian(holder);
		}else{
			setZan2WeiDian(holder);
		}
		// Reset on each bind because a recycled row may have shown it. It is shown only for more
		// than three pictures, since the picture adapter displays at most three.
		holder.pointTv.setVisibility(View.INVISIBLE);
		if (dim.getSmallUrls()!=null && dim.getSmallUrls().size()>0) {
			holder.picRl.setVisibility(View.VISIBLE);
			// A new picture adapter is built on every bind, tied to this row's grid and this
			// entry's id and URLs.
			DiscoverPicAdapter adapter = new DiscoverPicAdapter(act,holder.picGv,dim.getSubmitId(),dim.getSmallUrls());
			holder.picGv.setAdapter(adapter);
			if (dim.getSmallUrls().size()>3) {
				holder.pointTv.setVisibility(View.VISIBLE);
			}
		}else{
			holder.picRl.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void updateView(int posi, ListView listView) { 
		// Rebinds one row in place without notifying the whole list. Both visible positions are
		// shifted down by one: with first 4 and last 9 the accepted range is 3 to 8, and position
		// 5 maps to child 2. That child is passed as convertView, so it must carry a DcHolder tag.
		int visibleFirstPosi = listView.getFirstVisiblePosition()-1; 
		int visibleLastPosi = listView.getLastVisiblePosition()-1; 
		 
		if(posi >= visibleFirstPosi && posi <= visibleLastPosi){  
			View view = listView.getChildAt(posi - visibleFirstPosi); 
			getView(posi, view, listView); 
		} 
	}
	
	/**
	 * Liked look: red icon and count, and the like area stops taking clicks, so the row cannot
	 * send a second like.
	 */
	void setZan2YiDian(DcHolder holder){
		holder.zanRl.setClickable(false);
		holder.zanIv.setBackgroundResource(R.drawable.icon_discover_zanhong);
		holder.zanTv.setTextColor(act.getResources().getColor(R.color.discover_zan_red));
	}
	/**
	 * Not-liked look: grey icon and count, with the area clickable again; recycled rows that last
	 * showed a liked entry need this.
	 */
	void setZan2WeiDian(DcHolder holder){
		holder.zanRl.setClickable(true);
		holder.zanIv.setBackgroundResource(R.drawable.icon_discover_zanhui);
		holder.zanTv.setTextColor(act.getResources().getColor(R.color.discover_zan_gray));
	}
	

	/**
	 * Child views of one row, found once at inflation and stored as the row view's tag.
	 */
	class DcHolder {
		LinearLayout rootBgLl;
		ImageView imageIv; 
		TextView userIdTv; 
		TextView timeTv; 
		Button userThisBtn; 
		TextView contentTv; 
		RelativeLayout picRl; 
		GridView picGv; 
		TextView pointTv; 
		Button enterDetailBtn;
		RelativeLayout zanRl;
		ImageView zanIv; 
		TextView zanTv;
	}
	
	/**
	 * Each of the three clickable views in a row gets its own instance sharing that row's holder.
	 * onClick tells them apart by comparing the clicked view with the holder's fields. The
	 * template button's instance also receives the full-text reply.
	 */
	class OnBtnClickListener implements View.OnClickListener, ResponseListener{
		/**
		 * Lets the anonymous dialog listener hand this object, not itself, to the request as the
		 * reply target.
		 */
		OnBtnClickListener listener = this;
		private DcHolder	holder;
		public OnBtnClickListener(DcHolder holder){
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The tag holds the row position written on the latest bind.
			int position = (Integer) v.getTag();
			final DcItemMsg dim = msgs.get(position);
			if (v == holder.userThisBtn) {
				final ThemeDialog dialog = ThemeDialog.createSingleDialog(act, "提示", "　是否确认使用该文正文作为写作模板，但此操作会清空原有书信内容,是否继续？");
				dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {
					@Override
					public void onSureClicked(Dialog dialog, int position) {
						dialog.cancel();
						// The progress dialog shown here is dismissed in response once the
						// full-text reply arrives.
						act.tpd.show();
						ReqApi.getContentByOrderNum(dim.getSubmitId(), listener, 5000, 10000);
					}
					@Override
					public void onCancel(Dialog dialog) {
						dialog.cancel();
					}
				});
				dialog.show();
			}else if (v == holder.enterDetailBtn) {
				
				// Passes the entry's fields as extras, so the detail screen starts with the
				// current like state and count.
				Intent intent = new Intent(act,DiscoverDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("phoneNumber", dim.getUserId());
				intent.putExtra("submit_id", dim.getSubmitId());
				intent.putExtra("h5Url", dim.getH5Url());
				intent.putExtra("isZan", dim.getIsZan());
				intent.putExtra("zanCount", dim.getZanCount());
				intent.putExtra("content", dim.getContent());
				act.startActivity(intent);
				
			}else if (v == holder.zanRl) {
				// The row and the cached entry are updated before the request is sent, so a later
				// rebind keeps the new count. The request's reply is not read.
				setZan2YiDian(holder);
				dim.setZanCount(dim.getZanCount()+1);
				dim.setIsZan(1);
				holder.zanTv.setText(String.valueOf(dim.getZanCount()));
				holder.zanIv.startAnimation(anim);
				ReqApi.dianzan(dim.getSubmitId(), currentMobNum, new ResponseListener() {
					@Override
					public void response(String resultJson, String flag) {
					}
				}, 3000, 5000);
			}
		}

		@Override
		public void response(String resultJson, String flag) {
			// Only the full-text reply is handled. A reply not starting with { is shown as a toast
			// as it stands. A JSON reply with rsCode 0 reopens the home activity with the content
			// and the useThis flag, and any other code shows a failure toast.
			if ("GET_CONTENT_BY_ORDERNUM".equals(flag)) {
				act.tpd.dismiss();
				if (resultJson.startsWith("{")) {
					Map<String,String> temp = JsonUtil.jsonToMap(resultJson);
					if ("0".equals(temp.get("rsCode"))) {
						String content = temp.get("content");
						Intent intent = new Intent(act,HomeFragmentActivity.class);
						intent.putExtra("useThis", true);
						intent.putExtra("content", content);
						act.startActivity(intent);
					}else{
						act.showToast("全文获取失败!");
					}
				}else{
					act.showToast(resultJson);
				}
			}
		}
	}
	
}
