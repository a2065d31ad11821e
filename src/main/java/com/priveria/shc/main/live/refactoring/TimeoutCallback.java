/*
 * Single-method callback invoked when a timeout expires.
 */
package com.priveria.shc.main.live.refactoring;

public interface TimeoutCallback {
	void onTimeout();
}
