/*
 * Builds the app's folder paths, with a folder on external storage when it is mounted and internal
 * storage otherwise, plus fixed subfolders under the internal files and cache dirs. Each method
 * makes its folder with one mkdir if absent and returns the path ending in a slash. MyApp.context
 * must be set before any call.
 */
package com.welratix.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {
	/**
	 * 获取SD卡上根据产品名称创建的目录
	 * @Title: getDataStorageDir 
	 * @return
	 * String
	 */
	public static String getDataStorageDir(){
		String path = null;
		File file = null;
		// Only the MEDIA_MOUNTED state counts; read-only or removed storage takes the internal
		// files-directory branch.
		boolean isSDExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDExist) {
			path = Environment.getExternalStorageDirectory()+"/welratix";
			file = new File(path);
		} else {
			path = MyApp.context.getFilesDir().getPath() + "/welratix";
			file = new File(path);
		}
		if(!file.exists()){
			// mkdir makes one level only, which is enough because the parent is the storage root
			// or the app's files directory.
			file.mkdir();
		}
		// The trailing slash lets callers append a name, so "x.png" becomes ".../welratix/x.png".
		return file.getAbsolutePath()+"/";
	}
	
	/**
	 * 获取程序缓存目录
	 * @Title: getAppCacheDir 
	 * @return
	 * String
	 */
	public static String getAppCacheDir(){
		String path = MyApp.context.getFilesDir().getPath();
		if (path != null){
			// StaticFinalCode appends file names straight onto this slash-terminated path.
			path += "/welratix_pics/";
		}
		if(!new File(path).exists()){
			new File(path).mkdir();
		}
		return path;
	}
	
	public static String getAppCacheDirForFonts(){
		String path = MyApp.context.getFilesDir().getPath();
		if (path != null){
			path += "/welratix_fonts/";
		}
		if(!new File(path).exists()){
			new File(path).mkdir();
		}
		return path;
	}
	
	public static String getAppCachePath(){
		// This one uses the cache directory, so the system may clear tempPic contents when space
		// is low.
		String path = MyApp.context.getCacheDir().getAbsolutePath();
		if (path != null){
			path += "/tempPic/";
		}
		if(!new File(path).exists()){
			new File(path).mkdir();
		}
		return path;
	}
}
