/*
 * Scans for Bluetooth Low Energy devices that advertise mServiceUUID and, for each newly seen
 * device, pauses the scan and opens a GATT connection through a per-device connector. The
 * connector discovers the matching service and reads characteristic 0 as a decimal count n. It
 * then reads characteristics 1 to n in order, joins their bytes into one string and hands it to
 * sendPayload. Each connector ends by being disconnected and dropped, and the scan resumes while
 * mIsStarted holds. Scanner work is posted to mHandler, and the flags and lists are shared by the
 * scan callback, the posted runnables and the GATT callbacks.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothScanner;

@TargetApi(18)
public class BluetoothLowEnergyScanner extends N2BluetoothScanner{
    /**
     * Devices already handled in this session; scannedDevice ignores them, so each device is read
     * at most once until stop clears the list or a failed read removes it.
     */
    private ArrayList<BluetoothDevice> mScannedDeviceList = new ArrayList<>();
    /**
     * Connectors that are still open, so clearData can disconnect every one of them on stop.
     */
    private ArrayList<BluetoothLowEnergyConnector> mConnectDeviceList = new ArrayList<>();
    /**
     * mIsStarted means a session is active and scanning may resume; mIsScanning means a scan is
     * running and its results should be handled.
     */
    private boolean mIsStarted = false, mIsScanning = false;

    public BluetoothLowEnergyScanner(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    @Override
    public void start() {
        // Tears down any earlier session first; when stop posts its work, a handler that runs in
        // order runs that teardown before the runnable below.
        stop();

        if(mHandler == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If checkBeforeStart rejects, nothing is started and both flags stay false
                    // from the preceding stop.
                    if(!checkBeforeStart(""))
                        return;

                    // Passing the service UUID makes Android report only devices that advertise
                    // that service.
                    mBluetoothAdapter.startLeScan(new UUID[]{mServiceUUID}, mLeScanCallback);

                    mIsScanning = true;

                    onStart();

                    // Set last, so startScan, which requires mIsStarted, cannot restart scanning
                    // before start has fully succeeded.
                    mIsStarted = true;
                }
                catch (Exception e) {
                    stop();
                }
            }
        });
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            // Drops results that arrive after scannedDevice has requested a stop but before the
            // posted stopLeScan has run.
            if(!mIsScanning)
                return;

            scannedDevice(bluetoothDevice);
        }
    };

    @Override
    public void stop() {
        // With no adapter there is no scan to stop, so state is reset at once on the calling
        // thread.
        if(mBluetoothAdapter == null) {
            mIsStarted = false;
            mIsScanning = false;

            clearData();

            onStop();

            return;
        }

        if(mHandler == null) return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here is swallowed, and the flags, lists and onStop are then
                    // left untouched.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);

                    mIsStarted = false;
                    mIsScanning = false;

                    clearData();

                    onStop();
                }
                catch (Exception e) {
                }
            }
        });
    }

    /**
     * Takes one new device at a time: it clears mIsScanning at once so further scan results are
     * ignored until stopScan has connected or resumed scanning.
     */
    public void scannedDevice(BluetoothDevice device) {
        if(mScannedDeviceList.contains(device))
            return;

        mIsScanning = false;

        stopScan(device);
    }

    /**
     * Resumes scanning only inside an active session; with no session or no adapter it falls back
     * to a full stop, and if a scan is already running it does nothing.
     */
    private void startScan() {
        if(! mIsStarted) {
            stop();

            return;
        }

        if(mBluetoothAdapter == null) {
            stop();

            return;
        }

        if(mIsScanning)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mBluetoothAdapter.startLeScan(new UUID[]{mServiceUUID}, mLeScanCallback);

                    mIsScanning = true;
                }
                catch (Exception e) {
                    stop();
                }
            }
        });
    }

    /**
     * Stops the scan before connecting. On a successful connect request the device is recorded so
     * later scans skip it; on failure scanning resumes if the session is still active.
     */
    private void stopScan(final BluetoothDevice device) {
        if(mBluetoothAdapter == null) {
            stop();

            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);

                    mIsScanning = false;

                    if(connectDevice(device))
                        mScannedDeviceList.add(device);
                    else if(mIsStarted)
                        startScan();
                }
                catch (Exception e) {
                    stop();
                }
            }
        });
    }

    /**
     * True only means connectGatt returned a handle; whether the link comes up is reported later
     * to the connector's onConnectionStateChange.
     */
    public boolean connectDevice(BluetoothDevice bluetoothDevice) {
        if(mContext == null)
            return false;

        BluetoothLowEnergyConnector connector = new BluetoothLowEnergyConnector();

        if(!connector.connect(mContext, bluetoothDevice))
            return false;

        mConnectDeviceList.add(connector);

        return true;
    }

    /**
     * Disconnects every open connector before emptying both lists, so no GATT handle is left open
     * after stop.
     */
    private void clearData() {
        for(BluetoothLowEnergyConnector connector : mConnectDeviceList) {
            if(connector == null)
                continue;

            connector.disconnectGatt();
        }

        mScannedDeviceList.clear();
        mConnectDeviceList.clear();
    }

    /* Start Gatt Communication */
    private void finishRead(BluetoothLowEnergyConnector connector) {
        if(connector == null)
            return;

        sendPayload(connector.getPayload());

        closeConnecter(connector);
    }

    // 연결 실패 후 예외 처리
    private void closeConnecterWithRemoveScannedDevice(BluetoothLowEnergyConnector connector) {
        BluetoothDevice bluetoothDevice = connector.getBluetoothDevice();

        if(bluetoothDevice != null)
            mScannedDeviceList.remove(bluetoothDevice);

        closeConnecter(connector);
    }

    /**
     * Called from GATT callbacks as well as handler code; the real work is posted to mHandler. It
     * drops and disconnects the connector and restarts scanning if the session is active. It is
     * null-guarded, so it is harmless when called more than once.
     */
    private void closeConnecter(final BluetoothLowEnergyConnector connector) {
        if(mHandler == null) {
            stop();
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(connector == null) {
                    if(mIsStarted) startScan();
                    return;
                }

                mConnectDeviceList.remove(connector);

                connector.disconnectGatt();

                if(mIsStarted) startScan();
            }
        });
    }

    /*
    * Gatt 통신 동작
    * 1. 연결
    * 2. 페이로드 사이즈(특성 데이터의 크기) 정보 특성 데이터 획득
    * 3. 데이터 획득이 완료될 때까지 반복
    * 4. 데이터 확인
    * */
    private class BluetoothLowEnergyConnector extends BluetoothGattCallback {
        private BluetoothGatt mBluetoothGatt = null;
        private BluetoothDevice m_Device;
        /**
         * Position in mBluetoothGattCharacteristicList of the pending read; -1 before the first
         * read, 0 for the size characteristic, 1 and up for data.
         */
        private int mCurrentReadIndex = -1;
        private ArrayList<Byte> mPayloadList = new ArrayList<>();
        /**
         * Ordered so that position i holds the characteristic whose UUID N2UUIDGenerator builds
         * for index i, whatever order the service lists them in.
         */
        private ArrayList<BluetoothGattCharacteristic> mBluetoothGattCharacteristicList = new ArrayList<>();

        public boolean connect(Context context, BluetoothDevice device) {
            if(device == null) return false;

            m_Device = device;

            mCurrentReadIndex = -1;

            mPayloadList.clear();
            mBluetoothGattCharacteristicList.clear();

            // autoConnect false asks for a direct connection attempt instead of waiting in the
            // background for the device.
            mBluetoothGatt = m_Device.connectGatt(context, false, this);
            // A null handle means no connection was started, so the device is cleared and the
            // caller treats the connect as failed.
            if(mBluetoothGatt == null) {
                m_Device = null;

                return  false;
            }

            return true;
        }

        public void disconnectGatt() {
            if(mBluetoothGatt == null)
                return;

            // Disconnects and then closes; clearing the field turns later calls into no-ops.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();

            mBluetoothGatt = null;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any state other than connected, including a disconnect, ends this connector.
            if(newState != BluetoothProfile.STATE_CONNECTED) {
                closeConnecter(this);
                return;
            }

            mBluetoothGatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if(status != BluetoothGatt.GATT_SUCCESS) {
                closeConnecter(this);
                return;
            }

            if(!setBluetoothGattCharacteristicList()) {
                closeConnecter(this);
                return;
            }

            // Index 0 holds the payload size and must be read before any data characteristic.
            readCharacteristic(0);
        }

        public String getPayload() {
            return N2BluetoothManager.byteArrayListToString(mPayloadList);
        }

        public BluetoothDevice getBluetoothDevice() {
            return m_Device;
        }

        private List<BluetoothGattService> getSupportedGattServices() {
            if(mBluetoothGatt == null)
                return null;

            return mBluetoothGatt.getServices();
        }

        /**
         * Only the first service that matches mServiceUUID case-insensitively and has
         * characteristics decides the result; later services are never tried.
         */
        private boolean setBluetoothGattCharacteristicList() {
            List<BluetoothGattService> bluetoothGattServiceList = getSupportedGattServices();
            if(bluetoothGattServiceList == null)  return false;

            for(BluetoothGattService bluetoothGattService : bluetoothGattServiceList) {
                if(!mServiceUUID.toString().equalsIgnoreCase(bluetoothGattService.getUuid().toString()))
                    continue;

                List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = bluetoothGattService.getCharacteristics();
                if(bluetoothGattCharacteristicList == null || bluetoothGattCharacteristicList.size() == 0)
                    continue;

                return setBluetoothGattCharacteristicListSub(bluetoothGattCharacteristicList);
            }

            return false;
        }

        /**
         * Builds the expected UUIDs for indices 0 to size-1 from mServiceName and finds each one.
         * It succeeds only if every expected UUID is found; for example, 4 characteristics need
         * generated UUIDs 0 through 3.
         */
        private boolean setBluetoothGattCharacteristicListSub(List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList) {
            int characteristicSize = bluetoothGattCharacteristicList.size();

            ArrayList<String> characteristicUUIDList = new ArrayList<>(characteristicSize);
            for(int i = 0; i < characteristicSize; ++i)
                characteristicUUIDList.add(N2UUIDGenerator.generateCharacteristicUUID(mServiceName, i));

            for(String uuidStr : characteristicUUIDList) {
                for(BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristicList) {
                    if(!uuidStr.toString().equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString()))
                        continue;

                    mBluetoothGattCharacteristicList.add(bluetoothGattCharacteristic);
                    break;
                }
            }

            return characteristicSize == mBluetoothGattCharacteristicList.size();
        }

        /**
         * The size text is parsed as a decimal integer, and the characteristic count must equal it
         * plus one. For example, "3" requires exactly 4 characteristics: the size at index 0 and
         * data at 1 to 3. Zero, a non-number or a mismatch closes the connector.
         */
        private void setCharacteristicDataList(String charPayloadSize) {
            int payloadSize = 0;
            try {
                payloadSize  = Integer.parseInt(charPayloadSize);
            }
            catch (Exception e) {
                closeConnecter(this);
                return;
            }

            if(payloadSize == 0) {
                closeConnecter(this);
                return;
            }

            if(mBluetoothGattCharacteristicList.size() != payloadSize + 1) {
                closeConnecter(this);
                return;
            }

            readCharacteristic(1);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is the only path that also removes the device from the scanned list.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                closeConnecterWithRemoveScannedDevice(this);
                return;
            }

            // A read result with no read issued through readCharacteristic(int) is not expected,
            // so the session is abandoned.
            if(mCurrentReadIndex == -1) {
                closeConnecter(this);
                return;
            }

            byte[] charData = characteristic.getValue();
            if(charData == null || charData.length <= 0) {
                closeConnecter(this);
                return;
            }

            // The size is decoded with the platform default charset; any other index carries
            // payload bytes.
            if(mCurrentReadIndex == 0)
                setCharacteristicDataList(new String(charData, 0, charData.length));
            else
                characteristicData(charData);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //Stub
        }

        /**
         * Appends the bytes and chains the next read. With 4 characteristics, reads 1, 2 and 3
         * follow each other, and after index 3 nextIndex is 4, which is not below 4, so finishRead
         * runs.
         */
        private void characteristicData(byte[] charData) {
            if (charData == null || charData.length <= 0) {
                closeConnecter(this);
                return;
            }

            for(byte data : charData)
                mPayloadList.add(data);

            int nextIndex = mCurrentReadIndex + 1;
            if (nextIndex < mBluetoothGattCharacteristicList.size())
                readCharacteristic(nextIndex);
            else
                finishRead(this);
        }

        /**
         * The index is set before the read is issued, so onCharacteristicRead can tell the size
         * read from the data reads.
         */
        private void readCharacteristic(int index) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothGattCharacteristicList.get(index);
            if(bluetoothGattCharacteristic == null) {
                closeConnecter(this);
                return;
            }

            mCurrentReadIndex = index;

            readCharacteristic(bluetoothGattCharacteristic);
        }

        private void readCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            if(mBluetoothAdapter == null || mBluetoothGatt == null) {
                closeConnecter(this);
                return;
            }

            if(bluetoothGattCharacteristic == null) {
                closeConnecter(this);
                return;
            }

            // The value comes back asynchronously in onCharacteristicRead.
            mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
        }
    }
}
