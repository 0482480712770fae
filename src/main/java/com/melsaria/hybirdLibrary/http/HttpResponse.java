package com.melsaria.hybirdLibrary.http;

/**
 * 该类封装了访问http的返回状态码及内容
 */
public abstract class HttpResponse {
	/** 访问成功 */
	public static final int STATE_SUCCESS = 0;

	/** 响应状态码返回错误 */
	public static final int	STATE_HTTP_FALSE = 2;

	/** 读取返回数据失败 */
	public static final int STATE_READ_FALSE = 3;
	
	/** 当前内存不够 */
	public static final int STATE_MEMORY_NOT_ENOUGH = 4;
	
	/** 创建客户端请时失败 */
	public static final int STATE_CREATE_REQUEST_ERROR = 5;
	
	/** 下载请求时，服务端没有响应 */
	public static final int STATE_DOWNLOAD_TIME_OUT = 6;
	
	/** 访问时发生了异常 */
	public static final int STATE_FAILED = 7;
	
	
	
	/** 下载时请求网络失败 */
	public static final int STATE_NETWORK_ENABLE= 101;
	
	/** 下载时网络连接成功，但读取数据超时 */
	public static final int STATE_NETWORK_TIMEOUT = 102;
	
	
	/** 操作结果状态码 */
	private int mStateCode;
	
	private HttpRequest mHttpTask;
	
	/** 断点续传那里作为文件继续操作的request */
	private HttpRequest mHttpContinueTask;

	/**
	 * 只接受statusCode、httpTask
	 * @param stateCode 结果状态码
	 * @param httpTask httpTask
	 */
	public HttpResponse(int stateCode, HttpRequest httpTask){
		this.mStateCode = stateCode;
		this.mHttpTask = httpTask;
	}
	
	/**
	 * 接受statusCode、httpTask及需要继续操作的request
	 * @param stateCode 结果状态码
	 * @param httpTask httpTask
	 * @param httpContinueTask 需要继续进行下载操作的request
	 */
	public HttpResponse(int stateCode, HttpRequest httpTask, HttpRequest httpContinueTask){
		this.mStateCode = stateCode;
		this.mHttpTask = httpTask;
		this.mHttpContinueTask = httpContinueTask;
	}
	
	/**
	 * 当监听接受到下载文件时，可以获取相关的request 并进行继续下载操作(用于断点续传)
	 * @return 相关的request 并进行继续下载操作
	 */
	public HttpRequest getHttpContinueRequest(){
		return mHttpContinueTask;
	}

	/**
	 * 返回状态码及请求地址的描述
	 * @return
	 */
	public String toString(){
		return "mStateCode:" + mStateCode + "  url:" + mHttpTask.getUrl();
	}
	
	/**
	 * 为与之相同的request创建出response
	 * @param httpRequest
	 * @return 与之相同的request的response
	 */
	public abstract HttpResponse createSameResponse(HttpRequest httpRequest);
	
	/**
	 * 获取操作接口返回代码
	 * @return 接口返回代码
	 */
	public int getStateCode() {
		return mStateCode;
	}
	
	/**
	 * 获取HttpTask
	 * @return httpTask
	 */
	public HttpRequest getHttpRequest() {
		return mHttpTask;
	}
}
