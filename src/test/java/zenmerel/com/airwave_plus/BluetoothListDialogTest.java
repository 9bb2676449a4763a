/*
 * Checks BluetoothListDialog, the screen that scans for massage devices and lists them as new or
 * in use. It covers the names shown, connecting and disconnecting, the ten-second scan window, the
 * two connection slots and each row's battery icon. Simulated MassageDevice peers are created on
 * host.app before the list opens, so the scan can report them. The static helpers find a row by
 * address in either ListView and read its name, text or icon resource. FramesTest and
 * FrequencyMassageFragmentTest import them, so changing their signatures affects those classes
 * too.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothListDialogTest {
    /**
     * A1 and A2 fill the two connection slots; A3 is the third device, which the slot test expects
     * to be refused.
     */
    static final String A1 = "00:11:22:33:44:01", A2 = "00:11:22:33:44:02", A3 = "00:11:22:33:44:03";
    /**
     * Resource ids of the two list views, used as keys by the helpers; name() picks the matching
     * name TextView from the id it is given.
     */
    static final int NEW = R.id.listview_new_device, IN_USE = R.id.listview_in_use_device;
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Walks the list's adapter and builds the view for the first item whose DeviceObject address
     * matches. It returns null when no item has that address, which the tests use to assert that a
     * row is gone.
     */
    static View row(Activity screen, int listId, String address) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceObject) list.getAdapter().getItem(i)).getAddress().equals(address)) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    static String name(Activity list, int listId, String address) {
        // Passing a null row here would fail in text(), so callers only use name() for rows they
        // expect to exist.
        return text(row(list, listId, address), listId == NEW ? R.id.text_new_device_name : R.id.text_in_use_device_name);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static int icon(View root, int id) {
        // Returns the resource id that the ImageView's drawable was created from, read through
        // Robolectric's drawable shadow, so icons can be compared as R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int battery(Activity list, String address) {
        return icon(row(list, IN_USE, address), R.id.icon_battery);
    }

    static boolean scanning() {
        // A scan counts as running while the shadow adapter still holds at least one LE scan
        // callback.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    private BluetoothListDialog openList() {
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        BluetoothListDialog list = Flows.openDeviceList(host);
        // The tests wait 200 ms after opening before they read rows for devices that already
        // existed.
        host.advance(200);
        return list;
    }

    @Test
    public void listShowsTheAdvertisedDeviceAndConnectsIt() {
        MassageDevice device = new MassageDevice(host.app, A1, "SOFA-1");
        // The device's own Bluetooth name differs from its advertised name: the new-device row
        // shows the advertised "SOFA-1", while after connecting the in-use row shows "Own name".
        shadowOf(device.device).setName("Own name");
        BluetoothListDialog list = openList();
        assertEquals("SOFA-1", name(list, NEW, A1));

        Flows.connectFromList(host, A1);
        assertTrue(device.isConnected());
        assertEquals(A1, MainActivity.connectedDeviceAddress1);
        assertNull(row(list, NEW, A1));
        assertEquals("Own name", name(list, IN_USE, A1));
        // A fresh connection shows the full icon, state5, before any battery report arrives.
        assertEquals(R.drawable.icon_battery_state5, battery(list, A1));
        host.click(R.id.btn_bluetooth_close);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void scanRunsTenSecondsShowsNoDeviceTextAndScanRescans() {
        BluetoothListDialog list = openList();
        assertTrue(scanning());
        // 200 ms from openList plus 9700 ms is 9900 ms, still inside the scan. The further 100 ms
        // reaches 10000 ms, where the scan has stopped and the no-device text has replaced the
        // new-device list.
        host.advance(9700);
        assertFalse(list.findViewById(R.id.text_no_connectable_bluetooth_device).isShown());
        host.advance(100);
        assertFalse(scanning());
        assertTrue(list.findViewById(R.id.text_no_connectable_bluetooth_device).isShown());
        assertFalse(list.findViewById(NEW).isShown());

        // These devices are created after the first scan ended; they are listed after the Scan
        // button starts scanning again.
        new MassageDevice(host.app, A1, "LONG-DEVICE-NAME-01");
        shadowOf(new MassageDevice(host.app, A2, "\u00c9LAN").device).setName("Own name");
        host.click(R.id.btn_bluetooth_scan);
        assertTrue(scanning());
        host.advance(200);
        assertFalse(list.findViewById(R.id.text_no_connectable_bluetooth_device).isShown());
        // The 19-character advertised name is cut to its first 12 characters, "LONG-DEVICE-". For
        // A2, whose advertised name starts with a non-ASCII letter, the row shows the device's own
        // name instead.
        assertEquals("LONG-DEVICE-", name(list, NEW, A1));
        assertEquals("Own name", name(list, NEW, A2));
    }

    @Test
    public void secondDeviceTakesSlotTwoAndAThirdIsRefused() {
        MassageDevice first = new MassageDevice(host.app, A1, "ONE");
        MassageDevice second = new MassageDevice(host.app, A2, "TWO");
        MassageDevice third = new MassageDevice(host.app, A3, "THREE");
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        // Two connections fill both slots: the second lands in connectedDeviceAddress2, and the
        // Bluetooth button switches to the enable2 icon.
        Flows.connect(host, first);
        Flows.connect(host, second);
        assertEquals(A2, MainActivity.connectedDeviceAddress2);
        assertEquals(R.drawable.icon_bluetooth_enable2, icon(main.getWindow().getDecorView(), R.id.btn_bluetooth));
        // The battery reports are sent while the list is closed; reopening the list must show
        // levels 3 and 2 in the two rows.
        first.sendBattery(3);
        second.sendBattery(2);
        host.settle();

        BluetoothListDialog list = Flows.openDeviceList(host);
        assertEquals(R.drawable.icon_battery_state3, battery(list, A1));
        assertEquals(R.drawable.icon_battery_state2, battery(list, A2));
        host.advance(200);
        // With both slots taken, asking to connect A3 gives the unable-to-connect toast and leaves
        // the third device unconnected.
        Flows.requestConnect(host, A3);
        assertEquals(main.getString(R.string.unable_to_connect_bluetooth_device), ShadowToast.getTextOfLatestToast());
        assertFalse(third.isConnected());
    }

    @Test
    public void batteryIconFollowsTheDeviceLevel() {
        MassageDevice device = new MassageDevice(host.app, A1, "SOFA-1");
        BluetoothListDialog list = openList();
        Flows.connectFromList(host, A1);
        int[] icons = {R.drawable.icon_battery_state0, R.drawable.icon_battery_state1, R.drawable.icon_battery_state2,
                R.drawable.icon_battery_state3, R.drawable.icon_battery_state4, R.drawable.icon_battery_state5};
        // Each level from 5 down to 0 must show the icon at the same index in icons; for example,
        // level 2 gives icon_battery_state2.
        for (int level = 5; level >= 0; level--) {
            device.sendBattery(level);
            host.settle();
            assertEquals(icons[level], battery(list, A1));
        }
    }

    @Test
    public void chosenInUseRowAndDisconnectReleasesTheDevice() {
        MassageDevice device = new MassageDevice(host.app, A1, "SOFA-1");
        BluetoothListDialog list = openList();
        Flows.connectFromList(host, A1);
        // Choosing an in-use row switches the shared connect/disconnect button to "Disconnect".
        Flows.chooseRow(host, IN_USE, A1);
        assertEquals("Disconnect", text(list, R.id.btn_bluetooth_connect_disconnect));
        host.click(R.id.btn_bluetooth_connect_disconnect);
        // One second after the tap, the link is closed, slot one is back to STATE_BLUETOOTH_IDLE,
        // the row is gone and the in-use title is hidden.
        host.advance(1000);
        assertFalse(device.isConnected());
        assertEquals(MainActivity.STATE_BLUETOOTH_IDLE, MainActivity.bluetooth1State);
        assertNull(row(list, IN_USE, A1));
        assertFalse(list.findViewById(R.id.layout_in_use_bluetooth_device_title).isShown());
    }
}
