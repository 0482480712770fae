/*
 * Builds a shared Retrofit instance whose OkHttp client rewrites every POST body into a key-sorted
 * form carrying fixed client fields and the login token, and sends calls with a listener that
 * sorts replies into success or failure. retrofit() rebuilds the instance whenever the base URL
 * saved in DebugConfigs changes, so API proxies should be created from it on each use rather than
 * kept. addToEnqueue counts a reply as successful only when its code is "0000".
 */
package com.qihoo.billkeeper.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsaria.loan.dto.UserDTO;
import com.melsaria.loan.utils.LoginManager;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.model.BaseResponse;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.CommonUtils;
import com.qihoo.billkeeper.utils.LogHelper;
import com.qihoo.billkeeper.utils.MapUtils;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBase {

    private static final String TAG = "RetrofitBase";
    private static Retrofit mRetrofit;

    /**
     * Created on the first call and reused until the base URL saved in DebugConfigs changes.
     */
    public static Retrofit retrofit() {
        // The cached instance's base URL is compared as a string with the saved one, so a URL
        // changed through DebugConfigs.setBaseUrl takes effect on the next call and the old
        // instance is dropped.
        if(mRetrofit == null || !mRetrofit.baseUrl().toString().equals(DebugConfigs.getBaseUrl())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    //只拦截post
                    if (originalRequest.method().equals("POST")) {
                        //把body依次按参数加入map，添加的时候进行排序
                        Map<String, String> paramsMap = new TreeMap<>();//排序的map
                        //添加固定的参数
                        paramsMap.put("app_id", "credit_android");
                        // The TreeMap keeps keys in ascending order, so the rebuilt body lists
                        // fields alphabetically; the timestamp is in whole seconds, e.g. 12345678
                        // ms becomes 12345.
                        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                        UserDTO userDto = LoginManager.getInstance().getLoginUser();
                        paramsMap.put("app_version", SystemUtil.getVersion());
                        // The token field is added only for a logged-in user with a non-empty
                        // token; otherwise it is left out.
                        if (userDto != null && !TextUtils.isEmpty(userDto.getToken())) {
                            paramsMap.put("token", userDto.getToken());
                        }
                        String originalBodyStr = requestBodyToString(originalRequest.body());
                        // Body fields are added after the fixed ones, so a caller field with the
                        // same key, such as timestamp, replaces the fixed value.
                        paramsMap.putAll(MapUtils.urlParamsToMap(originalBodyStr));
                        String paramsStr = MapUtils.mapToUrlParams(paramsMap);
                        Request.Builder requestBuilder = originalRequest.newBuilder();
                        // newBuilder keeps the URL and headers, while the body is always replaced
                        // by a form-urlencoded UTF-8 one, whatever type the original had.
                        originalRequest = requestBuilder
                                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), paramsStr))
                                .build();
                    }
                    // Non-POST requests pass through unchanged.
                    return chain.proceed(originalRequest);
                }
            }).connectTimeout(5, TimeUnit.SECONDS).readTimeout(5,TimeUnit.SECONDS).writeTimeout(5,TimeUnit.SECONDS)
            .retryOnConnectionFailure(false);
            OkHttpClient client = builder.build();
            mRetrofit = new Retrofit.Builder().
                    baseUrl(DebugConfigs.getBaseUrl()).
                    addConverterFactory(GsonConverterFactory.create()).
                    client(client).// 一定要加上，否则不会拦截
                    // 回调在主线程（同Retrofit在Android上的默认），升级对话框等直接在回调里操作界面
                    callbackExecutor(new Handler(Looper.getMainLooper())::post).
                    build();
        }
        return mRetrofit;
    }

    /**
     * A null body, or an IOException while writing, yields an empty string, so the interceptor
     * then sends only the fixed fields.
     */
    private static String requestBodyToString(RequestBody request) {
        String content = "";
        try {
            Buffer buffer = new Buffer();
            if(request != null) {
                request.writeTo(buffer);
                content = buffer.readUtf8();
            } else {
                content = "";
            }
        } catch (final IOException ex) {
        }
        return content;
    }

    /**
     * For calls made from retrofit(), callbacks arrive on the main thread through its executor, so
     * the listener may update views.
     */
    public static <T> void addToEnqueue(Call<T> baseCall, final NetRequestListener listener) {
        baseCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                LogHelper.d(TAG, "toEnqueue, onResponse:");

                if(response.body() != null) {
                    // T must be BaseResponse or a subclass; otherwise reading the code here throws
                    // ClassCastException.
                    retrofit2.Response<BaseResponse> baseResponse = (retrofit2.Response<BaseResponse>)response;
                    if(baseResponse.body() != null
                            && !TextUtils.isEmpty(baseResponse.body().getCode())) {
                        // Any non-empty code other than "0000" goes to onRequestFail together with
                        // the server's message.
                        if(!TextUtils.isEmpty(baseResponse.body().getCode())
                                && baseResponse.body().getCode().equals("0000")) {
                            LogHelper.d(TAG, "toEnqueue, onResponse errno Suc");
                            listener.onRequestSuc(baseResponse.body().getCode(), response.body());
                        } else {
                            listener.onRequestFail(baseResponse.body().getCode(), baseResponse.body().getMsg());
                        }
                    } else {
                        LogHelper.d(TAG, "toEnqueue, onResponse Fail, body not null");
                        // A parsed body with no code is reported as a server error, with an empty
                        // code and a localized message.
                        listener.onRequestFail("", CommonUtils.getString(R.string.server_is_error));
                    }
                } else {
                    LogHelper.d(TAG, "toEnqueue, onResponse Fail, body null");
                    // With no body, e.g. an HTTP 404 reply, the code is the status as text ("404")
                    // and the message is the status message.
                    listener.onRequestFail(String.valueOf(response.code()), response.message());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                LogHelper.d(TAG, "toEnqueue, onFailure:");
                if(t != null) {
                    LogHelper.d(TAG, "toEnqueue, onFailure Throwable = " + t.toString());
                } else {
                    LogHelper.d(TAG, "toEnqueue, onFailure Fail");
                }
                // Transport failures, such as hitting the 5-second timeouts, report code "-1" with
                // a null message.
                listener.onRequestFail("-1", null);
            }
        });
    }


}
