package com.zalvovan.plugin;

/** A kit that takes messages from other kits, under its kit name. */
public interface ITransfer {
    String getKitName();

    void onReceived(Transfer.TransferMessage message);
}
