/*
 * Process-wide singleton that checks Bluetooth support, watches adapter state, and resumes or
 * stops the current scanner or advertiser. A worker calls checkBluetoothEnable before starting. If
 * the adapter is off, its data is kept in mNextAction and an enable dialog is launched. When the
 * state broadcast later reports ON, runNextAction restarts the worker; when it reports OFF, the
 * worker is stopped. init must run first with an Activity context, because the enable request
 * casts mContext to Activity. Static helpers split outgoing strings into characteristic values and
 * join received bytes back into a string.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsBase;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothScanner;

public class N2BluetoothManager {

    public static final int REQUEST_CODE_ACTION_STATE_CHANGED = 20001; // onActivityResult
    public static final int REQUEST_CODE_ACTION_REQUEST_DISCOVERABLE = 20002; // onActivityResult
    public static final int REQUEST_CODE_ACTION_REQUEST_PERMISSION_ACCESS_COARSE_LOCATION = 20003; // onRequestPermissionsResult

    /**
     * Largest number of data bytes placed in one characteristic value.
     */
    private static final int MAX_CHARACTERISTIC_BYTE = 20;

    private static N2BluetoothManager mInstance;
    private Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    private ShortRangeCommunicationsBase mWorker = null;
    /**
     * Pending start for when Bluetooth turns on. Null means none, an empty string means a scanner
     * start, and anything else is an advertiser's data.
     */
    private String mNextAction = null;

    /**
     * Stops init from registering the receiver a second time; unRegisterReceiver resets it.
     */
    private boolean mIsRegisteredReceiver = false;


    private N2BluetoothManager() {
    }

    public static N2BluetoothManager getInstance() {
        if (mInstance == null)
            mInstance = new N2BluetoothManager();

        return mInstance;
    }

    // data를 characteristic으로 변환하여 map에 넣어주는 함수.
    // Advertiser start 함수에서 호출된다.
    // 데이터를 나누어 보내기 위해 최대 20byte로 나눈다.
    // 첫번째 characteristic의 uuid는 프로토콜(데이터 개수 표시) 용도.
    public static HashMap<String, byte[]> makeCharacteristicMap(String serviceName, String data) {
        HashMap<String, byte[]> characteristicMap = new HashMap<String, byte[]>();

        // Uses the platform default charset, the same one byteArrayListToString decodes with.
        byte[] dataBytes = data.getBytes();

        int multi = dataBytes.length % MAX_CHARACTERISTIC_BYTE > 0 ? 1 : 0;
        // Ceiling division: 45 bytes gives 45/20 = 2, plus 1 for the 5-byte remainder, so count is
        // 3.
        int count = (dataBytes.length / MAX_CHARACTERISTIC_BYTE) + multi;

        String characteristicUuid = N2UUIDGenerator.generateCharacteristicUUID(serviceName, 0);
        // Index 0 holds the count as decimal text, such as "3"; empty data gives "0" and no chunk
        // entries.
        characteristicMap.put(characteristicUuid, (count + "").getBytes());

        for (int i = 1; i <= count; ++i) {

            characteristicUuid = N2UUIDGenerator.generateCharacteristicUUID(serviceName, i);

            // For 45 bytes the chunks are [0,20), [20,40) and [40,45); only the last chunk can be
            // shorter than 20.
            int from = (i - 1) * MAX_CHARACTERISTIC_BYTE;
            int to = Math.min(dataBytes.length, from + MAX_CHARACTERISTIC_BYTE);

            characteristicMap.put(characteristicUuid, Arrays.copyOfRange(dataBytes, from, to));
        }

        return characteristicMap;
    }

    // ArrayList<Byte> -> byte[] -> String으로 변환
    public static String byteArrayListToString(ArrayList<Byte> readByteArray) {

        String read = "";

        // Null or empty input yields an empty string.
        if (readByteArray == null || readByteArray.size() <= 0)
            return read;

        byte[] totalRead = new byte[readByteArray.size()];

        for (int i = 0; i < readByteArray.size(); ++i)
            totalRead[i] = readByteArray.get(i).byteValue();

        read = new String(totalRead, 0, totalRead.length);

        return read;
    }

    // 장치가 smartphone인지 검사
    public static boolean getIsPhone(BluetoothDevice bluetoothDevice) {

        boolean isPhone = false;

        if (bluetoothDevice == null)
            return false;

        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();

        if (bluetoothClass == null)
            return false;

        // Computers are counted too, so the result is true for either the PHONE or the COMPUTER
        // major class.
        if (bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE
                || bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER) {
            isPhone = true;
        }

        return isPhone;
    }

    // 초기화 함수
    public void init(Context context) {

        if (context == null)
            return;

        mContext = context;

        // Null on devices without Bluetooth, which makes isSupportedBluetooth return false.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        registerReceiver();
    }

    private void registerReceiver() {

        if (mIsRegisteredReceiver)
            return;

        mIsRegisteredReceiver = true;

        // Unregistering first drops any earlier registration; the exception thrown when none
        // exists is ignored.
        try {
            mContext.getApplicationContext().unregisterReceiver(mBluetoothStateReceiver);
        } catch (Exception e) {

        }

        try {
            final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on the application context, so it stays active until unRegisterReceiver
            // is called.
            this.mContext.getApplicationContext().registerReceiver(mBluetoothStateReceiver, filter);
        } catch (Exception e) {

        }
    }

    // onDestroy함수 등에서 BroadcastReceiver를 해제해야 함.
    public void unRegisterReceiver() {

        mIsRegisteredReceiver = false;

        try {
            mContext.getApplicationContext().unregisterReceiver(mBluetoothStateReceiver);
        } catch (Exception e) {

        }
    }

    // Bluetooth 지원여부
    public boolean isSupportedBluetooth() {

        if (mContext == null)
            return false;

        if (mBluetoothAdapter == null)
            return false;

        // False until init has run with a context and an adapter, and also below API 15.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) && Build.VERSION.SDK_INT >= 15;
    }

    // Bluetooth Low Energy 지원여부
    @TargetApi(18)
    public boolean isSupportedBluetoothLowEnergy() {

        if (mContext == null)
            return false;

        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && isSupportedBluetooth();
    }

    public boolean isSupportedScanBluetoothLowEnergy() {

        if (mContext == null)
            return false;

        return Build.VERSION.SDK_INT >= 18 && isSupportedBluetoothLowEnergy();
    }

    public boolean isSupportedAdvertiseBluetoothLowEnergy() {

        if (mContext == null)
            return false;

        // Advertising also needs API 21 on top of BLE support.
        return Build.VERSION.SDK_INT >= 21 && isSupportedBluetoothLowEnergy();
    }

    public void removeWorker() {
        mWorker = null;
    }

    // 실제 Bluetooth를 사용하기 전 Bluetooth ON이 되있는지 검사하는 함수
    public boolean checkBluetoothEnable(ShortRangeCommunicationsBase worker, String dataString) {

        // The worker is recorded even when Bluetooth is already on, so a later OFF broadcast can
        // stop it.
        mWorker = worker;

        if (mBluetoothAdapter.isEnabled()) {
            mNextAction = null;
            return true;
        }

        // Overwrites any earlier pending action, so only the latest request is resumed.
        mNextAction = dataString;

        // mContext must be an Activity. onActivityResult does not handle this request code; the
        // restart comes from the STATE_ON broadcast instead.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_ACTION_STATE_CHANGED);

        return false;
    }

    private void runNextAction() {

        if (mWorker == null)
            return;

        if (mNextAction == null)
            return;

        // An empty string marks a scanner request, because scanners start without data.
        if (mNextAction.equals("")) {

            // start scanner
            if (mWorker instanceof N2BluetoothScanner)
                ((N2BluetoothScanner) mWorker).start();

        } else {

            // start advertiser
            if (mWorker instanceof N2BluetoothAdvertiser)
                ((N2BluetoothAdvertiser) mWorker).start(mNextAction);

        }

        // Cleared so that a later STATE_ON broadcast does not start the worker again.
        mNextAction = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ShortRangeCommunicationsBase worker) {

        // Only the discoverable request is handled; other request codes do nothing.
        switch (requestCode) {
            case REQUEST_CODE_ACTION_REQUEST_DISCOVERABLE: {

                if (worker == null)
                    return;

                if (!(worker instanceof ClassicBluetoothAdvertiser))
                    return;

                ((ClassicBluetoothAdvertiser) worker).resultToRequestDiscoverable(resultCode);

                break;
            }
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ShortRangeCommunicationsBase worker) {

        if (requestCode == REQUEST_CODE_ACTION_REQUEST_PERMISSION_ACCESS_COARSE_LOCATION) {

            if (worker == null)
                return;

            if (!(worker instanceof ClassicBluetoothScanner))
                return;

            // Granted only when exactly one result came back and it equals PERMISSION_GRANTED.
            boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            ((ClassicBluetoothScanner) worker).resultToAccessCoarseLocation(granted);

        }

    }

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                return;


            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);

            // Intermediate states such as turning on or turning off are ignored.
            if (state == BluetoothAdapter.STATE_ON)
                runNextAction();
            else if (state == BluetoothAdapter.STATE_OFF) {

                if (mWorker == null)
                    return;

                // Stops whichever worker last called checkBluetoothEnable and has not yet been
                // cleared by its onStop.
                mWorker.stop();
            }
        }
    };
}
