/*
 * Shows an image above a Button's text. The key is first tried as a local file path; if no image
 * decodes from it, the default image is shown while a NetUtilThread downloads the URL. The
 * download reply reaches a Handler through a Messenger, and the Handler loads the saved file onto
 * the button. Every path ends in setDrawableTop, which sizes the image from the activity's rate.
 */
package com.welratix.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.Button;

import com.evvovo.welratix.R;
import com.welratix.activitys.BaseActivity;
import com.welratix.net.NetUtilThread;

/**
 * 图片加载工具
 */
public class PictureLoader {
	
	public interface LoadStatusListener {
		public void onBackStatus(int statusCode);
	}
	
	/**
	 * 显示图片
	 * @Title: displayImage 
	 * void
	 * @param act
	 * @param urlPath
	 * @param b
	 * @param key
	 */
	public static void displayImage(BaseActivity act, String urlPath, Button b, String key){
		// The key is passed on as a file path, so the cache check is just a decode of that path. A
		// null result means there is no readable image there.
		Drawable d = getDrawableFromSDCard(act, b, key);
		
		//判断存储卡上是否存在该图片
		if(d != null){
			setDrawableTop(act, b, d);
		}else{
			// The return value is unused; the call creates the picture cache folder if it is
			// missing.
			SDCardUtil.getAppCacheDir();
			downloadPhoto(act, urlPath, b, key);
		}
	}
	
	/**
	 * 从SD卡上获取图片
	 * @Title: getDrawableFromSDCard 
	 * Drawable
	 * @param filePath
	 * @return
	 */
	private static Drawable getDrawableFromSDCard(BaseActivity act, Button b, String filePath){
		return Drawable.createFromPath(filePath);
	}
	
	/**
	 * 下载图片
	 * @Title: downloadPhoto 
	 * void
	 * @param urlPath
	 */
	private static void downloadPhoto(final BaseActivity act, String urlPath, final Button b, final String key){
		Handler han = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				// Only replies in "result" that begin with "filepath:" are handled, and the text
				// after the first colon is used as the saved path. Any other reply leaves the
				// default image in place.
				String values = msg.getData().getString("result");
				if(values.startsWith("filepath:")){
				Drawable d = getDrawableFromSDCard(act, b, values.substring(values.indexOf(":")+1));
					if(d != null){
						setDrawableTop(act, b, d);
					}else{
						Drawable dd = act.getResources().getDrawable(R.drawable.defult_img);
						setDrawableTop(act, b, dd);
					}
				}
				return false;
			}
			
		});
		// The default image is set at once so the button is not blank while the download runs.
		Drawable d = act.getResources().getDrawable(R.drawable.defult_img);
		setDrawableTop(act, b, d);
		//异步方式下载图片
		new NetUtilThread(urlPath, new Messenger(han), key, 0, 5000, 30000);
	}
	
	/**
	 * 将图片添加到Button的上方
	 * @Title: setDrawableTop 
	 * void
	 * @param act
	 * @param b
	 * @param d
	 */
	private static void setDrawableTop(BaseActivity act, Button b, Drawable d){
		// The side is 4/5 of 50 times rate, so rate 2 gives 50*2*4/5 = 80 pixels, truncated to
		// int. setCompoundDrawables needs the bounds already set, so setBounds must come first.
		int picWidth_Height = (int) (50*act.rate*4/5);
		d.setBounds(0, 0, picWidth_Height, picWidth_Height);
		b.setCompoundDrawables(null, d, null, null);
		b.setCompoundDrawablePadding(0);
	}
}
