package com.melsaria.hybirdLibrary.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.http.action.HttpActionRequest;
import com.melsaria.hybirdLibrary.http.action.HttpActionResponse;
import com.melsaria.hybirdLibrary.http.listener.HttpSimpleListener;
import com.melsaria.hybirdLibrary.http.util.ApplicationUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** Job 5: the SDK's HTTP framework, started by the app's QiHooLoanLib.init, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkHttpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiStandIn server;

    @Before
    public void startServer() throws Exception {
        server = ApiStandIn.start(0, tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private HttpActionResponse send(HttpActionRequest request) throws InterruptedException {
        final BlockingQueue<HttpResponse> answer = new LinkedBlockingQueue<HttpResponse>();
        request.setHttpListener(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                answer.add(response);
            }
        });
        HttpConnector.sendHttpRequest(request);
        return (HttpActionResponse) SdkTestSupport.await(answer);
    }

    @Test
    public void actionRequestReachesTheServerAndTheListenerGetsItsJson() throws Exception {
        HttpActionRequest request = new HttpActionRequest(server.baseUrl() + "loan/apply", "POST");
        request.setParamData("amount=100&term=3");

        HttpActionResponse response = send(request);

        assertEquals(HttpResponse.STATE_SUCCESS, response.getStateCode());
        JSONObject json = (JSONObject) response.getResponseData();
        assertEquals("POST", json.getString("method"));
        assertEquals("100", json.getJSONObject("form").getString("amount"));
        assertTrue(ApplicationUtil.getAppInfo(), ApplicationUtil.getAppInfo().startsWith("1.0.5(android;"));
    }

    @Test
    public void errorStatusIsRetriedAndEndsAsFailure() throws Exception {
        HttpActionRequest request = new HttpActionRequest(server.baseUrl() + "download/h5/none.zip", "GET");
        request.setRepeatCount(1);

        assertEquals(HttpResponse.STATE_FAILED, send(request).getStateCode());
    }

    @Test
    public void withoutNetworkTheRequestAnswersOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals(HttpResponse.STATE_NETWORK_ENABLE,
                send(new HttpActionRequest(server.baseUrl() + "loan/apply", "GET")).getStateCode());
    }
}
