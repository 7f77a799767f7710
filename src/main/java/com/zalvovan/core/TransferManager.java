/*
 * Routes transfer messages to handlers registered by kit name, through one shared instance that
 * holds the map addTransfer fills and send reads. send returns 0 after delivery, 1 for a null
 * message, 2 for an empty receiver and 3 when no handler is registered.
 */
package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;

import java.util.HashMap;
import java.util.Map;

public class TransferManager {
    /**
     * The instance is built when getInstance first touches this holder class.
     */
    private static class TransferManagerHolder {
        static final TransferManager instance = new TransferManager();
    }

    public static TransferManager getInstance() {
        return TransferManagerHolder.instance;
    }

    private static final String TAG = TransferManager.class.getCanonicalName();

    /**
     * Receiver ID : Transfer
     */
    private Map<String, ITransfer> transferMap;

    private TransferManager() {
        transferMap = new HashMap<>();
    }

    void addTransfer(ITransfer transfer) {
        Log.v(TAG, "addTransfer : " + transfer);

        // A later transfer with the same kit name replaces the earlier one.
        transferMap.put(transfer.getKitName(), transfer);
    }

    public int send(Transfer.TransferMessage message) {
        Log.v(TAG, "send : " + message);

        if (message == null) {
            Log.e(TAG, "receiver is null or empty");
            return 1;
        }

        String receiver = message.receiver;
        if (TextUtils.isEmpty(receiver)) {
            Log.e(TAG, "receiver is null or empty");
            return 2;
        }

        // The receiver must equal a registered getKitName value exactly.
        ITransfer transfer = transferMap.get(receiver);
        if (transfer == null) {
            Log.e(TAG, "receiver is null");
            return 3;
        }

        // onReceived runs on the caller's thread before 0 is returned.
        transfer.onReceived(message);
        return 0;
    }
}
