/*
 * Advertises a BLE service whose readable characteristics carry a string split into chunks, and
 * answers read requests from those chunks. start first queues stop. Then, on the handler, it
 * checks Bluetooth, builds the chunk map, opens a GATT server, registers the service and begins
 * advertising the service UUID. stop, on the same handler, closes the server, stops advertising
 * and clears the map. The map, the server and the advertiser are shared between these handler
 * tasks and the GATT callback, so start and stop do their work on mHandler rather than on the
 * caller's thread.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;

@SuppressLint("NewApi")
public class BluetoothLowEnergyAdvertiser extends N2BluetoothAdvertiser {

    /**
     * Keyed by characteristic UUID string. The entry for index 0 holds the chunk count and the
     * others hold up to 20 data bytes each. It is filled in start, read by the GATT callback and
     * cleared in stop.
     */
    private HashMap<String, byte[]> mCharacteristicMap = new HashMap<String, byte[]>();

    private BluetoothLeAdvertiser mBluetoothAdvertiser = null;
    private BluetoothGattServer mGattServer = null;

    public BluetoothLowEnergyAdvertiser(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    @Override
    public void start(String data) {

        // stop posts its own task, and the handler runs tasks in post order, so any previous
        // session is torn down before the new start task runs.
        stop();

        if (mHandler == null)
            return;

        final String dataString = data;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // check bluetooth enable state
                if (!checkBeforeStart(dataString))
                    return;

                // When Bluetooth was off, checkBeforeStart has already asked the user to enable it
                // and returned false; the manager calls start again with the same data once the
                // adapter reports ON.
                mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();

                // The platform returns null here when Bluetooth is off or BLE advertising is not
                // supported.
                if (mBluetoothAdvertiser == null)
                    return;

                // Fails for empty data, where only the count entry exists.
                if (!makeCharacteristicMap(dataString))
                    return;

                N2BluetoothGattServerCallback gattServerCallback = new N2BluetoothGattServerCallback();

                BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

                // The server must be open before setupServices runs, because setupServices adds
                // nothing while mGattServer is null.
                mGattServer = bluetoothManager.openGattServer(mContext, gattServerCallback);

                gattServerCallback.setupServices();

                // Connectable with timeout 0, which the platform treats as no time limit. A
                // central must be able to connect, since the data is only reachable through GATT
                // reads.
                mBluetoothAdvertiser.startAdvertising(createAdvSettings(true, 0), createAdvertiseData(), mAdvertiseCallback);

                // Runs right after the request is issued, before onStartSuccess or onStartFailure
                // arrives; a later failure calls stop.
                onStart();
            }
        });
    }

    @Override
    public void stop() {

        if (mHandler == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Each resource is released only if a previous start created it, so stop may be
                // called before any start.
                if (mGattServer != null) {
                    mGattServer.clearServices();
                    mGattServer.close();
                    mGattServer = null;
                }

                if (mBluetoothAdvertiser != null) {
                    mBluetoothAdvertiser.stopAdvertising(mAdvertiseCallback);
                    mBluetoothAdvertiser = null;
                }

                mCharacteristicMap.clear();

                // The base onStop returns early unless a session had started, so listeners hear
                // one stop per session.
                onStop();
            }
        });
    }

    private boolean makeCharacteristicMap(String data) {

        mCharacteristicMap.clear();
        mCharacteristicMap.putAll(N2BluetoothManager.makeCharacteristicMap(mServiceName, data));

        // The count entry is always present, so size 1 means zero chunks; for example, empty data
        // gives count 0 and a map of size 1.
        return mCharacteristicMap.size() > 1; // data size must be greater than zero
    }

    private AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        builder.setConnectable(connectable);
        builder.setTimeout(timeoutMillis);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return builder.build();
    }

    private AdvertiseData createAdvertiseData() {
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // Only the service UUID is advertised, so scanners can find the device; the payload is
        // fetched over GATT.
        dataBuilder.addServiceUuid(new ParcelUuid(mServiceUUID));
        return dataBuilder.build();
    }

    private class N2BluetoothGattServerCallback extends BluetoothGattServerCallback {

        public void setupServices() {

            if (mGattServer == null)
                return;

            BluetoothGattService service = new BluetoothGattService(mServiceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);

            for (Map.Entry<String, byte[]> element : mCharacteristicMap.entrySet()) {

                // Created read-only and without a value; each read request copies the bytes in
                // from the map at that moment.
                BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(element.getKey()), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);

                service.addCharacteristic(ch);
            }

            mGattServer.addService(service);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            // The lookup key is UUID.toString, so map keys must be in the same string form that
            // UUID.toString produces.
            characteristic.setValue(mCharacteristicMap.get(characteristic.getUuid().toString()));

            // Sends the full stored value and echoes the requested offset without slicing the
            // value by it.
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

        }
    }

    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {

        @Override
        public void onStartSuccess(final AdvertiseSettings settingsInEffect) {

        }

        @Override
        public void onStartFailure(final int errorCode) {
            // A failed advertising start tears down the GATT server and the map through stop.
            stop();
        }
    };
}
