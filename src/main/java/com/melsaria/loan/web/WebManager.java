/*
 * Keeps one process-wide stack of WebRecord entries, one per BaseWebActivity in load order, and
 * turns a request to go back to a module id and optional url into a BackAction: how many top
 * activities to finish and how many WebView history steps to go back. getBackSteps chooses between
 * a search by module alone and a search by module plus url. The url search walks the records from
 * the top and checks each same-module WebView's back/forward list through getBackIndex. The stack
 * is a static list behind a lazy singleton, so it matches the open activities only if addRecord
 * and removeRecord are called as each activity opens and closes.
 */
package com.melsaria.loan.web;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.melsaria.hybirdLibrary.webview.BaseWebView;
import com.melsaria.loan.activity.BaseWebActivity;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 每次一个新的BaseWebActivity被加载都将被保存在WebRecord集合中，按照加载的顺序依次入栈。
 *
 */
public class WebManager {

	private static final String TAG = "WebManager";
	
	private static WebManager mWebManager;
	
	/**
	 * Index 0 is the oldest activity and the last element is the top; every lookup here reads this
	 * single shared list.
	 */
	private static List<WebRecord> records = new ArrayList<WebRecord>();
	
	/**
	 * Result pair for a back request; both fields left at 0 is the "not found, no action" outcome.
	 */
	public static class BackAction{
		
		/**
		 * 关闭当前BaseWebActivity的步数
		 */
		public int actionCloseWebSteps;
		
		/**
		 * 针对当前BaseWebActivity，webView回退指定步骤的数目
		 */
		public int backSteps;
		
		public BackAction(){
			
		}
		
		public BackAction (int actionCloseWebSteps,int backSteps){
			this.actionCloseWebSteps = actionCloseWebSteps;
			this.backSteps = backSteps;
		}
		
		@Override
		public String toString() {
			return "关闭"+actionCloseWebSteps+"个WebActivity，再回退"+backSteps+"个页面";
		}
	}
	
	/**
	 * Returns the last element, or null when the stack is empty.
	 */
	public WebRecord getTopRecord(){
		WebRecord webRecord = null;
		if (records != null && !records.isEmpty()) {
			webRecord = records.get(records.size()-1);
		}
		return webRecord;
	}
	
	public BaseWebActivity getTopBaseWebActivity(){
		WebRecord webRecord = getTopRecord();
		return webRecord == null ? null:webRecord.baseWebActivity;
	}
	
	public String getTopUrl(){
		BaseWebActivity baseWebActivity = getTopBaseWebActivity();
		// Returns an empty string rather than null when no activity is on the stack.
		return baseWebActivity == null ? "" : baseWebActivity.getUrl();
	}
	
	public void setTopUrl(String url){
		BaseWebActivity baseWebActivity = getTopBaseWebActivity();
		if (baseWebActivity != null) {
			baseWebActivity.setUrl(url);
		}
	}
	
	public String getTopMid(){
		BaseWebActivity baseWebActivity = getTopBaseWebActivity();
		return baseWebActivity == null ? "":baseWebActivity.getModuleId();
	}
	
	public List<WebRecord> getRecords(){
		return records;
	}
	
	public void addRecord(BaseWebActivity baseWebActivity){
		WebRecord record = new WebRecord();
		record.baseWebActivity = baseWebActivity;
		record.mid = baseWebActivity.getModuleId();
		records.add(record);
	}
	
	/**
	 * Matches by reference, not by equals, and handles only the first match; the break is required
	 * because removing from the list inside the for-each would otherwise fail on the next
	 * iteration.
	 */
	public void removeRecord(BaseWebActivity baseWebActivity){
		for (WebRecord webRecord : records) {
			if (webRecord.baseWebActivity != baseWebActivity) {
				continue;
			}
			webRecord.baseWebActivity = null;
			if (webRecord.getCurWebRecords() != null ) {
				webRecord.getCurWebRecords().clear();
			}
			records.remove(records.indexOf(webRecord));
			break;
		}
	}
	
