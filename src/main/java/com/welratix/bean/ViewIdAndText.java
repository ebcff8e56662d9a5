/*
 * Data holder pairing a drawable resource id with its caption for one share-panel entry.
 */
package com.welratix.bean;

/**
 * 图标（drawable id）和文字，分享面板的一项
 */
public class ViewIdAndText {
	public int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
