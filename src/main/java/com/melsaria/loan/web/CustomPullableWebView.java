/*
 * A web view for a pull-to-refresh container that reports whether a pull down or pull up may
 * start, and installs CustomWebViewClient as its web client. Both pulls are off until
 * setPullModule enables them. A pull down is then allowed only at the top, and a pull up only at
 * the bottom. The listener setters and destroy use the client made in initWebView, so they need
 * that method to have run first.
 */
package com.melsaria.loan.web;

import android.content.Context;
import android.util.AttributeSet;

import com.jingchen.pulltorefresh.pullableview.Pullable;
import com.melsaria.hybirdLibrary.webview.BaseWebView;

public class CustomPullableWebView extends BaseWebView implements Pullable {

    private static final String TAG = CustomPullableWebView.class.getSimpleName();
    public CustomWebViewClient mWebViewClient;
    private boolean pullUp=false;
    private boolean pullDown=false;


    public CustomPullableWebView(Context context) {
        super(context);
    }

    public CustomPullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWebView() {
        super.initWebView();
        // Created after the base setup; destroy and setOnPageFinishedListener dereference this
        // field.
        mWebViewClient = new CustomWebViewClient(context, this);
        setWebViewClient(mWebViewClient);

    }


    @Override
    public void destroy() {
        super.destroy();
        // Stops the client's timeout thread along with the view.
        mWebViewClient.destroy();
    }

    public void setOnPageFinishedListener(CustomWebViewClient.OnPageFinishedListener onPageFinishedListener) {
        mWebViewClient.setOnPageFinishedListener(onPageFinishedListener);
    }

    public void setOnReceivedTitleLisenter(CustomWebViewClient.OnReceivedTitleLisenter onReceivedTitleLisenter) {

        // mBaseWebChromeClient is inherited from BaseWebView; titles arrive through the chrome
        // client, not the web client.
        mBaseWebChromeClient.setOnReceivedTitleListener(onReceivedTitleLisenter);
    }

    /**
     * The arguments run down then up, the reverse of the field order.
     */
    public void setPullModule(boolean canPullDown,boolean canPullUp){
        this.pullUp=canPullUp;
        this.pullDown=canPullDown;
    }

    @Override
    public boolean canPullDown() {
        if (pullDown) {
            return getScrollY() == 0;
        }
        return false;
    }

    @Override
    public boolean canPullUp() {
        if (pullUp) {
            // The content height is scaled to pixels and compared with the view height. Example:
            // content 1000 at scale 2 gives 2000 px; with a measured height of 800, a pull up is
            // allowed once scrollY is at least 1200.
            return getScrollY() >= (getContentHeight() * getScale() - getMeasuredHeight());
        }
        return false;
    }
}
