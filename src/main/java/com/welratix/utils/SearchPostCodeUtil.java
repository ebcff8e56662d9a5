/*
 * Filters post codes whose name matches a keyword converted by ChineseSpelling. Each hit is tagged
 * with the converted string as its group and a match type: 2 for a literal hit in the name's first
 * letters (for strings under 6 chars), 3 for a full-pinyin prefix or a prefix of joined
 * per-character spellings. Matched objects are changed in place and returned, with no number
 * matching.
 */
package com.welratix.utils;

import android.text.TextUtils;

import com.welratix.bean.PostCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPostCodeUtil {
	public static List<PostCode> searchPostCode(String keyWord, List<PostCode> postCodes){
		List<PostCode> cs = new ArrayList<PostCode>();
		cs.clear();
		ChineseSpelling search = ChineseSpelling.getInstance();
			for(PostCode c : postCodes){
				search.setResource(keyWord);
				// The converted keyword is the same for every entry and also becomes the group.
				String s = search.getSpelling();
				if(contains(c, s)){
					c.setGroup(s);
					cs.add(c);
				}
			}
		return cs;
	}
	
	private static boolean contains(PostCode postcode, String str){
		boolean flag = false;
		if (TextUtils.isEmpty(postcode.getName())) {
			flag = false;
		} else {
			if (str.length() < 6) {
				String fl = FirstLetterUtil.getFirstLetter(postcode.getName());
				Pattern p = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(fl);
				flag = m.find();
				if (flag) {
					postcode.setNameMacherType(2);
				}
			}
			if (flag == false) {
				ChineseSpelling search = ChineseSpelling.getInstance();
				String spellings = search.getSellingWithCode(postcode.getName());
				String pinying = search.getSelling(postcode.getName()).toLowerCase();
				// "@--@" splits getSellingWithCode's output into per-character spellings.
				String spells[] = spellings.split("@--@");
				String s = str.toLowerCase();
				if (!pinying.startsWith(s)) {// 如果全拼不能匹配，才进行首字母匹配
					// Each suffix joins into a string tested as a prefix, so a search may start at
					// any later character of the name.
					for (int i = 0; i < spells.length; i++) {
						if (getNextPY(spells, i).startsWith(s)) {
							flag = true;
							break;
						}
					}
				} else {
					flag = true;
				}
				if (flag) {
					postcode.setNameMacherType(3);
				}
			}
		}
		return flag;
	}
	
	private static String getNextPY(String str[], int position){
		String ss = "";
		for(int i=position; i<str.length; i++){
			ss += str[i];
		}
		return ss;
	}
}
