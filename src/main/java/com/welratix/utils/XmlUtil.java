/*
 * Loads the bundled postcode list: a pull parser walks assets/postcode.xml and turns the name and
 * number attributes of each postcode element into a PostCode. An error is printed and ends the
 * loop without failing the call, so callers always get a list, which may be empty or partial.
 */
package com.welratix.utils;

import android.util.Xml;

import com.welratix.bean.PostCode;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析assets中的xml数据
 */
public class XmlUtil {

	/** 读取assets/postcode.xml中的邮编，每项含地名和6位邮编 */
	public static List<PostCode> getPostCodeFromXml() {
		List<PostCode> list = new ArrayList<PostCode>();
		InputStream in = null;
		try {
			in = MyApp.context.getAssets().open("postcode.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG && "postcode".equals(parser.getName())) {
					PostCode pc = new PostCode();
					// A missing attribute gives null.
					pc.setName(parser.getAttributeValue(null, "name"));
					pc.setNumber(parser.getAttributeValue(null, "number"));
					list.add(pc);
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return list;
	}
}
