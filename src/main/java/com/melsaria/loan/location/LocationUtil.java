/*
 * Gets one location fix from Android's LocationManager and returns either raw coordinates or, when
 * needEncoding is set, an address looked up through the Baidu reverse-geocoding service.
 * getCurrentLocation stores the listener and the flag. getLocationInfo then picks a provider,
 * publishes the last known network location, starts a Timer timeout and registers
 * mLocationListener with both the network provider and the best provider. The first fix cancels
 * the timer and the updates; if none arrives in time, callbackTimerTask falls back to the cached
 * location. getGeocoding sends the HTTP request, and onHttpFinish parses the reply and calls the
 * listener.
 */
package com.melsaria.loan.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.melsaria.hybirdLibrary.http.HttpConnector;
import com.melsaria.hybirdLibrary.http.HttpResponse;
import com.melsaria.hybirdLibrary.http.action.HttpActionRequest;
import com.melsaria.hybirdLibrary.http.action.HttpActionResponse;
import com.melsaria.hybirdLibrary.http.listener.HttpSimpleListener;
import com.melsaria.hybirdLibrary.listener.OnReceivedLocationListener;
import com.melsaria.loan.dto.LocationEntity;
import com.melsaria.loan.utils.LogControler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统定位
 */
public class LocationUtil implements HttpSimpleListener {
    private static final String TAG = LocationUtil.class.getSimpleName();

    /**
     * Shared by all callers; getInstance is synchronized, so only one instance is created.
     */
    private static LocationUtil instance;

    private OnReceivedLocationListener mOnReceivedLocationListener;

    private LocationManager locationManager;
    /**
     * Last known network location, captured when a request starts. It is published to the app-wide
     * LocationManager and also serves as the timeout fallback.
     */
    private Location locationLast;

    private boolean needEncoding;

    /**
     * Timeout timer for the current request. Each request creates a new one, which is cancelled by
     * the first fix or by its own task.
     */
    private Timer timer;

    private LocationUtil(){}

    public static synchronized LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    /**
     * @param needEncoding false 不需要百度进行解析，直接把经纬度返回
     *                     true 需要回传百度，进行地址解析
     */
    public void getCurrentLocation(Context context, OnReceivedLocationListener onReceivedLocationListener, boolean needEncoding){
        // The listener is kept in a field because the answer can come later, from the location
        // callback, the Timer thread or the HTTP callback. A new call replaces whatever listener
        // was waiting.
        this.mOnReceivedLocationListener = onReceivedLocationListener;
        this.needEncoding = needEncoding;
        this.getLocationInfo(context, onReceivedLocationListener);
    }
    
    @SuppressLint("NewApi")
    private void getLocationInfo(Context context, OnReceivedLocationListener onReceivedLocationListener) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LogControler.i(TAG, "getLocationInfo" + locationManager);
        // These criteria only steer getBestProvider below: altitude is required, cost is allowed
        // and bearing is not needed.
        Criteria criteria = new Criteria();

        criteria.setAltitudeRequired(true);//手机是否提供海拔信息。
        criteria.setCostAllowed(true);//选取的定位服务需要允许产生额外开销。
        criteria.setBearingRequired(false);//手机是否提供航向信息。

