package com.welratix.picturechoose;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback that receives a Bitmap loaded off the UI path, together with the ImageView it was
 * requested for.
 */
public interface ImgCallBack {
	/**
	 * @param view
	 *            当前加载异步图片的控件对象
	 * @param bitmap
	 *            当前加载成功的Bitmap对象
	 */
	public void resultImgCall(ImageView view, Bitmap bitmap);
}
