/*
 * Plain data holder for one letter shown in the discovery list. It carries its identifiers, the
 * poster, the content, the like count and like state, the time, a page URL and two lists of image
 * URLs. Fields are public and also have getters and setters, except id, which has only a setter.
 */
package com.welratix.bean;

import java.util.List;

/**
 * 发现（广场）列表的一条信件
 */
public class DcItemMsg {
	public String id;

	public void setId(String id) {
		this.id = id;
	}

	/** 订单号 */
	public String submitId;

	public String getSubmitId() {
		return submitId;
	}

	public void setSubmitId(String submitId) {
		this.submitId = submitId;
	}

	/** 发布者手机号 */
	public String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** 类型（series） */
	public int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int zanCount;

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	/**
	 * The time is kept as a String exactly as supplied; nothing in this class parses it.
	 */
	public String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** 信件页面地址 */
	public String h5Url;

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	/** 当前用户是否已赞，1为已赞 */
	public int isZan;

	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public List<String> smallUrls;

	public List<String> getSmallUrls() {
		return smallUrls;
	}

	public void setSmallUrls(List<String> smallUrls) {
		this.smallUrls = smallUrls;
	}

	public List<String> bigUrls;

	public List<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(List<String> bigUrls) {
		this.bigUrls = bigUrls;
	}
}
