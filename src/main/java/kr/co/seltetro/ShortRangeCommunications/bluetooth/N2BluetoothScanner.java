/*
 * Scanner counterpart of N2BluetoothAdvertiser. Subclasses call onStart and onStop, and this layer
 * arms the end timer, reports each session's stop once, and clears the manager's worker. start
 * takes no data.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsScannerBase;

/**
 * Bluetooth Scanner 기본 클래스
 */
public abstract class N2BluetoothScanner extends ShortRangeCommunicationsScannerBase {

    /**
     * True until onStart succeeds, so onStop reports a session's end only once and ignores stops
     * while idle.
     */
    protected boolean mIsSendStopState = true;

    protected BluetoothAdapter mBluetoothAdapter = null;

    public N2BluetoothScanner(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onStart() {

        removeEndTimer();

        // If the end timer cannot be armed, scanning is stopped instead of being reported as
        // started.
        if (!setEndTimer()) {
            stop();
            return;
        }

        mIsSendStopState = false;
        super.onStart();
    }

    @Override
    protected void onStop() {

        if (mIsSendStopState)
            return;

        removeEndTimer();

        mIsSendStopState = true;

        N2BluetoothManager.getInstance().removeWorker();
        super.onStop();
    }

    protected boolean checkBeforeStart(String dataString) {

        if (!super.checkServiceName())
            return false;

        // Callers should pass an empty string, because the manager restarts a scanner after
        // Bluetooth turns on only when the pending value is empty.
        return N2BluetoothManager.getInstance().checkBluetoothEnable(this, dataString);
    }

    abstract public void start();
}
