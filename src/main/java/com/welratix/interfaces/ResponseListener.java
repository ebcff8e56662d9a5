/*
 * Single callback that hands back two strings at once, a cause and a response.
 */
package com.welratix.interfaces;

public interface ResponseListener {
	/**
	 * 回复
	 * @param cause 错误原因
	 * @param response 服务器的回复信息
	 */
	public void response(String cause, String response);
}
