/*
 * Plain record of one receiver: name, mobile number, address and postal code, all stored as
 * strings. ReceiverMsgAdapter reads them to draw each row. The fields are public and also have
 * getters and setters.
 */
package com.welratix.bean;

public class ReceiverMsg {
	public String receiver;
	public String recMobNum;
	public String recAddr;
	public String postCode;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getRecMobNum() {
		return recMobNum;
	}

	public void setRecMobNum(String recMobNum) {
		this.recMobNum = recMobNum;
	}

	public String getRecAddr() {
		return recAddr;
	}

	public void setRecAddr(String recAddr) {
		this.recAddr = recAddr;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

}
