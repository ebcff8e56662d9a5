/*
 * Waits spaceTime milliseconds on a pool thread, then starts a flip animation on the view from the
 * UI thread and swaps the view's background when the flip is halfway through. start() runs the
 * task and end() cancels it; as an AsyncTask, each instance runs only once.
 */
package com.welratix.net;

import android.os.AsyncTask;
import android.view.View;

import com.evvovo.welratix.R;
import com.welratix.views.RotateAnimation;

public class RotateAnimTask extends AsyncTask<String, Integer, String> implements
		RotateAnimation.InterpolatedTimeListener {

	boolean isEnter;
	private boolean isRotate;
	/**
	 * 用于标记是否已经启动
	 */
	private boolean start;
	RotateAnimation rotateAnim;
	/**
	 * 用于标记是前面或反面(值为：true，false)
	 */
	private boolean isFace;
	View v;
	private int spaceTime;

	public RotateAnimTask(View v, int spaceTime) {
		this.v = v;
		this.spaceTime = spaceTime;
		float cX = v.getWidth() / 2.0f;
		float cY = v.getHeight() / 2.0f;
		// The pivot comes from the view's size at construction time, so a view that has not been
		// laid out yet gives a pivot of 0,0.
		rotateAnim = new RotateAnimation(cX, cY, true);
		rotateAnim.setInterpolatedTimeListener(this);
		rotateAnim.setFillAfter(true);// 设置动画结束后保持状态
	}

	public void start() {
		start = true;
		isRotate = true;
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void end(){
		isRotate = false;
		start = false;
		if(this.getStatus() != Status.FINISHED)cancel(true);
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			if (start) {
				Thread.sleep(spaceTime);
				if (isRotate) {
					publishProgress(0);
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(rotateAnim!=null)	{
			v.startAnimation(rotateAnim);
			
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	public void interpolatedTime(float interpolatedTime) {
		// isEnter limits the swap to once per pass over 0.5 and resets once the time is 0.5 or
		// less, so each flip swaps the background once.
		if (!isEnter && interpolatedTime > 0.5f) {
			isEnter = true;
			// 动画过半时切换正反面背景
			if (isFace) {
				Object obj = v.getTag(R.id.path_view_bg_id);
				if(obj != null){
					int vId = Integer.parseInt(obj.toString());
					if(vId != 0)v.setBackgroundResource(vId);
				}
				isFace = false;
			} else {
				// isFace starts false, so the first flip applies the path_view_bg_otherid
				// background; a tag value of 0 leaves the background unchanged.
				Object obj = v.getTag(R.id.path_view_bg_otherid);
				if(obj != null){
					int vId = Integer.parseInt(obj.toString());
					if(vId != 0)v.setBackgroundResource(vId);
				}
				isFace = true;
			}
		} else if(interpolatedTime <= 0.5f){
			isEnter = false;
		}
	}
	
}
