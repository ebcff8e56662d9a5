/*
 * Holds one contact name and a single phone number with a chosen flag, and renders search hits in
 * red. setGroup stores the query and setNameMacherType stores the match kind. getSearchName
 * colours the matched part of the name, and getSearchNumber colours the first occurrence of the
 * query in the number. start and end are scratch fields that each call rewrites.
 */
package com.welratix.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.welratix.utils.ChineseSpelling;
import com.welratix.utils.FirstLetterUtil;

public class ContactSingleNumber {
	private String name;
	private String number;
	private String sort_key;
	private int nameMacherType;
	private int start, end;
	private String str;
	private String id;
	/**
	 * Stored as an int; no value of it is interpreted in this class.
	 */
	private int isChoosed;

	public int getIsChoosed() {
		return isChoosed;
	}

	public void setIsChoosed(int isChoosed) {
		this.isChoosed = isChoosed;
	}

	public int getNameMacherType() {
		return nameMacherType;
	}

	public void setNameMacherType(int nameMacherType) {
		this.nameMacherType = nameMacherType;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort_key() {
		return sort_key;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	public void setGroup(String str) {
		this.str = str;
	}

	/**
	 * Concatenates pieces from pos to the end, e.g. pieces a, b, c from 1 give "bc"; a pos at or
	 * past the end gives "".
	 */
	private static String getNextPY(String[] pys, int pos) {
		String str = "";
		for (int i = pos; i < pys.length; i++) {
			str += pys[i];
		}
		return str;
	}

	/**
	 * Same three match kinds: 1 is a direct substring of the name, 2 is a case-insensitive match
	 * in the initials whose offsets are reused in the name, and 3 is a match on character
	 * spellings. A null query or any other type returns the name unstyled.
	 */
	public SpannableStringBuilder getSearchName() {
		SpannableStringBuilder style = new SpannableStringBuilder(name);
		if (str == null) {
			return style;
		}
		if (nameMacherType == 1) {
			start = name.indexOf(str);
			if (start != -1) {
				end = start + str.length();
				Log.i("1-start-end", start + "-" + end);
				style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		} else if (nameMacherType == 2) {
			String firstLetters = FirstLetterUtil.getFirstLetter(name);
			start = firstLetters.toLowerCase().indexOf(str.toLowerCase());
			if (start != -1) {
				end = start + str.length();
				Log.i("2-start-end", start + "-" + end);
				style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		} else if (nameMacherType == 3) {
			ChineseSpelling spellping = ChineseSpelling.getInstance();
			String name_spellings = spellping.getSellingWithCode(name);
			String[] pys = name_spellings.split("@--@");
			// Reset so that when nothing matches, start stays -1 and no span is set.
			start = -1;
			int i = 0;
			// Piece index i doubles as the name's character offset. E.g. with pieces li, ming and
			// query "lim", the match starts at 0 ("liming"). "li" is shorter than 3, and the
			// remainder "m" fits in "ming", so end is 2 and both characters turn red.
			for (; i < pys.length; i++) {
				String temp = getNextPY(pys, i);
				if (temp.startsWith(str.toLowerCase())) {
					start = i;

					String temp2 = str;
					for (int j = i; j < pys.length; j++) {
						if (pys[j].length() >= temp2.length()) {
							end = j + 1;
							break;
						} else {
							temp2 = temp2.substring(pys[j].length());
						}
					}

					break;
				}
			}
			Log.i("3-start-end", start + "-" + end);
			if (start != -1 && end > start) {
				style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}

	/**
	 * Highlights only the first occurrence; a null query or no occurrence returns the number
	 * unstyled.
	 */
	public SpannableStringBuilder getSearchNumber() {
		SpannableStringBuilder styleNumber = new SpannableStringBuilder(number);
		if (str != null) {
			start = number.indexOf(str);
			if (start != -1) {
				end = start + str.length();
				styleNumber.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return styleNumber;
	}

}
