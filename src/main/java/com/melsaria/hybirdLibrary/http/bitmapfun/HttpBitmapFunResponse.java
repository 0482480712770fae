/*
 * Holds the result of a file download: the bytes now in the file and the expected total, beside
 * the state code kept by HttpResponse. A value of -1 marks a length that was not measured.
 */
package com.melsaria.hybirdLibrary.http.bitmapfun;

import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;

public class HttpBitmapFunResponse extends HttpResponse {
	private long mContentLength = 0;
	private long mDownloadLength = 0;

	public HttpBitmapFunResponse(long downloadLength, long contentLength,
			int stateCode, HttpRequest httpRequest) {
		super(stateCode, httpRequest);
		this.mContentLength = contentLength;
		this.mDownloadLength = downloadLength;
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest httpTask) {
		// Copies both lengths and the state onto a response bound to another request.
		return new HttpBitmapFunResponse(mDownloadLength, mContentLength,
				getStateCode(), httpTask);
	}

	public long getContentLength() {
		return mContentLength;
	}

	public long getDonwloadLength() {
		return mDownloadLength;
	}

}
