/*
 * Data holder for one photo in a letter. It pairs the local file path with the address the photo
 * gets after upload, and also holds the owning mail's id and a loading flag.
 */
package com.welratix.bean;

/**
 * 信件中的照片，对应t_pic表
 */
public class Pic {
	public int id;

	public void setId(int id) {
		this.id = id;
	}

	/** 上传后服务器上的地址 */
	public String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 本地文件路径 */
	public String local_url;

	public String getLocal_url() {
		return local_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	public long mail_id;

	public long getMail_id() {
		return mail_id;
	}

	public void setMail_id(long mail_id) {
		this.mail_id = mail_id;
	}

	/** 是否正在加载 */
	public boolean isLoading;

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
}
