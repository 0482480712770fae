/*
 * Hosts BigdataFragment in fragment_container and opens the import SDK's MainActivity for a chosen
 * function. IdentityVerification reads userId and apiKey from the private moxie_configs
 * preferences, wraps them with the function type in an MxParam, and passes that with a title as
 * Intent extras.
 */
package com.qihoo.billkeeper.MoXie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.moxie.client.MainActivity;
import com.moxie.client.model.MxParam;
import com.qihoo.billkeeper.R;

/**
 * 魔蝎数据导入测试页：承载 BigdataFragment，导入参数从本页的配置中读取
 */
public class MoXieActivity extends FragmentActivity {
    private static final String PREF_NAME_MOXIE = "moxie_configs";

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MoXieActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moxie);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new BigdataFragment())
                    .commit();
        }
    }

    /**
     * 读取保存的导入配置，没有时返回空串
     */
    public String getSharedPreferValue(String key) {
        // A key that was never saved reads as "", so an unconfigured userId or apiKey reaches
        // MxParam as an empty string.
        return getSharedPreferences(PREF_NAME_MOXIE, MODE_PRIVATE).getString(key, "");
    }

    /**
     * 身份信息核验（身份证、银行卡、运营商），以 type 为导入功能打开导入页
     */
    public void IdentityVerification(String type, String title) {
        MxParam mxParam = new MxParam();
        mxParam.setUserId(getSharedPreferValue("userId"));
        mxParam.setApiKey(getSharedPreferValue("apiKey"));
        mxParam.setFunction(type);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("param", mxParam);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
