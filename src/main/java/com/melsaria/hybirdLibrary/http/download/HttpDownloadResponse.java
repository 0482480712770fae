package com.melsaria.hybirdLibrary.http.download;

import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;

/**
 * 下载结果：保存的文件路径，失败时为null
 */
public class HttpDownloadResponse extends HttpResponse {
	private String mFilePath;

	public HttpDownloadResponse(int stateCode, HttpRequest httpRequest, String filePath) {
		super(stateCode, httpRequest);
		mFilePath = filePath;
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest httpRequest) {
		return new HttpDownloadResponse(getStateCode(), httpRequest, mFilePath);
	}

	public String getFilePath() {
		return mFilePath;
	}
}
