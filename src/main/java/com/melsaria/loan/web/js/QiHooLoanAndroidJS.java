package com.melsaria.loan.web.js;

import android.content.Intent;
import android.util.Base64;

import com.melsaria.loan.activity.BaseWebActivity;
import com.melsaria.loan.manager.PluginBroadcastManager;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.web.CustomPullableWebView;
import com.moxie.client.MainActivity;
import com.moxie.client.model.MxParam;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * qihooloan模块页面调用的JS接口：BaseWebViewJsApi的全部接口，加上上下拉开关和插件页面
 * （活体检测、拍照、选择联系人、魔蝎数据导入），插件结果以标准格式回调页面
 */
public class QiHooLoanAndroidJS extends BaseWebViewJsApi {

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
     * 魔蝎数据导入，params为MxParam的字段 {"userId":"","apiKey":"","function":"bank",...}；
     * 导入成功后由BaseWebActivity.onActivityResult回调callback（code "0000"，body为导入结果）
     */
    public void startMoXie(String params, String callback) {
        MxParam mxParam = new MxParam();
        try {
            JSONObject json = new JSONObject(params);
            mxParam.setUserId(json.optString("userId", null));
            mxParam.setApiKey(json.optString("apiKey", null));
            mxParam.setBannerBgColor(json.optString("bannerBgColor", null));
            mxParam.setBannerTxtColor(json.optString("bannerTxtColor", null));
            mxParam.setThemeColor(json.optString("themeColor", null));
            mxParam.setAgreementUrl(json.optString("agreementUrl", null));
            mxParam.setAgreementEntryText(json.optString("agreementEntryText", null));
            mxParam.setCacheDisable(json.optString("cacheDisable", null));
            mxParam.setQuitDisable(json.optBoolean("quitDisable"));
            mxParam.setFunction(json.optString("function", null));
            mxParam.setLoginVersion(json.optString("loginVersion", null));
            JSONObject loginCustom = json.optJSONObject("loginCustom");
            if (loginCustom != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (Iterator<String> it = loginCustom.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, loginCustom.getString(key));
                }
                mxParam.setLoginCustom(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        BaseWebActivity.moxieCallback = callback;
        baseWebActivity.startActivityForResult(new Intent(baseWebActivity, MainActivity.class).putExtra("param", mxParam), 351);
    }

    private void answer(String callback, boolean success, JSONObject result) {
        webView.callJS(callback, CommonUtil.getstandardJSResponse(success ? "S" : "F", "", result).toString());
    }

    private static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
