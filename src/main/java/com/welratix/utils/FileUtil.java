/*
 * Android file helpers: they delete files by name suffix, write a drawable resource to a PNG file,
 * and resolve a gallery content Uri to a file path through the MediaStore DATA column.
 */
package com.welratix.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作
 */
public class FileUtil {

	/** 删除目录下以suffix结尾的文件 */
	public static void deleteFiles(String dir, String suffix) {
		// listFiles returns null when dir is not a readable directory, so dir must exist; a failed
		// delete is ignored.
		for (File f : new File(dir).listFiles()) {
			if (f.getName().endsWith(suffix)) {
				f.delete();
			}
		}
	}

	/**
	 * 将drawable图片存为png文件
	 * @param opts 解码参数，可为null
	 */
	public static void sourceImg2Sdcard(Context context, int drawableId, String path, BitmapFactory.Options opts) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, opts);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 相册返回的Uri转为图片文件的绝对路径 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The result is null when the query returns no cursor or no row; getColumnIndexOrThrow
		// throws if the provider lacks the DATA column.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
