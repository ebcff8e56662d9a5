/*
 * Plays a frame animation on an ImageView from drawable IDs, showing one frame every mDuration ms
 * through chained postDelayed calls. Decoded bitmaps form a moving window: the constructor decodes
 * the first lastPic frames, and after each shown frame the handler frees the one before it and
 * decodes the next undecoded frame. When the last frame is shown, a message with what 0 goes to
 * the given Messenger. Playback starts from the constructor.
 */
package com.welratix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.ImageView;

/**
 * Scene动画工具类
 */
public class SceneAnimation {
	private ImageView mImageView; // 用来播放动画的ImageView控件
	private int[] mFrameRess; // 用来播放动画的帧图像ID
	private int mDuration; // 每一帧播放的持续时间（毫秒）
	private int mLastFrameNo; // 最后一帧的编号
	/**
	 * Starts as the count of frames decoded up front, then serves as the index of the next frame
	 * to decode, rising to mFrameRess.length.
	 */
	int lastPic = 15;
	public SceneAnimation(ImageView pImageView, int[] pFrameRess,
			int pDuration, Messenger messenger) { // 构造函数
		this.mImageView = pImageView;
		this.mFrameRess = pFrameRess;
		this.mDuration = pDuration;
		this.messenger = messenger;
		mLastFrameNo = pFrameRess.length - 1;
		bitmaps = new Bitmap[pFrameRess.length];

		// The ID array must hold at least lastPic entries, since this loop indexes them all.
		for (int i = 0; i < lastPic; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(MyApp.context.getResources(), pFrameRess[i]);
		}
		// Frame 0 appears at once, and playText(1) shows frame 1 after one duration.
		mImageView.setImageBitmap(bitmaps[0]);
		playText(1);
	}

	Messenger messenger;
	Bitmap[] bitmaps;
	// 回收已播放的帧，并预加载下一张图片
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what is the frame just shown, so what-1 is no longer on screen; after frame 5
			// shows, bitmap 4 is freed.
			if (bitmaps[msg.what-1]!=null) {
				bitmaps[msg.what-1].recycle();
				bitmaps[msg.what-1] = null;
				System.gc();
			}
			// Decodes one more frame per shown frame until every ID has been decoded.
			if (lastPic!=mFrameRess.length) {
				bitmaps[lastPic] = BitmapFactory.decodeResource(MyApp.context.getResources(), mFrameRess[lastPic]);
				lastPic++;
			}
			return false;
		}
	});
	// 根据指定的帧编号播放指定的帧动画，内部使用
	private void playText(final int pFrameNo) {
		mImageView.postDelayed(new Runnable() { // 延迟动画指定时间
					public void run() {
						// Each frame runs mDuration after the previous one, so 20 frames at 100 ms
						// end about 1900 ms after construction.
						mImageView.setImageBitmap(bitmaps[pFrameNo]);
						handler.sendEmptyMessage(pFrameNo);
						if (pFrameNo == mLastFrameNo) { // 最后一帧的调校
							try {
								Message msg = new Message();
								msg.what = 0;
								messenger.send(msg);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else { // 播放下一帧
							playText(pFrameNo + 1);
						}
					}
				}, mDuration);
	}

}
