package com.melsaria.loan.web.js;

import android.util.Base64;

import com.melsaria.loan.activity.BaseWebActivity;
import com.melsaria.loan.manager.PluginBroadcastManager;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.web.CustomPullableWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * qihooloan模块页面调用的JS接口：BaseWebViewJsApi的全部接口，加上上下拉开关和插件页面
 * （活体检测、拍照、选择联系人、设置密码），插件结果以标准格式回调页面
 */
public class QiHooLoanAndroidJS extends BaseWebViewJsApi {
    private static final String TAG = "QiHooLoanAndroidJS";

    public QiHooLoanAndroidJS(BaseWebActivity baseWebActivity, CustomPullableWebView webview) {
        super(baseWebActivity, webview);
    }

    /**
     * 设置上下拉开关 {"data":{"pull":"Y","up":"N"}}
     */
    @Override
    public void setPullUp(String data) {
        super.setPullUp(data);
    }

    /**
     * 活体检测，回调result：isOnLiveness、sucess、failCode、data、dataFull（Base64）
     */
    public void startLiveness(final String callback) {
        PluginBroadcastManager.getInstace().setupOlive(baseWebActivity, new PluginBroadcastManager.OliveListener() {
            @Override
            public void onResult(boolean onLiveness, boolean sucess, int code, byte[] data, byte[] dataFull) {
                JSONObject result = new JSONObject();
                try {
                    result.put("isOnLiveness", onLiveness);
                    result.put("sucess", sucess);
                    result.put("failCode", code);
                    result.put("data", encode(data));
                    result.put("dataFull", encode(dataFull));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                answer(callback, sucess, result);
            }
        });
    }

    /**
     * 拍照，mode：0身份证正面 1身份证背面 2前置相机 3后置相机；回调result：mode、image（Base64）、faceExists、faceRect
     */
    public void captureImage(String mode, final String callback) {
        PluginBroadcastManager.getInstace().setupImageCapture(baseWebActivity, Integer.parseInt(mode),
                new PluginBroadcastManager.ImageCaptureListener() {
                    @Override
                    public void onResult(int captureMode, byte[] data, boolean faceExists, String faceRect) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("mode", captureMode);
                            result.put("image", encode(data));
                            result.put("faceExists", faceExists);
                            result.put("faceRect", faceRect);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        answer(callback, data != null, result);
                    }
                });
    }

    /**
     * 选择联系人，limitNum为要带回的通讯录人数；回调result：name、phone、contactNum、contactList
     */
    public void getContact(String limitNum, final String callback) {
        PluginBroadcastManager.getInstace().setupCheckContact(baseWebActivity, limitNum,
                new PluginBroadcastManager.CheckContactListener() {
                    @Override
                    public void onResult(String phone, String name, int contactNum, String contactList) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("name", name);
                            result.put("phone", phone);
                            result.put("contactNum", contactNum);
                            result.put("contactList", contactList == null ? null : new JSONArray(contactList));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        answer(callback, phone != null, result);
                    }
                });
    }

    /**
     * 设置密码，页面结果原样回调callback，右上角文字点击回调rightCallback
     */
    public void setPassword(String params, final String callback, final String rightCallback) {
        JSONObject json = null;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            LogControler.w(TAG, "setPassword params: " + e.toString());
        }
        PluginBroadcastManager.getInstace().setupSetPassword(baseWebActivity, json,
                new PluginBroadcastManager.SetPasswordListener() {
                    @Override
                    public void onResult(String response) {
                        webView.callJS(callback, response);
                    }

                    @Override
                    public void onRightTextClick() {
                        webView.callJS(rightCallback, "");
                    }
                });
    }

    private void answer(String callback, boolean success, JSONObject result) {
        webView.callJS(callback, CommonUtil.getstandardJSResponse(success ? "S" : "F", "", result).toString());
    }

    private static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
