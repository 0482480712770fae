/*
 * Decides whether the WebView loads a URL itself. file, http and https URLs load in place, tel
 * URLs open the dialer, and every other URL, an empty one included, is blocked by returning true.
 */
package com.qihoo.tjhybrid_android.webview.base.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.tjhybrid_android.webview.base.webviewclient.WebViewClientImplDelegate;

public class CommonShouldOverrideUrlLoadingDelegate implements WebViewClientImplDelegate.ShouldOverrideUrlLoadingDelegate {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isOverrideEvent = true;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme().toLowerCase();
            if ("file".equals(scheme)) {
                // load local website
                isOverrideEvent = false;
            } else if (isNormalHttpScheme(scheme)) {
                //load website
                isOverrideEvent = false;
            } else if (isTelScheme(scheme)) {
                //call number
                makePhoneCall(view.getContext(),url);
            }
        }
        // true stops the WebView from loading the URL; false lets it load.
        return isOverrideEvent;
    }


    private boolean isNormalHttpScheme(String scheme) {
        return TextUtils.equals("http",scheme.toLowerCase())
                || TextUtils.equals("https",scheme.toLowerCase());
    }

    private boolean isTelScheme(String scheme) {
        return TextUtils.equals("tel",scheme.toLowerCase());
    }

    private void makePhoneCall(Context context, String tel) {
        if(context!=null){
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // e.g. tel:10086 shows 10086 ready to dial.
            Intent sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
            context.startActivity(sendIntent);
        }
    }
}
