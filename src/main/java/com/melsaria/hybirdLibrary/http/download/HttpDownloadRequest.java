package com.melsaria.hybirdLibrary.http.download;

import android.content.Context;
import android.text.TextUtils;

import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;
import com.melsaria.hybirdLibrary.http.HttpThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载请求：GET下载到saveDir下的saveFileName，过程中回调进度
 */
public class HttpDownloadRequest extends HttpRequest {
	private Context mContext;
	private String mSaveDir;
	private String mSaveFileName;

	public HttpDownloadRequest(Context context, String url, String saveDir) {
		super(url, HttpRequest.REQUEST_METHOD_GET);
		mContext = context;
		mSaveDir = saveDir;
	}

	/**
	 * 不设置时取url最后一段作为文件名
	 */
	public void setSaveFileName(String saveFileName) {
		mSaveFileName = saveFileName;
	}

	private File getSaveFile() {
		String name = mSaveFileName;
		if (TextUtils.isEmpty(name)) {
			String path = getUrl();
			if (path.contains("?")) {
				path = path.substring(0, path.indexOf("?"));
			}
			name = path.substring(path.lastIndexOf("/") + 1);
			if (TextUtils.isEmpty(name)) {
				name = "download_" + System.currentTimeMillis();
			}
		}
		return new File(mSaveDir, name);
	}

	@Override
	public HttpResponse onPreExecute() throws Exception {
		File dir = new File(mSaveDir);
		if (!dir.exists() && !dir.mkdirs()) {
			return new HttpDownloadResponse(HttpResponse.STATE_CREATE_REQUEST_ERROR, this, null);
		}
		return null;
	}

	@Override
	public void onPreExecute(HttpURLConnection urlConnection) throws Exception {
	}

	@Override
	public HttpResponse onDoingExecute(HttpURLConnection urlConnection) throws Exception {
		long contentLength = urlConnection.getContentLength();
		File file = getSaveFile();
		InputStream in = null;
		FileOutputStream out = null;
		long done = 0;
		try {
			in = new BufferedInputStream(urlConnection.getInputStream());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				done += length;
				HttpThread.postUploadProgress(this, done, contentLength);
			}
			out.flush();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				out.close();
			}
		}
		// 长度不符视为读取失败
		if (contentLength > 0 && done != contentLength) {
			return new HttpDownloadResponse(HttpResponse.STATE_READ_FALSE, this, file.getAbsolutePath());
		}
		return new HttpDownloadResponse(HttpResponse.STATE_SUCCESS, this, file.getAbsolutePath());
	}

	@Override
	public void onPostExecute(boolean isOK) {
	}

	@Override
	public HttpResponse createErrorResponse(int errorCode, HttpRequest httpRequest) {
		return new HttpDownloadResponse(errorCode, httpRequest, null);
	}

	@Override
	public int getFirstLevel() {
		return FIRST_LEVEL_BOTTOM;
	}

	@Override
	public int getRequestType() {
		return HttpRequest.REQUEST_TYPE_DOWNLOAD;
	}
}
