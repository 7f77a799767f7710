/*
 * Runs a classic Bluetooth RFCOMM server that answers each key a client sends with the matching
 * bytes from a map built from the data string. start() rebuilds the map, listens for scan-mode
 * changes, asks the user to make the device discoverable and opens the server socket. An accept
 * thread spawns one connected thread per client, and all of them read the shared map. stop()
 * reports onStop at once and posts the teardown (receiver, server socket, map) to the handler.
 * Because the handler runs posts in order, a restart's cleanup always runs before its new setup.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;

public class ClassicBluetoothAdvertiser extends N2BluetoothAdvertiser {

    /**
     * Created once and never replaced, so the null checks on it in start and stop never fail.
     */
    private ClassicBluetoothAdvertiserConnector mClassicBluetoothAdvertiserConnector = new ClassicBluetoothAdvertiserConnector();
    /**
     * Maps a key string sent by a client to the bytes sent back. It is filled only on the handler
     * thread but read by every connected thread.
     */
    private HashMap<String, byte[]> mCharacteristicMap = new HashMap<String, byte[]>();

    public ClassicBluetoothAdvertiser(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    /**
     * Its methods are synchronized on this one instance, so opening and closing the server socket
     * never interleave.
     */
    private class ClassicBluetoothAdvertiserConnector {
        private BluetoothServerSocket mServerSocket = null;
        private ClassicBluetoothAdvertiserConnector.AcceptThread mAcceptThread = null;

        /**
         * This only drops the reference to the accept thread. The thread itself ends because
         * closing the socket makes its blocked accept() throw.
         */
        private synchronized void closeServerSocket() {

            if (mServerSocket == null) {
                return;
            }
            try {
                mServerSocket.close();
            } catch (Exception e) {
            } finally {
                mServerSocket = null;
                mAcceptThread = null;
            }
        }

        private synchronized void generateServerSocket() {

            try {
                // If listening fails, mServerSocket stays null. The accept thread then throws at
                // once and ends through its finally block, which reports onStop.
                mServerSocket = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(mServiceName, mServiceUUID);
            } catch (Exception e) {
            }
        }

        public synchronized void start() {

            // Closes any earlier socket first, which ends the earlier accept thread, so only one
            // listener exists at a time.
            closeServerSocket();
            generateServerSocket();

            mAcceptThread = new ClassicBluetoothAdvertiserConnector.AcceptThread();
            mAcceptThread.start();
        }

        public synchronized void connected(BluetoothSocket socket) {

            // Each client gets its own thread, so a slow client does not hold up accepting others.
            new ClassicBluetoothAdvertiserConnector.ConnectedThread(socket).start();
        }

        private class AcceptThread extends Thread {

            public void run() {

                try {
                    // accept() blocks until a client connects. The loop only ends when it throws,
                    // for example once stop() closes the socket.
                    while (true) {
                        BluetoothSocket socket;
                        socket = mServerSocket.accept();
                        if (socket == null) {
                            continue;
                        }

                        connected(socket);
                    }
                } catch (Exception e) {
                } finally {
                    // Every way out of the accept loop clears the socket and reports onStop, even
                    // when stop() already did so.
                    closeServerSocket();
                    onStop();
                }
            }
        }

        private class ConnectedThread extends Thread {

            private final BluetoothSocket mmSocket;
            private final InputStream mmInStream;
            private final OutputStream mmOutStream;

            public ConnectedThread(BluetoothSocket socket) {

                mmSocket = socket;
                InputStream tmpIn = null;
                OutputStream tmpOut = null;

                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } catch (IOException e) {
                }

                mmInStream = tmpIn;
                mmOutStream = tmpOut;
            }

            public void run() {

                int length;
                // Each read takes at most 36 bytes, so a longer key arrives split across reads and
                // will not match any map key.
                int bufferSize = 36;
                byte[] buffer = new byte[bufferSize];

                String payload;

                try {
                    // Answer each received key with its characteristic until an unknown key or a write failure
                    while (true) {
                        // At end of stream read returns -1. The String constructor then throws on
                        // the negative length, which ends the loop through the catch.
                        length = mmInStream.read(buffer);
                        // The key is decoded with the platform default charset, so the client must
                        // send keys in that encoding.
                        payload = new String(buffer, 0, length);
                        byte[] characteristic = mCharacteristicMap.get(payload);
                        if (characteristic == null) {
                            break;
                        }

                        boolean result = write(characteristic);
                        if (!result) {
                            break;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Whether the loop ended by a miss, a failed write or an exception, the
                    // streams and the socket are always closed.
                    cancel();
                }
            }

            public boolean write(byte[] buffer) {

                try {
                    mmOutStream.write(buffer);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            public void cancel() {

                // Each close has its own try, so one failing close does not skip the others.
                try {
                    mmInStream.close();
                } catch (Exception e) {
                }
                try {
                    mmOutStream.close();
                } catch (Exception e) {
                }
                try {
                    mmSocket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void start(final String dataString) {

        // stop() posts its teardown first, so it runs before the setup posted below.
        stop();

        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                if (!checkBeforeStart(dataString)) {
                    return;
                }

                if (mClassicBluetoothAdvertiserConnector == null) {
                    return;
                }

                if (dataString == null || dataString.equals("")) {
                    return;
                }

                mCharacteristicMap.clear();
                mCharacteristicMap.putAll(N2BluetoothManager.makeCharacteristicMap(mServiceName, dataString));
                // At least two entries are needed; with fewer, nothing is started.
                if (mCharacteristicMap.size() <= 1) {
                    return;
                }

                // Any discovery in progress is cancelled before the server starts.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }

                // Registered before the request, so scan-mode changes caused by the request are
                // seen. A later loss of discoverability then triggers stop().
                registerReceiver();

                // mContext must be an Activity, since the request is sent with
                // startActivityForResult; any other context throws a ClassCastException. The
                // socket is opened right away, without waiting for the user's answer.
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, mActionDuration);

               ((Activity) mContext).startActivityForResult(discoverableIntent, N2BluetoothManager.REQUEST_CODE_ACTION_REQUEST_DISCOVERABLE);

                mClassicBluetoothAdvertiserConnector.start();
            }
        });
    }

    // The discoverable request reports the granted duration as its result code
    public void resultToRequestDiscoverable(int resultCode) {

        // Any answer other than the requested duration, for example a refusal, tears everything
        // down.
        if (resultCode != mActionDuration) {

            stop();
            return;
        }

        onStart();
    }

    @Override
    public void stop() {

        // Listeners learn of the stop at once, while the actual cleanup waits for the handler.
        onStop();

        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                unregisterReceiver();

                if (mClassicBluetoothAdvertiserConnector != null) {
                    mClassicBluetoothAdvertiserConnector.closeServerSocket();
                }

                mCharacteristicMap.clear();
            }
        });
    }

    private void registerReceiver() {

        // Unregistering first keeps repeated starts from registering the receiver twice.
        unregisterReceiver();

        try {
            IntentFilter myFilter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            mContext.registerReceiver(mN2BluetoothAdvertiserReceiver, myFilter);
        } catch (Exception e) {
        }
    }

    private void unregisterReceiver() {

        try {
            // If the receiver is not registered, the call throws and the exception is swallowed,
            // so stop() can be called at any time.
            mContext.unregisterReceiver(mN2BluetoothAdvertiserReceiver);
        } catch (Exception e) {
        }
    }

    private void bluetoothScanModeChanged(int scanMode) {

        switch (scanMode) {

            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                break;

            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
            case BluetoothAdapter.SCAN_MODE_NONE:
            // Any mode other than connectable and discoverable stops advertising. This includes
            // ERROR, which is the value used when the extra is missing.
            default:
                stop();
                break;
        }
    }

    private final BroadcastReceiver mN2BluetoothAdvertiserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
                return;
            }

            int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);

            bluetoothScanModeChanged(mode);
        }
    };
}
