/*
 * Runs the app's Retrofit client against an ApiStandIn server that is started in a fresh temporary
 * folder for each test. It checks three things: the request URL against the server's base URL, the
 * form body a POST carries, and how answers are split into success and failure. Every call goes
 * through outcome, which wraps RetrofitBase.addToEnqueue and turns the listener callback into a
 * three-slot array: kind, code, then body or message. The app state is reset before the server
 * starts, and the server is stopped after each test.
 */
package com.qihoo.billkeeper.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import com.melsaria.loan.dto.UserDTO;
import com.melsaria.loan.utils.LoginManager;
import com.qihoo.billkeeper.AppTestSupport;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.model.BaseResponse;
import com.qihoo.billkeeper.model.CheckAppResult;
import com.qihoo.billkeeper.net.api.CheckAppApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import standin.ApiStandIn;

/** The API client: base URL from the app's setting, signed POST bodies, the "0000" rule. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * JUnit deletes this folder after each test, so the server's stored files never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set in startApi and stopped in stopApi; onlyCode0000IsSuccess also stops it early to provoke
     * a network failure.
     */
    private ApiStandIn api;

    /** Calls a page makes through the client; the stand-in answers other paths with an echo. */
    interface PageApi {
        /**
         * The caller's map becomes the form fields, and the client merges its common fields into
         * them, as postBodyIsSortedFormWithCommonFieldsThatPageFieldsOverride shows.
         */
        @FormUrlEncoded
        @POST("bill/save")
        Call<Echo> save(@FieldMap Map<String, String> fields);

        /**
         * The server refuses this form post with code 1001, which the client reports through
         * onRequestFail.
         */
        @FormUrlEncoded
        @POST("return/rec")
        Call<Echo> upload(@Field("file") String file);

        /**
         * This is the same path as the check-app call but sent by GET, so the answer carries errno
         * instead of code.
         */
        @GET("upgrade/checkApp")
        Call<Echo> checkByGet();

        /**
         * The server doesn't serve this path, so the HTTP status reaches the listener as the
         * failure code.
         */
        @GET("download/none.apk")
        Call<Echo> missing();
    }

    /**
     * body holds the text the server echoes back, which for bill/save is the encoded form body.
     */
    static class Echo extends BaseResponse {
        String body;
    }

    @Before
    public void startApi() throws Exception {
        // The app is reset before the server starts, so each test begins from the same app state.
        AppTestSupport.resetApp();
        api = AppTestSupport.startApi(tmp.getRoot());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Enqueues call and blocks until either listener method fires, then returns {"suc", code,
     * body} or {"fail", code, message}. A blocking queue carries the result from the callback
     * thread back to the test thread.
     */
    private static Object[] outcome(Call<?> call) throws InterruptedException {
        final BlockingQueue<Object[]> result = new LinkedBlockingQueue<Object[]>();
        RetrofitBase.addToEnqueue(call, new NetRequestListener<Object>() {
            @Override
            public void onRequestSuc(String code, Object body) {
                result.add(new Object[]{"suc", code, body});
            }

            @Override
            public void onRequestFail(String code, String message) {
                result.add(new Object[]{"fail", code, message});
            }
        });
        // The wait is on the queue, not on the call, so both the success path and the failure path
        // end it.
        AppTestSupport.waitFor(() -> !result.isEmpty());
        return result.peek();
    }

    @Test
    public void checkAppGoesToTheBaseUrlSettingSignedWithTheAppVersion() throws Exception {
        ArrayMap<String, String> fields = new ArrayMap<String, String>();
        fields.put("channel", "standard");
        // The URL is read from the built request before the call runs, which shows that retrofit()
        // uses the server's base URL.
        Call<CheckAppResult> call = RetrofitBase.retrofit().create(CheckAppApi.class).postCheckVersion(fields);
        assertEquals(api.baseUrl() + "upgrade/checkApp", call.request().url().toString());

        Object[] answer = outcome(call);
        assertEquals("suc", answer[0]);
        // nothing newer: the stand-in answers with the app_version the client signed in
        assertEquals("1.0.5", ((CheckAppResult) answer[2]).getData().getVersion());
    }

    @Test
    public void postBodyIsSortedFormWithCommonFieldsThatPageFieldsOverride() throws Exception {
        // A logged-in user's token goes into the POST body; the space in "tk 1" becomes "+" under
        // form encoding.
        UserDTO user = new UserDTO();
        user.setToken("tk 1");
        LoginManager.getInstance().setLoginUser(user);
        Map<String, String> page = new LinkedHashMap<String, String>();
        page.put("month", "2026-08");
        // app_id is also a common field, and the page's value "page" wins over it.
        page.put("app_id", "page");
        PageApi pages = RetrofitBase.retrofit().create(PageApi.class);

        String body = ((Echo) outcome(pages.save(page))[2]).body;
        // The timestamp changes with each request, so it is cut out of the body and checked
        // separately, to within 60 seconds of now.
        String timestamp = body.replaceAll(".*timestamp=(\\d+).*", "$1");
        // Keys come out in alphabetical order whatever order they were put in: app_id,
        // app_version, month, timestamp, token.
        assertEquals("app_id=page&app_version=1.0.5&month=2026-08&timestamp=" + timestamp + "&token=tk+1", body);
        assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) < 60);

        // After logout no token is sent, so timestamp, which sorts last, ends the body.
        LoginManager.getInstance().clearLoginData();
        body = ((Echo) outcome(pages.save(page))[2]).body;
        assertTrue(body, body.endsWith("&timestamp=" + body.replaceAll(".*timestamp=(\\d+).*", "$1")));
    }

    @Test
    public void onlyCode0000IsSuccess() throws Exception {
        PageApi pages = RetrofitBase.retrofit().create(PageApi.class);
        // Code 0000 arrives through onRequestSuc.
        assertEquals("0000", outcome(pages.save(new LinkedHashMap<String, String>()))[1]);
        // Code 1001 is reported as a failure with the server's message. An answer with no code at
        // all gives an empty code and the app's server_is_error text, which is why the next
        // expected string has two spaces.
        assertEquals("fail 1001 not multipart", join(outcome(pages.upload("a.log"))));
        // an answer without code (the GET check answers with errno)
        assertEquals("fail  " + RuntimeEnvironment.getApplication().getString(R.string.server_is_error),
                join(outcome(pages.checkByGet())));
        assertTrue(join(outcome(pages.missing())).startsWith("fail 404 "));
        // With the server stopped, no answer ever comes, and the failure is reported as code -1
        // with a null message.
        api.stop();
        assertEquals("fail -1 null", join(outcome(pages.save(new LinkedHashMap<String, String>()))));
    }

    /**
     * Joins kind, code and text with single spaces; an empty code leaves two spaces in a row.
     */
    private static String join(Object[] outcome) {
        return outcome[0] + " " + outcome[1] + " " + outcome[2];
    }
}
