/*
 * Shows an image in an ImageView by trying, in order, a soft-reference memory cache, a file on
 * local storage, and a network download through NetUtilThread. The view's tag and fullPath both
 * end in a one-character index; the rest is the file path used as the cache key. For example, the
 * tag "/sd/a.jpg3" gives the key "/sd/a.jpg" and the index 3. OnLoadListener receives that index
 * when a download starts and when its image is shown. Decoded bitmaps are downsampled to a size
 * scaled by the activity's rate.
 */
package com.welratix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.ImageView;

import com.evvovo.welratix.R;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.net.NetUtilThread;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @category 异步加载网络图片（带下载情况传回的回调函数）
 */
public class ImgLoaderWithDill {

	private HomeFragmentActivity act;
	private OnLoadListener listener;
	/**
	 * Keyed by file path. Soft references let the garbage collector reclaim bitmaps, and a cleared
	 * or recycled entry counts as a miss.
	 */
	private Map<String, SoftReference<Bitmap>> cacheMap;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            依赖的Activity
	 * @param listener
	 *            回调函数
	 */
	public ImgLoaderWithDill(HomeFragmentActivity activity,
			OnLoadListener listener) {
		cacheMap = new HashMap<String, SoftReference<Bitmap>>();
		this.act = activity;
		this.listener = listener;
	}

	// 加载顺序依次为：内存缓存获取 -> SD缓存获取 -> 网络图片获取（下载到SD卡后读取到内存中）
	/**
	 * 加载图片
	 * 
	 * @param url
	 *            网络图片路径
	 * @param imageView
	 *            显示图片的控件
	 * @param fullPath
	 *            本地存储路径，末位字符为ImageView对应编号(区别同一页面多个图片异步加载)
	 */
	public void displayImage(String url, final ImageView imageView,
			String fullPath) {
		// The placeholder is set first so an older image never stays visible while a new one
		// loads.
		imageView.setImageDrawable(act.getResources().getDrawable(
				R.drawable.jiazaitupian_defult));
		// The cache is looked up by the view's tag, while the file is read from fullPath. Both
		// drop their last character, so they must name the same path for cached decodes to be
		// reused.
		if (!getBitmapFromCache(imageView)) {
			Bitmap bitmap = getBitmapFromSDCard(imageView,
					fullPath.substring(0, fullPath.length() - 1));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				downloadPhoto(url, imageView, fullPath);
			}
		}
	}

	private boolean getBitmapFromCache(final ImageView imageView) {
		boolean flag = false;
		// The tag must be non-null and non-empty, or this throws.
		String sID = imageView.getTag().toString()
				.substring(0, imageView.getTag().toString().length() - 1);
		if (cacheMap.containsKey(sID) && cacheMap.get(sID) != null) {
			SoftReference<Bitmap> sf = cacheMap.get(sID);
			Bitmap temp = sf.get();
			if (temp != null && !temp.isRecycled()) {
				imageView.setImageBitmap(temp);
				flag = true;
			}
		}
		return flag;
	}

	private Bitmap getBitmapFromSDCard(final ImageView imageView, String path) {
		// For a rate of 1.5, the target is 120x105, which gives a minimum side of 105 and a pixel
		// budget of 12600 for the sample size.
		int targetWidth = (int) (80 * act.rate);
		int targetHeight = (int) (70 * act.rate);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image bounds, so computeSampleSize can choose a reduction
		// before any pixels are loaded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int minSideLength = Math.min(targetWidth, targetHeight);
		opts.inSampleSize = PictureUtil.computeSampleSize(opts, minSideLength,
				targetHeight * targetWidth);
		opts.inJustDecodeBounds = false;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		Bitmap temp = BitmapFactory.decodeFile(path, opts);
		// A missing or unreadable file decodes to null and is not cached, which makes displayImage
		// fall through to a download.
		if (temp != null) {
			SoftReference<Bitmap> sf = new SoftReference<Bitmap>(temp);
			cacheMap.put(path, sf);
		}
		return temp;
	}

	private void downloadPhoto(String url, final ImageView imageView,
			String fullPath) {

		// A Handler built without a Looper binds to the calling thread's looper, so displayImage
		// must run on a thread that has one, such as the main thread.
		@SuppressWarnings("deprecation")
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				// Only replies prefixed with "filepath:" are used; any other reply is ignored and
				// onOver is not called.
				if (result.startsWith("filepath:")) {
					String apath = result.replace("filepath:", "");
					// The reply is dropped if the view's tag now names a different path, so a view
					// rebound to another image is not overwritten.
					if (apath.equals(imageView.getTag().toString()
							.substring(0, imageView.getTag().toString().length() - 1))) {
						Bitmap bitmap = getBitmapFromSDCard(imageView, apath);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							// Only the tag's last character is parsed, so indexes are limited to
							// 0–9, and a non-digit throws NumberFormatException.
							listener.onOver(Integer.parseInt(imageView.getTag()
									.toString().substring(imageView.getTag().toString().length()-1)));
						}
					}
				}
				return false;
			}
		});
		// onStart fires with the index taken from fullPath, before the request is made.
		listener.onStart(Integer.parseInt(fullPath.substring(fullPath.length() - 1)));
		// The Messenger wraps the handler, so the reply is handled on the handler's thread. The
		// save path is fullPath without its index character.
		new NetUtilThread(url,new Messenger(handler),
				fullPath.substring(0, fullPath.length() - 1), 0, 10 * 1000, 60 * 1000);
	}

	public static interface OnLoadListener {
		/**
		 * 加载完毕回调函数
		 * 
		 * @param id
		 *            区分标志
		 */
		void onOver(int id);

		/**
		 * 开始加载回调函数
		 * 
		 * @param id
		 *            区分标志
		 */
		void onStart(int id);
	}
}
