/*
 * Covers two cases of the connection step. A massage device that answers gets the stored settings
 * written to it right after connecting. A peer that connects but lacks the massage service is
 * dropped after eight seconds. The frames written to the simulated device are compared by their
 * leading bytes through heads(), and slot one's state is read from MainActivity's static fields.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void connectingSendsTheStoredSettingsOnceTheDeviceAnswers() {
        MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.openDeviceList(host);
        host.advance(200);
        // requestConnect waits 1500 ms. After that, the first-slot name dialog is on top, the
        // connected toast has been shown and the Bluetooth button shows the enable1 icon.
        Flows.requestConnect(host, "00:11:22:33:44:55");

        assertTrue(host.top() instanceof Device1NameDialog);
        assertEquals(main.getString(R.string.bluetooth_device_connected), ShadowToast.getTextOfLatestToast());
        ImageButton bluetooth = main.findViewById(R.id.btn_bluetooth);
        assertEquals(R.drawable.icon_bluetooth_enable1, shadowOf(bluetooth.getDrawable()).getCreatedFromResId());
        // The frames must arrive in this order: one short frame, a run of long frames cut to their
        // first two bytes by heads(), and then two short frames. The two short frames share their
        // leading bytes with the strength and time frames checked in FrequencyMassageFragmentTest.
        assertEquals(Arrays.asList("F1 01 F2", "F1 10", "F1 11", "F1 12", "F1 13", "F1 14", "F1 15", "F1 16", "F1 17",
                "F1 18", "F1 19", "F1 20", "F1 21", "F1 22", "F1 23 01 F2", "F1 04 0F F2"), heads(device));
    }

    @Test
    public void aDeviceWithoutTheMassageServiceIsDroppedAfterEightSeconds() {
        // A plain remote device with no MassageDevice behind it; its GATT interceptor reports the
        // connection and does nothing more.
        BluetoothDevice other = host.app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("OTHER");
        shadowOf(other).setGattConnectionInterceptor(gatt -> shadowOf(gatt).notifyConnection("00:11:22:33:44:66"));
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        BluetoothListDialog list = Flows.openDeviceList(host);
        // The scan result is passed by hand to the dialog's leScanCallback, so the row appears
        // without any MassageDevice advertising this address.
        list.leScanCallback.onLeScan(other, -60, new byte[31]);
        Flows.chooseRow(host, R.id.listview_new_device, "00:11:22:33:44:66");
        host.click(R.id.btn_bluetooth_connect_disconnect);
        // At 7900 ms the slot is still STATE_BLUETOOTH_DISCOVERED. The next 200 ms pass the
        // eight-second mark, after which the slot is idle, the disconnected toast has been shown
        // and the in-use list is empty.
        host.advance(7900);
        assertEquals(MainActivity.STATE_BLUETOOTH_DISCOVERED, MainActivity.bluetooth1State);

        host.advance(200);
        assertEquals(MainActivity.STATE_BLUETOOTH_IDLE, MainActivity.bluetooth1State);
        assertEquals(main.getString(R.string.bluetooth_device_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) list.findViewById(R.id.listview_in_use_device)).getCount());
    }

    private static java.util.List<String> heads(MassageDevice device) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Frames longer than 12 characters, which means five or more bytes in "XX XX" form, are
        // cut to their first five characters, the first two bytes. "F1 23 01 F2" is 11 characters
        // long and is kept whole.
        for (String frame : device.framesAsHex()) out.add(frame.length() > 12 ? frame.substring(0, 5) : frame);
        return out;
    }
}
