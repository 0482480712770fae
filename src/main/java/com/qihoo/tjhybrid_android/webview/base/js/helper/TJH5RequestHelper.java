/*
 * Runs HTTP requests for page JavaScript and reports each outcome back through
 * CommonWebInterface.callJs. The public request converts the JSON payload into a JsHttpRequest,
 * and the private overload builds a WebViewService for the base URL and the request's timeout. It
 * then issues a GET or POST chosen by the type field, observes the result on the Android main
 * thread, and passes it to the success or fail callback name. Each path returns a Disposable that
 * the caller can use to cancel.
 */
package com.qihoo.tjhybrid_android.webview.base.js.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;
import com.qihoo.tjhybrid_android.http.SimpleRetrofitFactory;
import com.qihoo.tjhybrid_android.http.WebViewService;
import com.qihoo.tjhybrid_android.webview.base.common.CommonWebInterface;

import java.lang.reflect.Type;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class TJH5RequestHelper {
    /**
     * Synchronized, so concurrent callers reach SimpleRetrofitFactory one at a time; it is asked
     * for a service on every request, with that request's base URL and timeout.
     */
    private static synchronized WebViewService getWebViewService(String baseUrl, long timeout){
        return SimpleRetrofitFactory.get(baseUrl, timeout).create(WebViewService.class);
    }

    /**
     * data must be a JSON object with JsHttpRequest's fields. successCallback and failCallback are
     * JavaScript callback names that are handed to callJs.
     */
    public static Disposable request(String baseUrl, CommonWebInterface commonActivityWebInterface, JsonElement data, String successCallback, String failCallback) {

        Gson gson = new GsonBuilder().create();
        // The TypeToken gives Gson the target type, e.g.
        // {"type":"get","url":"list","params":"p=1","timeout":"5000"} fills all four fields.
        Type type = new TypeToken<JsHttpRequest>(){}.getType();
        JsHttpRequest jsHttpRequest = gson.fromJson (data, type);
        return request(baseUrl, commonActivityWebInterface, jsHttpRequest,successCallback,failCallback);
    }

    private static Disposable request(String baseUrl, CommonWebInterface commonWebInterface, JsHttpRequest jsHttpRequest,String successCallback, String failCallback) {
        // The timeout, 30000 when it is missing, is fixed into the service before the call is
        // made.
        WebViewService webViewService = getWebViewService(baseUrl, jsHttpRequest.getTimeOut());

        Disposable disposable = null;
        // equalsIgnoreCase makes GET, Get and get all match. A null type matches neither branch
        // and falls through to the failure branch.
        if ("get".equalsIgnoreCase(jsHttpRequest.getType())) {
            // The params string is decoded into a map here and sent with the GET call.
            disposable = webViewService.get(jsHttpRequest.getUrl(), jsHttpRequest.getParams())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement response) throws Exception {
                            if (commonWebInterface!=null) {
                                // The whole JSON response is passed on as its serialised text.
                                commonWebInterface.callJs(successCallback, response.toString());
                            }

                            if (TJAppScopeComponents.isDebug()) {
                                if (TJAppScopeComponents.isDebug()) {
                                    Timber.d("webview get request successed and callback: " + successCallback + "has been called!");
                                }
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (commonWebInterface!=null) {
                                // Any error that reaches this consumer sends its message, which
                                // may be null, to the fail callback.
                                commonWebInterface.callJs(failCallback,throwable.getMessage());
                            }
                            if (TJAppScopeComponents.isDebug()) {
                                Timber.e(throwable.getMessage());
                            }
                        }
                    });

        } else if ("post".equalsIgnoreCase(jsHttpRequest.getType())) {
            // POST sends the same decoded map. How the map is placed in the request is set by
            // WebViewService's declaration.
            disposable = webViewService.post(jsHttpRequest.getUrl(), jsHttpRequest.getParams())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement response) throws Exception {

                            if (commonWebInterface!=null) {
                                commonWebInterface.callJs(successCallback, response.toString());
                            }
                            if (TJAppScopeComponents.isDebug()) {
                                Timber.d("webview post request successed and callback: " + successCallback + "has been called!");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (commonWebInterface!=null) {
                                commonWebInterface.callJs(failCallback,throwable.getMessage());
                            }
                            if (TJAppScopeComponents.isDebug()) {
                                Timber.e(throwable.getMessage());
                            }
                        }
                    });
        } else {
            if (TJAppScopeComponents.isDebug()) {
                Timber.d("failed to send request, method must be either get or post. Your method is " + jsHttpRequest.getType());
            }
            // subscribeActual runs as soon as subscribe() is called, so the fail callback is sent
            // at once on the calling thread. The Completable gives this branch a Disposable like
            // the others.
            disposable = new Completable() {
                @Override
                protected void subscribeActual(CompletableObserver s) {
                    if (commonWebInterface!=null) {
                        commonWebInterface.callJs(failCallback,"request method must be either get or post!");
                    }
                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribe();

        }

        // Each of the three branches assigns a Disposable, so null is never returned.
        return disposable;
    }

}
