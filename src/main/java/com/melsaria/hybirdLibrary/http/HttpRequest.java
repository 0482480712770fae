/*
 * Base class for one HTTP request, holding its URL, method, parameters, headers, timeouts and
 * retry count, plus the hooks HttpCore calls. HttpCore calls onPreExecute() first, where a
 * non-null result ends the request without a connection. Otherwise it calls
 * onPreExecute(connection) while setting headers and onDoingExecute(connection) to read the body.
 * It then calls onPostExecute with the success flag, and createErrorResponse when an error state
 * has to be reported.
 */
package com.melsaria.hybirdLibrary.http;

import android.os.Handler;

import com.melsaria.hybirdLibrary.http.listener.HttpSimpleListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Http请求实现的抽象类 1.获取请求URL，setUrl 2.获取请求参数，setData 3.获取处理后得请求响应，set
 * requestMethod 请求相关配置
 */
public abstract class HttpRequest {
	public final static int FIRST_LEVEL_TOP = 1;
	public final static int FIRST_LEVEL_BOTTOM = 2;
	public final static int FIRST_LEVEL_SOON = 3;
	public final static int FIRST_LEVEL_CLEAR_TOP = 4;

	public final static int REQUEST_TYPE_ACTION = 1;
	public final static int REQUEST_TYPE_DOWNLOAD = 2;
	public final static int REQUEST_TYPE_UPLOAD = 3;
	/**
	 * GET
	 */
	public static final String REQUEST_METHOD_GET = "GET";
	/**
	 * POST
	 */
	public static final String REQUEST_METHOD_POST = "POST";
	/**
	 * 请求执行的优先级 默认等级为FIRST_LEVEL_TOP
	 */
	protected int mFirstLevel = FIRST_LEVEL_TOP;// 第一等级

	private boolean isResponse = false;
	/**
	 * Flag stored and read only through its accessors.
	 */
	private boolean isExecute = false;// 请求是否已经执行过(执行表示正在网络请求或正在对网络返回的数据处理)

	protected String mUrl = null;// 请求URL
	private Object mURLParam;

	private Object[] mObArrary;

	private Handler mHandler;
	protected HttpSimpleListener mHttpListener = null;

	protected String mRequestMethod;// 请求方式，在构造方法里面赋值

	private HashMap<String, Object> mHeaderMap;

	private List<HttpRequest> mSameRequestList = new ArrayList<HttpRequest>();

	/**
	 * Extra attempts after the first; HttpCore makes getRepeatCount() + 1 attempts, so the default
	 * 0 means a single try.
	 */
	private int mRepeatCount = 0;

	/**
	 * Milliseconds; HttpCore narrows both timeouts to int when applying them.
	 */
	private long mReadTimeOut = 1000 * 10;
	private long mConnectTimeOut = 1000 * 10;

	/**
	 * This constructor leaves the handler and header map null, so HttpCore adds no extra headers
	 * unless setHeaderMap is called.
	 */
	public HttpRequest(String url, String requestMethod) {
		this.mUrl = url;
		this.mHandler = null;
		this.mRequestMethod = requestMethod;
		this.mHeaderMap = null;
	}

	public HttpRequest(String url, Handler handler, String requestMethod) {
		this.mUrl = url;
		this.mHandler = handler;
		this.mRequestMethod = requestMethod;
		this.mHeaderMap = null;
	}

	public HttpRequest(String url, Handler handler, String requestMethod, HashMap<String, Object> headerMap) {
		this.mUrl = url;
		this.mHandler = handler;
		this.mRequestMethod = requestMethod;
		this.mHeaderMap = headerMap;
	}

