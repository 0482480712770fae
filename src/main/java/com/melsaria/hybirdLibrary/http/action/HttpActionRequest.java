/*
 * Request type for plain interface calls. It does nothing before or after the connection and turns
 * the response body into an HttpActionResponse whose data is a String, a byte array, a JSONObject
 * or a map parsed by CustomerDataHandler, as the result type selects. The result type defaults to
 * normal, which tries JSON, then XML, then falls back to the raw text. The transfer type and
 * secret key are only stored here and exposed through getters.
 */
package com.melsaria.hybirdLibrary.http.action;

import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;
import com.melsaria.hybirdLibrary.http.datahandle.CustomerDataHandler;
import com.melsaria.hybirdLibrary.http.util.CustomerHashMap;
import com.melsaria.hybirdLibrary.http.util.DesecUtil;
import com.melsaria.hybirdLibrary.http.util.Tools;
import com.melsaria.loan.utils.LogControler;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class HttpActionRequest extends HttpRequest {
	private final String TAG = "HttpActionRequest";
	/** 返回的结果为String 类型 */
	public static final int RESULT_TYLE_STRING = 100;
	/** 返回的结果为普通类型 */
	public static final int RESULT_TYLE_NORMAL = 200;

	/** 返回的结果为byte数组类型 */
	public static final int RESULT_TYLE_BYTES = 300;

	/** 请求返回的数据类型 */
	private int mResultType = RESULT_TYLE_NORMAL;

	/******************************************************** 数据传输的类型 *************************************************************************/

	/** 普通的数据传输 */
	public static final int DATA_TRANSFERS_TYPE_NORMAL = 100;

	/** 加密传输,全部封装到列表中 */
	public static final int DATA_TRANSFERS_TYPE_V1 = 200;

	/** 加密传输,全部采用hashmap封装 */
	public static final int DATA_TRANSFERS_TYPE_V2 = 300;

	/** 请求的数据传输 传输类型 */
	private int mDataTransfersType = DATA_TRANSFERS_TYPE_NORMAL;

	/** 请求的秘钥 */
	private String mSecretKey = null;
	/***********************************************************************************************************************************/

	/**
	 * 构造函数
	 * 
	 * @param url
	 * @param requestMethod
	 *            请求方式
	 */
	public HttpActionRequest(String url, String requestMethod) {
		super(url, requestMethod);
	}

	@Override
	public int getRequestType() {
		return REQUEST_TYPE_ACTION;
	}

	@Override
	public int getFirstLevel() {
		return FIRST_LEVEL_BOTTOM;
	}

	public int getDataTransfersType() {
		return mDataTransfersType;
	}

	public String getSecretKey() {
		return mSecretKey;
	}

	/*
	 * (non-Javadoc)
	 * @see com.melsaria.hybirdLibrary.http.HttpRequest#onPreExecute(java.net.HttpURLConnection)
	 */
	@Override
	public void onPreExecute(HttpURLConnection httpConn) throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * @see com.melsaria.hybirdLibrary.http.HttpRequest#onPreExecute()
	 */
	@Override
	public HttpResponse onPreExecute() throws Exception {
		// Nothing is prepared before connecting, so no response is produced at this stage.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.melsaria.hybirdLibrary.http.HttpRequest#onDoingExecute(java.net.HttpURLConnection)
	 */
	@Override
	public HttpResponse onDoingExecute(HttpURLConnection httpConn) throws Exception {
		// The body is read through DesecUtil.uncompressByteArrary, which also receives the
		// connection and this request; its bytes feed every branch below.
		InputStream httpIS = httpConn.getInputStream();
		// 转化为byte数组
		byte[] bytes = DesecUtil.uncompressByteArrary(httpIS, httpConn, this);
		HttpActionResponse response;
		if (mResultType == RESULT_TYLE_STRING) {
			// new String(bytes) decodes with the platform default charset, as do the other String
			// conversions here.
			String dataStr = new String(bytes);
			response = new HttpActionResponse(HttpResponse.STATE_SUCCESS, this,
					dataStr);
		} else if (mResultType == RESULT_TYLE_BYTES) {
			response = new HttpActionResponse(HttpResponse.STATE_SUCCESS, this,
					bytes);
		} else {
			// Normal type: for example, a body of {"code":0} becomes a JSONObject, while a body
			// that JSONObject rejects is tried as XML next.
			String dataStr = new String(bytes);
			// 先尝试解析为json数据
			try{
				JSONObject jsonObject = new JSONObject(dataStr);
				response = new HttpActionResponse(HttpResponse.STATE_SUCCESS,
						this, jsonObject);
			}catch(Exception e){
				LogControler.w(TAG, "httpFrame  threadName:"+Thread.currentThread().getName()+"  服务器返回的不是json数据");
				e.printStackTrace();
				//如出现异常，则按照xml格式解析一次
				try {
					CustomerDataHandler customerDataHandler = new CustomerDataHandler();
					customerDataHandler.parseData(dataStr.getBytes());
					CustomerHashMap<String, Object> objectMap = customerDataHandler.getObjectMap();
					// A non-null map from the XML handler is returned at once; a null map or a
					// parse exception falls through to a String response.
					if (objectMap != null) {
						return new HttpActionResponse(HttpResponse.STATE_SUCCESS,
								this, objectMap);
					}
				} catch(Exception xmlError) {
					xmlError.printStackTrace();
					LogControler.w(TAG, "httpFrame  threadName:"+Thread.currentThread().getName()+"  服务器返回的不是XML数据");
				}
				// A body that neither parser accepted, such as plain text ok, is still reported as
				// STATE_SUCCESS, with the text itself as the data.
				response = new HttpActionResponse(HttpResponse.STATE_SUCCESS, this, dataStr);
			}
		}
		return response;
	}

	/*
	 * (non-Javadoc)
	 * @see com.melsaria.hybirdLibrary.http.HttpRequest#onPostExecute(boolean)
	 */
	@Override
	public void onPostExecute(boolean isSuccess) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.melsaria.hybirdLibrary.http.HttpRequest#createErrorResponse(int, com.melsaria.hybirdLibrary.http.HttpRequest)
	 */
	@Override
	public HttpResponse createErrorResponse(int resultCode, HttpRequest httpTask) {
		// Error responses carry only the code and the request, with no response data.
		return new HttpActionResponse(resultCode, httpTask);
	}

	/*
	 * (non-Javadoc)
	 * @see com.melsaria.hybirdLibrary.http.HttpRequest#isComplete()
	 */
	@Override
	public boolean isComplete() {
		// An empty address makes the request incomplete and is logged as an error.
		if (Tools.isEmpty(getUrl())) {
			LogControler.e(TAG,"httpFrame 访问的地址不能为空");
			return false;
		}
        return true;
	}

	/**
	 * 设置返回结果 数据
	 * 
	 * @param resultType
	 *            --返回结果的类型
	 */
	public void setResultType(int resultType) {
		this.mResultType = resultType;
	}

	/**
	 * 设置 数据传输 的模式
	 * 
	 * @param dataTransfersType --
	 *            数据传输类型,
	 * @param secretKey --
	 *            加密的秘钥
	 */
	public void setDataTransfersType(int dataTransfersType, String secretKey) {
		// The type and the key are always replaced together, so a later call overwrites both.
		this.mDataTransfersType = dataTransfersType;
		this.mSecretKey = secretKey;
	}

	/**
	 * 获取数据返回类型
	 */
	public int getResultType() {
		return mResultType;
	}
}
