/*
 * Holds a phone contact with several numbers and renders search hits as red-highlighted text. A
 * caller sets the query with setGroup and the match kind with setNameMacherType. getSearchName
 * then colours the matched part of the name, getSearchNumber colours the first number containing
 * the query, and getSearchNumberCount counts such numbers. start and end are scratch fields that
 * each of these calls overwrites.
 */
package com.welratix.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.welratix.utils.ChineseSpelling;
import com.welratix.utils.FirstLetterUtil;

import java.util.List;

public class Contact {
	private String name;
	private List<String> numbers;
	private String sort_key;
	private int nameMacherType;
	/**
	 * Span bounds from the latest highlight; they persist between calls, so a later call starts
	 * from whatever an earlier one left.
	 */
	private int start, end;
	/**
	 * str is the current search query set by setGroup; null means no highlighting.
	 */
	private String str, id;
	private int numberCount;

	public int getNumberCount() {
		return numberCount;
	}

	public void setNumberCount(int numberCount) {
		this.numberCount = numberCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNameMacherType() {
		return nameMacherType;
	}

	public List<String> getNumbers() {
		return numbers;
	}

	public void setNumbers(List<String> numbers) {
		this.numbers = numbers;
	}

	public void setNameMacherType(int nameMacherType) {
		this.nameMacherType = nameMacherType;
	}

	public Contact(String name, List<String> number, String sort_key) {
		super();
		this.name = name;
		this.numbers = number;
		this.sort_key = sort_key;
	}
	public Contact() {
		super();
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
	 * Type 1 finds the query directly in the name. Type 2 finds it case-insensitively in the
	 * FirstLetterUtil initials and reuses those offsets in the name, so it assumes one initial per
	 * character. Type 3 matches against the spellings of the name's characters. Any other type
	 * returns the plain name.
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
			// Splits the joined spellings into pieces; each piece's index is then used as a
			// character offset in the name.
			String[] pys = name_spellings.split("@--@");
			int i = 0;
			// Finds the first piece from which the remaining spellings start with the query, then
			// consumes whole pieces until the remainder fits. E.g. with pieces zhang, san, feng
			// and query "sanf", the match starts at 1. "san" is shorter than 4, leaving "f", which
			// "feng" covers, so end is 3 and characters 1 and 2 turn red.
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

	private static String getNextPY(String[] pys, int pos) {
		String str = "";
		for (int i = pos; i < pys.length; i++) {
			str += pys[i];
		}
		return str;
	}

	public int getSearchNumberCount() {
		int i = 0;
		for (String number : numbers) {
			if (number.contains(str)) {
				i++;
			}
		}
		return i;

	}

	/**
	 * With no numbers, returns empty text. Otherwise returns the first number unstyled, unless a
	 * query is set, in which case it returns the first number containing the query with the match
	 * in red.
	 */
	public SpannableStringBuilder getSearchNumber() {

		SpannableStringBuilder styleNumber;
		if (numbers.size() == 0) {
			styleNumber = new SpannableStringBuilder("");
		} else {
			styleNumber = new SpannableStringBuilder(numbers.get(0));
			if (str != null) {
				for (String number : numbers) {
					if (number.contains(str)) {
						styleNumber = new SpannableStringBuilder(number);
						start = number.indexOf(str);
						if (start != -1) {
							end = start + str.length();
							styleNumber.setSpan(new ForegroundColorSpan(Color.RED), start,
									end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						break;
					}
				}
			}
		}
		return styleNumber;
	}
}
