/*
 * Told the sequence of a transaction whose timer expired; IpcManager passes itself as this
 * callback.
 */
package com.priveria.shc.xmpp.ipc;

public interface SequenceCallback {
	public void onTimeout(long sequence);
}
