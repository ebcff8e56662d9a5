/*
 * Filters contacts by a keyword, tagging each hit with a group string and a match-type code.
 * Keywords starting with 0, 1 or + match as substrings of number or name (type 1). Other keywords
 * are converted by ChineseSpelling and tested against the name: first letters (type 2), then full
 * pinyin or per-character spellings (type 3). A raw number substring is the fallback (type 1).
 * Hits are the same instances, changed in place.
 */
package com.welratix.utils;

import android.text.TextUtils;

import com.welratix.bean.ContactSingleNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchContactUtil {
	
	public static List<ContactSingleNumber> searchSingleContact(String keyWord, List<ContactSingleNumber> contactSingleNumbers){
		List<ContactSingleNumber> cs = new ArrayList<ContactSingleNumber>();
		cs.clear();
		//电话号码数字查找
		if(keyWord.startsWith("0") || keyWord.startsWith("1") || keyWord.startsWith("+")){
			for(ContactSingleNumber c : contactSingleNumbers){
				// Both number and name must be non-null, so a nameless contact is skipped even
				// when its number matches.
				if(c.getNumber() != null && c.getName() != null
						&& (c.getNumber().contains(keyWord) || c.getName().contains(keyWord))){
					c.setGroup(keyWord);
					c.setNameMacherType(1);
					cs.add(c);
				}
			}
			return cs;
		}else{
			ChineseSpelling search = ChineseSpelling.getInstance();
			for(ContactSingleNumber c : contactSingleNumbers){
				// The result depends only on the keyword, so every contact is tested against the
				// same converted string.
				search.setResource(keyWord);
				String s = search.getSpelling();
				if(contains(c, s)){
					c.setGroup(s);
					cs.add(c);
				}else if(c.getNumber() != null && c.getNumber().contains(keyWord)){
					c.setGroup(keyWord);
					c.setNameMacherType(1);
					cs.add(c);
				}
			}
		}
		return cs;
		
	}
	
	private static boolean contains(ContactSingleNumber contact, String str){
		boolean flag = false;

		if (TextUtils.isEmpty(contact.getName())) {
			flag = false;
		} else {
			// Initials are tried only for strings shorter than 6; quote makes str literal, so "sf"
			// is found at index 1 in initials "zsf".
			if (str.length() < 6) {
				String fl = FirstLetterUtil.getFirstLetter(contact.getName());
				Pattern p = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(fl);
				flag = m.find();
				if (flag) {
					contact.setNameMacherType(2);
				}
			}
			if (flag == false) {
				ChineseSpelling search = ChineseSpelling.getInstance();
				String spellings = search.getSellingWithCode(contact.getName());
				String pinying = search.getSelling(contact.getName()).toLowerCase();
				String spells[] = spellings.split("@--@");
				String s = str.toLowerCase();
				// Full pinyin is tested as a prefix first; the suffix loop runs only when it
				// fails.
				if (!pinying.startsWith(s)) {// 如果全拼不能匹配，才进行首字母匹配
					for (int i = 0; i < spells.length; i++) {
						// Tries each suffix of the spellings; ["zhang","san","feng"] with s "sanf"
						// matches at i=1, since "sanfeng" starts with it.
						if (getNextPY(spells, i).startsWith(s)) {
							flag = true;
							break;
						}
					}
				} else {
					flag = true;
				}
				if (flag) {
					contact.setNameMacherType(3);
				}
			}
		}
		return flag;
	}
	
	private static String getNextPY(String str[], int position){
		// Joins the entries from position to the end with no separator.
		String ss = "";
		for(int i=position; i<str.length; i++){
			ss += str[i];
		}
		return ss;
	}
}
