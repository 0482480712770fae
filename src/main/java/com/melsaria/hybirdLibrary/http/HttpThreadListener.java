package com.melsaria.hybirdLibrary.http;

/**
 * http监听接口，用以实时获取httpRequest对象，并且在线程处理httpRequest后，发送finish消息
 */
interface HttpThreadListener {
	
	/**
	 * 查询httpRequest
	 * @return 当前httpRequest
	 */
	HttpRequest getHttpRequest();
	
	/**
	 * 结束获取httpRequest
	 * @param endHttpRequest
	 */
	public void finishHttpRequest(HttpRequest endHttpRequest);
	
	/**
	 * 线程等待
	 * @param thread 需要等待的线程
	 */
	void requestWait(HttpThread thread);
}
