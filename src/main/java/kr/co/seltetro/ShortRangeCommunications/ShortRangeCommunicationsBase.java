package kr.co.seltetro.ShortRangeCommunications;

import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Common state of every worker: the service name and the UUID made from it, the action duration
 * and the end timer, and the callbacks to the owner.
 */
public abstract class ShortRangeCommunicationsBase {

    protected Context mContext = null;
    protected Handler mHandler = null;
    protected ShortRangeCommunicationsInterface mShortRangeCommunicationsInterface = null;
    protected String mServiceName = "";
    /**
     * Made from the service name, so both sides of an exchange that use the same name meet on the
     * same service.
     */
    protected UUID mServiceUUID = null;
    /**
     * In seconds; 0 or less means no end timer.
     */
    protected int mActionDuration = -1;

    private final Runnable mEndTimer = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public ShortRangeCommunicationsBase(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        mContext = context;
        mHandler = handler;
        mShortRangeCommunicationsInterface = shortRangeCommunicationsInterface;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
        mServiceUUID = serviceName == null ? null : UUID.nameUUIDFromBytes(serviceName.getBytes(StandardCharsets.UTF_8));
    }

    public void setActionDuration(int actionDuration) {
        mActionDuration = actionDuration;
    }

    public abstract void stop();

    protected void onStart() {
        if (mShortRangeCommunicationsInterface != null)
            mShortRangeCommunicationsInterface.onStart();
    }

    protected void onStop() {
        if (mShortRangeCommunicationsInterface != null)
            mShortRangeCommunicationsInterface.onStop();
    }

    protected boolean checkServiceName() {
        return mServiceName != null && mServiceName.length() > 0;
    }

    /**
     * Posts stop() after the action duration. Fails without a handler; a duration of 0 or less
     * sets no timer, so the worker runs until stopped.
     */
    protected boolean setEndTimer() {
        if (mHandler == null)
            return false;

        if (mActionDuration <= 0)
            return true;

        return mHandler.postDelayed(mEndTimer, mActionDuration * 1000L);
    }

    protected void removeEndTimer() {
        if (mHandler != null)
            mHandler.removeCallbacks(mEndTimer);
    }

    protected void sendPayload(String payload) {
        if (mShortRangeCommunicationsInterface != null)
            mShortRangeCommunicationsInterface.scannedPayload(payload);
    }
}
