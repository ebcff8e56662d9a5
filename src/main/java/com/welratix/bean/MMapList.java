/*
 * Data holder for a template group: its title, icon address and local path, plus the MList items
 * that belong to it. Fields are public and have matching accessors.
 */
package com.welratix.bean;

import java.util.List;

/**
 * 模板分组及其下的模板
 */
public class MMapList {
	public String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String local_url;

	public String getLocal_url() {
		return local_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	public List<MList> mLists;

	public List<MList> getmLists() {
		return mLists;
	}

	public void setmLists(List<MList> mLists) {
		this.mLists = mLists;
	}
}
