/*
 * Finds nearby devices with classic Bluetooth discovery and pulls a short payload from each phone
 * that accepts an RFCOMM connection. start registers a broadcast receiver, then either works
 * through devices left from an earlier scan or starts discovery, which fills mScannedDeviceList.
 * When discovery finishes, one chain of attempts walks that list a device at a time. Each attempt
 * runs in a ClassicBluetoothConnector whose threads connect, exchange request strings and replies,
 * and report the end through connecterEnd, which moves the chain on; when no device is left and
 * the scanner is still started, discovery runs again. Pure low energy devices are passed to a new
 * BluetoothLowEnergyScanner instead.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyScanner;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothScanner;

/**
 * mCurrentState and the device lists are read by the receiver and by handler-posted work;
 * connector threads reach them only through connecterEnd.
 */
public class ClassicBluetoothScanner extends N2BluetoothScanner {

    /**
     * STOP after stop, START while scanning or connecting, READY while waiting for the location
     * permission answer requested in checkVersionM.
     */
    private final int STATE_STOP = 1;
    private final int STATE_START = 2;
    private final int STATE_READY = 3;

    /**
     * Each device reported by discovery, once, in the order found; the chain walks it in this
     * order.
     */
    private ArrayList<BluetoothDevice> mScannedDeviceList =new ArrayList<>();
    /**
     * Devices taken by the chain or skipped at discovery time; getNextConnectDevice never returns
     * a device in this list.
     */
    private ArrayList<BluetoothDevice> mConnectDeviceList =new ArrayList<>();
    /**
     * Connector for each device given one in connectDevice; ACTION_UUID broadcasts look up their
     * connector here.
     */
    private HashMap<BluetoothDevice,ClassicBluetoothConnector> mConnectDeviceMap = new HashMap<>();
    /**
     * Devices whose attempt has ended or was skipped; connecterEnd uses it to act once per device.
     */
    private ArrayList<BluetoothDevice> mCloseDeviceList =new ArrayList<>();

    /**
     * True while a chain runs, so startConnectDevices starts at most one; stop sets it true so no
     * chain starts until start clears it.
     */
    private boolean mIsStartedConnectDevice=false;
    private int mCurrentState=STATE_STOP;


