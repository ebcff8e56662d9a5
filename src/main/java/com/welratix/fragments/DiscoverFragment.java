/*
 * Shows a paged list of discover items in a pull-to-refresh XListView, five per page, and opens a
 * detail screen for a tapped item. Refresh and load-more both go through reqSquareData. Every
 * reply comes back through response, which uses isRefreshing, isLoadingMore and currentPage to
 * decide whether to replace the list, append a page, step the page back or show the failure
 * layout. A refresh started while a load-more is pending waits for that reply. The host must be a
 * HomeFragmentActivity, which supplies the phone number and the toasts.
 */
package com.welratix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evvovo.welratix.R;
import com.welratix.activitys.DiscoverDetailActivity;
import com.welratix.adapters.DiscoverItemAdapter;
import com.welratix.bean.DcItemMsg;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class DiscoverFragment extends Fragment implements XListView.IXListViewListener, ResponseListener, View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * 是否正在加载更多
	 */
	boolean isLoadingMore;
	
	/**
	 * 是否正在刷新
	 */
	boolean isRefreshing;
	
	/**
	 * 当前显示的页码
	 */
	int currentPage = 1;
	
	DiscoverFragment dFragment = this;
	/**
	 * 当前活动的Activity
	 */
	public HomeFragmentActivity act;
	
	/**
	 * 当前的手机号码
	 */
	String currentMobNum;
	
	/**
	 * 发现Item  Adapter
	 */
	public DiscoverItemAdapter diAdapter;
	
	/**
	 * 发现项目信息集合
	 */
	public List<DcItemMsg> msgs;
	
	/**
	 * 发现界面的XListView
	 */
	public XListView mListView;
	
	/**
	 * 加载失败时显示的布局
	 */
	RelativeLayout loadingFailed;

	/**
	 * 重新加载按钮
	 */
	Button reLoadBtn;


	public DiscoverFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast fails if the fragment is attached to any other activity, and the phone number
		// is read only once, when the view is created.
		act = (HomeFragmentActivity) dFragment.getActivity();
		currentMobNum = act.currentMobNum;
		msgs = new ArrayList<DcItemMsg>();
		View rootView = inflater.inflate(R.layout.discover_fragment, container, false);
		mListView = (XListView) rootView.findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The adapter holds the same list object as msgs until a successful refresh replaces both.
		diAdapter = new DiscoverItemAdapter(this,msgs);
		mListView.setAdapter(diAdapter);
		mListView.setOnItemClickListener(this);
		loadingFailed = (RelativeLayout) rootView.findViewById(R.id.loading_failed_layout);
		reLoadBtn = (Button) rootView.findViewById(R.id.reloading_btn);
		reLoadBtn.setOnClickListener(this);
		mListView.autoRefresh();
		return rootView;
	}
	
	/**
	 * 请求数据
	 * @param page 页码
	 */
	void reqSquareData(int page){
		// The reply arrives later in response with the flag GET_SQUAREDATA_LIST.
		ReqApi.getSquareDataList(currentMobNum, page+"", "5", dFragment, 5000, 30000);
	}
	
	
	/**
	 * 点赞后更新对应的列表项
	 * @param position 
	 */
	public void updateZanForListView(int position) {
		DcItemMsg msg = msgs.get(position);
		msg.setIsZan(1);
		msg.setZanCount(msg.getZanCount() + 1);
		// The item is changed in place and only its row is redrawn, not the whole list.
		diAdapter.updateView(position, mListView);
	}

	/**
	 * 移除指定位置的记录并刷新列表
	 * @param position
	 */
	public void updateViewsForDown(int position){
		msgs.remove(position);
		diAdapter.reFreshView(msgs);
	}

	@Override
	public void onClick(View v) {
		if(v == reLoadBtn){
			// The list itself becomes visible again only when the next reply succeeds.
			loadingFailed.setVisibility(View.INVISIBLE);
			mListView.autoRefresh();
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever one is showing.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 更新数据
	 */
	public void upDateData() {
		mListView.autoRefresh();
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// 加载更多未返回时，等它返回后再请求第一页
		if(!isLoadingMore){
			reqSquareData(1);
		}
	}

	@Override
	public void onLoadMore() {
		// Only one load-more request runs at a time, and none while a refresh runs. The page is
		// advanced before the request and stepped back if it fails, e.g. page 2 fails and
		// currentPage returns to 1.
		if(!isLoadingMore && !isRefreshing){
			currentPage ++;
			isLoadingMore = true;
			reqSquareData(currentPage);
		}
	}

	@Override
	public void response(String resultJson, String flag) {
		// 界面已销毁（如旋转屏幕后由新的Fragment接替）时不再处理回复
		if(getActivity() == null){
			return;
		}
		if("GET_SQUAREDATA_LIST".equals(flag)){
			if(isLoadingMore && isRefreshing){  //加载更多期间开始了刷新：丢弃这一页，再请求第一页
				isLoadingMore = false;
				// Example: page 4 was pending when the refresh began, so currentPage goes back to
				// 3, and the page-1 reply that follows resets it to 1.
				currentPage --;
				mListView.stopLoadMore();
				reqSquareData(1);
				return;
			}
			// From here the reply settles this round, so the refresh flag is cleared and both
			// indicators stop before the outcome is handled.
			isRefreshing = false;
			onLoad();
			if(resultJson.startsWith("{")){  //如果是JSON
				Map<String, String> temp = JsonUtil.jsonToMap(resultJson);
				if("0".equals(temp.get("rsCode"))){  //如果加载成功
					if(isLoadingMore){
						isLoadingMore = false;
						msgs.addAll(JsonUtil.json2DcItemMsgs(resultJson));
						diAdapter.notifyDataSetChanged();
					}else{    //如果非加载更多，即为第一次或者刷新
						currentPage = 1;
						// A new adapter is needed because msgs now points to a new list that the
						// old adapter does not hold.
						msgs = JsonUtil.json2DcItemMsgs(resultJson);
						diAdapter = new DiscoverItemAdapter(this, msgs);
						mListView.setAdapter(diAdapter);
					}
					// setFailedView may have hidden the list, so every success shows it again.
					loadingFailed.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}else if("1".equals(temp.get("rsCode"))){   //如果是服务器端错误
					if(isLoadingMore){
						isLoadingMore = false;
						currentPage --;
						act.showToast(temp.get("rsCause"));
					}else{
						setFailedView();
					}
				}else{                            //其他错误
					// For any other rsCode during a refresh nothing changes, and the current list
					// stays on screen.
					if(isLoadingMore){
						isLoadingMore = false;
						currentPage --;
						act.showToast("加载失败，请稍后重试！");
					}
				}
			}else{    //如果请求失败
				if(isLoadingMore){
					isLoadingMore = false;
					currentPage --;
					act.showToast("加载失败，请稍后重试！");
				}else{
					currentPage = 1;
					setFailedView();
				}
			}
		}
	}
	
	/**
	 * The list stays invisible until a later successful reply makes it visible.
	 */
	void setFailedView(){
		msgs.clear();
		diAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.INVISIBLE);
		loadingFailed.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 点击每个Item项目的事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		//列表位置比数据下标大1，此处直接减1
		DcItemMsg dim = msgs.get(position - 1);
		// "position" carries the data index, the same kind of index that updateZanForListView and
		// updateViewsForDown take.
		Intent intent = new Intent(act,DiscoverDetailActivity.class);
		intent.putExtra("position", position - 1);
		intent.putExtra("phoneNumber", dim.getUserId());
		intent.putExtra("submit_id", dim.getSubmitId());
		intent.putExtra("h5Url", dim.getH5Url());
		intent.putExtra("isZan", dim.getIsZan());
		intent.putExtra("zanCount", dim.getZanCount());
		intent.putExtra("content", dim.getContent());
		act.startActivity(intent);
	}

	
}
