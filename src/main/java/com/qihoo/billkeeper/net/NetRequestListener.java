/*
 * Callback pair for a typed request: success delivers the status code and the parsed result,
 * failure delivers the code and a reason text.
 */
package com.qihoo.billkeeper.net;


public interface NetRequestListener<T> {
    void onRequestSuc(String httpCode, T result);

    void onRequestFail(String httpCode, String reason);
}
