/*
 * Holds a place name with its postal number and produces two derived values. The first is a sort
 * key from ChineseSpelling, which PostCodeAdapter uses for letter headers. The second is a
 * search-highlighted name; setGroup stores the query and setNameMacherType stores the match kind
 * before getSearchName is called.
 */
package com.welratix.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welratix.utils.ChineseSpelling;
import com.welratix.utils.FirstLetterUtil;

public class PostCode {
	long id;
	String name, number;
	int nameMacherType;
	private int start, end;
	String str;

	public int getNameMacherType() {
		return nameMacherType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNameMacherType(int nameMacherType) {
		this.nameMacherType = nameMacherType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Computed from name on every call with a new ChineseSpelling and never cached, so the
	 * adapter's repeated calls redo the conversion each time.
	 */
	public String getSort_key() {
		ChineseSpelling spell = new ChineseSpelling();
		return spell.getSelling(name);
	}

	public void setGroup(String str) {
		this.str = str;
	}

	/**
	 * Same match kinds as the other beans: 1 is a substring of the name, 2 is a case-insensitive
	 * match in the initials with offsets reused in the name, and 3 is a match across character
	 * spellings. A null query or another type returns the name unstyled.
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
				style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		} else if (nameMacherType == 2) {
			String firstLetters = FirstLetterUtil.getFirstLetter(name);
			start = firstLetters.toLowerCase().indexOf(str.toLowerCase());
			if (start != -1) {
				end = start + str.length();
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
			// E.g. with pieces bei, jing and query "beij", the match starts at 0. "bei" is shorter
			// than 4, leaving "j", which "jing" covers, so end is 2 and both characters turn red.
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
			if (start != -1 && end > start) {
				style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		return style;
	}

	/**
	 * Joins the pieces from pos to the end; a pos past the last piece gives "".
	 */
	private static String getNextPY(String[] pys, int pos) {
		String str = "";
		for (int i = pos; i < pys.length; i++) {
			str += pys[i];
		}
		return str;
	}

}
