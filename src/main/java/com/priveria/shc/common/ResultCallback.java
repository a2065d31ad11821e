package com.priveria.shc.common;

/** 
 * 로딩 UI 완료처리용 콜백
 */
public interface ResultCallback<T> {
	
	/**
	 * data is null when the code is 202 or 203.
	 */
	public void onResult(int resultCode, T data);
	
}
