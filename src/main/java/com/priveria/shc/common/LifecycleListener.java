package com.priveria.shc.common;

import android.content.Context;

/**
 * 생성 / 연결 / 해제 시그널 통지용
 */
public interface LifecycleListener {
	
	/**
	 * onAttach delivers the Context. onAppBackground and onAppForeground carry no data.
	 */
	void onAppBackground();

	void onAttach(Context context);

	void onAppForeground();
	
}
