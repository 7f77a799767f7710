package kr.co.seltetro.ShortRangeCommunications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.NativeCalls;
import standin.PlatformWait;

@RunWith(RobolectricTestRunner.class)
public class ShortRangeCommunicationsManagerTest {
    private static final String SERVICE = "momatr-trade";
    /** 47 bytes: three chunks, the second ending inside a two-byte character */
    private static final String PAYLOAD = "card:1024;deck:0000000000ÉÉ;from:player-one";

    private Application app;
    private Activity activity;
    private BluetoothAdapter adapter;
    private ShortRangeCommunicationsManager manager;

    @BeforeClass
    public static void loadLibraries() {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
    }

    @Before
    public void startGame() {
        NativeCalls.clear();
        app = RuntimeEnvironment.getApplication();
        for (String feature : new String[] {PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_BLUETOOTH_LE, PackageManager.FEATURE_NFC}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the game's start does, then native code
        manager = ShortRangeCommunicationsManager.getInstance();
        manager.init(activity, new Handler());
        manager.setActivity(activity);
        ShortRangeCommunicationsManager.JniSetServiceName(SERVICE);
        ShortRangeCommunicationsManager.JniSetActionDuration(60);
    }

    @After
    public void endGame() {
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_NONE);
        idle();
        N2BluetoothManager.getInstance().unRegisterReceiver();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean called(String name) {
        return NativeCalls.last(name) != null;
    }

    private <T> T worker(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "mWorker"), field);
    }

    /** The other phone's side of the classic exchange: asks for each chunk by its key. */
    private static String fetchOverSocket(OutputStream toAdvertiser, InputStream fromAdvertiser) throws Exception {
        byte[] buffer = new byte[20];
        toAdvertiser.write(N2UUIDGenerator.generateCharacteristicUUID(SERVICE, 0).getBytes(StandardCharsets.UTF_8));
        int count = Integer.parseInt(new String(buffer, 0, fromAdvertiser.read(buffer)));
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 1; i <= count; i++) {
            toAdvertiser.write(N2UUIDGenerator.generateCharacteristicUUID(SERVICE, i).getBytes(StandardCharsets.UTF_8));
            payload.write(buffer, 0, fromAdvertiser.read(buffer));
        }
        return payload.toString("UTF-8");
    }

    /** The other phone's side of the classic exchange: answers each key with its chunk. */
    private static void serveOverSocket(InputStream fromScanner, OutputStream toScanner) throws Exception {
        Map<String, byte[]> chunks = N2BluetoothManager.makeCharacteristicMap(SERVICE, PAYLOAD);
        byte[] key = new byte[36];
        for (int i = 0; i < chunks.size(); i++) {
            int n = 0;
            while (n < 36) {
                n += fromScanner.read(key, n, 36 - n);
            }
            toScanner.write(chunks.get(new String(key, StandardCharsets.UTF_8)));
        }
    }

    /** A shadow server socket's close does not wake accept(): hand it a last peer that leaves at once. */
    private void endAcceptThread(BluetoothServerSocket serverSocket) throws Exception {
        BluetoothSocket last = shadowOf(serverSocket).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:66"));
        shadowOf(last).getInputStreamFeeder().close();
    }

    private BluetoothDevice device(String address, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    @Test
    public void reportsWhatTheDeviceSupports() {
        assertTrue(ShortRangeCommunicationsManager.JniIsSupportedBluetooth());
        assertTrue(ShortRangeCommunicationsManager.JniIsSupportedBluetoothLowEnergy());
        assertTrue(ShortRangeCommunicationsManager.JniIsSupportedScanBluetoothLowEnergy());
        assertTrue(ShortRangeCommunicationsManager.JniIsSupportedAdvertiseBluetoothLowEnergy());
        assertFalse(ShortRangeCommunicationsManager.JniIsSupportedNFC());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        manager.init(activity, new Handler(), activity, true, true);
        assertTrue(ShortRangeCommunicationsManager.JniIsSupportedBluetooth());
        assertFalse(ShortRangeCommunicationsManager.JniIsSupportedScanBluetoothLowEnergy());
        assertTrue(ShortRangeCommunicationsManager.JniIsSupportedNFC());
        // an unsupported mode leaves nothing to start
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_ADVERTISE_LOW_ENERGY);
        ShortRangeCommunicationsManager.JniStartAdvertising(PAYLOAD);
        idle();
        assertFalse(called("nativeOnStart"));
    }

    @Test
    public void passesAPayloadOverBluetoothLowEnergyInChunksUntilTheTimerStopsIt() {
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_ADVERTISE_LOW_ENERGY);
        ShortRangeCommunicationsManager.JniStartAdvertising(PAYLOAD);
        idle();
        assertTrue(called("nativeOnStart"));
        BluetoothGattServer server = worker("mGattServer");
        BluetoothGattService service = server.getServices().get(0);
        assertEquals(service.getUuid(), shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getServiceUuids().get(0).getUuid());
        assertEquals(4, service.getCharacteristics().size());
        // the other phone reads every characteristic; each read fills in its chunk
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            shadowOf(server).getGattServerCallback().onCharacteristicReadRequest(peer, 1, 0, characteristic);
        }
        assertEquals(4, shadowOf(server).getResponses().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(called("nativeOnStop"));
        assertTrue(shadowOf(server).isClosed());

        // this phone now scans for that service and reads the payload back
        NativeCalls.clear();
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_SCAN_LOW_ENERGY);
        ShortRangeCommunicationsManager.JniStartScan();
        idle();
        assertTrue(called("nativeOnStart"));
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(peer, -40, null);
        idle();
        BluetoothGatt gatt = shadowOf(peer).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(peer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals(PAYLOAD, NativeCalls.last("nativeScannedPayload").args);
    }

    @Test
    public void advertisesOverClassicBluetoothOnceMadeDiscoverable() throws Exception {
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_ADVERTISE_CLASSIC);
        ShortRangeCommunicationsManager.JniStartAdvertising(PAYLOAD);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        assertEquals(60, request.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertFalse(called("nativeOnStart"));
        // the system grants the 60 s asked for; the game's activity forwards the result
        manager.onActivityResult(request.requestCode, 60, null);
        idle();   // after the game has started, its GL view's queue brings the callbacks
        assertTrue(called("nativeOnStart"));

        Object connector = worker("mClassicBluetoothAdvertiserConnector");
        BluetoothServerSocket serverSocket = ReflectionHelpers.getField(connector, "mServerSocket");
        BluetoothSocket socket = shadowOf(serverSocket).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        assertEquals(PAYLOAD, fetchOverSocket(shadowOf(socket).getInputStreamFeeder(), shadowOf(socket).getOutputStreamSink()));
        shadowOf(socket).getInputStreamFeeder().close();
        ShortRangeCommunicationsManager.JniStop();
        idle();
        endAcceptThread(serverSocket);
    }

    @Test
    public void advertisesOverBothBluetoothsAndStopsWhenDiscoverabilityIsRefused() throws Exception {
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_ADVERTISE_CLASSIC_WITH_BLE);
        ShortRangeCommunicationsManager.JniStartAdvertising(PAYLOAD);
        idle();
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        BluetoothServerSocket serverSocket = ReflectionHelpers.getField(worker("mClassicBluetoothAdvertiserConnector"), "mServerSocket");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        manager.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(called("nativeOnStart"));
        assertNull(ReflectionHelpers.getField(worker("mClassicBluetoothAdvertiserConnector"), "mServerSocket"));
        endAcceptThread(serverSocket);
    }

    @Test
    public void scansForClassicPhonesOnceLocationIsGrantedAndSkipsOtherDevices() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_SCAN_CLASSIC);
        ShortRangeCommunicationsManager.JniStartScan();
        assertEquals(N2BluetoothManager.REQUEST_CODE_ACTION_REQUEST_PERMISSION_ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(called("nativeOnStart"));
        // the user allows it; the game's activity forwards the result
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        manager.onRequestPermissionsResult(N2BluetoothManager.REQUEST_CODE_ACTION_REQUEST_PERMISSION_ACCESS_COARSE_LOCATION,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(called("nativeOnStart"));
        assertTrue(adapter.isDiscovering());

        // a phone, then a headset: the phone is still the one connected to
        BluetoothDevice phone = device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART);
        BluetoothDevice headset = device("00:11:22:33:44:02", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        for (BluetoothDevice found : new BluetoothDevice[] {phone, headset}) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        Map<BluetoothDevice, Object> connectors = worker("mConnectDeviceMap");
        PlatformWait.until(() -> connectors.containsKey(phone)
                && ReflectionHelpers.getField(connectors.get(phone), "mConnectedThread") != null);
        BluetoothSocket socket = ReflectionHelpers.getField(
                ReflectionHelpers.getField(connectors.get(phone), "mConnectedThread"), "mmSocket");
        serveOverSocket(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        PlatformWait.until(() -> called("nativeScannedPayload"));
        assertEquals(PAYLOAD, NativeCalls.last("nativeScannedPayload").args);
    }

    @Test
    public void aPhoneFoundJustBeforeBluetoothGoesOffIsPassedOver() {
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_SCAN_CLASSIC);
        ShortRangeCommunicationsManager.JniStartScan();
        idle();
        BluetoothDevice phone = device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        // the user turns Bluetooth off: the adapter is off before its STATE_OFF broadcast comes
        shadowOf(adapter).setEnabled(false);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        List<BluetoothDevice> closed = worker("mCloseDeviceList");
        PlatformWait.until(() -> closed.contains(phone));
    }

    @Test
    public void asksToTurnBluetoothOnAndStartsOnceItIsOnThenStopsWhenItGoesOff() {
        shadowOf(adapter).setEnabled(false);
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_SCAN_LOW_ENERGY);
        ShortRangeCommunicationsManager.JniStartScan();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertFalse(called("nativeOnStart"));

        shadowOf(adapter).setEnabled(true);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertTrue(called("nativeOnStart"));
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertTrue(called("nativeOnStop"));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void sendsThePayloadOverNfcAndKeepsTheOneReceived() {
        manager.init(activity, new Handler(), activity, true, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(nfc).setEnabled(true);
        ShortRangeCommunicationsManager.JniSelectMode(ShortRangeCommunicationsManager.MODE_ADVERTISE_NFC);
        ShortRangeCommunicationsManager.JniStartAdvertising(PAYLOAD);
        idle();
        assertTrue(called("nativeOnStart"));

        NdefMessage message = shadowOf(nfc).getNdefPushMessageCallback().createNdefMessage(null);
        NdefRecord record = message.getRecords()[0];
        assertEquals("application/" + activity.getPackageName(), record.toMimeType());
        assertEquals(PAYLOAD, new String(record.getPayload(), StandardCharsets.UTF_8));

        // the other phone's activity gets the message
        manager.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message}));
        assertEquals(PAYLOAD, ShortRangeCommunicationsManager.JniGetNFCPayload());
        ShortRangeCommunicationsManager.JniRemoveNFCPayload();
        assertEquals("", ShortRangeCommunicationsManager.JniGetNFCPayload());
    }
}
