/*
 * Pairs a ResponseListener with a string flag so both travel together; the constructor sets both,
 * and the setters can replace either later.
 */
package com.welratix.bean;

import com.welratix.interfaces.ResponseListener;

public class Response {
	private ResponseListener listener;
	private String flag;
	
	public Response(ResponseListener listener,String flag){
		this.listener = listener;
		this.flag = flag;
	}

	public ResponseListener getListener() {
		return listener;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	
}
