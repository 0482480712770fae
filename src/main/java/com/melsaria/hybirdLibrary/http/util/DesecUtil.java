/*
 * Reads a whole HTTP response body into bytes and, for requests marked with either encrypted
 * transfer type, reverses the encoding applied to it. Triple-DES ECB decryption with the request's
 * secret key yields a hex string, which is hex-decoded and then decompressed. Any failure in that
 * chain is logged as a warning and the raw bytes are returned unchanged, so decoding errors never
 * reach the caller.
 */
package com.melsaria.hybirdLibrary.http.util;

import com.melsaria.hybirdLibrary.http.action.HttpActionRequest;
import com.melsaria.hybirdLibrary.utils.JzlibUtils;
import com.melsaria.loan.utils.LogControler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DesecUtil {

    private static final  String TAG = DesecUtil.class.getSimpleName();


    public static byte[] uncompressByteArrary(InputStream inputStream , HttpURLConnection httpConnection,HttpActionRequest actionRequest) throws IOException {

        // The stream is fully consumed here, before the transfer type is checked.
        byte[] tempResult = Tools.inputStream2ByteArrary(inputStream);

        // 判断是否对数据加密
        if (actionRequest.getDataTransfersType() == HttpActionRequest.DATA_TRANSFERS_TYPE_V1 ||
                actionRequest.getDataTransfersType() == HttpActionRequest.DATA_TRANSFERS_TYPE_V2) {
            // Des解密 + JZlibt解压 处理
            try {
                LogControler.i(TAG, "httpFrame  " + actionRequest.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + "  " + "正在解密");
                String result = QiHoo3DesCoder.decryptThreeDESECB(tempResult, actionRequest.getSecretKey());
                tempResult = JzlibUtils.uncompressfile(Hex.hexToBytes(result));
                LogControler.i(TAG, "httpFrame  " + actionRequest.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + "  " + "解密成功");
            } catch (Exception e) {
                LogControler.w(TAG, "httpFrame  " + actionRequest.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + "  " + "无法解压缩");
            }


        }

        return tempResult;
    }


}
