/*
 * Runs one HTTP exchange for an HttpRequest on the calling thread and returns its HttpResponse.
 * excuteHttp builds a fresh instance. run first checks connectivity and the request's
 * onPreExecute(), which can supply a response without any network call. Otherwise it reports the
 * start through HttpThread, calls httpConnect, lets the global HttpFilterListener ask for one more
 * round, reports the finish and calls onPostExecute. Each attempt inside httpConnect goes
 * openConnection, setHttpProperty, handleParam, connect, handleResponseHead, then hands the open
 * connection to the request's onDoingExecute. The urlConnection field is shared state:
 * openConnection must run first in each attempt, because every later step works on the connection
 * it stores.
 */
package com.melsaria.hybirdLibrary.http;

import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.SDKXMLConfig;
import com.melsaria.hybirdLibrary.http.listener.HttpFilterListener;
import com.melsaria.hybirdLibrary.http.util.ApplicationUtil;
import com.melsaria.hybirdLibrary.http.util.NetworkUtils;
import com.melsaria.hybirdLibrary.http.util.Tools;
import com.melsaria.loan.utils.LogControler;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 内部网络接口交互类，用于建立与服务器的连接，完成一次网路交互的类。
 * 
 */
public class HttpCore {
	private final String TAG = "HttpCore";

	/**
	 * The request whose hooks supply the URL, parameters, headers and response parsing; fixed for
	 * the life of this instance.
	 */
	private HttpRequest mHttpRequest;

	/**
	 * Replaced by openConnection at the start of every attempt, so after a retry it refers only to
	 * the latest attempt's connection.
	 */
	private HttpURLConnection urlConnection;

	/**
	 * 网路接口交互构造类。
	 * 
	 * @param httpRequest
	 *            重点参数，网络交互所需的参数。
	 */
	private HttpCore(HttpRequest httpRequest) {
		this.mHttpRequest = httpRequest;
	}

	/**
	 * 网络接口交互执行入口类。用于完成所有部位的网络接口交互，直到返回结果，不包括FirstLevel等级的判断。
	 * 
	 * @param httpRequest
	 *            重点参数，网络交互所需的参数。
	 * @return httpResponse 返回完成后的数据结果。
	 */
	public static HttpResponse excuteHttp(HttpRequest httpRequest) {
		// A new instance per call keeps urlConnection from being shared between concurrent
		// requests.
		return new HttpCore(httpRequest).run();
	}

	/**
	 * 完成网络交互的第一步进行业务回调。并且反馈回调中有无错误等、反馈后的结果进行网络的链接。
	 * 
	 * @return httpResponse 返回完成后的数据结果。
	 */
	private HttpResponse run() {
		HttpResponse httpResponse = null;
		try {

        	// Without a network, onPreExecute is skipped and a STATE_NETWORK_ENABLE error response
        	// is built instead, which then takes the non-null branch below.
        	if(NetworkUtils.isNetworkAvailable(QiHooLoanLib.getInstance().getApplicationContext())){
        		httpResponse = mHttpRequest.onPreExecute();
        	}else{
        		httpResponse = mHttpRequest.createErrorResponse(HttpResponse.STATE_NETWORK_ENABLE, mHttpRequest);
        	}
			
			// A non-null response here means the request answered by itself (from onPreExecute) or
			// the network is down, so no connection is made and onPostExecute is not called.
			if (httpResponse != null) {
				HttpThread.postHttpFinish(mHttpRequest, httpResponse);
			} else {
				// onPreExecute完成，正式开始建立链接。
				HttpThread.postHttpBegin(mHttpRequest);

				// Retries inside httpConnect follow the request's repeat count; the repeat filter
				// below can then add one more full round.
				httpResponse = this.httpConnect(mHttpRequest);

				// 网络交互完成一次后要进行后续的反复执行，业务层通常是返回的Code码错误。
				httpResponse = httpRepeatFilter(httpResponse, mHttpRequest);

				// Finish is posted before onPostExecute, so listeners see the result before the
				// request's own post-processing runs.
				HttpThread.postHttpFinish(mHttpRequest, httpResponse);

				// Only STATE_SUCCESS counts as success; any other state code, including errors
				// built during retries, passes false.
				if (httpResponse.getStateCode() == HttpResponse.STATE_SUCCESS) {
					mHttpRequest.onPostExecute(true);
				} else {
					mHttpRequest.onPostExecute(false);
				}
			}
		} catch (HttpOperateException httpME) {
			httpME.printStackTrace();
			
			// The request is told it failed, and the stack trace has already gone through the
			// wrapped exception; the error then leaves run as an unchecked exception instead of
			// being turned into an error response.
			mHttpRequest.onPostExecute(false);
			throw new RuntimeException("崩溃了");
		} catch (Exception e) {
			e.printStackTrace();
			LogControler.e(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " HttpThread 连接失败 ：" + "url ==> " + mHttpRequest.getUrl() + " Exception:" + e.toString());
			// Any other failure is turned into the response returned by HttpThread.postHttpError,
			// so callers still get a value instead of an exception.
			httpResponse = HttpThread.postHttpError(mHttpRequest);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			LogControler.e(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " 内存溺出");
			httpResponse = HttpThread.postHttpError(mHttpRequest);
		}
		return httpResponse;
	}

