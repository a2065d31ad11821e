package com.priveria.shc.common;

/**
 * 간단한 콜백 핸들러
 */
public interface SimpleCallback {
	
	/**
	 * 작업 완료 시 콜백 메서드
	 */
	void onDone();
	
}
