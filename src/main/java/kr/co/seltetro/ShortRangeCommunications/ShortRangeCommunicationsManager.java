/*
 * Singleton that native code drives through static Jni entry points to pick one short-range
 * transport (NFC, classic Bluetooth or Bluetooth Low Energy) and scan or advertise with it. init
 * records which transports the device supports. selectMode stops the current worker, then builds
 * or reuses one that matches the mode and hands it the stored service name and duration. startScan
 * and startAdvertising start that worker only when its type fits. Worker events reach native code
 * through a callback that queues them onto the GL thread when a surface view is set, and the host
 * activity must forward its intent, activity-result and permission callbacks here.
 */
package kr.co.seltetro.ShortRangeCommunications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyScanner;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiserWithBLE;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothScanner;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCManager;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCScanner;

public class ShortRangeCommunicationsManager {

    /**
     * Mode codes for selectMode; MODE_NONE, MODE_ADVERTISE and MODE_SCAN have no case there, so
     * passing them leaves no worker.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_ADVERTISE = 0;
    public static final int MODE_ADVERTISE_NFC = 1;
    public static final int MODE_ADVERTISE_CLASSIC = 2;
    public static final int MODE_ADVERTISE_LOW_ENERGY = 3;
    public static final int MODE_ADVERTISE_CLASSIC_WITH_BLE = 4;
    public static final int MODE_SCAN = 100;
    public static final int MODE_SCAN_CLASSIC = 101;
    public static final int MODE_SCAN_LOW_ENERGY = 102;

    private Activity mActivity = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private GLSurfaceView mGLSurfaceView = null;
    private N2BluetoothManager mN2BluetoothManager = null;
    private N2NFCManager mN2NFCManager = null;
    /**
     * Copied into a worker only inside selectMode, so setting it after a mode is chosen has no
     * effect until selectMode runs again; the same holds for the action duration.
     */
    private String mServiceName = "";
    private int mActionDuration = -1;
    private N2NFCScanner mN2NFCScanner = null;
    /**
     * Last payload read from an NFC tag; null means none is held, and a newer tag overwrites an
     * unread one.
     */
    private String mNFCPayload = null;

    /**
     * The one active transport, or null when no mode is selected or the selected transport is
     * unsupported.
     */
    private ShortRangeCommunicationsBase mWorker = null;
    /**
     * Given to each worker when it is built, so changing it does not affect a worker that already
     * exists.
     */
    private ShortRangeCommunicationsInterface mCurrentShortRangeCommunicationsInterface = null;

    /**
     * Support flags stay false until init runs with a non-null context, so before that every
     * generator returns null.
     */
    private boolean mIsSupportedBluetooth = false;
    private boolean mIsSupportedBluetoothLowEnergy = false;
    private boolean mIsSupportedScanBluetoothLowEnergy = false;
    private boolean mIsSupportedAdvertiseBluetoothLowEnergy = false;
    private boolean mIsSupportedNFC = false;

    public static native void nativeOnStart();
    public static native void nativeOnStop();
    public static native void nativeScannedPayload(String payload);

    /**
     * Only stores the payload and does not notify native code; native code must poll it through
     * JniGetNFCPayload.
     */
    private N2NFCScanner.N2NFCScannerInterface mN2NFCScannerInterface = new N2NFCScanner.N2NFCScannerInterface() {
        @Override
        public void scannedPayload(String payload) {
            mNFCPayload = payload;
        }
    };

