/*
 * Data holder for one third-level list entry, with an ordering number, a title and two addresses.
 * title has a getter but no setter, and id has a setter but no getter, so those values go through
 * the public fields.
 */
package com.welratix.bean;

/**
 * 三级列表的一项，对应t_plist表
 */
public class PList {
	public int id;

	public void setId(int id) {
		this.id = id;
	}

	public int seq;

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String title;

	public String getTitle() {
		return title;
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
}
