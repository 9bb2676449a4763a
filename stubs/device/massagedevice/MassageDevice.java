package massagedevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE massage device, which no machine here has. It plays the device over
 * Robolectric's Bluetooth shadows (the phone's Bluetooth stack here): it advertises its name to the
 * running LE scans, accepts a GATT connection offering the massage service with its one
 * write/notify characteristic, keeps every frame the app writes, answers each with ACK (F1 01 F2
 * also with F1 01 F2) and sends the frames the device itself sends. Compiled for the tests and the
 * start only.
 */
public class MassageDevice {
    public static final UUID SERVICE = UUID.fromString("4880c12c-fdcb-4077-8920-a450d7f9b907");
    public static final UUID CHARACTERISTIC = UUID.fromString("fec26ec4-6d71-4442-9f81-55bc21d658d6");
    public static final UUID DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final byte[] ACK = {(byte) 0xF1, (byte) 0xF3, (byte) 0xF2};
    public static final byte[] NACK = {(byte) 0xF1, (byte) 0xF4, (byte) 0xF2};
    static final byte[] CONNECTED = {(byte) 0xF1, 0x01, (byte) 0xF2};

    public final BluetoothDevice device;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    /** What the device answers to each written frame; null answers nothing. */
    public byte[] answer = ACK;

    private final BluetoothAdapter adapter;
    private final String name;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!isConnected()) advertise();
            air.postDelayed(this, 100);
        }
    };

    public MassageDevice(Context context, String address, String name) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter keeps one BluetoothDevice per address, so the app's lookups reach this one.
        device = adapter.getRemoteDevice(address);
        this.name = name;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(device).setCreatedBond(true);
        // Switched on and in range: it advertises every 100 ms while no one is connected.
        air.post(advertising);
    }

    /** Sends one advertisement, Flags then Complete Local Name, to every running LE scan. */
    private void advertise() {
        byte[] record = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x10, 0x09};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] text = name.getBytes();
        System.arraycopy(text, 0, record, head.length, Math.min(text.length, 15));
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    /** True while the app holds an open GATT connection to this device. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    public void sendBattery(int level) { send(0xF1, 0x05, level, 0xF2); }
    public void sendStop() { send(0xF1, 0x03, 0xF2); }
    public void sendBrightness(int value) { send(0xF1, 0x30, value, 0xF2); }
    public void sendSound(int value) { send(0xF1, 0x31, value, 0xF2); }
    public void sendNameChanged(int value) { send(0xF1, 0x61, value, 0xF2); }

    /** Sends the given bytes as one notification; a frame may be split over several. */
    public void send(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        notifyApp(value);
    }

    /** The device drops the link. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void notifyApp(byte[] value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);

        app = shadowOf(gatt).getGattCallback();
        // Sits between the phone's stack and the app's callback to read what the app writes.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                byte[] frame = written.getValue().clone();
                frames.add(frame);
                app.onCharacteristicWrite(g, written, status);
                if (answer != null) notifyApp(answer);
                if (Arrays.equals(frame, CONNECTED)) notifyApp(CONNECTED);
            }
        });
        // The device accepts the connection a moment later, as a real one does.
        final String address = device.getAddress();
        air.post(() -> shadowOf(gatt).notifyConnection(address));
    }

    /** The frames written so far as hex strings such as "F1 01 F2", for reading in a run. */
    public List<String> framesAsHex() {
        List<String> out = new ArrayList<>();
        for (byte[] frame : frames) {
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
            out.add(hex.toString());
        }
        return out;
    }
}
