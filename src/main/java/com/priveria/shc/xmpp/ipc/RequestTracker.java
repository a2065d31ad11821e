/*
 * Holds the shared bookkeeping for batched IPC requests, in two maps keyed by sequence: requests
 * maps each sequence to its transaction, and batchIds maps it to the id of its batch. Subclasses
 * fill the maps in send and call completeRequest for each response, while onTimeout drops a whole
 * batch at once.
 */
package com.priveria.shc.xmpp.ipc;

import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.xmpp.callback.TextCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestTracker implements TextCallback, SequenceCallback {

    protected HashMap<Long, IpcTransaction> requests = new HashMap<Long, IpcTransaction>();
    protected HashMap<Long, Long> batchIds = new HashMap<Long, Long>();

    protected long send(String jid, String deviceName, ArrayList<ConnectionConfig> commands,
            DataHolder dataHolder, ResponseListener listener) {
        return -1;
    }

    @Override
    public void onTimeout(long sequence) {

        if (batchIds == null || batchIds.size() <= 0) {
            return;
        }

        if (!batchIds.containsKey(sequence)) {
            return;
        }

        // The containsKey check above guards this unboxing, which would throw NullPointerException
        // on a missing key.
        long currBatchId = batchIds.get(sequence);
        IpcTransaction h = null;
        ArrayList<Long> keys = new ArrayList<Long>();

        // find all sequences belong to same batch
        for (Map.Entry<Long, Long> set : batchIds.entrySet()) {
            // The Long value is unboxed against the primitive currBatchId, so this compares
            // numbers, not references.
            if (set.getValue() == currBatchId) {
                keys.add(set.getKey());
            }
        }

        // remove all requests
        for (Long k : keys) {
            // Keys were collected first so that no entries are removed while entrySet is being
            // iterated, which would throw ConcurrentModificationException.
            h = requests.remove(k);
            batchIds.remove(k);

            if (h != null) {
                h.cancelTimeout();
            }
        }

    }

    @Override
    public void onText(String messageBody) {}

    protected boolean completeRequest(long sequence) {
        if (batchIds == null || batchIds.size() <= 0) {
            return false;
        }

        if (!batchIds.containsKey(sequence)) {
            return false;
        }

        // Example: with batchIds {105:100,110:100}, completing 105 leaves 110 in batch 100 and
        // returns false; completing 110 afterwards returns true.
        long currBatchId = batchIds.remove(sequence);
        boolean isLast = !batchIds.containsValue(currBatchId);
        return isLast;
    }


}
