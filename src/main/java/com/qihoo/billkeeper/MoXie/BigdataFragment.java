/*
 * Shows a set of data-source buttons and, on a click, starts the MoXie import SDK for that source.
 * Each click reads user ID, API key, banner and theme colors and agreement URL from the host
 * MoXieActivity's stored values, adds fixed agreement text, cache and quit settings, maps the
 * button to a function name, and launches the SDK's MainActivity with the parameters under the
 * "param" extra. Three query buttons skip the SDK and call the host's IdentityVerification
 * instead. The host must be a MoXieActivity.
 */
package com.qihoo.billkeeper.MoXie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.moxie.client.MainActivity;
import com.moxie.client.encrypt.Encrypt;
import com.moxie.client.model.MxParam;
import com.qihoo.billkeeper.R;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class BigdataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bigdata, container, false);
        // Binds the @OnClick handler below to the inflated views; without it no button reaches
        // onClick.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.btnCredit, R.id.btnOnlineBank, R.id.btnQzone, R.id.btnMaimai, R.id.btnJingdong, R.id.btnCarrier,
            R.id.btnTaobao, R.id.btnBaoxian, R.id.btnChsi, R.id.btnSecurity, R.id.btnAlipay, R.id.btnTax, R.id.btnLinkedin,
            R.id.btnZhiXingCourt, R.id.btnZX, R.id.btnZhengXinShenQing, R.id.btnBankCardQuery, R.id.btnCarrierQuery,
            R.id.btnMoXieAll, R.id.btnIdCardQuery, R.id.btnShiXinCourt})
    public void onClick(View v) {
        int id = v.getId();

        try {
            Encrypt encrypt = Encrypt.getInstance();
            // The pass-through listener is registered on the shared Encrypt instance on every
            // click, before the SDK is started.
            encrypt.setOnEncryptListener(new encryptBody());

            Bundle bundle = new Bundle();
            // If the host is not a MoXieActivity the cast throws, and if the fragment is detached
            // getActivity() is null and the first getSharedPreferValue call throws; the catch
            // below swallows both, so the click does nothing.
            MoXieActivity moxieActivity = (MoXieActivity) getActivity();

            MxParam mxParam = new MxParam();
            //商户的用户ID
            mxParam.setUserId(moxieActivity.getSharedPreferValue("userId"));
            //api_key商户后台获取
            mxParam.setApiKey(moxieActivity.getSharedPreferValue("apiKey"));
            //设置导入页面顶部title栏背景色
            mxParam.setBannerBgColor(moxieActivity.getSharedPreferValue("bannerBgColor"));
            //设置导入页面顶部名称字体颜色
            mxParam.setBannerTxtColor(moxieActivity.getSharedPreferValue("bannerTxtColor"));
            //设置导入页面顶部title栏以下部位／底部按钮背景色
            mxParam.setThemeColor(moxieActivity.getSharedPreferValue("themeColor"));
            // 参考链接h5页面url
            mxParam.setAgreementUrl(moxieActivity.getSharedPreferValue("agreementUrl"));
            // 底部约定说明文字
            mxParam.setAgreementEntryText("同意数据获取协议");
            // 设为“YES",则不能使用缓存（即输入新的账号、密码）
            mxParam.setCacheDisable("YES");
            // 设为true，则不显示Title退出按钮，显示左上角返回按钮。
            mxParam.setQuitDisable(true);
            // Picks the SDK function by button id; the mapping is not by name (btnCredit selects
            // "email"), and btnMoXieAll has no case, so it reaches the launch with no function
            // set.
            switch (id) {
                case R.id.btnOnlineBank:
                    mxParam.setFunction("bank");
                    break;
                case R.id.btnCredit:
                    mxParam.setFunction("email");
                    break;
                case R.id.btnBaoxian:
                    mxParam.setFunction("insurance");
                    break;
                case R.id.btnAlipay:
                    mxParam.setFunction("alipay");
                    break;
                case R.id.btnJingdong:
                    mxParam.setFunction("jingdong");
                    break;
                case R.id.btnTaobao:
                    mxParam.setFunction("taobao");
                    break;
                case R.id.btnCarrier:
                    mxParam.setFunction("carrier");
                    break;
                case R.id.btnQzone:
                    mxParam.setFunction("qq");
                    break;
                case R.id.btnMaimai:
                    mxParam.setFunction("maimai");
                    break;
                case R.id.btnLinkedin:
                    mxParam.setFunction("linkedin");
                    break;
                case R.id.btnChsi:
                    mxParam.setFunction("chsi");
                    break;
                case R.id.btnSecurity:
                    mxParam.setFunction("security");

                    // Builds login_params as the string form of a JSON object keyed "1", giving
                    // {"1":{"account":...,"password":...}}, and pairs it with login_code in the
                    // custom-login map.
                    JSONObject params_security = new JSONObject();
                    params_security.put("account", "example_account");
                    params_security.put("password", "PASSWORD_PLACEHOLDER");
                    JSONObject params_security_outer = new JSONObject();
                    params_security_outer.put("1", params_security);
                    HashMap<String, String> loginCustomSecurity = new HashMap<>();
                    loginCustomSecurity.put("login_code", "310000");
                    loginCustomSecurity.put("login_params", params_security_outer.toString());
                    mxParam.setLoginCustom(loginCustomSecurity);
                    break;
                case R.id.btnShiXinCourt:
                    mxParam.setFunction("shixincourt");
                    break;
                case R.id.btnZhiXingCourt:
                    mxParam.setFunction("zhixingcourt");
                    break;
                // btnZX and btnZhengXinShenQing both select "zhengxin"; only the login version, v1
                // here and v2 below, tells them apart.
                case R.id.btnZX:
                    mxParam.setFunction("zhengxin");
                    mxParam.setLoginVersion("v1");
                    break;
                case R.id.btnTax:
                    mxParam.setFunction("tax");
                    break;
                case R.id.btnZhengXinShenQing:
                    // function: zhengxin  loginVersion: v2
                    mxParam.setFunction("zhengxin");
                    mxParam.setLoginVersion("v2");
                    break;
                // These three cases return before the intent is built, so the SDK activity is not
                // started and the prepared MxParam is dropped.
                case R.id.btnIdCardQuery:
                    moxieActivity.IdentityVerification("idcard", "身份证认证");
                    return;
                case R.id.btnBankCardQuery:
                    moxieActivity.IdentityVerification("bank", "银行卡四要素");
                    return;
                case R.id.btnCarrierQuery:
                    moxieActivity.IdentityVerification("carrier", "运营商三要素");
                    return;
            }

            bundle.putParcelable("param", mxParam);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtras(bundle);
            // Started from the fragment with request code 0, so the result is delivered to this
            // fragment's onActivityResult.
            startActivityForResult(intent, 0);

        } catch (Exception e) {
            // Any failure while building parameters or starting the SDK is only printed; the user
            // gets no feedback.
            e.printStackTrace();
        }
    }

    /**
     * Appends one random decimal digit per iteration, so length 4 yields a string such as "0372",
     * leading zeros included; a length of 0 or less returns an empty string.
     */
    public static String getStringRandom(int length) {
        String val = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            val += String.valueOf(random.nextInt(10));
        }
        return val;
    }

    /**
     * Static nested, so it holds no reference to the fragment even though the Encrypt singleton
     * keeps it after the click.
     */
    static class encryptBody implements Encrypt.OnEncryptListener {
        @Override
        public String onEncrypt(String body) {
            //不加密，原样返回
            return body;
        }
    }
}
