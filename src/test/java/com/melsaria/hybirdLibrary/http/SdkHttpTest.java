/*
 * Drives HttpConnector against local servers. Each test starts an ApiStandIn over the temporary
 * folder, builds HttpActionRequests and sends them through send. send registers a listener that
 * queues the final HttpResponse and waits on it while running the main looper. The tests cover
 * JSON answers, a cookie round trip through a hand-written socket server, XML turned into maps,
 * retry on an error status and the offline answer.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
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

/** The SDK's HTTP framework, started by the app's QiHooLoanLib.init, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkHttpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiStandIn server;

    @Before
    public void startServer() throws Exception {
        // Started with port 0, with every address taken from baseUrl(), so this suite does not use
        // the fixed port the config names.
        server = ApiStandIn.start(0, tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Blocks until the listener fires, or throws AssertionError once await's 20 s limit has
     * passed.
     */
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
        // getAppInfo is also passed as the failure message, so a failed prefix check shows the
        // actual value.
        assertTrue(ApplicationUtil.getAppInfo(), ApplicationUtil.getAppInfo().startsWith("1.0.5(android;"));
    }

    @Test
    public void cookiesAHostSetAreSentBackToIt() throws Exception {
        // a host answering with "Set-Cookie" spelled as servers send it, echoing the Cookie it got
        final ServerSocket host = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        // The thread answers exactly two connections, one for each request; Connection: close in
        // each reply makes the client open a new connection for the second request.
        new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                try (Socket s = host.accept()) {
                    String cookie = null;
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // Headers are read up to the blank line, keeping the last Cookie value seen.
                    // With no Cookie header the value stays null, so the first reply's body
                    // carries the text null.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        cookie = line.startsWith("Cookie: ") ? line.substring(8) : cookie;
                    }
                    String body = "{\"cookie\":\"" + cookie + "\"}";
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: sid=s1; Path=/\r\nContent-Length: " + body.length()
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
                } catch (IOException e) {
                    // When the test closes the server socket in finally, a blocked accept throws
                    // and the thread ends here.
                    return;
                }
            }
        }).start();
        try {
            String url = "http://127.0.0.1:" + host.getLocalPort() + "/session";
            // The first call only picks up Set-Cookie sid=s1. The second call must send it back,
            // and the host echoes it in the cookie field.
            send(new HttpActionRequest(url, "GET"));
            JSONObject json = (JSONObject) send(new HttpActionRequest(url, "GET")).getResponseData();
            assertEquals("sid=s1", json.getString("cookie"));
        } finally {
            host.close();
        }
    }

    @Test
    public void xmlAnswerNumbersARepeatedElementByItsOwnName() throws Exception {
        File xml = new File(tmp.getRoot(), "h5/list.xml");
        xml.getParentFile().mkdirs();
        Files.write(xml.toPath(), "<r><item>a</item><itemList>x</itemList><item>b</item></r>".getBytes("UTF-8"));

        Map<?, ?> map = (Map<?, ?>) send(new HttpActionRequest(server.baseUrl() + "download/h5/list.xml", "GET")).getResponseData();

        Map<?, ?> r = (Map<?, ?>) map.get("r");
        // Worked example: the children of r are, in order, item, itemList, item. The second item
        // becomes item1 with text b, while itemList, which shares the prefix, keeps its own key
        // with text x; each element's text sits under textPA.
        assertEquals("b", ((Map<?, ?>) r.get("item1")).get("textPA"));
        assertEquals("x", ((Map<?, ?>) r.get("itemList")).get("textPA"));
    }

    @Test
    public void errorStatusIsRetriedAndEndsAsFailure() throws Exception {
        HttpActionRequest request = new HttpActionRequest(server.baseUrl() + "download/h5/none.zip", "GET");
        // The missing file gives an error status. With one repeat allowed, the request is tried
        // again and still ends as STATE_FAILED.
        request.setRepeatCount(1);

        assertEquals(HttpResponse.STATE_FAILED, send(request).getStateCode());
    }

    @Test
    public void withoutNetworkTheRequestAnswersOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager then reports no active network, and the request
        // answers STATE_NETWORK_ENABLE.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals(HttpResponse.STATE_NETWORK_ENABLE,
                send(new HttpActionRequest(server.baseUrl() + "loan/apply", "GET")).getStateCode());
    }
}
