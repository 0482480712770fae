/*
 * Drives the SDK web page's JavaScript bridge. Each test calls a bridge method by name with
 * LoanPages.call, then checks either the callback script the bridge runs or a side effect: a
 * toast, dialog, log line, activity launch or analytics event. A fresh SDK and the module's index
 * page are prepared before every test. Calls that reach a real port go to the local ApiStandIn
 * server and wait with LoanPages.await. Location answers are fed straight into the
 * AMapLocationUtil listener.
 */
package com.melsaria.loan.web.js;

import static com.melsaria.loan.activity.LoanPages.call;
import static com.melsaria.loan.activity.LoanPages.lastLoaded;
import static com.melsaria.loan.activity.LoanPages.lastScript;
import static com.melsaria.loan.activity.LoanPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.loan.activity.LoanPages;
import com.melsaria.loan.activity.WebActivity;
import com.melsaria.loan.dto.UserDTO;
import com.melsaria.loan.location.AMapLocationUtil;
import com.melsaria.loan.utils.LoginManager;
import com.melsaria.loan.view.CustomProgress;
import com.qihoo.sdk.report.QHStatAgent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;

/** Page calls into the SDK and their answers, location for pages, analytics with the stored user. */
@RunWith(RobolectricTestRunner.class)
public class PageCallTest {
    /**
     * Common prefix of every callback script; after it come the quoted callback name, then the
     * error object or null, then the result.
     */
    private static final String ANSWER = "window.$$ && window.$$.platformAdapter && $$.platformAdapter.callback(";
    /**
     * Folder the local API server serves from; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebActivity page;

    @Before
    public void openIndex() throws Exception {
        LoanPages.setUpSdk();
        page = open(RuntimeEnvironment.getApplication(), "qihooloan", "index.html");
    }

    @Test
    public void inheritedPageCallsDoTheirWorkAndAnswer() throws Exception {
        // setData answers its success callback with an empty result, and getData then returns the
        // stored value, here abc.
        call(page, "setData", "token", "abc", "saved");
        assertEquals(ANSWER + "'saved',null,'')", lastScript(page));
        call(page, "getData", "token", "got");
        assertEquals(ANSWER + "'got',null,'abc')", lastScript(page));
        call(page, "getAppVersion", "ver");
        // Structured answers use a code/msg/result envelope, with code S for success.
        assertEquals(ANSWER + "'ver',null,{\"code\":\"S\",\"msg\":\"\",\"result\":{\"version\":\"1.0.0\"}})", lastScript(page));
        call(page, "getDeviceInfo", "", "dev");
        assertTrue(lastScript(page).startsWith(ANSWER + "'dev',null,{\"code\":\"S\",\"msg\":\"\",\"result\":{\"platform\":\"android\""));

        // request can read a file inside the current module, but a file elsewhere in the app's
        // files folder fails with error 001 and a 'null' result.
        String index = ModulesScaner.getInstance().mCurrentModule.getFileAbsolutePath("index.html");
        call(page, "request", "{\"url\":\"" + index + "\"}", "read", "failed");
        assertTrue(lastScript(page).startsWith(ANSWER + "'read',null,'<!DOCTYPE html>"));
        java.io.File notes = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "notes".getBytes("UTF-8"));
        call(page, "request", "{\"url\":\"file://" + notes + "\"}", "read", "failed");
        assertEquals(ANSWER + "'failed',{\"code\":\"001\",\"msg\":\"001\"},'null')", lastScript(page));
        // log writes to the Android log under the given tag, with the bridge's source file and
        // line number before the message.
        call(page, "log", "PageLog", "opened");
        String logged = ShadowLog.getLogsForTag("PageLog").get(0).msg;
        assertTrue(logged, logged.startsWith("BaseWebViewJsApi.java : Line ") && logged.endsWith("opened"));
        // A POST with form params, a JSON headers string and a timeout. The server echoes the path
        // and form back, and the success script carries them. The answer arrives asynchronously,
        // so await polls until the ok callback appears.
        ApiStandIn server = SdkTestSupport.startStandIn(tmp.getRoot());
        try {
            call(page, "request", "{\"url\":\"http://127.0.0.1:18080/loan/apply\",\"type\":\"POST\",\"params\":\"amount=500\","
                    + "\"headers\":\"{\\\"X-Page\\\":\\\"index\\\"}\",\"timeout\":\"5000\"}", "ok", "failed");
            LoanPages.await(() -> lastScript(page).contains("'ok'"));
            assertTrue(lastScript(page), lastScript(page).contains("\"path\":\"\\/loan\\/apply\"") && lastScript(page).contains("\"form\":{\"amount\":\"500\"}"));
        } finally {
            server.stop();
        }
        // Once the server has stopped, the same URL fails. The regex accepts any 00x code, since
        // the exact network error may vary.
        call(page, "request", "{\"url\":\"http://127.0.0.1:18080/loan/apply\",\"timeout\":\"2000\"}", "ok", "failed");
        LoanPages.await(() -> lastScript(page).contains("'failed'"));
        assertTrue(lastScript(page), lastScript(page).matches(".*'failed',\\{\"code\":\"00\\d\",\"msg\":\"00\\d\"\\},'null'\\)"));

        call(page, "tip", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The second argument false makes the loading dialog non-cancelable.
        call(page, "loadingBegin", "请稍候", "false");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CustomProgress && loading.isShowing() && !shadowOf(loading).isCancelable());
        call(page, "loadingFinish");
        assertFalse(loading.isShowing());

        // forwardInside loads into the same WebView, resolved inside the module, with environment,
        // https flag and channel query parameters appended.
        call(page, "forwardInside", "{\"url\":\"a.html\"}", "");
        assertEquals(ModulesScaner.getInstance().mCurrentModule.getFileAbsolutePath("a.html")
                + "?serverEnv=STG&serverHttps=N&appChannel=360plugin", lastLoaded(page));
        LoanPages.allowNextLaunch();
        // forward does not load in place; it starts another activity with the raw url and the
        // module id as extras.
        call(page, "forward", "b.html", "");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("b.html", next.getStringExtra("url"));
        assertEquals("qihooloan", next.getStringExtra("mid"));
    }

    @Test
    public void onlyModulePagesAndConfiguredHostsAreServed() throws Exception {
        // A page on a port with no configured host gets no answer to setData and stores nothing,
        // so the index page still reads an empty token.
        WebActivity other = open(page, "qihooloan", "http://127.0.0.1:18081/help.html");
        String before = lastScript(other);
        call(other, "setData", "token", "other", "saved");
        assertEquals(before, lastScript(other));
        call(page, "getData", "token", "got");
        assertEquals(ANSWER + "'got',null,'')", lastScript(page));

        // Port 18080 under /loan is served, so the same call answers there.
        WebActivity host = open(page, "qihooloan", "http://127.0.0.1:18080/loan/help.html");
        call(host, "setData", "token", "host", "saved");
        assertEquals(ANSWER + "'saved',null,'')", lastScript(host));
    }

    @Test
    public void locationAnswersWithTheFixTimeoutAndErrorCodes() throws Exception {
        // the AMap client gets no fix from the host here: the SDK's 8 s timeout answers
        call(page, "getGPSInfo", "gps");
        // Advancing the paused main looper by 8 seconds fires the timeout, which answers F with
        // the timeout message and an empty result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(ANSWER + "'gps',null,{\"code\":\"F\",\"msg\":\"获取位置信息超时，请重试\",\"result\":{}})", lastScript(page));

        // results as the AMap client hands them to its listener
        AMapLocationUtil amap = AMapLocationUtil.getInstance(page);
        call(page, "getGPSInfo", "gps");
        // Error code 12 answers F with an empty message and opens the location-permission alert.
        amap.onLocationChanged(failure(12, "缺少定位权限请到设置中开启"));
        assertEquals(ANSWER + "'gps',null,{\"code\":\"F\",\"msg\":\"\",\"result\":{}})", lastScript(page));
        assertEquals("定位权限未开启", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        call(page, "getGPSInfo", "gps");
        // Error code 4 answers F with the SDK's own network message, not the client's error text.
        amap.onLocationChanged(failure(4, "网络连接异常请到设置中检查网络"));
        assertEquals(ANSWER + "'gps',null,{\"code\":\"F\",\"msg\":\"网络连接异常获取位置信息失败\",\"result\":{}})", lastScript(page));

        // A location with no error code set counts as a fix; the answer carries latitude and
        // longitude as strings, plus city, and the address as addrInfo.
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setCity("上海市");
        fix.setAddress("上海市浦东新区");
        call(page, "getGPSInfo", "gps");
        amap.onLocationChanged(fix);
        String answer = lastScript(page);
        assertTrue(answer, answer.startsWith(ANSWER + "'gps',null,{\"code\":\"S\",\"msg\":\"\",\"result\":{\"latitude\":\"31.2\",\"longitude\":\"121.5\"")
                && answer.contains("\"city\":\"上海市\"") && answer.contains("\"addrInfo\":\"上海市浦东新区\""));
        // getAddressInfo with false answers with the last fix under its own callback name, without
        // waiting for a new location.
        call(page, "getAddressInfo", "false", "addr");
        assertEquals(answer.replace("'gps'", "'addr'"), lastScript(page));
    }

    /**
     * Builds a location the way the client reports a failure: an error code plus its text.
     */
    private static AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }

    @Test
    public void pageEventsCarryTheStoredUserWhoseBirthdaySurvivesTheDisk() throws Exception {
        UserDTO user = new UserDTO();
        user.setUserNo("1001");
        user.setMobileNo("13800000000");
        user.setBirthDay("1990-01-01");
        // The user is stored and then LoginManager.clear runs, so the birthday read afterwards has
        // to survive whatever clear drops.
        LoginManager.getInstance().setLoginUser(user);
        LoginManager.clear();
        assertEquals("1990-01-01", LoginManager.getInstance().getLoginUser().getBirthDay());

        // The environment is set to PRD before sending; the last recorded event must carry the
        // page's attributes, the stored user's mobile number and the module's resource version.
        QiHooLoanLib.ENV_MODE = "PRD";
        call(page, "onEvent", "{\"data\":{\"eventId\":\"E100\",\"customAttributes\":{\"step\":\"apply\"}}}");
        String event = QHStatAgent.EVENTS.get(QHStatAgent.EVENTS.size() - 1);
        assertTrue(event, event.startsWith("event E100 {") && event.contains("step=apply") && event.contains("mobile=13800000000")
                && event.contains("h5ResourceVersion=20170623144609"));
    }
}
