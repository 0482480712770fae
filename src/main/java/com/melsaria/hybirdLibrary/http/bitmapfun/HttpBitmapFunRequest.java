/*
 * Downloads a URL into a file and resumes from the bytes already in that file. onPreExecute()
 * makes sure a regular file exists, or returns a failure response. onPreExecute(connection)
 * records the file length and asks only for the rest. onDoingExecute checks free space, writes the
 * body at that offset while posting progress, and builds an HttpBitmapFunResponse. mHasDownload
 * carries the offset between the two hooks, so the connection hook has to run before the body is
 * read.
 */
package com.melsaria.hybirdLibrary.http.bitmapfun;

import android.os.Handler;

import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;
import com.melsaria.hybirdLibrary.http.HttpThread;
import com.melsaria.hybirdLibrary.http.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class HttpBitmapFunRequest extends HttpRequest {
	private File mFile;
	private RandomAccessFile mRandomAccessFile;
	/**
	 * Bytes already in the file, advanced per written chunk; it is both the write offset and the
	 * progress count.
	 */
	private long mHasDownload;

	public HttpBitmapFunRequest(String url, File file, Handler uiHandler,
			String methodType) {
		super(url, uiHandler, methodType);
		mFile = file;
	}

	@Override
	public int getFirstLevel() {
		return FIRST_LEVEL_BOTTOM;
	}

	@Override
	public HttpResponse onPreExecute() throws Exception {

		// A path that exists but is not a regular file gets a delete attempt; an existing file is
		// kept so it can be resumed.
		if (mFile.isFile()) {

		} else {
			mFile.delete();
		}

		if (!mFile.exists()) {
			try {
				// Failure to create the file is reported as STATE_MEMORY_NOT_ENOUGH with a content
				// length of -1.
				if (!mFile.createNewFile()) {
					return new HttpBitmapFunResponse(mFile.length(), -1, HttpResponse.STATE_MEMORY_NOT_ENOUGH,
							this);
				}
			} catch (Exception e) {
				return new HttpBitmapFunResponse(mFile.length(), -1, HttpResponse.STATE_MEMORY_NOT_ENOUGH, this);
			}

		}

		// null lets the request go ahead.
		return null;
	}

	@Override
	public void onPreExecute(HttpURLConnection urlConnection) throws Exception {
		mHasDownload = mFile.length();
		// resume a partial download
		if (mHasDownload > 0) {
			// With 500 bytes on disk the header is "bytes=500-".
			urlConnection.setRequestProperty("Range", "bytes=" + mHasDownload + "-");
		}
	}

	@Override
	public HttpResponse onDoingExecute(HttpURLConnection httpUrlConnection)
			throws Exception {
		HttpResponse httpResponse = null;
		BufferedInputStream bis = null;
		int length = 0;
		int returnCode = httpUrlConnection.getResponseCode();
		length = httpUrlConnection.getContentLength();
		// getContentLength is -1 when the length is unknown, which passes this check.
		if (FileUtil.getSDFreeSize(mFile.getParent()) > length) {
			int contentLength = length;
			// A 206 reply carries only the rest, so 500 stored plus 1500 sent gives a total of
			// 2000. Any other code means the whole body is coming, so writing restarts at offset
			// 0.
			if (returnCode == HttpURLConnection.HTTP_PARTIAL) {
				contentLength += mHasDownload;
			} else {
				mHasDownload = 0;
			}
			try {
				bis = new BufferedInputStream(httpUrlConnection.getInputStream());
				mRandomAccessFile = new RandomAccessFile(mFile, "rw");
				mRandomAccessFile.seek(mHasDownload);
				byte[] buffer = new byte[1024];
				while (true) {
					// read returns -1 at end of stream, and a 0 also ends the loop.
					length = bis.read(buffer, 0, buffer.length);
					if (length > 0) {
						mHasDownload += length;
						mRandomAccessFile.write(buffer, 0, length);
						HttpThread
								.postUploadProgress(this, mHasDownload, contentLength);
					} else {
						break;
					}

				}

				// With no known total, the file size stands in for it.
				if (contentLength == -1 || contentLength == 0) {
					httpResponse = new HttpBitmapFunResponse(mFile.length(),
							mFile.length(), HttpResponse.STATE_SUCCESS, this);
				} else {
					httpResponse = new HttpBitmapFunResponse(mFile.length(),
							contentLength, HttpResponse.STATE_SUCCESS, this);
				}
			} catch (SocketTimeoutException e) {
				// What was written stays in the file, so a later request resumes from its length.
				httpResponse = new HttpBitmapFunResponse(mFile.length(),
						contentLength, HttpResponse.STATE_DOWNLOAD_TIME_OUT, this);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mRandomAccessFile != null) {
					try {
						mRandomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			httpResponse = new HttpBitmapFunResponse(mFile.length(), length, HttpResponse.STATE_MEMORY_NOT_ENOUGH,
					this);
		}

		return httpResponse;
	}

	@Override
	public void onPostExecute(boolean isSuccess) {
		// RandomAccessFile.close has no effect on a file that is already closed.
		if (mRandomAccessFile != null) {
			try {
				mRandomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public HttpResponse createErrorResponse(int stateCode,
			HttpRequest httpTask) {
		// The given state code is ignored, and both lengths are -1.
		return new HttpBitmapFunResponse(-1, -1, HttpResponse.STATE_FAILED, this);
	}

	@Override
	public int getRequestType() {
		return REQUEST_TYPE_ACTION;
	}

}
