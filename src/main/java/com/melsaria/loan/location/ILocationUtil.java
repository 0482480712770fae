/*
 * Holds a caller's location listener and arms an 8-second timeout through a handler message. When
 * that message arrives, receiverError calls onReceivedLocation(false, null) once, clears the
 * listener and reports the error. getInstance keeps one shared instance, and each
 * getCurrentLocation call replaces the stored listener and context and restarts the timeout.
 */
package com.melsaria.loan.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melsaria.hybirdLibrary.listener.OnReceivedLocationListener;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UHandlerUtils;

public class ILocationUtil implements UHandlerUtils.MessageListener {

    private Handler mHandler;


    private static ILocationUtil mInstance;

    // 定位反馈监听
    private OnReceivedLocationListener mOnReceivedLocationListener;
    private Context mContext;

    private int locationTime = 8 * 1000;


    private ILocationUtil() {
        mHandler = new UHandlerUtils.StaticHandler(this);
    }

    /**
     * Double-checked creation of the single instance. The context argument is not used here; only
     * the one passed to getCurrentLocation is kept.
     */
    public static ILocationUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ILocationUtil.class) {
                if (mInstance == null)
                    mInstance = new ILocationUtil();
            }
        }
        return mInstance;
    }

    public void startLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();


    }

    /**
     * 外部调用方法，可以获取当前位置信息，或者更新上次定位信息
     *
     * @param context
     */
    public void getCurrentLocation(Context context, OnReceivedLocationListener onReceivedLocationListener) {
        mContext = context;

        // 配置定位超时信息
        mOnReceivedLocationListener = onReceivedLocationListener;

        mHandler.removeMessages(1);
        // Removing message 1 before re-sending keeps one pending timeout per instance, so a second
        // call restarts the 8000 ms window.
        mHandler.sendEmptyMessageDelayed(1, locationTime);

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

    }


    @Override
    public void handleMessage(Message msg) { // 超时
        receiverError("获取超时");
    }

    private void receiverError(String errMsg) {

        if (mOnReceivedLocationListener != null) {
            mOnReceivedLocationListener.onReceivedLocation(false, null);
            mOnReceivedLocationListener = null;
        }
        Reporter.onError(mContext, "获取GPS", errMsg);

        LogControler.i("ILocationUtil", errMsg);  //错误信息
    }

}
