/*
 * Keeps one Bluetooth LE GATT link for a bound client, turns its connection, discovery and data
 * events into app broadcasts, and rebuilds the notified bytes into whole frames. A client calls
 * initialize, then connect, waits for ACTION_GATT1_SERVICES_DISCOVERED and then calls
 * setCharacteristicNotification. Notified bytes build up in one buffer that lasts across
 * notifications, so a frame may arrive split over several of them. A finished frame is broadcast,
 * and a feedback frame also sets MainActivity.feedbackData1.
 */
package zenmerel.com.airwave_plus;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.UUID;

public class BluetoothLeService1 extends Service {

    /**
     * Receivers filter on these action strings; EXTRA_DATA1 carries one complete frame as a byte
     * array.
     */
    public final static String ACTION_GATT1_CONNECTED = "zenmerel.com.airwave_plus.ACTION_GATT1_CONNECTED";
    public final static String ACTION_GATT1_DISCONNECTED = "zenmerel.com.airwave_plus.ACTION_GATT1_DISCONNECTED";
    public final static String ACTION_GATT1_SERVICES_DISCOVERED = "zenmerel.com.airwave_plus.ACTION_GATT1_SERVICES_DISCOVERED";
    public final static String ACTION_DATA1_AVAILABLE = "zenmerel.com.airwave_plus.ACTION_DATA1_AVAILABLE";
    public final static String EXTRA_DATA1 = "zenmerel.com.airwave_plus.EXTRA_DATA1";

    /**
     * Holds the frame in progress; bufferCounter is both its fill count and the next write index,
     * and 0 means no frame has started.
     */
    private byte dataBuffer[] = new byte[50];
    private int bufferCounter = 0;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;

