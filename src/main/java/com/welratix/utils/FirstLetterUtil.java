/*
 * Builds the first-letter abbreviation of Chinese text from the readings of ChineseSpelling, where
 * a non-Chinese character is its own reading, so "北京A" gives "bjA".
 */
package com.welratix.utils;

/**
 * 取每个字拼音的首字母
 */
public class FirstLetterUtil {

	/** 每个字一个字母，如"北京市"得到"bjs"，非汉字原样保留 */
	public static String getFirstLetter(String chs) {
		StringBuilder sb = new StringBuilder();
		for (String py : ChineseSpelling.getInstance().toPinyins(chs)) {
			sb.append(py.charAt(0));
		}
		return sb.toString();
	}
}
