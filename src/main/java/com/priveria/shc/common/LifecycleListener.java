package com.priveria.shc.common;

import android.content.Context;

/**
 * 생성 / 연결 / 해제 시그널 통지용
 */
public interface LifecycleListener {
	
	/**
	 * onAttach delivers the Context. onCreate and onDestroy carry no data.
	 */
	void onCreate();

	void onAttach(Context context);

	void onDestroy();
	
}
