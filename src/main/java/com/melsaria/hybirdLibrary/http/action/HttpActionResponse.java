/*
 * Response for action requests that adds an untyped data object to the state code and request;
 * toString shows that data only when the state is STATE_SUCCESS.
 */
package com.melsaria.hybirdLibrary.http.action;

import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;

public class HttpActionResponse extends HttpResponse {
	/**
	 * 服务器响应实体数据
	 */
	private Object mResponseData;
	
	protected HttpActionResponse(int stateCode, HttpRequest httpTask) {
		super(stateCode, httpTask);
	}

	public HttpActionResponse(int stateCode, HttpRequest httpTask , Object responseData) {
		super(stateCode, httpTask);
		this.mResponseData = responseData;
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest httpRequest) {
		return null;
	}

	public Object getResponseData() {
		return mResponseData;
	}
	
	/**
	 * 返回请求结果的描述
	 */
	@Override
	public String toString() {
		// Any code other than STATE_SUCCESS prints the same failure text, without the data.
		if (getStateCode() == HttpResponse.STATE_SUCCESS) {
			return"接口请求成功     "+ "接口返回数据为:" + mResponseData;
		}else{
			return "接口请求失败";
		}
	}
}