	/**
	 * 
	 * 网络交互完成一次后要进行后续的反复执行，业务层通常是返回的Code码错误。
	 * 
	 * @param httpResponse
	 * @param httpRequest
	 * @return
	 * @throws Exception
	 */
	private HttpResponse httpRepeatFilter(HttpResponse httpResponse, HttpRequest httpRequest) throws Exception {
		// Defaults to no extra request when no filter listener is registered.
		boolean isNeedRequest = false;
		HttpFilterListener httpFilterListener = HttpConnector.getHttpFilterListener();
		if (httpFilterListener != null) {
			isNeedRequest = httpFilterListener.onRepeatFilter(httpRequest, httpResponse);
		}
		if (isNeedRequest) {
			// Runs httpConnect once more with its full retry loop; the new result is returned
			// without being passed to the filter again.
			return httpConnect(httpRequest);
		} else {
			return httpResponse;
		}
	}

	/**
	 * 底层网络建立链接的核心方法，失败后返回重新连接的逻辑都在此方法。
	 * 
	 * @param httpRequest
	 * @return httpResponse 连接成功后数据交换完毕的结果。
	 * @throws Exception
	 *             建立网络链接失败！
	 */
	private HttpResponse httpConnect(HttpRequest httpRequest) throws Exception {
		HttpResponse response = null;
		boolean isSuccess;
		int index = 0;
		// The loop below runs repeatCount + 1 times at most: with a repeat count of 0 there is one
		// attempt, with 2 there are three (index 0, 1, 2 pass the test 2 >= ++index until index
		// reaches 3).
		int tryCount = httpRequest.getRepeatCount();
		do {
			try {

				/******* open connection *******/
				openConnection(httpRequest);

				/******* set http property *******/
				setHttpProperty(httpRequest);

				/******* handle param *******/
				handleParam(httpRequest);

				LogControler.i(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " HttpThread " + " 准备开始建立连接");
				urlConnection.connect();
				LogControler.i(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " HttpThread " + " 已经成功建立连接");

				/******* handle response head *******/
				isSuccess = handleResponseHead();
				// A false result never reaches here in practice, because handleResponseHead throws
				// for any status other than 200 or 206; that throw lands in the generic catch
				// below and causes a retry.
				if (isSuccess) {
					// Cookies are stored before the body is read, so they are kept even if the
					// body handling then reports a failure.
					HttpCookie.getResponseCookies(urlConnection, mHttpRequest.getClass().getSimpleName());
					response = handleResponseData(httpRequest);
					// Only a STATE_SUCCESS result ends the loop early; any other state from
					// onDoingExecute is kept in response and the next attempt runs.
					if (response.getStateCode() == HttpResponse.STATE_SUCCESS) {
						break;
					}
				}
			} catch (SocketTimeoutException e) {
				// A timeout records a STATE_NETWORK_TIMEOUT response, which is what is returned if
				// no later attempt replaces it.
				response = httpRequest.createErrorResponse(HttpResponse.STATE_NETWORK_TIMEOUT, httpRequest);

				LogControler.w(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " HttpThread " + " 网络交互失败  " + e.toString());
				e.printStackTrace();
			} catch (Exception e) {

				// Other failures (bad URL, non-2xx status, I/O errors) leave response unchanged,
				// so it keeps any earlier attempt's result or stays null.
				LogControler.w(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " HttpThread " + " 网络交互失败  " + e.toString());
				e.printStackTrace();
			}

			LogControler.w(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " HttpThread " + " 网络交互失败 " 
			 + " 当前尝试次数" + index + "  需要尝试次数" + tryCount);

		} while (tryCount >= ++index);
		// Reached when every attempt threw a non-timeout exception and none produced a response.
		if (response == null) {
			response = httpRequest.createErrorResponse(HttpResponse.STATE_FAILED, httpRequest);
		}
		return response;
	}