    final UUID UUID_SERVICE = UUID.fromString("4880c12c-fdcb-4077-8920-a450d7f9b907");
    final UUID UUID_CHARACTERISTIC = UUID.fromString("fec26ec4-6d71-4442-9f81-55bc21d658d6");
    /**
     * The standard Client Characteristic Configuration descriptor, written to switch notifications
     * on at the device.
     */
    final UUID UUID_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Override
    public IBinder onBind(Intent intent) { return mBinder; }
    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the GATT, so a client that binds again must call connect again.
        close();
        return super.onUnbind(intent);
    }
    public class LocalBinder extends Binder {
        BluetoothLeService1 getService() { return BluetoothLeService1.this; }
    }

    private final IBinder mBinder = new LocalBinder();

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT1_CONNECTED);
                // Service discovery is posted to the main looper instead of being started from
                // inside the connection callback.
                new Handler(Looper.getMainLooper ()).post(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect is broadcast whatever its status, whether it was asked for or the
                // link was lost.
                broadcastUpdate(ACTION_GATT1_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast, so a client waiting for it hears nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT1_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA1_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA1_AVAILABLE, characteristic);
        }
    };

    /**
     * Fields that are already set are kept, so calling this again is harmless; connect returns
     * false until this has succeeded.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) { return false; }
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) { return false; }
        }
        return true;
    }

    /**
     * Returns true once a connection attempt is started, not when it completes;
     * ACTION_GATT1_CONNECTED reports the result.
     */
    public boolean connect(final BluetoothDevice mConnectedDevice) {
        if (mBluetoothAdapter == null || mConnectedDevice == null) { return false; }
        // With the same address and a GATT still held (after disconnect, not close), the existing
        // object reconnects instead of a new one being made.
        if (mBluetoothDeviceAddress != null && mConnectedDevice.getAddress().equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mConnectedDevice.getAddress());
        if (device == null) { return false; }
        // A GATT for an earlier device is closed first, so it keeps no link or client slot.
        close();
        // autoConnect false asks for a direct connection attempt; all events then reach
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = mConnectedDevice.getAddress();
        return true;
    }

    /**
     * Call only after ACTION_GATT1_SERVICES_DISCOVERED; before that the service lookup returns
     * null and this returns false.
     */
    public boolean setCharacteristicNotification() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) { return false; }
        BluetoothGattService service = mBluetoothGatt.getService(UUID_SERVICE);
        if (service == null) { return false; }
        BluetoothGattCharacteristic mBluetoothGattCharacteristic = service.getCharacteristic(UUID_CHARACTERISTIC);
        if (mBluetoothGattCharacteristic == null) { return false; }
        // This only lets the local stack deliver notifications; the descriptor write below is what
        // asks the device to send them.
        mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
        BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic.getDescriptor(UUID_DESCRIPTOR);
        if (descriptor == null) { return false; }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The result only says whether the write was queued; onDescriptorWrite is not overridden,
        // so its outcome is not reported.
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) { return; }
        // Keeps the GATT object, so a later connect to the same address can reuse it; close
        // releases it.
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) { return; }
        mBluetoothGatt.close();
        // Clearing the field makes the getters return null and makes the next connect build a new
        // GATT.
        mBluetoothGatt = null;
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic(){
        if (mBluetoothAdapter == null || mBluetoothGatt == null) { return null; }
        // Like setCharacteristicNotification, this needs discovery to have finished, because the
        // service lookup result is used directly.
        return mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTERISTIC);
    }

    public BluetoothGatt getBluetoothGatt() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) { return null; }
        return mBluetoothGatt;
    }

    /**
     * Status-only broadcast with no extras.
     */
    private void broadcastUpdate(final String action) { sendBroadcast(new Intent(action)); }

    // Collects bytes from a 0xF1 start byte up to a 0xF2 end byte and broadcasts each complete frame
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++)
            {
                // A start byte is always stored, even in the middle of a frame, and does not
                // restart it: F1 0A F1 0B F2 is delivered as one five-byte frame.
                if (data[i] == (byte) MainActivity.PROTOCOL_START) {
                    dataBuffer[bufferCounter++] = data[i];
                    // Reaching 50 bytes throws the partial frame away. An end byte that would be
                    // the 50th byte is also lost, so the longest frame delivered is 49 bytes.
                    if (bufferCounter >= 50) {
                        for (int j = 0; j < bufferCounter; j++) { dataBuffer[j] = 0; }
                        bufferCounter = 0;
                    }
                } else if (bufferCounter > 0) {
                    dataBuffer[bufferCounter++] = data[i];
                    // The overflow check comes before the end-byte check, so a full buffer is
                    // discarded even when the byte is an end byte.
                    if (bufferCounter >= 50) {
                        for (int j = 0; j < bufferCounter; j++) { dataBuffer[j] = 0; }
                        bufferCounter = 0;
                    }
                    else if (data[i] == (byte) MainActivity.PROTOCOL_END)
                    {
                        // Copies exactly the frame's bytes and zeroes the buffer, leaving it ready
                        // for a frame later in the same notification.
                        byte comDatabuffer[] = new byte[bufferCounter];
                        for (int j = 0; j < bufferCounter; j++)
                        {
                            comDatabuffer[j] = dataBuffer[j];
                            dataBuffer[j] = 0;
                        }
                        bufferCounter = 0;

                        // One notification can finish several frames; the same Intent is sent
                        // again each time with this extra replaced.
                        intent.putExtra(EXTRA_DATA1, comDatabuffer);
                        sendBroadcast(intent);

                        // Three-byte frames are feedback codes: F1 F3 F2 sets feedbackData1 to
                        // 0xF3, F1 F4 F2 to 0xF4. Receivers of the broadcast may run before this
                        // assignment.
                        if (comDatabuffer.length >= 3 && comDatabuffer[0] == (byte) MainActivity.PROTOCOL_START && comDatabuffer[1] == (byte) MainActivity.PROTOCOL_ACK && comDatabuffer[2] == (byte) MainActivity.PROTOCOL_END) {
                            // Any other frame leaves feedbackData1 as it was.
                            MainActivity.feedbackData1 = MainActivity.PROTOCOL_ACK;
                        } else if (comDatabuffer.length >= 3 && comDatabuffer[0] == (byte) MainActivity.PROTOCOL_START && comDatabuffer[1] == (byte) MainActivity.PROTOCOL_NACK && comDatabuffer[2] == (byte) MainActivity.PROTOCOL_END) {
                            MainActivity.feedbackData1 = MainActivity.PROTOCOL_NACK;
                        }
                    }
                }
            }
        }
    }
}
