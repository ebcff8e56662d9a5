/*
 * Converts Chinese text to lowercase, toneless pinyin, one reading per character, and keeps
 * non-Chinese characters as they are. toPinyins does the work: it asks pinyin4j for the pinyin of
 * the whole string, which can pick phrase readings for polyphonic characters, and fit splits that
 * back into per-character readings. getSelling joins the readings directly, getSellingWithCode
 * joins them with "@--@", and FirstLetterUtil takes their first letters. All calls share the
 * single output format set in the constructor.
 */
package com.welratix.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、无声调，ü写作v），非汉字原样保留
 */
public class ChineseSpelling {

	/**
	 * Created on first use; getInstance is synchronized so that two threads cannot each create
	 * one.
	 */
	private static ChineseSpelling instance;
	private HanyuPinyinOutputFormat format;
	/**
	 * The text that getSpelling converts; setResource must be called first, because a null value
	 * makes toPinyins throw on chs.length().
	 */
	private String resource;

	public ChineseSpelling() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized ChineseSpelling getInstance() {
		if (instance == null) {
			instance = new ChineseSpelling();
		}
		return instance;
	}

	/** 全拼，如"北京市"得到"beijingshi" */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (String py : toPinyins(chs)) {
			sb.append(py);
		}
		return sb.toString();
	}

	/** 每个字一段，以"@--@"连接，第i段对应第i个字 */
	public String getSellingWithCode(String chs) {
		// For example "北京" gives "bei@--@jing", and an empty input gives "".
		StringBuilder sb = new StringBuilder();
		String[] pys = toPinyins(chs);
		for (int i = 0; i < pys.length; i++) {
			if (i > 0) {
				sb.append("@--@");
			}
			sb.append(pys[i]);
		}
		return sb.toString();
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/** setResource所设文字的全拼 */
	public String getSpelling() {
		return getSelling(resource);
	}

	/**
	 * 每个字的读音。多音字按整句读音（pinyin4j的词库，如"重庆"）选，
	 * 对不上时取第一个读音
	 */
	String[] toPinyins(String chs) {
		// fit writes no slot unless the whole string fits, so on failure the loop below fills
		// every slot.
		String[] pys = new String[chs.length()];
		String whole;
		try {
			whole = PinyinHelper.toHanYuPinyinString(chs, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// With no whole-string result, fit can succeed only for empty input, so every
			// character falls back to its first reading.
			whole = "";
		}
		if (!fit(whole, 0, chs, 0, pys)) {
			for (int i = 0; i < pys.length; i++) {
				pys[i] = readings(chs.charAt(i))[0];
			}
		}
		return pys;
	}

	/** 从第i个字、whole的第pos位起，为每个字选一个读音拼出whole */
	private boolean fit(String whole, int pos, String chs, int i, String[] pys) {
		// This is a backtracking search. It tries each reading of character i that matches whole
		// at pos, and it writes slot i only when the rest also fits, so a failed branch leaves no
		// trace. For example, with whole "chongqing", if 重 offers zhong and then chong, zhong
		// fails at 0, chong matches, and qing for 庆 ends exactly at pos 9.
		if (i == chs.length()) {
			return pos == whole.length();
		}
		for (String py : readings(chs.charAt(i))) {
			if (whole.startsWith(py, pos) && fit(whole, pos + py.length(), chs, i + 1, pys)) {
				pys[i] = py;
				return true;
			}
		}
		return false;
	}

	/** 一个字的所有读音，非汉字为其本身 */
	private String[] readings(char c) {
		String[] pys = null;
		try {
			pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
		}
		// A format error or a null or empty result gives the character itself, so every character
		// has at least one reading.
		return pys == null || pys.length == 0 ? new String[] { String.valueOf(c) } : pys;
	}
}
