/*
 * Data record for one mail item: sender and receiver details, post code, title, content, time,
 * status and attached pictures. Every field is public and also has a getter and setter, so callers
 * may use either. setId2Pics links the attached Pic objects to this mail's id.
 */
package com.welratix.bean;

import java.util.List;

public class Mail {
	/**
	 * Flag with no behaviour in this class; callers set and read it.
	 */
	public boolean isUpdateItemView;

	public boolean isUpdateItemView() {
		return isUpdateItemView;
	}

	public void setUpdateItemView(boolean isUpdateItemView) {
		this.isUpdateItemView = isUpdateItemView;
	}

	/**
	 * Stamps id on every Pic currently in pics through setMail_id; a null list does nothing.
	 * Pictures added to the list afterwards are not stamped, so call it once the list is complete
	 * and the mail's own id is known.
	 */
	public void setId2Pics(long id) {
		
		if(pics!=null){
			for (Pic p: pics) {
				p.setMail_id(id);
			}
		}
	}
	
	public List<Pic> pics;
	
	public List<Pic> getPics() {
		return pics;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up here.
	 */
	public void setPics(List<Pic> pics) {
		
		this.pics = pics;
	}
	/**
	 * Picture count held as text; it is set separately and never derived from pics.
	 */
	public String picCount;
	public String getPicCount() {
		return picCount;
	}

	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}

	public long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String mob_num;

	public String getMob_num() {
		return mob_num;
	}

	public void setMob_num(String mob_num) {
		this.mob_num = mob_num;
	}

	public String receiver;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String post_code;

	public String getPost_code() {
		return post_code;
	}

	public void setPost_code(String post_code) {
		this.post_code = post_code;
	}

	public String rec_mob_num;

	public String getRec_mob_num() {
		return rec_mob_num;
	}

	public void setRec_mob_num(String rec_mob_num) {
		this.rec_mob_num = rec_mob_num;
	}

	public String rec_addr;

	public String getRec_addr() {
		return rec_addr;
	}

	public void setRec_addr(String rec_addr) {
		this.rec_addr = rec_addr;
	}

	public String sender;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String sender_loc;

	public String getSender_loc() {
		return sender_loc;
	}

	public void setSender_loc(String sender_loc) {
		this.sender_loc = sender_loc;
	}

	public int font_seq;

	public int getFont_seq() {
		return font_seq;
	}

	public void setFont_seq(int font_seq) {
		this.font_seq = font_seq;
	}

	/**
	 * Plain int stored as given; no value is checked or interpreted in this class.
	 */
	public int mail_status;

	public int getMail_status() {
		return mail_status;
	}

	public void setMail_status(int mail_status) {
		this.mail_status = mail_status;
	}

	public String submit_id;

	public String getSubmit_id() {
		return submit_id;
	}

	public void setSubmit_id(String submit_id) {
		this.submit_id = submit_id;
	}

	public String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String wuliudanhao;

	public String getWuliudanhao() {
		return wuliudanhao;
	}

	public void setWuliudanhao(String wuliudanhao) {
		this.wuliudanhao = wuliudanhao;
	}
	
}