	/**
	 * Only calls finish on the top num activities and leaves their records in place. For example,
	 * size 5 and num 2 give indexToFinish 3, so indexes 3 and 4 are finished. Any num of size or
	 * more finishes every record.
	 */
	public void removeTopActivitys(int num){
		LogControler.i(TAG, "关闭"+num+"个BaseWebActivity");
		if (num > 0) {
			int size = records.size();
			if (num >= size) {
				LogControler.i(TAG, "关闭全部BaseWebActivity");
				for (WebRecord webRecord : records) {
					BaseWebActivity baseWebActivity = webRecord.baseWebActivity;
					baseWebActivity.finish();
				}
			} else {
				int indexToFinish = size - num;
				for (int i = 1; i <= num; i++) {
					BaseWebActivity baseWebActivity = records.get(indexToFinish + i - 1).baseWebActivity;
					baseWebActivity.finish();
				}
			}
		}
	}
	
	/**
	 * An empty mid falls back to the top module id; an empty url searches by module alone.
	 */
	public BackAction getBackSteps(String mid,String url){
		if (TextUtils.isEmpty(mid)) {
			mid = getTopMid();
		}
		LogControler.i(TAG, "执行返回操作，返回到mid＝"+mid+",url="+url);
		BackAction action;
		if (TextUtils.isEmpty(url)) {
			action = getBackStepsByMid(mid);
		} else {
			action = getBackStepsByMidAndUrl(mid,url);
		}
		return action;
	}
	
