package kr.co.seltetro.ShortRangeCommunications;

/**
 * Callbacks from a worker to its owner: the worker started, stopped, or received a payload.
 */
public interface ShortRangeCommunicationsInterface {

    void onStart();

    void onStop();

    void scannedPayload(String payload);
}
