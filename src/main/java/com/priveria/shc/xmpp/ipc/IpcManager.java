/*
 * Sends batches of ConnectionConfig commands as IpcTransaction objects and matches text replies
 * back to them by sequence. When tracking is on, requests maps each sequence to its transaction
 * and batchIds maps it to its batch id; both maps come from RequestTracker. onText hands a matched
 * reply to its transaction and clears the whole batch once the transaction reports that nothing
 * further starts.
 */
package com.priveria.shc.xmpp.ipc;

import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.StateCleaner;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.ArrayList;
import java.util.Map;

public class IpcManager extends RequestTracker {
	
	private static final String TAG = "a";
	private static volatile IpcManager instance = null;
	
	/**
	 * Double-checked lazy creation. Because instance is volatile, other threads never see a
	 * half-built object. setNoticeState runs on every call, not only when the instance is first
	 * created.
	 */
	public static IpcManager getInstance(){
        if(instance == null){
        	synchronized (IpcManager.class) {
        		if (instance == null) instance = new IpcManager();
			}
        }
        StateCleaner.getInstance().setNoticeState(null, instance);
        return instance;
    }
	
	/**
	 * Returns -1 for a null or empty list. Otherwise every command is started in list order, and
	 * the batch id read before the loop is returned; that is the value clearSequence expects.
	 */
	public long sendCommands(final String appId , final String toApiName, final ArrayList<ConnectionConfig> commands, final DataHolder sequenceHandle, final ResponseListener listener, final boolean retry) {
		AppLog.debug2(TAG, "Async IPC start");
		if (commands == null || commands.size() <= 0) return -1;
		long now = System.nanoTime();
		for (ConnectionConfig cmd : commands) {
			long seq = System.nanoTime();
			AppLog.debug2(TAG, "Async IPC Command : " + cmd.getMode() + ("    , headerItem.getAction = " + cmd.getState()));
			IpcTransaction request = new IpcTransaction(appId, toApiName, seq, cmd, sequenceHandle, listener, this);
			// With retry false nothing is recorded, so onText, restart, cancelAll, clearSequence
			// and hasPending never see these transactions. Recording comes before start so that a
			// reply arriving at once can already be matched.
			if (retry) {
				requests.put(seq, request);
				batchIds.put(seq, now);						
			}
			request.start(retry);
		}
		return now;
	}
	
	public long sendCommands(final String appId , final String toApiName, final ArrayList<ConnectionConfig> commands, final DataHolder sequenceHandle) {
		return this.sendCommands(appId, toApiName, commands, sequenceHandle, new AcceptAllListener(), false);
	}
	
	@Override
	public long send(String appId, String destJid, ArrayList<ConnectionConfig> commands, DataHolder sequenceHandle, ResponseListener listener) {
		// destJid takes the place of toApiName; this path always records its transactions and arms
		// their timeouts.
		return this.sendCommands(appId, destJid, commands, sequenceHandle, listener, true);
	}

	/**
	 * Resends each transaction that still has a batch entry and a stored request. The controller
	 * made by start is reused, and a timer that is still running is kept rather than replaced.
	 */
	public void restart(){
		AppLog.debug2(TAG, "[restart]");
		for (Map.Entry<Long, Long> entry : batchIds.entrySet()) {
			final IpcTransaction request = requests.get(entry.getKey());
			if (request != null) {
				request.resend();
			}
		}
	}

	@Override
	public void onText(String message){
		AppLog.debug2(TAG, "onReceivedMessage : " + message);
		if (AppUtils.isEmpty2(message)) return;
		ResponseMessage responseMessage = new ResponseMessage(message);
		Long recvSequence = responseMessage.getSequence();
		Long batchId = batchIds.get(recvSequence);
		AppLog.debug2(TAG, "onReceivedMessage recvSequence : " + recvSequence);
		if (batchId != null) {
			// is last ipc.
			boolean isLastIpc = completeRequest(recvSequence);
			AppLog.debug2(TAG, "isLastIpc : " + isLastIpc);
			IpcTransaction request = requests.remove(recvSequence);
			if (request != null) {
				boolean isNextStart = request.handleResponse(responseMessage, isLastIpc);
				AppLog.debug2(TAG, "Handled Response finish. isNextStart : " + isNextStart);
				if (!isNextStart) {
					clearSequence(batchId);
				}
			}
		}
		
	}
	
	/**
	 * Cancels timers and forgets every recorded transaction. Requests already sent are not
	 * recalled, and their later replies find no batch entry and are ignored.
	 */
	public void cancelAll() {
		for (Map.Entry<Long, Long> entry : batchIds.entrySet()) {
			IpcTransaction request = requests.remove(entry.getKey());
			if (request != null) {
				request.cancelTimeout();
			}
		}
		batchIds.clear();
	}
	
	/**
	 * Matches entries by batch id value, not by sequence key. With batch 100 holding sequences 101
	 * and 102 and batch 200 holding 201, clearSequence(100) cancels and removes 101 and 102 and
	 * leaves 201. Keys are collected first so that batchIds is not changed while it is being
	 * iterated.
	 */
	public void clearSequence(long cleanupSequence) {
		ArrayList<Long> removeKeys = new ArrayList<Long>();
		AppLog.debug2(TAG, "clear sequence : " + cleanupSequence);
		for (Map.Entry<Long, Long> entry : batchIds.entrySet()) {
			if (cleanupSequence == entry.getValue()) {
				IpcTransaction request = requests.remove(entry.getKey());
				if (request != null) {
					request.cancelTimeout();
				}
				removeKeys.add(entry.getKey());
			}
		}
		for (Long removeKey : removeKeys) {
			batchIds.remove(removeKey);
		}
	}
	
	/**
	 * Sends with retry false are never counted here.
	 */
	public boolean hasPending() {
		return requests.size() > 0;
	}
}
