/*
 * Hosts a web page in a CustomPullableWebView and keeps every open page in the static
 * sListActivity, oldest first, so JavaScript can step back to any earlier page. back() looks a
 * target url up with numberInActivityList, and backToActivity finishes the pages above it. Before
 * finishing them, cacheRefererAndData stores the leaving page's url and the caller's data in
 * static fields, and the surviving page's onResume hands them to its web view through onBack,
 * once. Title bar taps and the system back key become JavaScript callbacks or a plain back. A
 * module scan exception triggers a module re-download whose progress reaches handleMessage on the
 * main looper, followed by a reload on success.
 */
package com.melsaria.loan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melsaria.hybirdLibrary.Constant;
import com.melsaria.hybirdLibrary.ModuleResourceUpdater;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.melsaria.hybirdLibrary.listener.ModulesScanListener;
import com.melsaria.loan.MResource;
import com.melsaria.loan.manager.PluginBroadcastManager;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.AccessibilityHelper;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.utils.CustomDialogFactory;
import com.melsaria.loan.utils.DeviceHandle;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UHandlerUtils;
import com.melsaria.loan.utils.UrlUtils;
import com.melsaria.loan.view.CustomDialog;
import com.melsaria.loan.view.HeadView;
import com.melsaria.loan.view.HeaderListener;
import com.melsaria.loan.web.CustomPullableWebView;
import com.qihoo.billkeeper.model.CallBackFromJson;
import com.qihoo.billkeeper.utils.LogHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目 的：建议不要直接使用此Activity，而应使用其子类 WebActivity
 */
public abstract class BaseWebActivity extends BaseHeaderActiivity implements HeaderListener ,HeadView.OnTitleBarClickListener{

	/**
	 * Raw url from the launching intent; numberInActivityList and cacheRefererAndData read it
	 * through getUrl.
	 */
	protected String url;
	public String urlByForwardOrBack="";
	public String urlFirstLoaded="";
	protected CustomPullableWebView mWebView;
	public boolean isUpdate;
	private String curModuleId;
	/**
	 * Name of the JavaScript function that onActivityResult calls after a successful import
	 * result; when it is empty the result is not passed to the page.
	 */
	public static String moxieCallback;//魔蝎回调
	/**
	 * Stack of live web pages: index 0 is the oldest and the last entry is the newest. WebActivity
	 * adds a page in onCreate and removes it in onDestroy; back, backToActivity and
	 * clearAllActivities also remove entries as they finish pages.
	 */
	public static ArrayList<BaseWebActivity> sListActivity = new ArrayList<BaseWebActivity>();

	/**
	 * Pending back payload: the url of the page that was left, plus the data handed back.
	 * cacheRefererAndData writes it, and the next onBack consumes it and resets it to null.
	 */
	private static String referer;
	private static String mData = "";
	private static String TAG = "BaseWebActivity";
	/**
	 * JavaScript callback run instead of a plain back when the left button or the system back key
	 * is pressed; it is set by onHeader, back and setBackCallback.
	 */
	private String backCallback;
	/**
	 * Shared with WebActivity.actionStartWebActivity, which refuses to open a page whose computed
	 * path equals lastUrl, or one requested within 800 ms of lastUrlTime.
	 */
	protected static String lastUrl;
	protected static long lastUrlTime;
	/**
	 * 资源下载进度框
	 */
	private CustomDialog mResourceModifyDownloadDialog;
	private TextView mDownloadProgressTv;
	/**
	 * Set by onStop when the whole app has left the foreground, so that the next onResume tells
	 * the page it reappeared.
	 */
	private boolean isOnBackground;
	
	/**
	 * Returns the oldest listed page (index 0), or null when no page is listed.
	 */
	public static BaseWebActivity getTopWebActivity() {
		return sListActivity.size() > 0 ? sListActivity.get(0) : null;
	}

	public static BaseWebActivity getLatestWebActivity() {
		return sListActivity.size() > 0 ? sListActivity.get(sListActivity.size() - 1) : null;
	}
	
