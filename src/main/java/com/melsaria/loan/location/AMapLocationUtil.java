/*
 * Gets one device location fix through the AMap location client and hands it to a single
 * caller-supplied listener, using a delayed handler message as an 8-second timeout.
 * getCurrentLocation stores the listener, re-arms the timeout and starts the client.
 * onLocationChanged cancels the timeout, stops the client, and either publishes a LocationEntity
 * to LocationManager.INSTANCE or routes the failure to receiverError; handleMessage routes the
 * timeout there too. The listener field is cleared by whichever outcome reaches it first, so each
 * request gets at most one callback. onDestroy releases the client and clears the singleton.
 */
package com.melsaria.loan.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melsaria.hybirdLibrary.listener.OnReceivedLocationListener;
import com.melsaria.loan.LocationManager;
import com.melsaria.loan.dto.LocationEntity;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UHandlerUtils;

/**
 * 高德地图定位 类，调用时候，请求两个权限：ACCESS_COARSE_LOCATION，ACCESS_FINE_LOCATION，申请动态权限时候写一起，
 */

public class AMapLocationUtil implements AMapLocationListener, UHandlerUtils.MessageListener {

    private static final String APIKEY = "YOUR_AMAP_API_KEY";
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    //使用handler处理定时，超过时间就停止定位
    private Handler mHandler;
    // 定位反馈监听
    private OnReceivedLocationListener mOnReceivedLocationListener;
    // 上下文
    private Context mContext;

    /**
     * Timeout in milliseconds for one request: 8 * 1000 = 8000, used as the delay of the what=1
     * handler message.
     */
    private int locationTime = 8 * 1000;

    private static final String TAG = "AMapLocationUtil";

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AMapLocationUtil mInstance;

    private AMapLocationUtil(Context context) {
        // apikey 设置
        AMapLocationClient.setApiKey(APIKEY);
        //初始化定位
        locationClient = new AMapLocationClient(context.getApplicationContext());
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
		/*设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        设置定位模式为AMapLocationMode.Device_Sensors，仅设备模式。*/
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 只需要一次定位
        locationOption.setOnceLocation(true);

        //  地址信息
        locationOption.setNeedAddress(true);
        // 定位间隔情况
        locationOption.setInterval(1000);

        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);

        // Results for every request arrive in onLocationChanged of this one shared object.
        locationClient.setLocationListener(this);

        mContext = context.getApplicationContext();
        // Handler that delivers the timeout message back to handleMessage below.
        mHandler = new UHandlerUtils.StaticHandler(this);

    }

    /**
     * Builds the instance on the first call only, and later calls ignore their context. After
     * onDestroy has cleared mInstance, the next call creates a fresh client.
     */
    public static AMapLocationUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AMapLocationUtil.class) {
                if (mInstance == null)
                    mInstance = new AMapLocationUtil(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    public void startLocation() {
        // 启动定位
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * 外部调用方法，可以获取当前位置信息，或者更新上次定位信息
     *
     * @param context
     */
    public void getCurrentLocation(Context context, OnReceivedLocationListener onReceivedLocationListener) {
        // 设置监听
        mOnReceivedLocationListener = onReceivedLocationListener;

        // 配置定位超时信息
        mHandler.removeMessages(1);
        // Removing message 1 first means a repeated call restarts the 8-second window instead of
        // queueing several timeouts; the new listener replaces any earlier one, which then gets no
        // callback.
        mHandler.sendEmptyMessageDelayed(1, locationTime);

        //启动定位
        startLocation();

    }

    /**
     * 销毁
     */
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.onDestroy();
            // Nulling the client makes startLocation and onLocationChanged skip it from now on,
            // and because mInstance is cleared too, a later getInstance builds a new one.
            locationClient = null;
            locationOption = null;
        }
        mInstance = null;
    }

    /**
     * Every message reaching this handler is treated as the timeout. It passes code 102 to
     * receiverError, which notifies the listener only if no fix has answered it yet.
     */
    @Override
    public void handleMessage(Message msg) { // 超时
        receiverError("102", "获取位置信息超时，请重试");
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // 获取位置信息，成功或者失败都要去掉handler
        mHandler.removeMessages(1);
        if (locationClient != null) {
            // Stops the client on every outcome, success or error, so the next getCurrentLocation
            // starts a fresh request.
            locationClient.stopLocation();
        }

        if (null != aMapLocation) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) { // 成功
                //可在其中解析amapLocation获取相应内容。

                LocationEntity entity = new LocationEntity();
                entity.setLatitude(String.valueOf(aMapLocation.getLatitude()));
                entity.setAddrInfo(aMapLocation.getAddress());
                entity.setAltitude(String.valueOf(aMapLocation.getAltitude()));
                entity.setCity(aMapLocation.getCity());
                entity.setCountry(aMapLocation.getCountry());
                entity.setDistrict(aMapLocation.getDistrict());
                entity.setLatitude(String.valueOf(aMapLocation.getLatitude()));
                entity.setProvince(aMapLocation.getProvince());
                entity.setLongitude(String.valueOf(aMapLocation.getLongitude()));

                // The fix is published to the shared LocationManager even when no listener is
                // waiting any more, for example after the timeout has already fired.
                LocationManager.INSTANCE.setLocationEntity(entity);
                if (mOnReceivedLocationListener != null) {
                    mOnReceivedLocationListener.onReceivedLocation(true, entity);
                    // 置空，不能二次操作，
                    mOnReceivedLocationListener = null;
                }

            } else {
                // 如果返回的结果中errorCode值非0则说明定位失败
                String errorInfo = aMapLocation.getErrorInfo();
                // Everything from 请到 onward is dropped before 获取位置信息失败 is appended, so an error
                // text 'abc请到xyz' becomes 'abc获取位置信息失败'. Without that marker the whole text is
                // kept.
                int hintIndex = errorInfo.indexOf("请到");
                receiverError(aMapLocation.getErrorCode() + "", //错误码
                        (hintIndex >= 0 ? errorInfo.substring(0, hintIndex) : errorInfo)
                                + "获取位置信息失败" // 错误信息
                );
            }

            LogControler.d(TAG, AMapStringUtil.getLocationStr(aMapLocation));
        } else {
            // A null result gets its own code, 101, apart from the SDK's error codes and the
            // timeout's 102.
            receiverError("101", "获取位置信息失败");
        }

    }


    /**
     * Shared failure path. The listener hears onLocationfailed at most once per request, but the
     * report and the log happen on every call; a timeout, for example, reports '102获取位置信息超时，请重试'.
     */
    private void receiverError(String errCode, String errMsg) {

        if (mOnReceivedLocationListener != null) {
            mOnReceivedLocationListener.onLocationfailed(errCode, errMsg);
            mOnReceivedLocationListener = null;
        }
        Reporter.onError(mContext, "获取GPS", errCode + errMsg);

        LogControler.i(TAG, errMsg);  //错误信息
    }

}
