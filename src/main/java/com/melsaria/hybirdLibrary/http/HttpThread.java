/*
 * Worker thread that repeatedly takes an HttpRequest from a shared HttpThreadListener, runs it
 * through HttpCore and then reports it back as finished. Its static helpers deliver begin, finish
 * and upload-progress callbacks to each request's listener. Every notification goes first to the
 * request itself and then to each entry of its getSameRequestList, so duplicate requests share one
 * network call. Callbacks go through the request's Handler when it has one; otherwise they run on
 * the calling thread, or on a new thread for finish callbacks raised on the main looper. The
 * HttpConnector filter, when set, sees begin and finish before any listener.
 */
package com.melsaria.hybirdLibrary.http;

import android.os.Handler;
import android.os.Looper;

import com.melsaria.hybirdLibrary.http.listener.HttpFilterListener;
import com.melsaria.hybirdLibrary.http.listener.HttpListener;
import com.melsaria.hybirdLibrary.http.listener.HttpProgressListener;
import com.melsaria.hybirdLibrary.http.listener.HttpSimpleListener;
import com.melsaria.loan.utils.LogControler;

import java.util.List;

/**
 * http处理线程
 */
public class HttpThread extends Thread {
	private final static String TAG = "HttpThread";
	/**
	 * Set to true just before the thread asks the listener to wait, and to false once a request is
	 * taken, so the owner can tell an idle worker from a busy one; it is written while holding the
	 * lock on the listener.
	 */
	private boolean isWaitForWorking = false;

	private HttpThreadListener mHttpThreadListener;
	/**
	 * The request currently being executed; it is null between requests.
	 */
	private HttpRequest mHttpRequest;

	/**
	 * 
	 * @param httpThreadListener 与组相关联的监听器
	 */
	public HttpThread(HttpThreadListener httpThreadListener) {
		this.mHttpThreadListener = httpThreadListener;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		LogControler.i(TAG, "httpFrame  threadName:"
				+ Thread.currentThread().getName() + "  开始运行!! ");
		// The loop never exits: after each request, and after each wait, it goes back to the
		// listener for more work.
		while (true) {
			// Taking a request and deciding to wait happen under the listener's monitor, so they
			// form one step for all threads that share this listener.
			synchronized (mHttpThreadListener) {
				mHttpRequest =  mHttpThreadListener.getHttpRequest();
				if (mHttpRequest == null) {
					isWaitForWorking = true;
					// With no request available, this thread is handed to requestWait; on return,
					// continue asks the listener again rather than assuming there is work.
					mHttpThreadListener.requestWait(this);//线程暂停
					continue;
				}
				isWaitForWorking = false;
			}
			// The request runs outside the lock, so other workers sharing the listener can take
			// requests in the meantime.
			HttpCore.excuteHttp(mHttpRequest);//获取请求，执行请求
			// The listener learns of completion only after excuteHttp returns, and the field is
			// cleared afterwards.
			mHttpThreadListener.finishHttpRequest(mHttpRequest);//完成请求，清除请求
			mHttpRequest = null;
		}
	}

	public boolean isWaitForWorking() {
		return isWaitForWorking;
	}

	/**
	 * 以错误回调响应，通知http连接工作状态不可用
	 * 
	 * @param httpRequest
	 */
	public static HttpResponse postHttpError(final HttpRequest httpRequest) {
		// Builds a STATE_FAILED response through the request's own createErrorResponse, so the
		// subclass chooses the response type, then delivers it as an ordinary finish.
		HttpResponse httpResponse = httpRequest.createErrorResponse(
				HttpResponse.STATE_FAILED, httpRequest);
		try {
			HttpThread.postHttpFinish(httpRequest, httpResponse);
		} catch (HttpOperateException e) {
			e.printStackTrace();
			// A failure while delivering the error callback becomes an unchecked exception instead
			// of a returned response.
			throw new RuntimeException("崩溃了");
		}
		// onPostExecute(false) is called only after the finish callbacks have been run or posted.
		httpRequest.onPostExecute(false);
		return httpResponse;
	}

