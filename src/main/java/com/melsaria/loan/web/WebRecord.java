/*
 * Pairs one BaseWebActivity and its module id with a stack of simplified urls visited inside it.
 * addUrl pushes onto the stack, removeToUrl pops back to a url, and getTopRecordUrl and
 * getTheLastUrl read it, throwing UrlNotFoundException when nothing fits; WebManager catches that
 * exception to close the activity instead.
 */
package com.melsaria.loan.web;

import android.text.TextUtils;

import com.melsaria.loan.activity.BaseWebActivity;
import com.melsaria.loan.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class WebRecord {

	public BaseWebActivity baseWebActivity;
	
	public String mid;
	
	private List<String> curWebRecords = new ArrayList<String>();

	/**
	 * Equal only for the same activity instance and an equal mid; mid must be non-null on the
	 * receiver.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof WebRecord) {
			WebRecord webRecord = (WebRecord) o;
			if (this.baseWebActivity == webRecord.baseWebActivity && this.mid.equals(webRecord.mid)) {
				result = true;
			}
		}
		return result;
	}
	
	public List<String> getCurWebRecords(){
		return curWebRecords;
	}
	
	/**
	 * Stores only the simplified form and skips empty urls and the no-network page. A url equal to
	 * the current top counts as a refresh, so visiting a, b, b yields [a, b].
	 */
	public void addUrl(String url){
		String simpleUrl = UrlUtils.getSimpleUrl(url);
		
		if (curWebRecords != null 
				&& !TextUtils.isEmpty(simpleUrl)
				&& !CustomWebViewClient.URL_NO_WIFI.equals(simpleUrl)) {
			if (curWebRecords.isEmpty()) {
				/**
				 * 当前记录为空，增加url
				 */
				curWebRecords.add(simpleUrl);
			} else {
				/**
				 * 与栈顶url一样时视为刷新，不重复记录
				 */
				if (!curWebRecords.get(curWebRecords.size() - 1).equals(simpleUrl)) {
					curWebRecords.add(simpleUrl);
				}
			}
		}
	}
	
	/**
	 * 当前栈中的顶部url
	 */
	public String getTopRecordUrl() throws UrlNotFoundException{
		if (curWebRecords == null || curWebRecords.isEmpty()) {
			throw new UrlNotFoundException("当前栈为空");
		}
		return curWebRecords.get(curWebRecords.size()-1);
	}
	
	/**
	 * Pops entries above the last occurrence of url and keeps that entry. For example, [a, b, c,
	 * d] with b leaves [a, b]; a url not in the list changes nothing.
	 */
	public void removeToUrl(String url){
		String simpleUrl = UrlUtils.getSimpleUrl(url);
		if (curWebRecords == null || TextUtils.isEmpty(simpleUrl) || !curWebRecords.contains(simpleUrl)) return;
		for (int i = curWebRecords.size()-1;i >=0;i--) {
			String tempUrl = curWebRecords.get(i);
			if (tempUrl.equals(simpleUrl)) {
				break;
			} else {
				curWebRecords.remove(i);
			}
		}
	}
	
	/**
	 * 倒序回溯栈中记录的url地址，与当前url地址不一样，则退出
	 * @return
	 * @throws UrlNotFoundException
	 */
	public String getTheLastUrl() throws UrlNotFoundException{
		// Needs at least two entries and a top url different from the url first loaded; it returns
		// the nearest earlier entry that differs from the top and is not the no-network page.
		if (curWebRecords != null && curWebRecords.size() > 1) {
			String topUrl = curWebRecords.get(curWebRecords.size()-1);
			if (!TextUtils.isEmpty(topUrl) && !topUrl.equals(baseWebActivity.urlFirstLoaded)) {
				for (int i = curWebRecords.size()-1-1; i >=0; i--) {
					String earlierUrl = curWebRecords.get(i);
					if (topUrl.equals(earlierUrl)) continue;
					if (CustomWebViewClient.URL_NO_WIFI.equals(earlierUrl)) continue;
					return earlierUrl;
				}
			}
		}
		throw new UrlNotFoundException("当前栈中url的数量不大于1,无法获得上一个url");
	}
	
	//自定义的异常类
	public static class UrlNotFoundException extends Exception {
		public UrlNotFoundException(String msg) {
			super(msg);
		}

		public UrlNotFoundException() {
		}
	}
}
