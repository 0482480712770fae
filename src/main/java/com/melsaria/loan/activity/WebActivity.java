/*
 * Concrete web page. onCreate adds it to sListActivity, loads an accepted url through
 * UrlUtils.computePath, and wires page-finished reporting, title updates, pull-to-refresh and
 * downloads to the web view. Pages are opened through the static actionStart methods, which drop a
 * request that repeats the last url or arrives within 800 ms of the previous one. checkFinish runs
 * in onCreate and onResume to close a lone page that is not the target left by a back in
 * BaseWebActivity. onDestroy removes the page from the list and tears the web view down.
 */
package com.melsaria.loan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.loan.MResource;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.ActivityHolder;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.utils.CustomDialogFactory;
import com.melsaria.loan.utils.DeviceHandle;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UrlUtils;
import com.melsaria.loan.view.CustomProgress;
import com.melsaria.loan.web.CustomPullableWebView;
import com.melsaria.loan.web.CustomWebViewClient;
import com.melsaria.loan.web.js.ModuleJsInterfaseManager;
import com.qihoo.billkeeper.utils.LogHelper;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.util.HashMap;

public class WebActivity extends BaseWebActivity implements PullToRefreshLayout.OnRefreshListener {
	static final String TAG = "WebActivity";

	private boolean needProgressBar;// 页面是否显示加载进度框的标志
	/**
	 * Target url set by BaseWebActivity.back; checkFinish compares pages against it and clears it
	 * once reached.
	 */
	public static String sLastbackUrl;// 用于保存返回时的目标Url
	private Context context;
	private CustomProgress mProgressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.d(TAG, "onCreate");
		if (isNameNotFoundException) {// 容错
		} else {
			url = getIntent().getStringExtra("url");
			// Added before checkFinish, so a page opened after all others were closed counts as
			// the single listed page.
			sListActivity.add(this);
			if (checkFinish()) {
				return;
			}
			ActivityHolder.getInstance().addActivity(this);
			this.context = this.getApplicationContext();
			mWebView = this.findViewById(MResource.getIdByName(
					getApplication(), "id", "content_view"));
			ModuleJsInterfaseManager.setMainJs(WebActivity.this, mWebView);
			((PullToRefreshLayout) findViewById(MResource.getIdByName(getApplication(), "id", "refresh_view"))).setOnRefreshListener(this);
			url = getIntent().getStringExtra("url");

			// An empty url, or one that UrlUtils.checkIfLocalUrl rejects, shows a tip and finishes
			// the page.
			if (!TextUtils.isEmpty(url) && UrlUtils.checkIfLocalUrl(url)) {
				// 加载页面
				initHeader(url);
				String fullUrl = UrlUtils.computePath(context, getModuleId(), url);
				LogControler.i(TAG, "url:" + fullUrl);
				mWebView.loadUrl(fullUrl);
			} else {
				CommonUtil.tip(this, "非法url：" + url);
				finish();
				return;
			}
			if (url != null && (url.startsWith("Http://") || url.startsWith("Https://")
					|| url.startsWith("http://") || url.startsWith("https://"))) {
				needProgressBar = true;
			}
			if (needProgressBar) { // 显示加载进度框
				if (mProgressDialog == null) {
					mProgressDialog = CustomDialogFactory.createProgressDialog(this, null, true);
				}
				mProgressDialog.show();
			}
			mWebView.setOnPageFinishedListener(new CustomWebViewClient.OnPageFinishedListener() {

				@Override
				public void onPageFinished(WebView view, String url) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					HashMap<String, String> map = new HashMap<String, String>();
					try{
						if(!TextUtils.isEmpty(url) && url.contains("?")) {
							url = url.substring(0, url.indexOf("?"));
							url = url.substring(url.lastIndexOf("/") + 1);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					map.put("page", url);
					map.put("from", "native");
					Reporter.onEvent(WebActivity.this, "1000000000", map);
				}
			});
			mWebView.setOnReceivedTitleLisenter(new CustomWebViewClient.OnReceivedTitleLisenter() {

				@Override
				public void onReceivedTitle(String title) {
					WebActivity.this.setTitle(title);
				}
			});
			setUserAgent();
			mWebView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
											String contentDisposition, String mimetype, long contentLength) {
					// Downloads are handed to whichever app handles ACTION_VIEW for the url; with none,
					// the download is dropped.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			mWebView.callJSDirectly("onAppReady", "");
		}
	}

	/**
	 * Builds the shared user agent only once: the web view's default string plus
	 * SystemUtil.getUAPlus(), stored on DeviceHandle only while it holds none.
	 */
	private void setUserAgent() {
		// 设置UA
		if (TextUtils.isEmpty(DeviceHandle.getInstance().getUserAgent())) {
			WebSettings settings = mWebView.getSettings();
			String userAgent = settings.getUserAgentString();
			DeviceHandle.getInstance().setUserAgent(
					userAgent + " " + SystemUtil.getUAPlus());
		}
	}

