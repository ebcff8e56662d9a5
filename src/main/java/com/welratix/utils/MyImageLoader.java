/*
 * Sets images as ImageView backgrounds, looking in three places in order: a soft-reference memory
 * cache, a local file, then a network download whose result comes back through a Handler. A view's
 * tag is a file path followed by one extra character, which is the view's grid position as a
 * single digit; fullPath has the same trailing character. The memory cache and download use the
 * path without that last character. Soft references let the garbage collector reclaim cached
 * bitmaps when memory is low, which sends later lookups back to disk.
 */
package com.welratix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.GridView;
import android.widget.ImageView;

import com.welratix.net.NetUtilThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class MyImageLoader {
	
	/**
	 * Keyed by file path with the trailing position character removed.
	 */
	private Map<String,SoftReference<Bitmap>> cacheMap=new HashMap<String, SoftReference<Bitmap>>();
	private GridView gridView;
	
	
	
	public MyImageLoader(GridView gridView) {
		super();
		this.gridView = gridView;
	}

	public void displayImage(String url,final ImageView imageView,String fullPath){
		boolean isOk=getBitmapFromCache(imageView); 
		if (!isOk) {
			// The trailing position character is dropped to get the real file path.
			Bitmap bitmap=getBitmapFromSDCard(imageView,fullPath.substring(0, fullPath.length()-1));
			if (bitmap!=null) {
				imageView.setBackground(new BitmapDrawable(MyApp.context.getResources(), bitmap));
			} else {
				downloadPhoto(url,imageView,fullPath);
			}
			
		}
	}
	private boolean getBitmapFromCache(final ImageView imageView){
		boolean isOk=false;
		// Tag "/d/a.jpg3" gives key "/d/a.jpg".
		String sID=imageView.getTag().toString().substring(0, imageView.getTag().toString().length()-1);
    	if(cacheMap.containsKey(sID)&&cacheMap.get(sID)!=null){
    		SoftReference<Bitmap> sf=cacheMap.get(sID);
    		Bitmap temp=sf.get();
    		if (temp!=null) {
    			if (!temp.isRecycled()) {
    				imageView.setBackground(new BitmapDrawable(MyApp.context.getResources(), temp));
    				isOk=true;
				}
    		}	
    	}
    	return isOk;
	}
	private Bitmap getBitmapFromSDCard(final ImageView imageView,String fullPath){
		Bitmap bitmap = null;
		InputStream in=null;
		try {
			File file=new File(fullPath);
			if(!file.exists()){
				bitmap=null;
			}else {
				in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				SoftReference<Bitmap> sf=new SoftReference<Bitmap>(bitmap);
				// A failed decode still stores a reference to null, and the cache lookup treats
				// that as a miss.
				cacheMap.put(fullPath, sf);
				
			}
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private void downloadPhoto(final String url1,final ImageView imageView,final String fullPath){
		// The Handler binds to the looper of the thread that called displayImage, so the callback
		// runs on that thread.
		Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result=msg.getData().getString("result");
				if (result.startsWith("filepath:")) {
					String filePath=result.replace("filepath:", "");
					// Only a result whose path matches the view's current tag is applied, so a
					// view reused for another image ignores a late download.
					if (filePath.equals(imageView.getTag().toString().substring(0,imageView.getTag().toString().length()-1))) {
						Bitmap bitmap=BitmapFactory.decodeFile(filePath);
						if (bitmap!=null) {
							if (gridView!=null) {
								int firstPos=gridView.getFirstVisiblePosition();
								int lastPos=gridView.getLastVisiblePosition();
								// The last tag character is the position, for example "/d/a.jpg3"
								// gives 3; the image is shown only if that position is within the
								// visible range.
								int currentPos = Integer.parseInt(imageView.getTag().toString()
									.charAt(imageView.getTag().toString().length()-1)+"");
								if (currentPos>=firstPos&&currentPos<=lastPos) {									
									imageView.setBackground(new BitmapDrawable(MyApp.context.getResources(), bitmap));
								}
							} else {
								imageView.setBackground(new BitmapDrawable(MyApp.context.getResources(), bitmap));
							}							
							SoftReference<Bitmap> sf=new SoftReference<Bitmap>(bitmap);
				    		cacheMap.put(filePath, sf);
						}	
					}	
				}
				return false;
			}
		});
		// The download target is fullPath without its trailing character, which is the path the
		// handler compares against the tag.
		new NetUtilThread(url1, new Messenger(handler),fullPath.substring(0, fullPath.length()-1),0, 10000,60000);
	}
	

}