    public ClassicBluetoothScanner(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context,handler,shortRangeCommunicationsInterface);
    }

    /**
     * Returns true when scanning may go on: no activity to ask from, API below 23, or coarse
     * location already granted. Otherwise it requests the permission, parks the scanner in
     * STATE_READY and returns false so start goes no further.
     */
    @SuppressLint("NewApi")
    private boolean checkVersionM(){
        Activity activity = ShortRangeCommunicationsManager.getInstance().getActivity();
        if(activity==null) return true;
        if(Build.VERSION.SDK_INT<23) return true;
        if(mContext.checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) return true;

        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        activity.requestPermissions(permissions, N2BluetoothManager.REQUEST_CODE_ACTION_REQUEST_PERMISSION_ACCESS_COARSE_LOCATION);
        mCurrentState=STATE_READY;
        return false;
    }

    @Override
    public void start() {
        // stop resets state and the receiver first, so start also works as a restart; the list
        // clear that stop makes is posted to mHandler, not run here.
        stop();
        if(!checkBeforeStart("")) return;
        if(!checkVersionM()) return;
        registerReceiver();
        mCurrentState=STATE_START;
        mIsStartedConnectDevice=false;
        // Devices left from an earlier scan go straight to the chain; otherwise discovery fills
        // the list and ACTION_DISCOVERY_FINISHED starts the chain.
        if(mScannedDeviceList.size()>0) {
            startConnectDevices();
        }
        else {
            startDiscovery();
        }

        onStart();
    }

    @Override
    public void stop() {
        mCurrentState=STATE_STOP;
        // Set to true, not false, so startConnectDevices does nothing after stopping until start
        // resets it.
        mIsStartedConnectDevice=true;
        unregisterReceiver();
        onStop();
        cancelDiscovery();

        if(mHandler==null) return;
        // The clear is posted to the same handler on which connecterEnd changes the lists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearData();
            }
        });
    }

    /**
     * Handles the answer to the request made in checkVersionM; it restarts only if permission was
     * granted and the scanner is still in STATE_READY, so a stop in the meantime wins.
     */
    public void resultToAccessCoarseLocation(boolean permissionGranted){
        if(!permissionGranted) return;
        if(STATE_READY!=mCurrentState) return;
        start();
    }

    /**
     * True from API 18, where BluetoothDevice.getType, used by
     * bluetoothActionFoundSupportedLowEnergy, exists.
     */
    private boolean checkVersion(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) return true;

        return false;
    }

    /**
     * With no adapter or handler nothing is cancelled; the call itself is posted to mHandler.
     */
    private void cancelDiscovery(){
        if(mBluetoothAdapter==null) return;
        if(mHandler==null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.cancelDiscovery();
            }
        });
    }

    private void startDiscovery(){
        if(mBluetoothAdapter==null) return;
        if(mHandler==null) return;
        // The isDiscovering check keeps a discovery that is already running from being restarted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mBluetoothAdapter.isDiscovering()) return;
                mBluetoothAdapter.startDiscovery();
            }
        });
    }

    private void clearData() {
        mConnectDeviceList.clear();
        mConnectDeviceMap.clear();
        mCloseDeviceList.clear();
        mScannedDeviceList.clear();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void registerReceiver(){
       // Unregistering first keeps a repeated start from registering the same receiver twice;
       // failures, such as unregistering one that is not registered, are swallowed here and in
       // unregisterReceiver.
       unregisterReceiver();
        try {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_UUID);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mContext.registerReceiver(mN2BluetoothScannerReceiver, filter);
        }
        catch (Exception e){

        }
    }

    private void unregisterReceiver(){
        try {
            mContext.unregisterReceiver(mN2BluetoothScannerReceiver);
        }catch (Exception e){

        }
    }

    /**
     * Only the first call after start, or after the chain ran dry, begins connecting; later
     * DISCOVERY_FINISHED or ACTION_UUID calls return at once.
     */
    private void startConnectDevices(){
        if(mIsStartedConnectDevice) return;
        mIsStartedConnectDevice=true;
        connectDevice();
    }

    /**
     * One step of the chain: attempt the next unattempted scanned device, whose end returns
     * through connecterEnd to call this again. With none left, a started scanner clears the chain
     * flag and rediscovers, so scan and connect alternate until stop.
     */
    private void connectDevice(){
        BluetoothDevice nextConnectDevice = getNextConnectDevice();
        if(nextConnectDevice!=null){
            connectDevice(nextConnectDevice);
            return;
        }
        if(STATE_START==mCurrentState){
            mIsStartedConnectDevice=false;
            startDiscovery();
        }
    }

    /**
     * Returns the first scanned device not yet attempted, or null; for scanned A, B, C with A
     * attempted and C skipped as a non-phone, it returns B.
     */
    private BluetoothDevice getNextConnectDevice(){
        // Devices are taken in scan order; skipped or handled devices are in mConnectDeviceList,
        // whatever order they joined it in.
        for(BluetoothDevice device : mScannedDeviceList) {
            if(!mConnectDeviceList.contains(device)) return device;
        }
        return null;
    }

    /**
     * A device already attempted is only ended again, which connecterEnd drops once it has ended.
     * Otherwise it gets a connector and is marked attempted before anything else; non-phones end
     * at once and phones connect immediately with isUuid true.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void connectDevice(BluetoothDevice device) {
        if(mConnectDeviceList.contains(device)) {
            connecterEnd(device);
            return;
        }
        ClassicBluetoothConnector connector = new ClassicBluetoothConnector(device);
        mConnectDeviceList.add(device);
        mConnectDeviceMap.put(device,connector);
        if(!N2BluetoothManager.getIsPhone(device)) {
            connecterEnd(device);
            return;
        }
        connector.connect(true);
    }

    /**
     * Returns whether the scanner is started; when it is not, it also cancels discovery, which is
     * how FOUND and DISCOVERY_STARTED broadcasts halt a discovery that should not run.
     */
    private boolean isStateStart(){
        if(STATE_START!=mCurrentState) {
            cancelDiscovery();
            return false;
        }
        return true;
    }

    /**
     * Records each device once, in discovery order. From API 18 the device type picks the path;
     * below that every device is treated as classic.
     */
    private void bluetoothActionFound(BluetoothDevice device){
        if(!isStateStart()) return;
        if(mScannedDeviceList.contains(device)) return;
        mScannedDeviceList.add(device);
        if(checkVersion()){
            bluetoothActionFoundSupportedLowEnergy(device);
            return;
        }
        bluetoothClassic(device);

    }

    private void bluetoothClassic(BluetoothDevice device){
        if(!N2BluetoothManager.getIsPhone(device)){
            // Non-phone devices are marked attempted and closed right away, so
            // getNextConnectDevice skips them and later ACTION_UUID broadcasts for them only move
            // the queue on.
            mConnectDeviceList.add(device);
            mCloseDeviceList.add(device);
            return;
        }

        // A phone cuts discovery short; cancelling it leads to ACTION_DISCOVERY_FINISHED, which
        // starts the chain on the devices found so far.
        cancelDiscovery();
    }

    /**
     * Classic devices take the classic path. Every other type (low energy, dual mode, unknown) is
     * marked attempted and closed so this chain never connects to it, and only pure low energy
     * ones go to a fresh BluetoothLowEnergyScanner sharing this scanner's context, handler,
     * callback and service name.
     */
    @TargetApi(18)
    private void bluetoothActionFoundSupportedLowEnergy(BluetoothDevice device){
        int i = device.getType();

        if(i==BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            bluetoothClassic(device);
            return;
        }

        mConnectDeviceList.add(device);
        mCloseDeviceList.add(device);

        if(i==BluetoothDevice.DEVICE_TYPE_LE){
            BluetoothLowEnergyScanner bluetoothLowEnergyScanner= new BluetoothLowEnergyScanner(mContext, mHandler, mShortRangeCommunicationsInterface);
            bluetoothLowEnergyScanner.setServiceName(mServiceName);

            bluetoothLowEnergyScanner.connectDevice(device);
        }
    }

    /**
     * True when any advertised UUID matches mServiceUUID as strings ignoring case; a null array or
     * no service UUID gives false.
     */
    private boolean checkUuid(Parcelable[] uuids){
        if(uuids==null) return false;

        if(mServiceUUID==null) return false;
        boolean ret = false;
        for (Parcelable parcelable : uuids) {
            if(mServiceUUID.toString().equalsIgnoreCase(parcelable.toString())){
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Devices without a connector, not yet reached by the chain, are ignored. connect acts only
     * once per connector, so one already started by connectDevice ignores this call.
     */
    private void bluetoothActionUuid(BluetoothDevice device,Parcelable[] uuids){
        if(!isStateStart()) return;

        boolean isUuid = checkUuid(uuids);

        ClassicBluetoothConnector connector = mConnectDeviceMap.get(device);
        if(connector==null) return;
        connector.connect(isUuid);

    }

    /**
     * Runs one attempt for one device: connect an insecure RFCOMM socket to mServiceUUID, run the
     * exchange on it, and report the end through connecterEnd. Thread fields are replaced under
     * the connector's lock.
     */
    private class ClassicBluetoothConnector {
        private BluetoothDevice mDevice=null;
        private ConnectThread mConnectThread = null;
        private ConnectedThread mConnectedThread = null;
        private boolean mIsRunning=false;

        public ClassicBluetoothConnector(BluetoothDevice device) {
            mDevice=device;
        }

        /**
         * mIsRunning lets only the first call act. Without a matching UUID the attempt ends with
         * no socket; with one, old threads are cancelled and a ConnectThread starts.
         */
        public synchronized void connect(boolean isUuid) {

            if(mIsRunning) return;
            mIsRunning=true;

            if(!isUuid) {
                disConnect();
                return;
            }

            resetThread();

            mConnectThread = new ConnectThread();
            mConnectThread.start();
        }

        private synchronized void resetThread(){
            if (mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (mConnectedThread != null) {
                mConnectedThread.cancel();
                mConnectedThread = null;
            }
        }

        /**
         * Cancels any threads and reports the end; connecterEnd moves itself onto the handler when
         * called from a connector thread.
         */
        private void disConnect() {
            resetThread();
            connecterEnd(mDevice);
            mDevice = null;
        }

        /**
         * disConnect runs first and cancels the ConnectedThread that called this; the payload
         * string was built before the call, so cancel nulling the buffers does not lose it. A null
         * or empty payload is not sent.
         */
        private void loadData(String payload){
            disConnect();
            if(payload==null || payload.equalsIgnoreCase("")) return;
            sendPayload(payload);
        }

        private class ConnectThread extends Thread {
            private final BluetoothSocket mmSocket;

            /**
             * A creation error leaves mmSocket null; run then fails inside its try and ends the
             * attempt, and cancel skips the close.
             */
            public ConnectThread() {
                BluetoothSocket tmp = null;
                try {
                    tmp = mDevice.createInsecureRfcommSocketToServiceRecord(mServiceUUID);
                } catch (IOException e) { }
                mmSocket = tmp;
            }

            @Override
            public void run() {
                try {
                    // Blocks until connected or failed; any failure, including a null socket, ends
                    // the attempt.
                    mmSocket.connect();
                } catch (Exception connectException) {
                    disConnect();
                    return;
                }

                // Reset the ConnectThread because we're done
                synchronized (ClassicBluetoothConnector.this) {
                    // Clearing this first matters: connected calls resetThread, which would
                    // otherwise cancel this thread and close the socket being handed over.
                    mConnectThread = null;
                }

                // Start the connected thread
                connected(mmSocket);
            }

            /**
             * Closing the socket also makes a blocked connect fail, which sends run to disConnect.
             */
            public void cancel() {
                if (mmSocket == null) return;
                try {
                    mmSocket.close();
                } catch (IOException e) { }
            }
        }

        /**
         * Replaces any remaining threads with a ConnectedThread that owns the socket from here on.
         */
        public synchronized void connected(BluetoothSocket socket) {
            resetThread();

            mConnectedThread = new ConnectedThread(socket);
            mConnectedThread.start();
        }

        private class ConnectedThread extends Thread {
            private final BluetoothSocket mmSocket;
            private final InputStream mmInStream;
            private final OutputStream mmOutStream;
            private ArrayList<String> mmCharacteristicList =new ArrayList<>();
            private ArrayList<Byte> mmPayloadList =new ArrayList<>();

            /**
             * A stream error leaves that stream null; run's first write or read then throws inside
             * its try and ends the attempt.
             */
            public ConnectedThread(BluetoothSocket socket) {
                mmSocket = socket;
                InputStream tmpIn = null;
                OutputStream tmpOut = null;

                // Get the input and output streams, using temp objects because
                // member streams are final
                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } catch (IOException e) { }

                mmInStream = tmpIn;
                mmOutStream = tmpOut;
            }

            @Override
            public void run() {
                // Each reply is taken from a single read of at most 20 bytes; extra bytes stay in
                // the stream for the next read.
                byte[] buffer = new byte[20];

                try {
                    // Step one sends the string for index 0 in UTF-8; a failed write or any
                    // exception ends the attempt.
                    String str = N2UUIDGenerator.generateCharacteristicUUID(mServiceName,0);
                    if(!write(str.getBytes("UTF-8"))) {
                        disConnect();
                        return;
                    }
                }
                catch (Exception e) {
                    disConnect();
                    return;
                }

                int characteristicCount;
                try {
                    // The reply is read as a decimal count; bytes "3\n" trim to 3 and lead to
                    // requests for indices 1, 2 and 3. At end of stream read returns -1, which
                    // makes the String constructor throw, so it ends the attempt like a parse
                    // error.
                    int i = mmInStream.read(buffer);
                    String str = new String(buffer, 0, i);
                    characteristicCount = Integer.parseInt(str.trim());
                }
                catch (Exception e) {
                    disConnect();
                    return;
                }

                // A count of zero or less means nothing to fetch, so the attempt ends without
                // sending a payload.
                if(characteristicCount<=0){
                    disConnect();
                    return;
                }

                try {
                    // For each index from 1 to the count, send its string and append that reply's
                    // bytes; an empty read or any error ends the attempt and discards what was
                    // collected.
                    for (int i = 0; i < characteristicCount; i++) {
                        String str = N2UUIDGenerator.generateCharacteristicUUID(mServiceName, i + 1);
                        if(!write(str.getBytes("UTF-8"))){
                            disConnect();
                            return;
                        }

                        int n = mmInStream.read(buffer);
                        if(n<=0) {
                            disConnect();
                            return;
                        }
                        for (int j = 0; j < n; j++) {
                            mmPayloadList.add(buffer[j]);
                        }
                    }
                }
                catch (Exception e) {
                    disConnect();
                    return;
                }

                // All reply bytes, joined in order, are converted once; replies of 4 and 6 bytes
                // give one 10-byte sequence.
                loadData(N2BluetoothManager.byteArrayListToString(mmPayloadList));
            }

            /**
             * Returns false only on an IOException; other exceptions, such as a null stream, reach
             * run's catch.
             */
            public boolean write(byte[] bytes) {
                try {
                    mmOutStream.write(bytes);
                    return true;
                } catch (IOException e) { }
                return false;
            }

            /**
             * Each close has its own try so one failure does not skip the rest; this can run on
             * this same thread through loadData or disConnect.
             */
            public void cancel() {
                try {
                    mmInStream.close();
                }
                catch (Exception e){

                }
                try {
                    mmOutStream.close();
                }
                catch (Exception e){

                }
                try {
                    mmSocket.close();
                }
                catch (IOException e){

                }

                mmCharacteristicList = null;
                mmPayloadList = null;
            }
        }
    }

    // Receives discovery and UUID broadcasts
    private final BroadcastReceiver mN2BluetoothScannerReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(15)
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // FOUND and UUID broadcasts are ignored once the scanner has stopped.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                if(mCurrentState==STATE_STOP) return;
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                bluetoothActionFound(device);
            }
            else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)){
                // Cancels a discovery that begins while the scanner is not started.
                isStateStart();
            }
            else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
                // Any end of discovery, including one cancelled on finding a phone, starts the
                // chain at most once.
                if(STATE_START==mCurrentState) {
                    startConnectDevices();
                }
            }
            else if(action.equals(BluetoothDevice.ACTION_UUID)){
                if(mCurrentState==STATE_STOP) return;

                // The device's service UUIDs were fetched. Get the device
                // and its UUIDs from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Parcelable[] uuids =intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                // Ended or skipped devices only nudge the chain, which does nothing if a chain is
                // already running; others go to their connector.
                if(mCloseDeviceList.contains(device)){

                    if(STATE_START==mCurrentState) {
                        startConnectDevices();
                    }

                    return;
                }

                bluetoothActionUuid(device,uuids);
            }
        }
    };

    /**
     * Runs once per device. Repeat ends from the connector, the thread or a broadcast are dropped
     * here, so the queue moves forward only one step per device. An end on a connector's thread is
     * posted to the handler, where the broadcasts and the clear change the same lists.
     */
    private void connecterEnd(final BluetoothDevice device) {
        // Comparing loopers lets calls already on the handler's thread run directly, so the
        // check-and-add below always happens on that one thread.
        if(mHandler!=null && mHandler.getLooper()!=Looper.myLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    connecterEnd(device);
                }
            });
            return;
        }
        if(mCloseDeviceList.contains(device)) return;
        mCloseDeviceList.add(device);

        // After stop the end is still recorded, but the chain does not advance.
        if(STATE_START!=mCurrentState) return;

        connectDevice();
    }
}
