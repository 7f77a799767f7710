package com.zalvovan.plugin;

import android.os.Bundle;

import com.zalvovan.core.TransferManager;

/**
 * Messages between kits: delivered to the ITransfer registered under the receiver's name.
 */
public class Transfer {
    /**
     * Returns 0 when delivered, 1 for a null message, 2 for an empty receiver and 3 when no kit is
     * registered under the receiver.
     */
    public static int send(TransferMessage message) {
        return TransferManager.getInstance().send(message);
    }

    public static class TransferMessage {
        public String sender;
        public String receiver;
        public String action;
        public int requestCode;
        public int resultCode;
        public Bundle requestParams;
        public Bundle resultData;

        public TransferMessage() {
        }

        @Override
        public String toString() {
            return "TransferMessage{sender=" + sender + ", receiver=" + receiver + ", action=" + action
                    + ", requestCode=" + requestCode + ", resultCode=" + resultCode + "}";
        }
    }
}
