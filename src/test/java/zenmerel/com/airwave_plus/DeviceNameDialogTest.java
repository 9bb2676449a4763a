/*
 * Checks the name dialogs that open after a connection: Device1NameDialog for the first slot and
 * Device2NameDialog for the second. Each test connects up to the dialog and checks that it offers
 * the advertised name and stays open on Back. It then clears the recorded frames, types a new name
 * and confirms it. Finally it checks the single frame written to that device, the DEVICENAME
 * preference, the slot's static name field and the in-use rows.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceNameDialogTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** Connects from the list up to the name dialog, which is returned still open. */
    private Activity connectUpToNameDialog(MassageDevice device) {
        Flows.openDeviceList(host);
        host.advance(200);
        Flows.requestConnect(host, device.device.getAddress());
        return host.top();
    }

    /**
     * Builds the view of the given row in the in-use list of the open device list and reads its
     * name; row 0 is slot one.
     */
    private String inUseRowName(int row) {
        ListView list = host.top(BluetoothListDialog.class).findViewById(R.id.listview_in_use_device);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text_in_use_device_name)).getText().toString();
    }

    @Test
    public void theNameDialogRenamesTheDevice() {
        MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Activity dialog = connectUpToNameDialog(device);

        assertTrue(dialog instanceof Device1NameDialog);
        EditText name = dialog.findViewById(R.id.edit_device1_name);
        assertEquals("SOFA-1", name.getText().toString());
        // Back must leave the dialog open.
        host.back();
        assertSame(dialog, host.top());

        // The frames from connecting are cleared, so the rename frame is the only one left.
        device.frames.clear();
        name.setText("Bed");
        host.click(R.id.btn_device1_name_setting);

        assertTrue(host.top() instanceof BluetoothListDialog);
        // The rename frame starts with F5 and ends with F6. Its third byte is 30 here and 31 in
        // the second-slot test. It is five bytes longer than the name: 8 bytes for "Bed" and 18
        // for "Guest Room 12".
        assertEquals(Collections.singletonList("F5 60 30 33 42 65 64 F6"), device.framesAsHex());
        // DEVICENAME holds a single name; the second-slot test shows that the latest rename
        // overwrites it, whichever slot it came from.
        assertEquals("Bed", host.app.getSharedPreferences("SETTING", 0).getString("DEVICENAME", null));
        assertEquals("Bed", MainActivity.connectedDeviceName1);
        assertEquals("Bed", inUseRowName(0));
    }

    @Test
    public void theSecondSlotsDialogRenamesOnlyTheSecondDevice() {
        MassageDevice first = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        MassageDevice second = new MassageDevice(host.app, "00:11:22:33:44:66", "SOFA-2");
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, first);
        Activity dialog = connectUpToNameDialog(second);

        assertTrue(dialog instanceof Device2NameDialog);
        EditText name = dialog.findViewById(R.id.edit_device2_name);
        assertEquals("SOFA-2", name.getText().toString());
        host.back();
        assertSame(dialog, host.top());

        first.frames.clear();
        second.frames.clear();
        name.setText("Guest Room 12");
        host.click(R.id.btn_device2_name_setting);

        assertEquals(Arrays.asList("F5 60 31 33 47 75 65 73 74 20 52 6F 6F 6D 20 31 32 F6"), second.framesAsHex());
        // The first device must receive nothing from the second slot's dialog.
        assertTrue(first.frames.isEmpty());
        assertEquals("Guest Room 12", host.app.getSharedPreferences("SETTING", 0).getString("DEVICENAME", null));
        assertEquals("Guest Room 12", MainActivity.connectedDeviceName2);
        // Slot one keeps "SOFA-1" both in its static field and in in-use row 0.
        assertEquals("SOFA-1", MainActivity.connectedDeviceName1);
        assertEquals("SOFA-1", inUseRowName(0));
        assertEquals("Guest Room 12", inUseRowName(1));
    }
}
