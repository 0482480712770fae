/*
 * Callback pair for a location request: one delivers a location with a source flag, the other
 * failure codes.
 */
package com.melsaria.hybirdLibrary.listener;

import com.melsaria.loan.dto.LocationEntity;

public interface OnReceivedLocationListener {
	
	/**
	 * @param isBaidu
	 *            是否是百度数据
	 * */
	public void onReceivedLocation(boolean isBaidu, LocationEntity location);
	
	public void onLocationfailed(String entype,String errorcode);
}