	/**
	 * 以监听回调方式返回给界面某httpRequest的开始回调的相关参数请求处理
	 * 
	 * @param httpRequest
	 * @throws HttpOperateException if update method exception
	 */
	protected static void postHttpBegin(final HttpRequest httpRequest)
			throws HttpOperateException {
		// When a filter is set, it sees the request before any begin callback is sent.
		HttpFilterListener httpFilterListener = HttpConnector
				.getHttpFilterListener();
		if (httpFilterListener != null) {
			httpFilterListener.onBeginFilter(httpRequest);
		}
		updateHttpBegin(httpRequest);
		List<HttpRequest> allSameRequestList = httpRequest
				.getSameRequestList();
		// Each duplicate in getSameRequestList gets its own begin callback with its own request
		// object, after the primary request.
		for (int i = 0; i < allSameRequestList.size(); i++) {
			LogControler.w(TAG, "httpFrame  " + httpRequest.getClass().getSimpleName()
					+ "  threadName:" + Thread.currentThread().getName()
					+ " postHttpBegin 累加监听回调");
			updateHttpBegin(allSameRequestList.get(i));
		}
	}

	

	
	/**
	 * @param httpRequest
	 * @throws HttpOperateException
	 */
	protected static void updateHttpBegin(final HttpRequest httpRequest)
			throws HttpOperateException {
		
		LogControler.i(TAG, "httpFrame  " + httpRequest.getClass().getSimpleName()
				+ "  threadName:" + Thread.currentThread().getName()
				+ "  开始监听回调  url:" + httpRequest.getUrl());
		// instanceof is also false for a null listener, so a request without a listener is skipped
		// silently.
		if (httpRequest.getHttpListener() instanceof HttpListener) {//null与实例的判断的结果为false
			Handler handler = httpRequest.getHandler();
			final HttpListener httpLinstener = (HttpListener) httpRequest
					.getHttpListener();
			// With a Handler, the callback is queued to that Handler's thread and any exception it
			// throws is not wrapped here; without one, it runs at once on this thread and is
			// wrapped in HttpOperateException.
			if (handler != null) {//有Handler的执行
				handler.post(new Runnable() {
					public void run() {
						httpLinstener.onHttpBegin(httpRequest);
					}
				});
			} else {//没有Handler的执行
				try {
					httpLinstener.onHttpBegin(httpRequest);
				} catch (Exception e) {
					throw new HttpOperateException(e);
				}
			}
		}
	}

	/**
	 * 以监听回调方式回调某个httpResponse的回调，通知http请求处理结束
	 * 
	 * @param httpRequest
	 * @param httpResponse
	 * @throws HttpOperateException
	 */
	public static void postHttpFinish(final HttpRequest httpRequest, final HttpResponse httpResponse) throws HttpOperateException {
		HttpFilterListener httpFilterListener = HttpConnector
				.getHttpFilterListener();
		if (httpFilterListener != null) {
			httpFilterListener.onFinishFilter(httpRequest);
		}
		updateHttpFinish(httpRequest, httpResponse, false);
		List<HttpRequest> allSameRequestList = httpRequest
				.getSameRequestList();
		for (int i = 0; i < allSameRequestList.size(); i++) {
			LogControler.w(TAG, "httpFrame  "
					+ httpRequest.getClass().getSimpleName()
					+ "  threadName:" + Thread.currentThread().getName()
					+ "  postHttpFinish 累加监听回调");
			// Duplicates are flagged so that each receives a response built by createSameResponse
			// for its own request, not the primary's response object.
			updateHttpFinish(allSameRequestList.get(i), httpResponse, true);
		}
	}