	public HttpRequest(String url, int firstLevel, Handler handler, String requestMethod, HashMap<String, Object> headerMap) {
		this.mUrl = url;
		this.mFirstLevel = firstLevel;
		this.mHandler = handler;
		this.mRequestMethod = requestMethod;
		this.mHeaderMap = headerMap;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	public void setHeaderMap(HashMap<String, Object> headerMap) {
		this.mHeaderMap = headerMap;
	}

	public HashMap<String, Object> getHeaderMap() {
		return mHeaderMap;
	}

	public void setData(Object... data) {
		this.mObArrary = data;
	}

	/**
	 * One stored value is returned unwrapped, several come back as the array itself, and setData()
	 * with no arguments returns an empty array; null only if setData was never called or got a
	 * null array.
	 */
	public Object getData() {
		if(mObArrary!=null){
			if(mObArrary.length==1){
				return mObArrary[0];
			}else{
				return mObArrary;
			}
		}
		return null;
		
	}

	public boolean isResponse() {
		return isResponse;
	}

	public void setResponse(boolean isReaponse) {
		this.isResponse = isReaponse;
	}

	public boolean isExecute() {
		return isExecute;
	}

	public void setExecute(boolean isExecute) {
		this.isExecute = isExecute;
	}

	public String getUrl() {
		return mUrl;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public HttpSimpleListener getHttpListener() {
		return mHttpListener;
	}

	/**
	 * The three overloads limit parameters to the types HttpHelper can turn into a query string: a
	 * ready String, a JSONObject or a HashMap.
	 */
	public void setParamData(String paramData) {
		mURLParam = paramData;
	}

	public void setParamData(JSONObject paramData) {
		mURLParam = paramData;
	}

	public void setParamData(HashMap<String, String> paramData) {
		mURLParam = paramData;
	}

	/**
	 * Returns null when no parameters were set, in which case HttpCore adds no query string and a
	 * POST body becomes the text "null".
	 */
	public Object getParamData() throws Exception {
		return mURLParam;
	}

	public boolean isComplete() {
			// Requires a URL that java.net.URL can parse and a method that is exactly "GET" or
			// "POST"; this check is case-sensitive, whereas HttpCore matches POST ignoring case.
			return (HttpHelper.hasProtocol(mUrl))&& (HttpRequest.REQUEST_METHOD_GET.equals(mRequestMethod)|| HttpRequest.REQUEST_METHOD_POST.equals(mRequestMethod));
	}

	public void setHttpListener(HttpSimpleListener httpListener) {
		this.mHttpListener = httpListener;
	}

	public boolean isRepeatRequest(HttpRequest reqeust) {
		// The base class never treats another request as a duplicate; subclasses can override this
		// to compare requests.
		return false;
	}

	public String getRequestMethod() {
		return mRequestMethod;
	}

	public void setRequestMethod(String reqeustMethod) {
		this.mRequestMethod = reqeustMethod;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	protected void addSameRequest(HttpRequest sameRequest) {
		// Collects requests that share this one's work; the list starts empty and is only added to
		// here.
		this.mSameRequestList.add(sameRequest);
	}

	protected List<HttpRequest> getSameRequestList() {
		return mSameRequestList;
	}

	public void setRepeatCount(int reapeatCount) {
		this.mRepeatCount = reapeatCount;
	}

	public int getRepeatCount() {
		return mRepeatCount;
	}

	// abstract

	public abstract HttpResponse onDoingExecute(HttpURLConnection urlConnection) throws Exception;

	/**
	 * Returning null lets HttpCore go on and connect; returning a response ends the request and
	 * skips onPostExecute.
	 */
	public abstract HttpResponse onPreExecute() throws Exception;

	/**
	 * Called after the default headers are set and before the header map is applied, so header-map
	 * entries can replace what it sets.
	 */
	public abstract void onPreExecute(HttpURLConnection urlConnection) throws Exception;

	public abstract void onPostExecute(boolean isOK);

	public abstract HttpResponse createErrorResponse(final int errorCode, HttpRequest httpRequest);

	public abstract int getFirstLevel();

	public abstract int getRequestType();

	public long getReadTimeout() {
		return mReadTimeOut;
	}

	public void setReadTimeOut(long readTimeOut) {
		this.mReadTimeOut = readTimeOut;
	}

	public long getConnectTimeout() {
		return mConnectTimeOut;
	}

	public void setConnectTimeOut(long connectTimeOut) {
		this.mConnectTimeOut = connectTimeOut;
	}
}
