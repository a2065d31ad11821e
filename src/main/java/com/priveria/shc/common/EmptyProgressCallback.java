/*
 * Implements each ProgressCallback method as a no-op, for callers that must pass a listener.
 */
package com.priveria.shc.common;

public class EmptyProgressCallback implements ProgressCallback {
	
	public EmptyProgressCallback() {}
	
	@Override
	public void onStart() {}
	
	@Override
	public void onProgress(long value) {}
	
	@Override
	public void onSuccess() {}
	
	@Override
	public void onCancel() {}
	
}