	/**
	 * @param httpRequest
	 * @param httpResponse
	 * @param isSameRequest 是否为相同的请求
	 * @throws HttpOperateException
	 */
	public static void updateHttpFinish(final HttpRequest httpRequest,
			final HttpResponse httpResponse, final boolean isSameRequest)
			throws HttpOperateException {
		LogControler.d(TAG, "httpFrame  " + httpRequest.getClass().getSimpleName()
				+ "  threadName:" + Thread.currentThread().getName()
				+ "  结束监听回调  httpResponse:" + httpResponse.toString());
		// Only HttpSimpleListener listeners receive the finish callback.
		if (httpRequest.getHttpListener() instanceof HttpSimpleListener) {
			Handler handler = httpRequest.getHandler();
			final HttpSimpleListener httpLinstener = httpRequest
					.getHttpListener();
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						if (isSameRequest) {
							httpLinstener.onHttpFinish(httpResponse
									.createSameResponse(httpRequest));
						} else {
							httpLinstener.onHttpFinish(httpResponse);
						}
					}
				});
			} else {
				try {
					// Without a Handler, a finish raised on the main looper is moved to a new
					// thread, so onHttpFinish then runs off the main thread; on any other thread
					// it runs inline.
					if( Looper.getMainLooper() == Looper.myLooper()){//如果是主线程，开启一分子线程
						new Thread(new Runnable(){
							@Override
							public void run() {
								if (isSameRequest) {
									httpLinstener.onHttpFinish(httpResponse
											.createSameResponse(httpRequest));
								} else {
									httpLinstener.onHttpFinish(httpResponse);
								}
							}
							
						}).start();
					}else{
						if (isSameRequest) {
							httpLinstener.onHttpFinish(httpResponse
									.createSameResponse(httpRequest));
						} else {
							httpLinstener.onHttpFinish(httpResponse);
						}
					}
				} catch (Exception e) {
					// Exceptions from the inline call, or from starting the thread, become
					// HttpOperateException; exceptions inside the new thread are not caught here.
					throw new HttpOperateException(e);
				}
			}
		}
	}

	/**
	 * 以监听回调方式返回给界面某httpRequest的进度回调 (监听随相同任务类),通知上传的具体进度
	 * 
	 * @param httpRequest
	 * @param hasReadBytes
	 * @param fileContentLength
	 * @throws HttpOperateException if update method exception
	 */
	public static void postUploadProgress(final HttpRequest httpRequest,
			final long hasReadBytes, final long fileContentLength)
			throws HttpOperateException {
		// With a content length of zero or less, no progress is reported at all, and the division
		// below never sees a zero divisor.
		if (fileContentLength > 0) {
			// The cast to float keeps the ratio fractional: 512 of 2048 bytes gives 0.25, times
			// 100 is 25.0.
			final float percent = ((float) hasReadBytes / fileContentLength) * 100;
			updateUploadProgress(httpRequest, percent, hasReadBytes,
					fileContentLength);
			List<HttpRequest> allSameRequestList = httpRequest
					.getSameRequestList();
			for (int i = 0; i < allSameRequestList.size(); i++) {//累加监听回调
				LogControler.w(TAG, "httpFrame  "
						+ httpRequest.getClass().getSimpleName()
						+ "  threadName:" + Thread.currentThread().getName()
						+ "  postUploadProgress 累加监听回调");
				// Each duplicate receives the same percent and byte counts as the primary request.
				updateUploadProgress(allSameRequestList.get(i), percent,
						hasReadBytes, fileContentLength);
			}
		}
	}

	/**
	 * @param httpRequest
	 * @param percent
	 * @param downloadLength
	 * @param sumLength
	 * @throws HttpOperateException
	 */
	public static void updateUploadProgress(final HttpRequest httpRequest,
			final float percent, final long downloadLength,
			final long sumLength) throws HttpOperateException {
		// Progress goes only to HttpProgressListener listeners, with the same choice between
		// Handler and inline call as the begin callback.
		if (httpRequest.getHttpListener() instanceof HttpProgressListener) {
			Handler handler = httpRequest.getHandler();
			final HttpProgressListener httpLinstener = (HttpProgressListener) httpRequest
					.getHttpListener();
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpLinstener.onProgress(httpRequest, percent,
								downloadLength, sumLength);
					}
				});
			} else {
				try {
					httpLinstener.onProgress(httpRequest, percent,
							downloadLength, sumLength);
				} catch (Exception e) {
					throw new HttpOperateException(e);
				}
			}
		}
	}

	public HttpThreadListener getHttpThreadListener(){
		return mHttpThreadListener;
	}
	
}
