/*
 * Checks strings for null, emptiness and surrogate characters.
 */
package com.welratix.utils;

/**
 * 文本判断
 */
public class TextTool {

	/** null或长度为0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** trim为true时只有空白也算空 */
	public static boolean isEmpty(String str, boolean trim) {
		if (str == null) {
			return true;
		}
		return (trim ? str.trim() : str).length() == 0;
	}

	public static boolean isNull(String str) {
		return str == null;
	}

	/** 含有表情符号（代理对字符）则返回true */
	public static boolean containsEmoji(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Every supplementary-plane character is stored as a surrogate pair, so it counts
			// whether or not it is an emoji; a null str throws.
			if (c >= 0xD800 && c <= 0xDFFF) {
				return true;
			}
		}
		return false;
	}
}
