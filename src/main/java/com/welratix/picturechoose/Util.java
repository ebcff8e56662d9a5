/*
 * Loads thumbnails off the main thread. Each result goes to an ImgCallBack only if the decode
 * succeeded and the target ImageView still carries the same path.
 */
package com.welratix.picturechoose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welratix.utils.PictureUtil;

/**
 * 在后台线程解码缩略图，完成后通过 ImgCallBack 交给界面
 */
public class Util {

	/** 缩略图的目标边长，约为屏幕宽度的三分之一 */
	private int thumbSide;

	public Util(Context context) {
		// On a 1080px-wide screen this is 360.
		thumbSide = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	/**
	 * 加载 path 的缩略图。imageView 的 tag 须为 path，控件被复用给别的图片时结果不再回调。
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack icb, final String path) {
		// The thread pool runs several loads at once instead of one after another.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the image size, so the sample factor is chosen before
				// any pixels are decoded. With thumbSide 360, the pixel cap passed is 129600.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = PictureUtil.computeSampleSize(opts, thumbSide, thumbSide * thumbSide);
				opts.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, opts);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && path.equals(imageView.getTag())) {
					icb.resultImgCall(imageView, bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
