/*
 * Callback with five no-argument notifications: show, hide, retry, dismiss and click.
 */
package com.priveria.shc.common;

/** 
 * 뷰 체크용 콜백
 */
public interface ViewEventListener {
	
	public void onShow();
	
	public void onHide();
	
	public void onRetry();
	
	public void onDismiss();

	void onClick();
	
}
