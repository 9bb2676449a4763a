/*
 * Feeds raw byte sequences from two simulated devices into the app. It checks how frames are
 * split, joined, capped in length, acknowledged and retried, and how the in-use adapter keys its
 * rows by address. connectBoth() connects ONE and TWO from the same list, filling slots one and
 * two. Results are read from the battery icons, the SETTING preferences and MainActivity's static
 * fields, using helpers imported from BluetoothListDialogTest.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zenmerel.com.airwave_plus.BluetoothListDialogTest.*;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    private final AppHost host = new AppHost();
    private final MassageDevice one = new MassageDevice(host.app, A1, "ONE");
    private final MassageDevice two = new MassageDevice(host.app, A2, "TWO");
    /**
     * Set by openList(); the tests read rows from it after the name dialogs have closed.
     */
    private BluetoothListDialog list;

    @After
    public void close() {
        host.close();
    }

    private void openList() {
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        list = Flows.openDeviceList(host);
        host.advance(200);
    }

    private void connectBoth() {
        openList();
        Flows.connectFromList(host, A1);
        Flows.connectFromList(host, A2);
    }

    /**
     * Builds a frame of the given length that starts with 0xF1, ends with 0xF2 and carries the
     * command and data in bytes 1 and 2, with zeros between. For example, frame(5, 0x05, 0x03)
     * gives F1 05 03 00 F2. With a length below 4, the end byte overwrites the data or the array
     * is too short.
     */
    private static int[] frame(int length, int command, int data) {
        int[] bytes = new int[length];
        bytes[0] = 0xF1;
        bytes[1] = command;
        bytes[2] = data;
        bytes[length - 1] = 0xF2;
        return bytes;
    }

    @Test
    public void framesSplitOrJoinedInNotificationsAllAct() {
        connectBoth();
        // ONE sends a stray 0x07 before the start byte and spreads its battery frame over two
        // notifications. TWO splits its frame right after the start byte. Both frames must take
        // effect, giving levels 3 and 4.
        one.send(0x07, 0xF1, 0x05);
        one.send(0x03, 0xF2);
        two.send(0xF1);
        two.send(0x05, 0x04, 0xF2);
        host.settle();
        assertEquals(R.drawable.icon_battery_state3, battery(list, A1));
        assertEquals(R.drawable.icon_battery_state4, battery(list, A2));

        // Here each notification carries two whole frames, and all four must act. The assertions
        // show SOUND saved as 1 and BRIGHTNESS as 2, one below the data bytes 02 and 03, and
        // battery levels 5 and 2.
        one.send(0xF1, 0x31, 0x02, 0xF2, 0xF1, 0x05, 0x05, 0xF2);
        two.send(0xF1, 0x30, 0x03, 0xF2, 0xF1, 0x05, 0x02, 0xF2);
        host.settle();
        SharedPreferences settings = host.app.getSharedPreferences("SETTING", 0);
        assertEquals(1, settings.getInt("SOUND", -1));
        assertEquals(2, settings.getInt("BRIGHTNESS", -1));
        assertEquals(R.drawable.icon_battery_state5, battery(list, A1));
        assertEquals(R.drawable.icon_battery_state2, battery(list, A2));
    }

    @Test
    public void aFrameReachingFiftyBytesIsDroppedAndFortyNineStillActs() {
        connectBoth();
        for (MassageDevice device : new MassageDevice[] {one, two}) {
            // A 50-byte frame is ignored, so the icon stays at state5 from connecting. A 49-byte
            // frame with the same battery data then sets state3. Each device is checked in turn.
            device.send(frame(50, 0x05, 0x03));
            host.settle();
            assertEquals(R.drawable.icon_battery_state5, battery(list, device.device.getAddress()));
            device.send(frame(49, 0x05, 0x03));
            host.settle();
            assertEquals(R.drawable.icon_battery_state3, battery(list, device.device.getAddress()));
        }
    }

    @Test
    public void ackAndNackAreTheFeedbackOfTheirOwnSlot() {
        connectBoth();
        // ONE's F4 arrives over two notifications and is recorded only in feedbackData1;
        // feedbackData2 stays 0 until TWO sends its own. No settle runs between these sends and
        // the assertions.
        one.send(0xF1, 0xF4);
        one.send(0xF2);
        assertEquals(0xF4, MainActivity.feedbackData1);
        assertEquals(0, MainActivity.feedbackData2);
        two.send(0xF1, 0xF4, 0xF2);
        assertEquals(0xF4, MainActivity.feedbackData2);
    }

    @Test
    public void framesNackedOrUnansweredGoTenTimesThenCommunicationDialogOpens() {
        connectBoth();
        host.click(R.id.btn_bluetooth_close);
        one.frames.clear();
        two.frames.clear();
        // ONE answers every frame with NACK, and TWO gives no answer at all. Within one second
        // each must receive the start frame F1 02 F2 ten times, and then CommunicationDialog
        // opens.
        one.answer = MassageDevice.NACK;
        two.answer = null;
        host.click(R.id.btn_air_massage_start_pause);
        host.advance(1000);
        assertEquals(Collections.nCopies(10, "F1 02 F2"), one.framesAsHex());
        assertEquals(Collections.nCopies(10, "F1 02 F2"), two.framesAsHex());
        assertTrue(host.top() instanceof CommunicationDialog);
        // Two Crashlytics log entries are expected, and confirm is clicked twice before the main
        // screen shows "Start" again.
        assertEquals(2, ShadowLog.getLogsForTag("Crashlytics").size());
        host.click(R.id.btn_communication_confirm);
        host.click(R.id.btn_communication_confirm);
        assertEquals("Start", text(host.top(), R.id.btn_air_massage_start_pause));
    }

    @Test
    public void inUseRowsAreAddedRenamedUpdatedAndRemovedByAddress() {
        // With ONE's own name cleared, its in-use row reads "No device name" until the row is
        // renamed.
        shadowOf(one.device).setName(null);
        openList();
        String[] names = {"Lounge", "Bedroom"};
        // Connects the two slots one after the other and types a name into each slot's own dialog.
        for (int slot = 0; slot < 2; slot++) {
            Flows.requestConnect(host, slot == 0 ? A1 : A2);
            if (slot == 0) assertEquals("No device name", name(list, IN_USE, A1));
            ((EditText) host.top().findViewById(slot == 0 ? R.id.edit_device1_name : R.id.edit_device2_name)).setText(names[slot]);
            host.click(slot == 0 ? R.id.btn_device1_name_setting : R.id.btn_device2_name_setting);
        }
        assertEquals("Lounge", name(list, IN_USE, A1));
        assertEquals("Bedroom", name(list, IN_USE, A2));
        // A battery report from TWO changes only A2's row, so A1 keeps state5.
        two.sendBattery(3);
        host.settle();
        assertEquals(R.drawable.icon_battery_state5, battery(list, A1));
        assertEquals(R.drawable.icon_battery_state3, battery(list, A2));

        // Disconnecting A1 removes its row while A2's row keeps its name, so rows are removed by
        // address and not by position.
        Flows.chooseRow(host, IN_USE, A1);
        host.click(R.id.btn_bluetooth_connect_disconnect);
        host.advance(1000);
        assertNull(row(list, IN_USE, A1));
        assertEquals("Bedroom", name(list, IN_USE, A2));
    }

    @Test
    public void inUseAdapterIgnoresARepeatedAddressAndUnknownAddresses() {
        // The adapter is built on its own, with no activity. A repeated address keeps the first
        // name, and the battery, rename and remove calls for an address that isn't listed change
        // nothing.
        InUseDeviceListViewAdapter adapter = new InUseDeviceListViewAdapter();
        adapter.addItem("ONE", A1, null);
        adapter.addItem("AGAIN", A1, null);
        adapter.setBattery(A2, null);
        adapter.changeDeviceName(A2, "TWO");
        adapter.removeItem(A2);
        assertEquals(1, adapter.getCount());
        assertEquals("ONE", ((DeviceObject) adapter.getItem(0)).getName());
    }
}
