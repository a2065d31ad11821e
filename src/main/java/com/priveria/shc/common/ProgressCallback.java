/*
 * Lifecycle events of a progress run; ProgressTimerTask calls them on the UI thread.
 */
package com.priveria.shc.common;

public interface ProgressCallback {
	
	void onStart();
	
	void onProgress(long value);
	
	void onSuccess();
	
	void onCancel();
	
}
