/*
 * Bluetooth link tests using simulated `MassageDevice`s over Robolectric's Bluetooth adapter. They
 * cover automatic connection of bonded devices at start-up, the two cases that hold it back, how a
 * dropped link frees its slot, and how `BluetoothLeService2` handles its `BluetoothGatt`. The
 * addresses `A1`–`A3` and the helpers `row`, `icon`, `text`, `scanning` and `IN_USE` come from the
 * static import of `BluetoothListDialogTest`.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zenmerel.com.airwave_plus.BluetoothListDialogTest.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private final AppHost host = new AppHost();
    /**
     * Built per test instance, so each test gets fresh devices registered with that test's host
     * app.
     */
    private final MassageDevice one = new MassageDevice(host.app, A1, "ONE");
    private final MassageDevice two = new MassageDevice(host.app, A2, "TWO");

    @After
    public void close() {
        host.close();
    }

    /**
     * Marks only the air screen's first-run help as seen, because help that is still unseen holds
     * back auto-connect. The frequency test below relies on that flag staying unset. The given
     * devices replace the adapter's bonded set before the chooser launches and the chosen type is
     * clicked.
     */
    private void start(int choose, MassageDevice... bonded) {
        host.app.getSharedPreferences("FIRST", 0).edit().putBoolean("FIRSTAIRMASSAGE", false).commit();
        Set<BluetoothDevice> devices = new HashSet<>();
        for (MassageDevice device : bonded) devices.add(device.device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
        host.launch(MassageTypeChooseActivity.class);
        host.click(choose);
    }

    private static int bluetoothIcon(MainActivity main) {
        return icon(main.getWindow().getDecorView(), R.id.btn_bluetooth);
    }

    @Test
    public void atStartBondedDevicesInRangeConnectIntoFreeSlots() {
        // This device is in range but not bonded, and it must stay unconnected.
        MassageDevice stranger = new MassageDevice(host.app, A3, "OTHER");
        start(R.id.btn_air_massage_choose, one, two);
        long started = SystemClock.uptimeMillis(); // the scan began up to ~0.4 s earlier, in onCreate
        host.advance(3000);
        assertTrue(one.isConnected() && two.isConnected());
        assertFalse(stranger.isConnected());
        // Two connected devices give `icon_bluetooth_enable2`. The later tests show `enable1` for
        // one device and `disable` for none.
        assertEquals(R.drawable.icon_bluetooth_enable2, bluetoothIcon(host.top(MainActivity.class)));
        // Since about 3000 ms have passed since `started`, this advances roughly 16000 ms, to 19 s
        // after the mark. The scan is still running there and has stopped 1 s later.
        host.advance(started + 19000 - SystemClock.uptimeMillis());
        assertTrue(scanning());
        host.advance(1000);
        assertFalse(scanning());
    }

    @Test
    public void noAutoConnectWhenSwitchedOff() {
        // A stored `BLUETOOTHAUTOCONNECT` of 0 stops both the scan and the connection.
        host.app.getSharedPreferences("SETTING", 0).edit().putInt("BLUETOOTHAUTOCONNECT", 0).commit();
        start(R.id.btn_air_massage_choose, one);
        host.advance(2000);
        assertFalse(scanning() || one.isConnected());
    }

    @Test
    public void noAutoConnectBeforeThisScreensFirstRunHelp() {
        start(R.id.btn_frequency_massage_choose, one);
        host.advance(2000);
        assertFalse(scanning() || one.isConnected());
        assertTrue(host.top() instanceof FirstHelpDialog);
    }

    @Test
    public void droppedLinkFreesTheSlotPausesAndLeavesTheList() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, one);
        // Massage is started first so the test can show that the drop pauses it.
        host.click(R.id.btn_air_massage_start_pause);
        host.advance(1000);
        BluetoothListDialog list = Flows.openDeviceList(host);
        one.dropLink();
        host.advance(1000);
        // The link states are static fields on `MainActivity`, read directly here.
        assertEquals(MainActivity.STATE_BLUETOOTH_IDLE, MainActivity.bluetooth1State);
        assertNull(host.service(BluetoothLeService1.class).getBluetoothGatt());
        assertEquals("Start", text(main, R.id.btn_air_massage_start_pause));
        // The dropped device no longer appears in the list's in-use section.
        assertNull(row(list, IN_USE, A1));
        assertEquals(main.getString(R.string.bluetooth_device_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_bluetooth_disable, bluetoothIcon(main));

        // A new scan and a connect from the list reach the same device again, which proves its
        // slot was freed.
        host.click(R.id.btn_bluetooth_scan);
        host.advance(200);
        Flows.connectFromList(host, A1);
        assertTrue(one.isConnected());
    }

    @Test
    public void droppingTheSecondDeviceLeavesTheFirstRunning() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, one);
        Flows.connect(host, two);
        host.click(R.id.btn_air_massage_start_pause);
        host.advance(1000);
        BluetoothListDialog list = Flows.openDeviceList(host);
        two.dropLink();
        host.advance(1000);
        assertEquals(MainActivity.STATE_BLUETOOTH_IDLE, MainActivity.bluetooth2State);
        assertNull(host.service(BluetoothLeService2.class).getBluetoothGatt());
        // Only the second device's state becomes pause. The first stays connected, and the button
        // still offers "Pause".
        assertEquals(MainActivity.STATE_AIRWAVE_PAUSE, MainActivity.device2State);
        assertTrue(one.isConnected());
        assertEquals("Pause", text(main, R.id.btn_air_massage_start_pause));
        assertEquals(R.drawable.icon_bluetooth_enable1, bluetoothIcon(main));
        assertNotNull(row(list, IN_USE, A1));
        assertNull(row(list, IN_USE, A2));
    }

    @Test
    public void aServiceClosesTheGattOfItsEarlierDeviceAndOutlivesACloseBeforeDiscovery() {
        // The service is created directly, with no activity bound to it.
        BluetoothLeService2 service = Robolectric.setupService(BluetoothLeService2.class);
        service.initialize();
        service.connect(one.device);
        host.advance(100);
        BluetoothGatt first = service.getBluetoothGatt();
        // Connecting a second device closes the `BluetoothGatt` opened for the first.
        service.connect(two.device);
        assertTrue(shadowOf(first).isClosed());

        while (!two.isConnected()) shadowOf(Looper.getMainLooper()).runOneTask();
        service.close(); // as an unbind right after the connection event does
        host.advance(100); // the service discovery posted by that event still runs
        // Once the pending discovery has run, the closed service still has no `BluetoothGatt`.
        assertNull(service.getBluetoothGatt());
    }
}
