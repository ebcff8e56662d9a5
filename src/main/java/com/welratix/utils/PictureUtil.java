/*
 * Photo-loading helpers: one picks a BitmapFactory inSampleSize from the dimensions of a
 * bounds-only decode, and one reads the EXIF rotation.
 */
package com.welratix.utils;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片缩放、旋转角度
 */
public class PictureUtil {

	/**
	 * 计算inSampleSize，小于等于8时取2的幂，否则取8的倍数
	 * @param minSideLength 短边不小于该值，-1为不限
	 * @param maxNumOfPixels 像素总数不超过该值，-1为不限
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// For example, an initial 3 rounds up to 4 as a power of two, and an initial 10 rounds up
		// to 16 as a multiple of 8.
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// 解码失败时outWidth、outHeight为-1，此时结果为1
		double w = options.outWidth;
		double h = options.outHeight;
		// This is the smallest factor that keeps the pixel count within the limit: 4000x3000 with
		// a limit of 1,200,000 gives ceil(sqrt(10)) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// This is the largest factor that keeps both sides at least minSideLength, or 128 when
		// there is no such limit.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (minSideLength == -1) {
			return lowerBound;
		}
		return upperBound;
	}

	/** 读取照片EXIF中的旋转角度：0、90、180、270 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped, transposed and normal orientations fall through to 0, and so does a failed
			// read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