	/**
	 * 只剩一个页面且有返回目标时，若当前页面不是目标页面则关闭
	 */
	private boolean checkFinish() {
		// The url is cut at "?" if present, else at "#". Example: with target "home.html" and this
		// page at "m/detail.html?id=1", the stripped "m/detail.html" does not contain the target,
		// so the list is cleared and the page finishes. A match clears the target, so later calls
		// do nothing.
		if (sListActivity.size() == 1 && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(sLastbackUrl)) {
			String newUrl = url;
			int queryIndex=newUrl.indexOf("?");
			int fragmentIndex=newUrl.indexOf("#");
			if(queryIndex!=-1){
				newUrl = newUrl.substring(0,queryIndex);
			}else if(fragmentIndex!=-1){
				newUrl = newUrl.substring(0,fragmentIndex);
			}
			if (!newUrl.contains(sLastbackUrl)) {
				sListActivity.clear();
				finish();
				return true;
			} else {
				sLastbackUrl = null;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on resume, so the page left alone after back() closes if it is not the
		// target.
		checkFinish();
	}

	@Override
	protected int getLayoutResID() {
		return MResource.getIdByName(getApplication(), "layout", "loan_linner_webactivity");
	}

	public static void actionStart(Context context, String mid,
								   String url) {
		actionStartWebActivity(context, mid, url, "", -1);
	}

	public static void actionStart(Context context, String mid,
								   String url, int flag) {
		actionStartWebActivity(context, mid, url, "", flag);
	}

	public static void actionStartWebActivityForResult(Context context, String mid,
													  String url, String title) {
		actionStartWebActivity(context, mid, url, title, -1);
	}

	private static void actionStartWebActivity(Context context, String mid,
											  String url, String title, int flag) {
		// A request is dropped when its computed path equals lastUrl, or when it comes within 800
		// ms of the last accepted one: opened at 1000 ms, a request at 1500 ms is dropped. A
		// negative gap, from a clock set back, does not block. Only accepted requests move
		// lastUrlTime.
		long timegap = System.currentTimeMillis() - lastUrlTime;
		String key = UrlUtils.computePath(context,mid,url);
		if ((lastUrl != null && lastUrl.equals(key)) || (timegap >= 0 && timegap <= 800)) {
			LogControler.e(TAG, "打开的是重复页面或者点击间隔太短，不继续打开页面："+mid+url);
		} else {
			lastUrlTime = System.currentTimeMillis();
			lastUrl = key;
			startWebActivity(context, mid, url, title, flag);
		}
	}

	private static void startWebActivity(Context context, String mid,
			String url, String title, int flag) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("mid", mid);
		intent.putExtra("title", title);
		if (flag != -1) {
			intent.setFlags(flag);
		}
		// A null context or a finishing activity starts nothing.
		if (context == null || (context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
			return;
		}
		boolean useTransHeader=false;
		// Passes the module's useTransHeader setting for this url to the new page.
		if(!TextUtils.isEmpty(url) && ModulesScaner.getInstance().useTransHeader(url)){
			useTransHeader=true;
		}
		intent.putExtra("useTransHeader", useTransHeader);

		context.startActivity(intent);
		if(!TextUtils.isEmpty(url) && url.contains("personal_center.html") && context instanceof Activity){
			CommonUtil.LeftInReghtOut((Activity)context);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed after super.onDestroy, so the accessibility check there still sees this page in
		// the list.
		sListActivity.remove(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		ActivityHolder.getInstance().removeActivity(this);
		destoryWebview();
		context = null;
	}
	/**
	 * Stops loading, detaches the chrome client, the page-finished listener and the view's parent,
	 * then destroys the web view and drops the reference; any exception is printed and skipped.
	 */
	private void destoryWebview() {
		if (mWebView != null) {
			try {
				mWebView.stopLoading();
				mWebView.setWebChromeClient(null);
				mWebView.setOnPageFinishedListener(null);
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				parent.removeView(mWebView);
				mWebView.setVisibility(View.GONE);
				mWebView.removeAllViews();
				mWebView.destroy();
				mWebView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void setTitle(CharSequence title) {
		// Page titles reach the header only when non-empty and only for urls that
		// UrlUtils.isOutWebUrl accepts; otherwise the header title stays unchanged.
		if(!TextUtils.isEmpty(title) && UrlUtils.isOutWebUrl(this.mWebView.getUrl())) {
			setHeaderTitle(title.toString());
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Forwards the pull direction to the page's JavaScript: 'down' for refresh, 'up' for load
		// more.
		mWebView.loadUrl("javascript:$$.EventListener.pullRefresh('down')");
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		mWebView.loadUrl("javascript:$$.EventListener.pullRefresh('up')");
	}
	/**
	 * Ignores the four-argument header call; the eight-argument onHeader in BaseWebActivity is the
	 * one that updates the header.
	 */
	@Override
	public void onHeader(String title, String isBack, String backCallback, String data) {
	}
}
