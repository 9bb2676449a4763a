/*
 * Checks the frequency massage screen reached through the Frequency choice: its defaults, the
 * strength, mode and time pickers, and the start/pause button. Each change opens a picker screen
 * and is confirmed there. After a one-second wait, the frames written to the device are compared
 * as hex along with the labels, icons, static fields and SETTING preferences. A NACK from the
 * device, or leaving the screen right after Start, keeps the change from being shown or sent.
 * icon, text and hex come from the other test classes.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenmerel.com.airwave_plus.BluetoothListDialogTest.icon;
import static zenmerel.com.airwave_plus.BluetoothListDialogTest.text;
import static zenmerel.com.airwave_plus.AirMassageFragmentTest.hex;

import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class FrequencyMassageFragmentTest {
    private final AppHost host = new AppHost();
    /**
     * Created with the host, so the scan can find the device; each test connects it as slot one.
     */
    private final MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");

    @After
    public void close() {
        host.close();
    }

    @Test
    public void strengthGoesOutPlusOneAndTheScreenShowsTheChosenValue() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_frequency_massage_choose);
        // Before any device is connected, the screen shows mode 1, strength 0 and time 15.
        assertEquals(R.drawable.icon_frequency_mode1, modeIcon(main));
        assertEquals(main.getString(R.string.frequency_massage_mode1), text(main, R.id.text_frequency_massage_mode));
        assertEquals("0", text(main, R.id.text_frequency_massage_strength));
        assertEquals("15", text(main, R.id.text_frequency_massage_time));
        Flows.connect(host, device);
        // The frames from connecting are cleared, so only the frames caused by the pickers are
        // compared.
        device.frames.clear();

        host.click(R.id.btn_frequency_massage_strength);
        assertEquals(0, picker().getValue());
        // The picker opens at the current strength 0. Choosing 4 sends 05, one higher, while the
        // label and frequencyMassageStrength keep 4.
        picker().setValue(4);
        host.click(R.id.btn_frequency_massage_strength_setting);
        host.advance(1000);

        assertEquals(Collections.singletonList("F1 23 05 F2"), device.framesAsHex());
        assertEquals("4", text(main, R.id.text_frequency_massage_strength));
        assertEquals(4, MainActivity.frequencyMassageStrength);
    }

    @Test
    public void modeAndTimeGoToTheDeviceThenAreShownAndStored() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_frequency_massage_choose);
        Flows.connect(host, device);
        device.frames.clear();

        host.click(R.id.btn_frequency_massage_mode);
        // The mode screen receives the current mode, 1, through the extra
        // frequencyMassageModeSettingValue.
        assertEquals(1, host.top().getIntent().getIntExtra("frequencyMassageModeSettingValue", 0));
        host.click(R.id.btn_frequency_massage_mode5);
        host.click(R.id.btn_frequency_massage_mode_setting);
        host.advance(1000);
        host.click(R.id.btn_frequency_massage_time);
        assertEquals(15, picker().getValue());
        picker().setValue(30);
        host.click(R.id.btn_frequency_massage_time_setting);
        host.advance(1000);

        // Mode 5's rows 0, 1 and 2 from MassageDataArray are each sent as one frame, matched
        // through hex() with 0x20, 0x21 and 0x22. The time 30 then goes out as 1E, its hex value.
        int[][] mode5 = new MassageDataArray().frequencyMassageDataArray[5];
        assertEquals(Arrays.asList(hex(0x20, mode5[0]), hex(0x21, mode5[1]), hex(0x22, mode5[2]), "F1 04 1E F2"),
                device.framesAsHex());
        assertEquals(R.drawable.icon_frequency_mode5, modeIcon(main));
        assertEquals(main.getString(R.string.frequency_massage_mode5), text(main, R.id.text_frequency_massage_mode));
        assertEquals("30", text(main, R.id.text_frequency_massage_time));
        // Mode 5 and time 30 are both saved in SETTING, and massageCurrentTime takes the new time.
        assertEquals(5, main.getSharedPreferences("SETTING", 0).getInt("FREQUENCYMASSAGEMODE", 0));
        assertEquals(30, main.getSharedPreferences("SETTING", 0).getInt("MASSAGETIME", 0));
        assertEquals(30, MainActivity.massageCurrentTime);
    }

    @Test
    public void startPauseNeedsADeviceThenGoesToEachConnectedDevice() {
        MassageDevice second = new MassageDevice(host.app, "00:11:22:33:44:66", "SOFA-2");
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_frequency_massage_choose);
        // With no device connected, the start button shows the disconnected toast.
        host.click(R.id.btn_frequency_massage_start_pause);
        assertEquals(main.getString(R.string.bluetooth_device_disconnected), ShadowToast.getTextOfLatestToast());

        Flows.connect(host, device);
        Flows.connect(host, second);
        device.frames.clear();
        second.frames.clear();
        // Start and then pause reach both connected devices in the same order, F1 02 F2 and then
        // F1 03 F2, while the button text switches between the pause and start strings.
        host.click(R.id.btn_frequency_massage_start_pause);
        host.advance(1000);
        assertEquals(main.getString(R.string.frequency_massage_pause), text(main, R.id.btn_frequency_massage_start_pause));
        host.click(R.id.btn_frequency_massage_start_pause);
        host.advance(1000);
        assertEquals(main.getString(R.string.frequency_massage_start), text(main, R.id.btn_frequency_massage_start_pause));
        assertEquals(Arrays.asList("F1 02 F2", "F1 03 F2"), device.framesAsHex());
        assertEquals(Arrays.asList("F1 02 F2", "F1 03 F2"), second.framesAsHex());
    }

    @Test
    public void leavingTheScreenRightAfterStartDropsTheStart() {
        Flows.openMassageScreen(host, R.id.btn_frequency_massage_choose);
        Flows.connect(host, device);
        device.frames.clear();
        host.click(R.id.btn_frequency_massage_start_pause);
        // Tapping slide menu item 1 right after Start, before the one-second wait, leaves
        // MainActivity on top, and no frame reaches the device.
        Flows.tapMenuItem(host, 1);
        host.advance(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Collections.emptyList(), device.framesAsHex());
    }

    @Test
    public void aStrengthTheDeviceRefusesIsNeitherShownNorKept() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_frequency_massage_choose);
        Flows.connect(host, device);
        device.frames.clear();
        // The device refuses every frame, so strength 7, sent as 08, goes out ten times before
        // CommunicationDialog opens; the label and the static field stay at 0.
        device.answer = MassageDevice.NACK;

        host.click(R.id.btn_frequency_massage_strength);
        picker().setValue(7);
        host.click(R.id.btn_frequency_massage_strength_setting);
        host.advance(1000);

        assertEquals(Collections.nCopies(10, "F1 23 08 F2"), device.framesAsHex());
        assertTrue(host.top() instanceof CommunicationDialog);
        assertEquals("0", text(main, R.id.text_frequency_massage_strength));
        assertEquals(0, MainActivity.frequencyMassageStrength);
    }

    private NumberPicker picker() {
        // The strength and time picker screens both use the id numberPicker, so this one helper
        // serves both.
        return host.top().findViewById(R.id.numberPicker);
    }

    private static int modeIcon(MainActivity main) {
        // Reads which drawable resource the mode icon was created from, looked up through
        // MainActivity's decor view.
        return icon(main.getWindow().getDecorView(), R.id.icon_frequency_massage_mode);
    }
}