    public CustomPullableWebView getWebView() {
		return mWebView;
    }

    public void setUrl(String url) {
        urlByForwardOrBack=url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Runs before super.onCreate: with accessibility enabled and an app version below 720, the
	    // accessibility hook is turned off; onDestroy restores the default once the last web page
	    // goes away.
	    if(AccessibilityHelper.isEnabled() && DeviceHandle.getInstance().getAppIntVersion() < 720 ) {
	        LogControler.i(TAG, "版本号为:" + DeviceHandle.getInstance().getAppIntVersion() + ">>>>关闭辅助功能");
	        AccessibilityHelper.hookEnabled(false);
        }
        super.onCreate(savedInstanceState);
        // When the base class flags isNameNotFoundException, no listeners are registered.
        if(isNameNotFoundException){//容错
        }else{
        	if(headView!=null){
        		headView.setOnTitleBarClickListener(this);
        	}
        	PluginBroadcastManager.getInstace().onCreate(this);
        	// Installs this page's scan listener on the shared library instance; onDestroy of any
        	// page sets it back to null.
        	QiHooLoanLib.getInstance().setModulesScanListener(mModulesScanListener);
        }
    }

	/**
	 * 页面加载的模块文件被篡改时：标记资源被修改，重新下载安装模块（进度和结束以消息交给handleMessage），装好后刷新页面
	 */
	private final ModulesScanListener mModulesScanListener = new ModulesScanListener() {
		@Override
		public void onModuleScanException(int resultCode, String resultMessage, ModuleInfo moduleInfo, String filePath) {
			// Marks the resources as modified while the re-download runs; initComplete clears the
			// flag whatever the result.
			QiHooLoanLib.getInstance().setResourceModified(true);
			// The handler is built on the main looper, so the progress messages and the reload
			// below run on the UI thread.
			final UHandlerUtils.StaticHandler handler = new UHandlerUtils.StaticHandler(Looper.getMainLooper(), BaseWebActivity.this);
			new ModuleResourceUpdater(BaseWebActivity.this).update(new BaseStatuListener() {
				@Override
				public void initComplete(final int result) {
					QiHooLoanLib.getInstance().setResourceModified(false);
					handler.sendEmptyMessage(Constant.Flag.RESOURCE_MODIFY_UPDATE_OVER_FLAG);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Reloads only after a successful update, and only while the web view
							// still exists.
							if (result == BaseStatuListener.succeed && mWebView != null) {
								mWebView.reload();
							}
						}
					});
				}

				@Override
				public void onUpgradeProgress(float progress) {
					// Progress is truncated to a whole number and sent in arg1; for example, 42.7
					// becomes 42 and is shown as "42%".
					handler.sendMessage(handler.obtainMessage(Constant.Flag.RESOURCE_MODIFY_UPDATE_PROGRESS_FLAG, (int) progress, 0));
				}
			});
		}
	};

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try{
			if(msg.what == Constant.Flag.RESOURCE_MODIFY_UPDATE_PROGRESS_FLAG){// 资源下载进度
				// The dialog is created on the first progress message that arrives while the
				// window has focus; later messages only update the text.
				if(mResourceModifyDownloadDialog == null && hasWindowFocus()){
					showProgressDialog();
				}
				mDownloadProgressTv.setText(msg.arg1 + "%"); 
			} else if(msg.what == Constant.Flag.RESOURCE_MODIFY_UPDATE_OVER_FLAG){
				cancleDialog();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void cancleDialog(){
		if(mResourceModifyDownloadDialog != null && mResourceModifyDownloadDialog.isShowing()){
			mResourceModifyDownloadDialog.dismiss();
			mResourceModifyDownloadDialog.cancel();
		}
		// the next download shows a dialog of its own
		mResourceModifyDownloadDialog = null;

	}
	private void showProgressDialog() {
		if(mResourceModifyDownloadDialog == null){
			mResourceModifyDownloadDialog = CustomDialogFactory.createProgressTip(this);
			// Keeps the dialog's progress label so handleMessage can update it on every message.
			mDownloadProgressTv = mResourceModifyDownloadDialog.findViewById(MResource.getIdByName(this, "id", "tv_progress"));
			mResourceModifyDownloadDialog.show();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        Reporter.onPageStart(this, url);
        if(url!=null){
        	// Records this page for WebActivity's open guard; onStop clears it.
        	lastUrl = url;
        }
		// Delivers any referer and data cached by a back to this page's web view, then clears
		// them.
		onBack(mWebView);
		// Only a return from the background (see onStop) fires pageDidAppear; switching between
		// this app's own pages does not.
		if(isOnBackground) {
			isOnBackground = false;
			refreshContentWhenNeed();
		}
    }
	
	/** 从后台回到前台时通知页面
	 */
	private void refreshContentWhenNeed() {
		if (!isDestroy && mWebView != null) {
			mWebView.loadUrl("javascript:$$.EventListener.pageDidAppear()");
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        if(!TextUtils.isEmpty(url)){
            Reporter.onPageEnd(this, url);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        lastUrl = null;
		if (!CommonUtil.isAppOnForeground(this)) {
			isOnBackground = true;
		}
    }

		/**
		 * Applies a page's header settings. The left callback becomes the back callback, and this
		 * activity is attached as the title bar listener if none is set.
		 */
		public void onHeader(String title, String isBack, String leftCallback, String rightText, String data,
							 String leftIcon, String rightIcon, String rightCallback) {
			backCallback=leftCallback;
			if(headView!=null) {
				if (headView.getOnTitleBarClickListener() == null) {
					headView.setOnTitleBarClickListener(this);
				}
				headView.onHeader(title, isBack, leftCallback, rightText, data, leftIcon, rightIcon, rightCallback);
			}
		}

    /**
     * 供js使用，返回到指定界面，并传送参数
     * 
     * @param url
     * @param data
     * @param callBack
     */
    public void back(String url, String data, String callBack) {
		// The callback passed by the page becomes the back callback for later back presses.
		backCallback=callBack;
		if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(!TextUtils.isEmpty(url)){
			// A url already on the stack takes priority: every newer page is finished and the
			// cached data goes to that page.
			int i = numberInActivityList(url);
			if(i >= 0){//如果链接在目前activity栈里面，直接回退到该index
				backToActivity(i,data);
				return;
			}
		}
		// Remembered target for WebActivity.checkFinish: once a single page is left, a page whose
		// url does not contain this target closes itself.
		WebActivity.sLastbackUrl = url;
		if (sListActivity.size() == 1 && !TextUtils.isEmpty(url)
				&& WebActivity.sLastbackUrl == null) {
			sListActivity.get(0).finish();
			sListActivity.clear();
		} else if (!TextUtils.isEmpty(url)
				&& "index.html".equals(url)) {
			// "index.html" opens the home activity instead of stepping back.
			startHomeActivity();
			finish();
		} else {
			// Otherwise only the newest page is finished: with three pages listed,
			// backToActivity(1, data) removes index 2. An empty url, as sent by onClickLeftButton,
			// takes this path.
			backToActivity(activityStackSize() - 1 - 1, data);
		}
	}

    public void startHomeActivity() {
        Intent intent = new Intent(this, QHloanHomeActivity.class);
        startActivity(intent);
    }

	/**
	 * Searches newest first and matches by substring after stripping the query, or the fragment
	 * when there is no query: "a/b.html?x=1#y" becomes "a/b.html". The page's address is compared
	 * in computed form (without its query), so both relative urls and computed paths match.
	 * Returns -1 when nothing matches.
	 */
	public static int numberInActivityList(String url) {
		for(int i = sListActivity.size() - 1; i>= 0; i--){
			BaseWebActivity webactivity = sListActivity.get(i);
			String simpleUrl = webactivity.getUrl();
			int queryIndex=simpleUrl.indexOf("?");
			int fragmentIndex=simpleUrl.indexOf("#");
			if(queryIndex!=-1){
				simpleUrl = simpleUrl.substring(0,queryIndex);
			}else if(fragmentIndex!=-1){
				simpleUrl = simpleUrl.substring(0,fragmentIndex);
			}
			// Matching uses contains, so a short url such as "b.html" also matches a page whose
			// computed simple url contains "ab.html".
			if(webactivity!=null && UrlUtils.getSimpleUrl(UrlUtils.computePath(webactivity, webactivity.getModuleId(), simpleUrl)).contains(url)){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Caches the newest page's url as referer before popping, then finishes and removes every page
	 * above index i, newest first; the page at i survives and receives the data in its onResume.
	 * With i = -1, as from back() with one page listed, the single page is removed too.
	 */
	public void backToActivity(int i,String data) {
		cacheRefererAndData(data);
		for (int j = sListActivity.size() - 1; j > i && j != -1; j--) {
			BaseWebActivity activity = sListActivity.get(j);
			sListActivity.remove(j);
			if (activity != null) {
				activity.finish();
				// The exit animation is chosen from this activity's url, not from the url of the
				// finished page.
				if("personal_center.html".equalsIgnoreCase(url)){
					CommonUtil.ReghtInLeftOut(this);
				}else{
					CommonUtil.LeftInReghtOut(this);
				}
			}
		}
	}
	/**
	 * 销毁当前所有界面
	 * 
	 * @param data
	 */
	public static void clearAllActivities(String data) {
		// The newest page becomes the referer before all pages are finished; the data goes to the
		// next web page that resumes.
		cacheRefererAndData(data);
		if (sListActivity.size() > 0) {
			for (int j = sListActivity.size() - 1; j >= 0; j--) {
				BaseWebActivity activity = sListActivity.get(j);
				if (activity != null) {
					activity.finish();
				}
				sListActivity.remove(j);
			}
		}
	}
	public static int activityStackSize() {
		return sListActivity.size();
	}
	private static void cacheRefererAndData(String data) {
		if (sListActivity != null && sListActivity.size() > 0) {
			String referer = sListActivity.get(sListActivity.size() - 1)
					.getUrl();
			cacheRefererAndData(referer, data);
		}
	}
	/**
	 * 缓存referer和data用于回调，一般用于onBack
	 * 
	 * @param referer
	 * @param data
	 */
	public static void cacheRefererAndData(String referer, String data) {
		// Empty or null data is stored as ""; an empty referer is only logged, and onBack then
		// delivers nothing.
		if (TextUtils.isEmpty(data)) {
			mData = "";
		} else {
			mData = data;
		}

		if (TextUtils.isEmpty(referer)) {
			LogControler
					.w(TAG, "传入的referer错误，空字符串或者空指针");
		}
		BaseWebActivity.referer = referer;
	}
	/**
	 * Passes the pending payload to the given web view with the callback name "onBack", then
	 * clears both fields even when nothing was delivered, so a payload reaches at most one page.
	 */
	public void onBack(CustomPullableWebView webview) {
		if(!TextUtils.isEmpty(referer) && webview!=null){
			LogControler.d(TAG, "baseactivity调用>>>>>onBack("+ referer + "," + mData + ",onBack)");
			webview.onBack(referer,mData,"onBack");
		}
		referer=null;
		mData=null;
	}
	
	
	public static String getLastUrl() {
		return lastUrl;
	}

	public static long getLastUrlTime() {
		return lastUrlTime;
	}
	@Override
	public String getUrl() {
		return url;
	}
    
	@Override
	public void onBackPressed() {
		// The back key takes the same path as the left title button, using the current back
		// callback.
		onClickLeftButton(backCallback);
	}
	
	@Override
	public void onClickLeftButton(String callback) {
		LogControler.i(TAG, url);
		CommonUtil.closeSoftKeyboard(this);
		// With no callback, a plain back with an empty url finishes the newest page; with a
		// callback, the page handles back itself in JavaScript and nothing is finished.
		if(TextUtils.isEmpty(callback)){
			back("", "", "");
		}else{
			mWebView.callJS(callback, "");
		}
	}
	@Override
	public void onClickRightText(String callback) {
		mWebView.callJS(callback, "");
	}
	@Override
	public void onClickTitleText() {
		mWebView.callJS("titleClick","");
	}
	@Override
	public void onClickRightIcon(String callback) {
		// Unlike the right text, the right icon ignores an empty callback.
		if(!TextUtils.isEmpty(callback)){
			mWebView.callJS(callback, "");
		}
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mWebView!=null) {
			mWebView.destroy();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish of a web page plays this animation.
		CommonUtil.LeftInReghtOut(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WebActivity removes itself from the list only after this runs; back() may have removed it
		// already. Either way, the last web page is going away when no other page is listed.
		if(sListActivity.isEmpty() || (sListActivity.size() == 1 && sListActivity.contains(this))){
			AccessibilityHelper.hookEnabled(AccessibilityHelper.sDefalutEnable);
		}
        backCallback=null;
        cancleDialog();
        QiHooLoanLib.getInstance().setModulesScanListener(null);
		PluginBroadcastManager.getInstace().onDestory(this);
    }
	/**
	 * Reads the "mid" extra on first use and caches it; an empty value is read again on each call.
	 */
	public String getModuleId() {
		if(TextUtils.isEmpty(curModuleId)) {
			curModuleId = getIntent().getStringExtra("mid");
		}
		return curModuleId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomPullableWebView webview=getWebView();
		// Every result goes first to the web view's chrome client; the 351 request is then handled
		// here.
		if(webview.mBaseWebChromeClient!=null){
			webview.mBaseWebChromeClient.onActivityResult(requestCode, resultCode, data);
		}

		// 魔蝎导入结果
		if (351 == requestCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String result = data.getExtras().getString("result");
				LogControler.d(TAG+ ", MoXie", "result=" + result);
				if(TextUtils.isEmpty(result)) {
					CommonUtil.tip(this, "用户没有进行导入操作");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Only code 1 is passed to the page, wrapped with code "0000", an empty
						// message and the raw result as body; other codes and JSON errors leave
						// the page untouched.
						switch (jsonObj.getInt("code")) {
						case 1: // 导入数据成功
							LogControler.d(TAG, "MoXie import suc: " + result);
							if (!TextUtils.isEmpty(moxieCallback)) {
								CallBackFromJson moxieBill = new CallBackFromJson();
								moxieBill.setCode("0000");
								moxieBill.setMsg("");
								moxieBill.setBody(result);
								// 将结果传到js
								mWebView.callJS(moxieCallback, moxieBill.getNewBody());
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	
	}
	/**
	 * 设置backCallback
	 * 
	 * @param backCallback
	 */
	public void setBackCallback(String backCallback) {
		this.backCallback = backCallback;
	}

	public void initHeader(String url){
		String leftIconPath = "";
		String rightIconPath = "";
		String titleInfo = ModulesScaner.getInstance().getTitleInfo(url);
		if(!TextUtils.isEmpty(titleInfo)){
			try {
                JSONObject jsonObject=new JSONObject(titleInfo);
                String title=jsonObject.optString("title");
                String leftIcon=jsonObject.optString("leftIcon");
                String rightIcon=jsonObject.optString("rightIcon");
                String rightText=jsonObject.optString("rightText");
                if(!TextUtils.isEmpty(leftIcon)){
                	leftIconPath = "file://"+ModulesScaner.getInstance().mCurrentModule.getAbsolutePath(leftIcon);
                }
                if(!TextUtils.isEmpty(rightIcon)){
                	rightIconPath = "file://"+ModulesScaner.getInstance().mCurrentModule.getAbsolutePath(rightIcon);
                }
                LogHelper.d(TAG, "initHeader, url = " + url);
				if(!TextUtils.isEmpty(url)&&!url.contains("http://")&&!url.contains("https://")){
					onHeader(title, "false", "", rightText,  "", leftIconPath, rightIconPath, "");
				}else{
					onHeader(title, "true", "", rightText,  "", leftIconPath, rightIconPath, "");
				}
            } catch (JSONException e) {
	            e.printStackTrace();
            }
		}
	}



}
