package com.qihoo.billkeeper.web;

import static com.qihoo.billkeeper.web.WebHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.loan.activity.QHloanHomeActivity;
import com.melsaria.loan.location.AMapLocationUtil;
import com.qihoo.billkeeper.AppTestSupport;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHStatAgent;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;

/** The page calls only the app declares, made by the launcher's page. */
@RunWith(RobolectricTestRunner.class)
public class AppPageCallTest {
    private ApiStandIn api;
    private BillKeeperWebActivity page;
    private WebView webView;

    @Before
    public void launch() throws Exception {
        // Both resets run before the server and the launcher, so the container below is built on
        // the state they set.
        SdkTestSupport.resetSdk();
        AppTestSupport.resetApp();
        api = ApiStandIn.start(0, Files.createTempDirectory("api").toFile());
        // launcher() returns only once the bundled H5 module has a stored version, so the page
        // calls in the tests reach a container that is ready.
        page = WebHost.launcher(api.baseUrl()).get();
        webView = webView(page);
    }

    @After
    public void stopApi() {
        api.stop();
        // ENV_MODE is a static field, so the PRD that one test sets would otherwise carry over
        // into the next test.
        QiHooLoanLib.ENV_MODE = "STG";
    }

    /** The content the page's callback got last. */
    private static String answer(Activity page, String callback) {
        // The container answers a call by loading a javascript URL that holds
        // callback('<name>',null,'<content>') and ends in the two characters ' and ). The content
        // is what lies between the head and those last two characters, URL-decoded. For example, a
        // last URL ending in callback('ready',null,'') gives the empty string.
        String url = WebHost.lastUrl(page);
        String head = "$$.platformAdapter.callback('" + callback + "',null,'";
        // The URL is the assertion message, so a failure shows what the page got instead.
        assertTrue(url, url.contains(head));
        return Uri.decode(url.substring(url.indexOf(head) + head.length(), url.length() - 2));
    }

    @Test
    public void appCallsAnswerThePageReportOpenTheSdkAndShowTheLaunchView() throws Exception {
        assertTrue(WebHost.prompt(webView, "call://getDeviceInfo('{\"callback\":\"dev\"}')"));
        JSONObject info = new JSONObject(answer(page, "dev")).getJSONObject("result");
        assertEquals("android", info.getString("platform"));
        // m2 must equal the id QHDevice gives for the M2 type on this same activity.
        assertEquals(QHDevice.getDeviceId(page, QHDevice.DataType.M2), info.getString("m2"));

        WebHost.prompt(webView, "call://getJPushID('{\"callback\":\"push\"}')");
        assertFalse(new JSONObject(answer(page, "push")).getJSONObject("result").getString("jpushId").isEmpty());

        // The event call is made with ENV_MODE set to PRD; stopApi restores STG afterwards.
        QiHooLoanLib.ENV_MODE = "PRD";
        WebHost.prompt(webView, "call://onEvent('{\"data\":{\"eventId\":\"E200\",\"customAttributes\":{\"tab\":\"bills\"}}}')");
        // The newest entry in QHStatAgent.EVENTS is the one this call recorded. It must name E200
        // and carry the custom attribute tab=bills.
        String event = QHStatAgent.EVENTS.get(QHStatAgent.EVENTS.size() - 1);
        assertTrue(event, event.startsWith("event E200 {") && event.contains("tab=bills"));

        View launchView = page.findViewById(R.id.iv_launch_view);
        // isShow is sent as a string. "true" makes the launch view VISIBLE, and "false" makes it
        // GONE rather than INVISIBLE.
        WebHost.prompt(webView, "call://showLaunchView('{\"data\":{\"isShow\":\"true\"}}')");
        assertEquals(View.VISIBLE, launchView.getVisibility());
        WebHost.prompt(webView, "call://showLaunchView('{\"data\":{\"isShow\":\"false\"},\"callback\":\"ready\"}')");
        assertEquals(View.GONE, launchView.getVisibility());
        // Hiding with a callback answers it with empty content.
        assertEquals("", answer(page, "ready"));

        WebHost.prompt(webView, "call://startShandianAuth('{}')");
        // Even with empty JSON params, startShandianAuth starts QHloanHomeActivity.
        assertEquals(QHloanHomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressIsAFreshFixWhenAskedForOneElseTheCachedOne() throws Exception {
        // Locations are fed by hand through onLocationChanged on the util that getInstance returns
        // for this page.
        AMapLocationUtil amap = AMapLocationUtil.getInstance(page);
        String realTime = "call://getAddressInfo('{\"data\":{\"isRealTime\":\"true\"},\"callback\":\"addr\"}')";
        WebHost.prompt(webView, realTime);
        AMapLocation failure = new AMapLocation("lbs");
        failure.setErrorCode(4);
        failure.setErrorInfo("网络连接异常请到设置中检查网络");
        // A real-time ask waits for the next location. A failure with error code 4 is answered
        // with code F, a fixed message in place of the error info given, and an empty result.
        amap.onLocationChanged(failure);
        assertEquals("{\"code\":\"F\",\"msg\":\"网络连接异常获取位置信息失败\",\"result\":{}}", answer(page, "addr"));

        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(31.2);
        fix.setCity("上海市");
        WebHost.prompt(webView, realTime);
        // A second real-time ask is answered by this fix, and the latitude comes back as the
        // string 31.2.
        amap.onLocationChanged(fix);
        String fresh = answer(page, "addr");
        assertEquals("31.2", new JSONObject(fresh).getJSONObject("result").getString("latitude"));
        // without isRealTime the last fix answers at once
        WebHost.prompt(webView, "call://getAddressInfo('{\"callback\":\"cached\"}')");
        // The cached answer must equal the fresh one character for character.
        assertEquals(fresh, answer(page, "cached"));
    }
}
