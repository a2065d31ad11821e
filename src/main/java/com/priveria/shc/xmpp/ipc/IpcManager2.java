/*
 * Queues device commands sent over XMPP as IPC transactions and runs them one at a time, earliest
 * first. send gives each command a nanoTime sequence, records it in the inherited requests and
 * batchIds maps under a shared batch id, and starts the earliest pending transaction. onText
 * parses each incoming message, retires the matching sequence and lets its transaction handle the
 * response, then either starts the next earliest pending one or drops all pending work.
 */
package com.priveria.shc.xmpp.ipc;

import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.StateCleaner;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class IpcManager2 extends RequestTracker {

    private static final String TAG = "j";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile IpcManager2 instance = null;

    private SequenceComparator comparator = null;

    private TreeMap<Long, IpcTransaction> orderedRequests = null;

    /**
     * Every call, not only the first, hands the instance to StateCleaner.setNoticeState before
     * returning it.
     */
    public static IpcManager2 getInstance() {
        if (instance == null) {
            synchronized (IpcManager2.class) {
                if (instance == null) {
                    instance = new IpcManager2();
                }
            }
        }

        StateCleaner.getInstance().setNoticeState(null, instance);
        return instance;
    }

    @Override
    public long send(String jid, String deviceName, ArrayList<ConnectionConfig> commands, DataHolder dataHolder,
            ResponseListener listener) {
        // Null or empty input queues nothing and returns -1, the same value the base send returns.
        if (commands == null || commands.size() <= 0) {
            return -1;
        }

        // Example: batchId reads 100, then commands A and B read sequences 105 and 110, giving
        // requests {105:A,110:B} and batchIds {105:100,110:100}; nanoTime is read again for each
        // command, after the previous one's.
        long batchId = System.nanoTime();
        long sequence = 0;
        IpcTransaction httpTransaction = null;

        for (ConnectionConfig c : commands) {
            sequence = System.nanoTime();
            httpTransaction = new IpcTransaction(jid, deviceName, sequence, c, dataHolder, listener, this);
            requests.put(sequence, httpTransaction);
            batchIds.put(sequence, batchId);
        }

        // This starts the earliest pending sequence across all batches, which may belong to an
        // earlier batch still waiting rather than to this one.
        sortAndNotifyFirst();
        return batchId;

    }

    /**
     * Callers must leave requests non-empty, since firstKey throws NoSuchElementException on an
     * empty map; send and onText both ensure this before calling.
     */
    private void sortAndNotifyFirst() {
        if (comparator == null) {
            comparator = new SequenceComparator(requests);
        }

        if (orderedRequests == null) {
            orderedRequests = new TreeMap<Long, IpcTransaction>(comparator);
        } else {
            orderedRequests.clear();
        }

        orderedRequests.putAll(requests);
        IpcTransaction next = requests.get(orderedRequests.firstKey());

        if (next != null) {
            next.start(true);
        }
    }

    @Override
    public void onText(String messageBody) {
        AppLog.debug2(TAG, "onReceivedMessage : " + messageBody);
        if (AppUtils.isEmpty2(messageBody))
            return;

        ResponseMessage response;
        try {
            response = new ResponseMessage(messageBody);
        } catch (IllegalArgumentException e) {
            AppLog.debug2(TAG, "malformed message : " + e.getMessage());
            return;
        }
        Long sequence = response.getSequence();

        // Unknown sequences, and ones already completed, timed out or cleared, are dropped here.
        if (batchIds.get(sequence) == null) {
            return;
        }

        // completeRequest runs before the transaction is removed, so isLast tells whether any
        // other sequence of the same batch is still pending.
        boolean isLast = completeRequest(sequence);
        IpcTransaction shcTransaction = requests.remove(sequence);

        if (shcTransaction != null) {
            AppLog.debug2(TAG, "isLastIpc : " + isLast);
            if (shcTransaction.handleResponse(response, isLast)) {
                // send the first request in the list if there is one.
                if (!requests.isEmpty()) {
                    sortAndNotifyFirst();
                }
            } else {
                // XMPP IPC stop forever
                clear();
            }
        }
    }


    class SequenceComparator implements Comparator<Long> {

        Map<Long, ?> requests = null;

        public SequenceComparator(Map<Long, ?> base) {
            this.requests = base;
        }

        @Override
        public int compare(Long o1, Long o2) {

            return compareSequences(o1, o2);
        }

        public int compareSequences(Long o1, Long o2) {

            if (o1 >= o2) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Afterwards, late responses fail the batchIds check in onText, and timeouts return early in
     * onTimeout.
     */
    public void clear() {
        requests.clear();
        batchIds.clear();
    }

}