    // Forwards callbacks to native code, on the GL thread when a surface view is set.
    private ShortRangeCommunicationsInterface mShortRangeCommunicationsInterface = new ShortRangeCommunicationsInterface() {
        @Override
        public void onStart() {
            if (mGLSurfaceView == null) {
                nativeOnStart();
            } else {
                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnStart();
                    }
                });
            }
        }

        @Override
        public void onStop() {
            if (mGLSurfaceView == null) {
                nativeOnStop();
            } else {
                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnStop();
                    }
                });
            }
        }

        @Override
        public void scannedPayload(String payload) {
            if (mGLSurfaceView == null) {
                nativeScannedPayload(payload);
            } else {
                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeScannedPayload(payload);
                    }
                });
            }
        }
    };


    // JNI CALL
    public static boolean JniIsSupportedBluetooth() {
        // Each Jni method goes through getInstance, so it acts on the same object that the Java
        // side initialised; before init, the queries return false or an empty string and the
        // actions do nothing.
        return ShortRangeCommunicationsManager.getInstance().isSupportedBluetooth();
    }

    public static boolean JniIsSupportedBluetoothLowEnergy() {
        return ShortRangeCommunicationsManager.getInstance().isSupportedBluetoothLowEnergy();
    }

    public static boolean JniIsSupportedScanBluetoothLowEnergy() {
        return ShortRangeCommunicationsManager.getInstance().isSupportedScanBluetoothLowEnergy();
    }

    public static boolean JniIsSupportedAdvertiseBluetoothLowEnergy() {
        return ShortRangeCommunicationsManager.getInstance().isSupportedAdvertiseBluetoothLowEnergy();
    }

    public static boolean JniIsSupportedNFC() {
        return ShortRangeCommunicationsManager.getInstance().isSupportedNFC();
    }

    public static String JniGetNFCPayload() {
        return ShortRangeCommunicationsManager.getInstance().getNFCPayload();
    }

    public static void JniRemoveNFCPayload() {
        ShortRangeCommunicationsManager.getInstance().removeNFCPayload();
    }

    public static void JniSelectMode(int modeType) {
        ShortRangeCommunicationsManager.getInstance().selectMode(modeType);
    }

    public static void JniSetServiceName(String serviceName) {
        ShortRangeCommunicationsManager.getInstance().setServiceName(serviceName);
    }

    public static void JniSetActionDuration(int actionDuration) {
        ShortRangeCommunicationsManager.getInstance().setActionDuration(actionDuration);
    }

    public static void JniStop() {
        ShortRangeCommunicationsManager.getInstance().stop();
    }

    public static void JniStartScan() {
        ShortRangeCommunicationsManager.getInstance().startScan();
    }

    public static void JniStartAdvertising(String payload) {
        ShortRangeCommunicationsManager.getInstance().startAdvertising(payload);
    }


    private static ShortRangeCommunicationsManager mInstance = null;

    private ShortRangeCommunicationsManager() {
    }

    /**
     * Creates the single instance on first use; the constructor does no setup, so init must
     * follow.
     */
    public static ShortRangeCommunicationsManager getInstance()
    {
        if (mInstance == null) {
            mInstance = new ShortRangeCommunicationsManager();
        }

        return mInstance;
    }

    public void init(Context context, Handler handler) {
        // Short form: Bluetooth on, NFC off, no activity.
        init(context, handler, null, true, false);
    }

    public void init(Context context, Handler handler, Activity activity, boolean bUseBluetooth, boolean bUseNfc) {
        // A null context leaves all state as it was, including the callback, so workers built
        // afterwards would receive a null interface if init never succeeded.
        if (context == null) {
            return;
        }

        mContext = context;
        mHandler = handler;
        mActivity = activity;

        if (true == bUseBluetooth) {
            mN2BluetoothManager = N2BluetoothManager.getInstance();
            mN2BluetoothManager.init(mContext);

            // Support is read once here and is not refreshed later.
            mIsSupportedBluetooth = mN2BluetoothManager.isSupportedBluetooth();
            mIsSupportedBluetoothLowEnergy = mN2BluetoothManager.isSupportedBluetoothLowEnergy();
            mIsSupportedScanBluetoothLowEnergy = mN2BluetoothManager.isSupportedScanBluetoothLowEnergy();
            mIsSupportedAdvertiseBluetoothLowEnergy = mN2BluetoothManager.isSupportedAdvertiseBluetoothLowEnergy();
        } else {
            // Reset explicitly so a second init with Bluetooth off disables modes that an earlier
            // init enabled.
            mIsSupportedBluetooth = false;
            mIsSupportedBluetoothLowEnergy = false;
            mIsSupportedScanBluetoothLowEnergy = false;
            mIsSupportedAdvertiseBluetoothLowEnergy = false;
        }

        if (true == bUseNfc) {
            mN2NFCManager = N2NFCManager.getInstance();
            mN2NFCManager.init(mContext);

            mIsSupportedNFC = mN2NFCManager.isSupportedNFC();
        } else {
            mIsSupportedNFC = false;
        }

        // The NFC scanner exists only when NFC is supported, which is why onNewIntent checks both.
        if (mIsSupportedNFC) {
            mN2NFCScanner = new N2NFCScanner();
            mN2NFCScanner.setN2NFCScannerInterface(mN2NFCScannerInterface);
        }

        // Restores the built-in forwarder, replacing any custom interface that was set before
        // init.
        setShortRangeCommunicationsInterface(mShortRangeCommunicationsInterface);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The forwarder reads this field at call time, so the choice of thread also applies to workers
     * already built.
     */
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
    }

    public void setShortRangeCommunicationsInterface(ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        // Passing null restores the default forwarder.
        if (shortRangeCommunicationsInterface == null) {
            mCurrentShortRangeCommunicationsInterface = mShortRangeCommunicationsInterface;
        } else {
            mCurrentShortRangeCommunicationsInterface = shortRangeCommunicationsInterface;
        }
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public void setActionDuration(int actionDuration) {
        mActionDuration = actionDuration;
    }

    /**
     * mWorker is kept after stopping, so the same worker can be started again or reused by
     * selectMode.
     */
    public void stop() {
        if (mWorker == null) {
            return;
        }

        mWorker.stop();
    }

    public void startScan() {
        if (mWorker == null) {
            return;
        }

        // A scan request is ignored when the worker is an advertiser; for example, after selecting
        // MODE_ADVERTISE_NFC, startScan does nothing.
        if (!(mWorker instanceof ShortRangeCommunicationsScannerBase)) {
            return;
        }

        ((ShortRangeCommunicationsScannerBase)mWorker).start();
    }

    public void startAdvertising(String payload) {
        if (mWorker == null) {
            return;
        }

        if (!(mWorker instanceof ShortRangeCommunicationsAdvertiserBase)) {
            return;
        }

        ((ShortRangeCommunicationsAdvertiserBase)mWorker).start(payload);
    }

    public void selectMode(int modeType) {
        // The current worker is stopped first, even when the generator below returns that same
        // instance.
        stop();

        // Each generator returns null when its support flag is false, and returns the existing
        // worker when it already has the wanted class; for example, selecting MODE_SCAN_LOW_ENERGY
        // twice stops and then keeps the same scanner.
        switch (modeType) {
            case MODE_ADVERTISE_NFC: {
                mWorker = generateAdvertiserNFC();
            } break;
            case MODE_ADVERTISE_CLASSIC: {
                mWorker = generateAdvertiserClassicBluetooth();
            } break;
            case MODE_ADVERTISE_LOW_ENERGY: {
                mWorker = generateAdvertiserBluetoothLowEnergy();
            } break;
            case MODE_ADVERTISE_CLASSIC_WITH_BLE: {
                mWorker = generateAdvertiserBluetoothClassicWithBLE();
            } break;
            case MODE_SCAN_CLASSIC: {
                mWorker = generateScannerClassicBluetooth();
            } break;
            case MODE_SCAN_LOW_ENERGY: {
                mWorker = generateScannerBluetoothLowEnergy();
            } break;
            default: {
                mWorker = null;
            } break;
        }

        // Settings are pushed again on every select, including when a worker is reused.
        if (mWorker != null) {
            mWorker.setServiceName(mServiceName);
            mWorker.setActionDuration(mActionDuration);
        }
    }

    /**
     * An empty string stands for "no payload", so native code cannot tell an empty tag payload
     * from none.
     */
    public String getNFCPayload() {
        if (mNFCPayload == null) {
            return "";
        }

        return mNFCPayload;
    }

    public void removeNFCPayload() {
        mNFCPayload = null;
    }

    private ShortRangeCommunicationsBase generateAdvertiserNFC(){
        if (!mIsSupportedNFC) {
            return null;
        }

        if (mWorker != null && mWorker instanceof N2NFCAdvertiser) {
            return mWorker;
        }

        return new N2NFCAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
    }

    private ShortRangeCommunicationsBase generateAdvertiserClassicBluetooth(){
        if (!mIsSupportedBluetooth) {
            return null;
        }

        if (mWorker != null && mWorker instanceof ClassicBluetoothAdvertiser) {
            return mWorker;
        }

        return new ClassicBluetoothAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
    }

    private ShortRangeCommunicationsBase generateAdvertiserBluetoothLowEnergy() {
        if (!mIsSupportedAdvertiseBluetoothLowEnergy) {
            return null;
        }

        if (mWorker != null && mWorker instanceof BluetoothLowEnergyAdvertiser) {
            return mWorker;
        }

        return new BluetoothLowEnergyAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
    }

    private ShortRangeCommunicationsBase generateAdvertiserBluetoothClassicWithBLE() {
        // Needs classic support only; the BLE advertise flag is passed to the worker and may be
        // false.
        if (!mIsSupportedBluetooth) {
            return null;
        }

        if (mWorker != null && mWorker instanceof ClassicBluetoothAdvertiserWithBLE) {
            return mWorker;
        }

        return new ClassicBluetoothAdvertiserWithBLE(mContext, mHandler, mCurrentShortRangeCommunicationsInterface, mIsSupportedAdvertiseBluetoothLowEnergy);
    }


    private ShortRangeCommunicationsBase generateScannerClassicBluetooth() {
        if (!mIsSupportedBluetooth) {
            return null;
        }

        if (mWorker != null && mWorker instanceof ClassicBluetoothScanner) {
            return mWorker;
        }

        return new ClassicBluetoothScanner(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
    }

    private ShortRangeCommunicationsBase generateScannerBluetoothLowEnergy() {
        if (!mIsSupportedScanBluetoothLowEnergy) {
            return null;
        }

        if (mWorker != null && mWorker instanceof BluetoothLowEnergyScanner) {
            return mWorker;
        }

        return new BluetoothLowEnergyScanner(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
    }

    public boolean isSupportedBluetooth() {
        return mIsSupportedBluetooth;
    }

    public boolean isSupportedBluetoothLowEnergy() {
        return mIsSupportedBluetoothLowEnergy;
    }

    public boolean isSupportedScanBluetoothLowEnergy() {
        return mIsSupportedScanBluetoothLowEnergy;
    }

    public boolean isSupportedAdvertiseBluetoothLowEnergy() {
        return mIsSupportedAdvertiseBluetoothLowEnergy;
    }

    public boolean isSupportedNFC() {
        return mIsSupportedNFC;
    }

    /**
     * NFC intents that reach the activity are handed to the scanner, which stores the payload
     * through mN2NFCScannerInterface.
     */
    public void onNewIntent(Intent intent) {
        if (!mIsSupportedNFC) {
            return;
        }

        if (mN2NFCScanner == null) {
            return;
        }

        mN2NFCScanner.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null unless init ran with Bluetooth enabled; the current worker, possibly null, goes
        // along with the result.
        if (mN2BluetoothManager == null) {
            return;
        }

        mN2BluetoothManager.onActivityResult(requestCode, resultCode, data, mWorker);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mN2BluetoothManager == null) {
            return;
        }

        mN2BluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults, mWorker);
    }

}
