/*
 * Builds the javascript: URL that hands a native result to the page through
 * $$.platformAdapter.callback(callback, null, content), guarded against a missing $$ or
 * platformAdapter.
 */
package com.qihoo.tjhybrid_android.webview.base.js;

import android.net.Uri;
import android.text.TextUtils;

import timber.log.Timber;

public class CommonJsUrlGenerator {
    /**
     * 传递数据到JS端的协议url
     */
    public static String generateUrl(String callback, String content) {
        String data = "";

        // With no callback name there is nothing to call, so an empty string is returned.
        if (TextUtils.isEmpty(callback)) {
            data = "";
            Timber.d("callJS callback is isEmpty！" + callback);
        } else {

            String encodedContent = content;

            if (!TextUtils.isEmpty(content)) {
                // Only the first 500 characters are logged, to keep large payloads out of the log.
                Timber.d("callJS: " + (content.length() > 500 ? content.substring(0, 500) : content));
                // Percent-encoding keeps quotes and newlines in the content from breaking the
                // single-quoted JS string; the page receives the text still encoded.
                encodedContent = Uri.encode(content);
            }

            data = "javascript:window.$$ && window.$$.platformAdapter && $$.platformAdapter.callback('" + callback + "'," + null + ",'" + encodedContent + "')";

            Timber.d("callJS:" +data);
        }

        return data;
    }


}