	/**
	 * 回退到与当前页面不同的url所需的步数，涉及无网络页面时多退一步
	 * @param webView
	 * @return 0:没找到
	 */
	public Integer getEffectUrlForGoBack(WebView webView){
		// Compares each history entry, newest first, with the current one by simplified url; the
		// current entry always matches itself and is skipped. With current index 4 and the first
		// differing entry at 2, it returns 2, or 3 if either url is the no-network page.
		WebBackForwardList backForwardList = webView.copyBackForwardList();
		if (backForwardList != null) {
			String currentUrl = backForwardList.getCurrentItem().getUrl();
			int currentIndex = backForwardList.getCurrentIndex();
			for (int i = currentIndex; i >= 0; i--) {
				String url = backForwardList.getItemAtIndex(i).getUrl();
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(currentUrl)
						&& !UrlUtils.getSimpleUrl(url).equals(UrlUtils.getSimpleUrl(currentUrl))) {
					if (!url.startsWith(CustomWebViewClient.URL_NO_WIFI)
							&& !currentUrl.startsWith(CustomWebViewClient.URL_NO_WIFI)) {
						return currentIndex - i;
					}
					return currentIndex - i + 1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * From the top down, each record of another module, and each same-module record whose history
	 * lacks the url, adds one activity to close. The first same-module hit sets backSteps to
	 * current index minus found index. For example, with 3 records, a foreign top, and the url at
	 * index 1 of the middle WebView whose current index is 3, the result is close 1, back 2.
	 */
	private BackAction getBackStepsByMidAndUrl(String mid,String url){
		BackAction action = new BackAction();
		if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(url)) {
			return action;
		}
		
		//遍历WebRecord集合
		int size = records.size();
		LogControler.i(TAG, "getBackStepsByMidAndUrl,WebRecord栈大小＝"+size);
		for (int i = size-1; i>=0; i--) {
			LogControler.i(TAG, "getBackStepsByMidAndUrl,在第"+i+"个"+"WebView中查找是否存在"+"url:"+url);
			WebRecord webRecord = records.get(i);
			if (webRecord.mid.equals(mid)) {
				//同一模块
				BaseWebView webView = webRecord.baseWebActivity.getWebView();
				/**
				 * 首先通过构建　＂本地WebView记录+要查询的url＂来查找应该回退多少步
				 */
				int index = getBackIndex(webView, url);
				if (index != -1) {
					//找到
					action.backSteps = webView.copyBackForwardList().getCurrentIndex() - index;
					LogControler.i(TAG, "getBackStepsByMidAndUrl,同模块找到历史纪录");
					break;
				} else {
					//未找到
					LogControler.i(TAG, "getBackStepsByMidAndUrl,同模块未找到");
					action.actionCloseWebSteps++;
				}
			} else {
				LogControler.i(TAG, "getBackStepsByMidAndUrl,非同模块");
				//跨模块
				action.actionCloseWebSteps++;
			}
		}
		
		//如果没有找到，则默认退回到应用开始
		if (action.actionCloseWebSteps == records.size()) {
			action.actionCloseWebSteps = 0;
			action.backSteps = 0;
		}
		return action;
	}
	
	/**
	 * For the same or an empty module: if the top url still equals the url first loaded, close one
	 * activity; otherwise look up the previous distinct url. For another module: close every
	 * record above the topmost record with that mid.
	 */
	private BackAction getBackStepsByMid(String mid){
		LogControler.i(TAG, "getBackStepsByMid，mid="+mid);
		BackAction action;
		if (TextUtils.isEmpty(mid) || getTopMid().equals(mid)) {
			/**
			 * mid＝应用场景
			 * 1)、顶端的mid为空，需要根据上一个url还回退1步
			 * 2)、同一模块跳转
			 */
			try {
				if (UrlUtils.getSimpleUrl(getTopRecord().getTopRecordUrl()).equals(
						UrlUtils.getSimpleUrl(getTopBaseWebActivity().urlFirstLoaded))) {
					/**
					 * 顶部activity未发生链接跳转
					 */
					action = new BackAction(1, 0);
				} else {
					/**
					 * 顶部activity发生链接跳转
					 */
					String lastUrl = getTopRecord().getTheLastUrl();
					action = getBackStepsByMidAndUrl(mid,lastUrl);
				}
			} catch (WebRecord.UrlNotFoundException e) {
				/**
				 * 栈中找不到可回退的url，关闭当前页面
				 */
				e.printStackTrace();
				// Thrown when the top record has no urls or no earlier distinct url, so there is
				// nothing to go back to within the page.
				action = new BackAction(1, 0);
			}
		} else {
			/**
			 * mid不为空
			 * 跨模块跳转
			 */
			action = new BackAction();
			int size = records.size();
			//跨模块跳转
			for (int i = size-1; i >= 0; i--) {
				WebRecord webRecord = records.get(i);
				if (mid.equals(webRecord.mid)) {
					action.actionCloseWebSteps = size -1 - i;
					break;
				}
			}
			//如果没有找到，则默认退回到应用开始
			if (action.actionCloseWebSteps == records.size()) {
				action.actionCloseWebSteps = 0;
				action.backSteps = 0;
			}
		}
		return action;
	}
	
	/**
	 * 最后一个相同的url
	 * @param webView
	 * @param desUrl
	 * @return　-1:没找到
	 */
	public Integer getBackIndex(WebView webView,String desUrl){
		// Prefers each entry's original url and falls back to its current url. Comparison uses
		// simplified urls, and the newest match at or below the current index wins.
		Integer index = -1;
		WebBackForwardList backForwardList = webView.copyBackForwardList();
		LogControler.i(TAG, "getBackIndex,WebBackForwardList.size="+backForwardList.getSize());
		int currentIndex = backForwardList.getCurrentIndex();
		for (int i = currentIndex; i >=0; i--) {
			String url = backForwardList.getItemAtIndex(i).getOriginalUrl();
			if (TextUtils.isEmpty(url)) {
				url = backForwardList.getItemAtIndex(i).getUrl();
			}
			if (url != null && UrlUtils.getSimpleUrl(url).equals(UrlUtils.getSimpleUrl(desUrl))) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * backSteps is added, so it must be negative to move back. For example, current 3 and
	 * backSteps -2 read index 1; a result below 0 falls back to the top activity's url.
	 */
	public String getUrlByBackStep(WebView webView,int backSteps){
		String result;
		WebBackForwardList backForwardList = webView.copyBackForwardList();
		int currentIndex = backForwardList.getCurrentIndex();
		int toIndex = currentIndex + backSteps;
		if (toIndex >= 0) {
			result = backForwardList.getItemAtIndex(toIndex).getUrl();
		} else {
			LogControler.d(TAG, "无法根据返回的步数得到返回操作后的url，越界了");
			result = getTopUrl();
		}
		return result;
	}
	
	private WebManager(){
	}
	
	/**
	 * Synchronized lazy creation; the state lives in the static list, not in the instance.
	 */
	public static synchronized WebManager getInstance(){
		if(mWebManager == null){
			mWebManager = new WebManager();
		}
		return mWebManager;
	}
	
}
