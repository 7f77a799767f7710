/*
 * Extends the classic advertiser so it can also run a Bluetooth Low Energy advertiser on the same
 * data, service name and duration. The BLE advertiser is built only when asked for in the
 * constructor. start, stop and both setters pass through to it whenever it exists. The BLE
 * advertiser reports to a do-nothing interface, so only the classic side's callbacks reach the
 * caller.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.content.Context;
import android.os.Handler;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyAdvertiser;

public class ClassicBluetoothAdvertiserWithBLE extends ClassicBluetoothAdvertiser  {

    /**
     * Stays null when useLowEnergy is false, which is why every pass-through checks it.
     */
    private BluetoothLowEnergyAdvertiser mBluetoothLowEnergyAdvertiser = null;

    public ClassicBluetoothAdvertiserWithBLE(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface, boolean useLowEnergy) {
        super(context, handler, shortRangeCommunicationsInterface);

        if(useLowEnergy) {
            mBluetoothLowEnergyAdvertiser = new BluetoothLowEnergyAdvertiser(context, handler, mLowEnergyShortRangeCommunicationsInterface);
        }
    }

    // Callbacks of the companion BLE advertiser are ignored
    private ShortRangeCommunicationsInterface mLowEnergyShortRangeCommunicationsInterface = new ShortRangeCommunicationsInterface() {
        @Override
        public void scannedPayload(String payloadHexaDecimalString) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    };

    /**
     * Lets the anonymous Runnable below call the parent's start, which `super` inside the Runnable
     * cannot reach.
     */
    private void superStart(String dataString) {
        super.start(dataString);
    }

    @Override
    public void start(final String dataString) {

        // Dispatches to the override below, so the BLE advertiser is stopped as well.
        stop();

        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // checkBeforeStart runs again inside superStart, so a failure here skips both
                // advertisers.
                if (!checkBeforeStart(dataString)) {
                    return;
                }

                // The parent's start calls stop() again, which also stops BLE. It then posts the
                // classic setup for a later handler pass, so BLE starts first, within this pass.
                superStart(dataString);

                if(mBluetoothLowEnergyAdvertiser != null){
                    mBluetoothLowEnergyAdvertiser.start(dataString);
                }

            }
        });
    }

    @Override
    public void stop() {
        // The parent stop reports onStop once; the BLE advertiser's own onStop goes to the
        // do-nothing interface.
        super.stop();
        if(mBluetoothLowEnergyAdvertiser != null){
            mBluetoothLowEnergyAdvertiser.stop();
        }
    }

    @Override
    public void setServiceName(String serviceName) {
        super.setServiceName(serviceName);
        if(mBluetoothLowEnergyAdvertiser != null){
            mBluetoothLowEnergyAdvertiser.setServiceName(serviceName);
        }
    }

    @Override
    public void setActionDuration(int actionDuration) {
        super.setActionDuration(actionDuration);

        if(mBluetoothLowEnergyAdvertiser != null){
            mBluetoothLowEnergyAdvertiser.setActionDuration(actionDuration);
        }
    }
}