	/**
	 * 根据请求方式初始化url并打开连接。POST时参数不拼接到url中。
	 * 
	 * @param httpRequest
	 * @throws Exception
	 */
	private void openConnection(HttpRequest httpRequest) throws Exception {
		String path;
		// The method match ignores case, so "post" is treated as POST here and in handleParam; for
		// POST the parameters are left out of the URL and written to the body later.
		if (HttpRequest.REQUEST_METHOD_POST.equalsIgnoreCase(httpRequest.getRequestMethod())) {
			path = HttpHelper.initURL(httpRequest.getUrl(), null, httpRequest.getClass().getSimpleName());
			LogControler.w(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " POST 打开连接：");
		} else {
			path = HttpHelper.initURL(httpRequest.getUrl(), httpRequest.getParamData(), httpRequest.getClass().getSimpleName());
			LogControler.w(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " GET 打开连接：");
		}
		LogControler.w(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + "  开始请求==> " + path);
		// initURL returns null for a URL it cannot parse or for parameters it cannot encode.
		if (path == null) {
			throw new Exception("请求url地址错误  url:" + httpRequest.getUrl());
		}
		/** HTTPS **/
		URL url = new URL(path);
		// The prefix test is case-sensitive, so only a lowercase "https" scheme takes this branch.
		if (path.startsWith("https")) {
			// The IS_VERIFY_HTTPS setting read from SDKXMLConfig picks the branch; only the exact
			// text "true" (any case) turns on this TLS setup.
			if ("true".equalsIgnoreCase(SDKXMLConfig.getConfig("IS_VERIFY_HTTPS"))) {
				try {
					SSLContext sc = SSLContext.getInstance("TLS");
					// Null key managers, trust managers and random source make the context use the
					// platform defaults. The factory is set process-wide, so it also applies to
					// HttpsURLConnection instances opened elsewhere afterwards.
					sc.init(null, null, null);
					// If creating the context fails the error is only logged, and the connection
					// below is still opened and given the strict hostname verifier.
					HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				} catch (Exception error) {
					error.printStackTrace();
					LogControler.w(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + "  e: " + error.toString());
				}

				urlConnection = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) urlConnection).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			} else {
				urlConnection = (HttpsURLConnection) url.openConnection();
			}
		} else {
			// Any scheme other than https is cast to HttpURLConnection, so a URL whose connection
			// is not an HTTP one fails here with a ClassCastException, which the retry loop
			// catches.
			urlConnection = (HttpURLConnection) url.openConnection();
		}

		// Input is enabled for every method; output is enabled only for POST in handleParam.
		urlConnection.setDoInput(true);

	}

	/**
	 * 设置HttpURLConnection的一些基础信息，每次设置前通过
	 * {@link HttpRequest#onPreExecute(HttpURLConnection)}提供调用此接口，可用其中的方法。
	 * 
	 * @param httpRequest
	 * @throws Exception
	 */
	private void setHttpProperty(HttpRequest httpRequest) throws Exception {
		// The long timeouts from the request are narrowed to int milliseconds; the 10000 ms
		// defaults fit easily.
		urlConnection.setConnectTimeout((int) httpRequest.getConnectTimeout());
		urlConnection.setReadTimeout((int) httpRequest.getReadTimeout());
		// Cookies previously saved for this URL and request class are sent back; with none stored
		// no Cookie header is added.
		Object cookieObj = HttpCookie.getRequestCookies(httpRequest.getUrl(), httpRequest.getClass().getSimpleName());
		if (cookieObj != null) {
			urlConnection.setRequestProperty("Cookie", cookieObj.toString());
		}
		urlConnection.setRequestProperty("Charset", "UTF-8");
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		// The hook runs after the defaults above but before the header map, so entries in the
		// header map replace both the defaults and anything the hook set under the same name.
		httpRequest.onPreExecute(urlConnection);

		HashMap<String, Object> headerMap = httpRequest.getHeaderMap();

		if (headerMap != null) {
			Iterator<String> it = headerMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = headerMap.get(key);

				String valueText ="";
				if (value instanceof byte[]) {
					byte[] data = (byte[]) value;

					// byte[] header values are decoded with the platform default charset.
					valueText = new String(data);
				} else {
					valueText = value + "";
				}
				urlConnection.setRequestProperty(key, valueText);
			}
		}
		// Runs last and uses addRequestProperty, so these headers are appended to any value
		// already set under the same name.
		setGeneralHttpProperty();

	}

	/**
	 * 基本设置。等同{@link
	 * #setHttpProperty} 方法使用，或统一的header设置。
	 */
	private void setGeneralHttpProperty() {
		urlConnection.addRequestProperty("User-Agent", ApplicationUtil.getAppInfo());
		// Every request carries this fixed SDK version header.
		urlConnection.addRequestProperty("rymsdkversion", "20141130");
	}

	/**
	 * 设置请求方式和POST参数。
	 * 
	 * @param httpRequest
	 * @throws Exception
	 */
	private void handleParam(HttpRequest httpRequest) throws Exception {
		if (HttpRequest.REQUEST_METHOD_POST.equalsIgnoreCase(httpRequest.getRequestMethod())) {
			LogControler.d(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " handleParam " + " POST 正在设置参数");
			// Output must be enabled and the method set before getOutputStream is called, or the
			// connection would not accept a body.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod(HttpRequest.REQUEST_METHOD_POST);
			// Concatenation turns a null parameter object into the text "null"; a Map or
			// JSONObject is written using its own toString form, not URL-encoded.
			String postStr = "" + httpRequest.getParamData();

			// This replaces the JSON Content-Type set in setHttpProperty and any Content-Type from
			// the header map, because handleParam runs after them.
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream outputStream = urlConnection.getOutputStream();

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(postStr);
			writer.flush();

			// Closing the writer flushes and closes the body stream; the body is fully sent before
			// connect() and getResponseCode() are called.
			writer.close();
			outputStream.close();
			LogControler.d(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " handleParam " + " POST 设置参数完毕");
		} else {
			LogControler.d(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " HttpThread " + " 本次请求是GET");
			urlConnection.setRequestMethod(HttpRequest.REQUEST_METHOD_GET);
		}

	}

	/**
	 * 获取请求结果
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean handleResponseHead() throws Exception {
		// 获取请求结果
		int reponseCode = urlConnection.getResponseCode();
		String responseMessage = urlConnection.getResponseMessage();
		LogControler.d(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " handleResponseHead" + " reponseCode = " + reponseCode);
		// Only 200 and 206 count as success; every other code, including redirects the connection
		// does not follow, goes to the error branch.
		if (reponseCode == HttpURLConnection.HTTP_OK || reponseCode == HttpURLConnection.HTTP_PARTIAL) {
			return true;
		} else {
			// The error body, when the server sends one, is read only for the log message.
			InputStream errorInputStream = urlConnection.getErrorStream();
			String errorMsg = "";
			if (errorInputStream != null) {
				errorMsg = Tools.inputStream2String(urlConnection.getErrorStream());
			}
			LogControler.e(TAG,  "httpFrame  " + mHttpRequest.getClass().getSimpleName()+"  threadName:" + Thread.currentThread().getName() + " handleResponseHead" + " reponseCode = " + reponseCode 
			 + "   responseMessage:" + responseMessage + "  errorMsg:" + errorMsg);
			urlConnection.disconnect();
			// The connection is closed before throwing so the failed attempt releases it;
			// httpConnect's generic catch then moves on to the next attempt.
			throw new Exception("网络请求错误");
		}
	}

	/**
	 * 功能简述: 将网络接口反馈的数据交给实现层进行处理。
	 * 
	 * @param httpRequest
	 * @return 实现层处理后的结果
	 * @throws Exception
	 */
	private HttpResponse handleResponseData(HttpRequest httpRequest) throws Exception {
		// The request's subclass reads the open connection's body and decides the state code that
		// httpConnect uses to stop or retry.
		return httpRequest.onDoingExecute(urlConnection);
	}

}
