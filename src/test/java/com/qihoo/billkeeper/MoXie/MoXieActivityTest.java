/*
 * Checks that each import button on MoXieActivity starts the library's MainActivity with an
 * MxParam. The param combines the values stored in the moxie_configs preferences with the button's
 * own function and options. The preferences are written after setup, so the test relies on their
 * being read when a button is clicked.
 */
package com.qihoo.billkeeper.MoXie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.moxie.client.MainActivity;
import com.moxie.client.model.MxParam;
import com.qihoo.billkeeper.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoXieActivityTest {

    /**
     * Clicks a view, drains the main looper, then takes the intent the click started;
     * getNextStartedActivity removes it from the queue, so each click's intent is read once.
     */
    private Intent click(MoXieActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click after this
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonStartsTheImportScreenWithItsParam() throws Exception {
        try (ActivityController<MoXieActivity> controller = Robolectric.buildActivity(MoXieActivity.class).setup()) {
            MoXieActivity activity = controller.get();
            // commit writes synchronously, so the values are in place before the first click.
            activity.getSharedPreferences("moxie_configs", 0).edit()
                    .putString("userId", "u1").putString("apiKey", "k1").putString("themeColor", "#ff0000").commit();

            Intent intent = click(activity, R.id.btnTaobao);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            MxParam param = intent.getParcelableExtra("param");
            assertEquals("taobao", param.get("function"));
            assertEquals("u1", param.get("userId"));
            assertEquals("k1", param.get("apiKey"));
            assertEquals("#ff0000", param.get("themeColor"));
            assertEquals("YES", param.get("cacheDisable"));
            // cacheDisable is the string YES, while quitDisable is the Boolean true.
            assertEquals(true, param.get("quitDisable"));

            // This button also sets login version v2.
            param = click(activity, R.id.btnZhengXinShenQing).getParcelableExtra("param");
            assertEquals("zhengxin", param.get("function"));
            assertEquals("v2", param.get("loginVersion"));

            // This button passes a loginCustom map whose login_params is a JSON string keyed by
            // "1".
            param = click(activity, R.id.btnSecurity).getParcelableExtra("param");
            Map<?, ?> loginCustom = (Map<?, ?>) param.get("loginCustom");
            assertEquals("310000", loginCustom.get("login_code"));
            assertEquals("example_account", new JSONObject((String) loginCustom.get("login_params"))
                    .getJSONObject("1").getString("account"));

            // This button also puts a title extra on the intent itself.
            intent = click(activity, R.id.btnBankCardQuery);
            param = intent.getParcelableExtra("param");
            assertEquals("bank", param.get("function"));
            assertEquals("银行卡四要素", intent.getStringExtra("title"));

            // the one button without a case opens the import screen with no function
            assertNull(((MxParam) click(activity, R.id.btnMoXieAll).getParcelableExtra("param")).get("function"));
        }
    }
}