        // Without a location service the listener that was passed in fails at once, and no timer
        // or update is registered.
        if (locationManager == null) {
            if (onReceivedLocationListener != null) {
                onReceivedLocationListener.onReceivedLocation(false, null);
            }
        } else {
            String bestProvider = locationManager.getBestProvider(criteria, true);//该函数需要一个boolean参数，代表是否只返回可用的位置提供器的符合条件的最佳选择。若该参数为false，即便某一位置提供器(Location provider)目前是不可用的，但只要是满足条件的，也会被返回。
            // getBestProvider with true returns only enabled providers, so null here means none is
            // usable, and the failure is reported right away.
            if (bestProvider == null) {
                if (onReceivedLocationListener != null) {
                    LogControler.i(TAG, "bestProvider null");
                    onReceivedLocationListener.onReceivedLocation(false, null);
                }
            } else {
                // These three flags feed only the log line below; the provider choice rests on
                // bestProvider alone.
                boolean isPasssive = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
                boolean isNet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                LogControler.i(TAG, "isPasssive=" + isPasssive + " isNet:" + isNet+" isGps:"+isGps);
                LogControler.i(TAG, "bestProvider=" + bestProvider);

                // The cached network fix is published before the new request starts, so other code
                // sees a coarse position even if this request fails. Only latitude and longitude
                // are filled; the other fields are empty strings.
                locationLast = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (locationLast != null) {
                    LogControler.i(TAG, "上一次定位地址是:" + locationLast.getLatitude() + "," + locationLast.getLongitude());
                    LocationEntity entity = new LocationEntity(locationLast.getLatitude()+"", locationLast.getLongitude()+"", "", "", "", "", "", "");
                    com.melsaria.loan.LocationManager.INSTANCE.setLocationEntity(entity);
                }

                // Network fixes get 10*1000 = 10000 ms; any other best provider, such as gps, gets
                // 30*1000 = 30000 ms before the fallback task runs.
                int timeOut = bestProvider.equals(LocationManager.NETWORK_PROVIDER) ? 10*1000 : 30*1000;
                timer = new Timer();
                timer.schedule(new callbackTimerTask(), timeOut);//在指定毫秒数后执行此任务.

                // A single network update is requested alongside continuous updates from the best
                // provider. Both feed the same listener, and the first fix to arrive removes its
                // registrations.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,mLocationListener,null);

                locationManager.requestLocationUpdates(bestProvider, 0, 0, mLocationListener);
            }
        }
    }

    /**
     * Only onLocationChanged acts; the status and provider callbacks just log.
     */
    LocationListener mLocationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务3个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled");
        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            // Cancelling the timer first stops a pending timeout task from answering the listener
            // as well.
            if (timer != null) {
                timer.cancel();
            }
            if (locationManager != null) {
                locationManager.removeUpdates(mLocationListener);
            }
            if (location == null) {
                if (mOnReceivedLocationListener != null) {
                    LogControler.i(TAG, "location null");
                    mOnReceivedLocationListener.onReceivedLocation(false, null);
                }
            } else {
                // With encoding on, the listener is answered later in onHttpFinish, so it is not
                // cleared here.
                if(needEncoding) {
                    getGeocoding(location);
                } else {
                    String longtitude = location.getLongitude() + ""; // 经度
                    String latitude = location.getLatitude() + ""; // 纬度
                    String altitude = location.getAltitude() + ""; // 海拔

                    if (mOnReceivedLocationListener != null) {
                        // Raw path: only latitude, longitude and altitude are filled, while
                        // country, city, district, province and address stay empty.
                        LocationEntity locationEntity = new LocationEntity(latitude, longtitude, "", "", "", "", "", altitude);
                        LogControler.i(TAG, "系统获取一次系统定位" + locationEntity.toString());
                        mOnReceivedLocationListener.onReceivedLocation(true, locationEntity);
                        mOnReceivedLocationListener = null;
                    }
                }

            }
        }
    };

    /**
     * Timeout task. It runs on the Timer's own thread when no fix arrived within the delay chosen
     * in getLocationInfo.
     */
    private class callbackTimerTask extends TimerTask {
        @Override
        public void run() {
            // no fix in time: the updates and this timer's thread end here too
            timer.cancel();
            locationManager.removeUpdates(mLocationListener);
            // Falls back to the fix cached at the start of the request and reports it as a success
            // with its coordinates and altitude. Without a cached fix the listener gets a failure.
            if (locationLast != null) {
                String longtitude = locationLast.getLongitude() + ""; // 经度
                String latitude = locationLast.getLatitude() + ""; // 纬度
                String altitude = locationLast.getAltitude() + ""; // 海拔

                if (mOnReceivedLocationListener != null) {
                    LocationEntity locationEntity = new LocationEntity(latitude, longtitude, "", "", "", "", "", altitude);
                    LogControler.i(TAG, "系统获取一次系统定位" + locationEntity.toString());
                    mOnReceivedLocationListener.onReceivedLocation(true, locationEntity);
                    mOnReceivedLocationListener = null;
                }
            } else {
                if (mOnReceivedLocationListener != null) {
                    LogControler.i(TAG, "规定时间内未获取到定位");
                    mOnReceivedLocationListener.onReceivedLocation(false, null);
                }
            }

        }
    }
    /**
     * Sends the fix to the Baidu geocoder. coordtype wgs84ll declares the coordinates as WGS-84
     * latitude/longitude, and location is 'lat,lng', e.g. '31.2,121.5'. The reply arrives in
     * onHttpFinish because this object is the HTTP listener.
     */
    private void getGeocoding(Location location){
        HttpActionRequest request = new HttpActionRequest("https://api.map.baidu.com/geocoder/v2/", "GET");
        JSONObject json = new JSONObject();
        try {
            json.put("ak", "YOUR_BAIDU_MAP_AK");
            json.put("coordtype", "wgs84ll");
            LogControler.i("location", location.getLongitude()+";"+location.getLatitude());
            String locationString = location.getLatitude() + "," + location.getLongitude();
            json.put("location", locationString);
            json.put("output", "json");

        } catch (JSONException e) {

            e.printStackTrace();
        }
        request.setParamData(json);
        request.setResultType(HttpActionRequest.RESULT_TYLE_STRING);
        // Read and connect timeouts of 30 * 1000 = 30000 ms each. The location timer was already
        // cancelled by onLocationChanged, so only these bound the wait for the address.
        request.setReadTimeOut(30 * 1000L);
        request.setConnectTimeOut(30 * 1000L);
        request.setHttpListener(this);
        HttpConnector.sendHttpRequest(request);
    }
    @Override
    public void onHttpFinish(HttpResponse response) {
        if(response.getStateCode()==HttpResponse.STATE_SUCCESS){
            LogControler.i(TAG,"onHttpFinish success "+response);
            HttpActionResponse actionResponse = (HttpActionResponse)response;
            JSONObject responseJson;
            try {
                responseJson = new JSONObject(actionResponse.getResponseData() + "");
                // result is read before status is checked, so a reply without a result object
                // throws JSONException and ends in the failure callback below. Status '0' is the
                // success value tested next.
                JSONObject result = responseJson.getJSONObject("result");
                String status = responseJson.optString("status");
                if("0".equalsIgnoreCase(status)) {
                    JSONObject baiduLocation = result.getJSONObject("location");
                    JSONObject addressComponent = result.getJSONObject("addressComponent");
                    // getString throws when a field is missing, which also leads to the failure
                    // callback. formatted_address uses optString and falls back to an empty
                    // string.
                    String longtitude = baiduLocation.getString("lng"); // 经度
                    String latitude = baiduLocation.getString("lat"); // 纬度
                    String addressInfo = result.optString("formatted_address");
                    String city = addressComponent.getString("city");
                    String country = addressComponent.getString("country");
                    String district = addressComponent.getString("district");
                    String province = addressComponent.getString("province");

                    if (mOnReceivedLocationListener != null) {
                        // The geocoded path fills every field except altitude, which stays empty.
                        // Clearing the listener afterwards keeps the failure block below from also
                        // firing.
                        LocationEntity locationEntity = new LocationEntity(latitude, longtitude, country, city, district, province, addressInfo, "");
                        LogControler.i(TAG, "系统获取一次系统定位" + locationEntity.toString());
                        mOnReceivedLocationListener.onReceivedLocation(true, locationEntity);
                        mOnReceivedLocationListener = null;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // a failed request, another status or a missing field: the caller hears of it as well
        if(mOnReceivedLocationListener !=null){
            mOnReceivedLocationListener.onReceivedLocation(false, null);
            mOnReceivedLocationListener = null;
        }
    }
}
