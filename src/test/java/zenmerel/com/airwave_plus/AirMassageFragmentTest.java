/*
 * Drives MainActivity's air-massage screen through AppHost and a MassageDevice. Most tests open
 * the screen with Flows, connect the device and clear its recorded frames. They then check the
 * frames the device received, in order, after clicks on mode, strength, time and start/pause. They
 * also check what the screen shows and what the SETTING preferences hold. Expected frames are
 * built by hex() from MassageDataArray's airMassageDataArray, so they follow that table rather
 * than fixed bytes.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenmerel.com.airwave_plus.BluetoothListDialogTest.icon;
import static zenmerel.com.airwave_plus.BluetoothListDialogTest.text;

import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class AirMassageFragmentTest {
    private final AppHost host = new AppHost();
    /**
     * Declared after host because it is built on host.app; JUnit makes new fields for each test
     * method.
     */
    private final MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
    /**
     * Indexed [mode][row][column]; these tests read only columns 0 and 1.
     */
    private final int[][][][] table = new MassageDataArray().airMassageDataArray;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void chosenModeGoesToTheDeviceThenIsShownAndStored() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        assertEquals(R.drawable.icon_air_mode1, modeIcon(main));
        assertEquals(main.getString(R.string.air_massage_mode1), text(main, R.id.text_air_massage_mode));
        assertEquals("0", text(main, R.id.text_air_massage_strength));
        assertEquals("15", text(main, R.id.text_air_massage_time));
        Flows.connect(host, device);
        // Clearing after connecting leaves only the frames caused by the clicks below.
        device.frames.clear();

        host.click(R.id.btn_air_massage_mode);
        // The extra defaults to 0 here, so reading 1 shows the dialog was given the current mode,
        // mode 1.
        assertEquals(1, host.top().getIntent().getIntExtra("airMassageModeSettingValue", 0));
        host.click(R.id.btn_air_massage_mode3);
        host.click(R.id.btn_air_massage_mode_setting);
        // Runs the work that falls due within 1 s before the frames are read.
        host.advance(1000);

        List<String> expected = new ArrayList<>();
        int[] rows = {0, 3, 6, 10, 1}; // the strength rows (0x18, 0x19) are row strength+1
        // Frame i carries command 0x10+i and value table[3][rows[i/2]][i%2]. For example, i=5
        // gives 0x15 with table[3][6][1], and i=9 gives 0x19 with table[3][1][1].
        for (int i = 0; i < 10; i++) expected.add(hex(0x10 + i, table[3][rows[i / 2]][i % 2]));
        assertEquals(expected, device.framesAsHex());
        assertEquals(R.drawable.icon_air_mode3, modeIcon(main));
        assertEquals(main.getString(R.string.air_massage_mode3), text(main, R.id.text_air_massage_mode));
        assertEquals(3, main.getSharedPreferences("SETTING", 0).getInt("AIRMASSAGEMODE", 0));
    }

    @Test
    public void strengthAndTimeGoToTheDeviceAndTheirDialogsReopenWithTheNewValues() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, device);
        device.frames.clear();

        host.click(R.id.btn_air_massage_strength);
        picker().setValue(4);
        host.click(R.id.btn_air_massage_strength_setting);
        host.advance(1000);
        host.click(R.id.btn_air_massage_time);
        picker().setValue(20);
        host.click(R.id.btn_air_massage_time_setting);
        host.advance(1000);

        // Strength 4 on the default mode 1 reads row 5. Time 20 goes out as one frame whose data
        // byte 0x14 is 20.
        assertEquals(Arrays.asList(hex(0x18, table[1][5][0]), hex(0x19, table[1][5][1]), "F1 04 14 F2"), device.framesAsHex());
        assertEquals("4", text(main, R.id.text_air_massage_strength));
        assertEquals("20", text(main, R.id.text_air_massage_time));
        assertEquals(20, main.getSharedPreferences("SETTING", 0).getInt("MASSAGETIME", 0));
        assertEquals(20, MainActivity.massageCurrentTime);
        host.click(R.id.btn_air_massage_strength);
        // Reopening must show 4, proving the dialog starts from the stored value.
        assertEquals(4, picker().getValue());
        // Cancelling closes the strength dialog so the time button is on the screen in front for
        // the next click.
        host.click(R.id.btn_air_massage_strength_cancel);
        host.click(R.id.btn_air_massage_time);
        assertEquals(20, picker().getValue());
    }

    @Test
    public void startPauseNeedsADeviceThenSendsStartAndStopAndFlipsTheLabel() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        host.click(R.id.btn_air_massage_start_pause);
        // With no device connected, the click only shows a toast and the label stays on start.
        assertEquals(main.getString(R.string.bluetooth_device_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.air_massage_start), text(main, R.id.btn_air_massage_start_pause));

        Flows.connect(host, device);
        device.frames.clear();
        host.click(R.id.btn_air_massage_start_pause);
        host.advance(1000);
        // Start is command 0x02 with no data.
        assertEquals(Collections.singletonList("F1 02 F2"), device.framesAsHex());
        assertEquals(main.getString(R.string.air_massage_pause), text(main, R.id.btn_air_massage_start_pause));
        host.click(R.id.btn_air_massage_start_pause);
        host.advance(1000);
        // Pause adds command 0x03, also with no data.
        assertEquals(Arrays.asList("F1 02 F2", "F1 03 F2"), device.framesAsHex());
        assertEquals(main.getString(R.string.air_massage_start), text(main, R.id.btn_air_massage_start_pause));
    }

    @Test
    public void aModeTheDeviceRefusesIsNeitherShownNorStored() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, device);
        device.frames.clear();
        // From here the device answers with NACK.
        device.answer = MassageDevice.NACK;

        host.click(R.id.btn_air_massage_mode);
        host.click(R.id.btn_air_massage_mode2);
        host.click(R.id.btn_air_massage_mode_setting);
        host.advance(1000);

        // After NACK, only the first mode frame (command 0x10 with table[2][0][0]) goes out, ten
        // times, and the rest of the mode is never sent.
        assertEquals(Collections.nCopies(10, hex(0x10, table[2][0][0])), device.framesAsHex());
        assertTrue(host.top() instanceof CommunicationDialog);
        assertEquals(main.getString(R.string.air_massage_mode1), text(main, R.id.text_air_massage_mode));
        // Default -1 tells an absent key apart from a stored 0.
        assertEquals(-1, main.getSharedPreferences("SETTING", 0).getInt("AIRMASSAGEMODE", -1));
    }

    @Test
    public void leavingTheScreenBeforeItsDelayedStepsRunDropsThem() {
        host.launch(MassageTypeChooseActivity.class);
        host.click(R.id.btn_air_massage_choose);
        Flows.tapMenuItem(host, 1); // settings, before the first-run help opens at 1 s
        host.advance(1000);
        // MainActivity still in front after 1 s shows the help step due at 1 s never ran.
        assertTrue(host.top() instanceof MainActivity);

        host.click(R.id.btn_home);
        Flows.connect(host, device);
        device.frames.clear();
        host.click(R.id.btn_air_massage_start_pause);
        Flows.tapMenuItem(host, 1);
        host.advance(1000);
        assertTrue(host.top() instanceof MainActivity);
        // Start was tapped and the screen left before the 1 s advance, so no frame reaching the
        // device shows its delayed send was dropped.
        assertEquals(Collections.emptyList(), device.framesAsHex());
    }

    private NumberPicker picker() {
        // Both the strength and time dialogs use this picker on the screen in front.
        return host.top().findViewById(R.id.numberPicker);
    }

    private static int modeIcon(MainActivity main) {
        return icon(main.getWindow().getDecorView(), R.id.icon_air_massage_mode);
    }

    /**
     * Builds the expected hex text: F1, the command, each data value, then F2, in upper-case
     * two-digit hex. For example, hex(0x04, 20) gives F1 04 14 F2.
     */
    static String hex(int command, int... data) {
        StringBuilder out = new StringBuilder(String.format("F1 %02X", command));
        // Masking to one byte prints a negative table value as two digits, for example -1 as FF.
        for (int value : data) out.append(String.format(" %02X", value & 0xFF));
        return out.append(" F2").toString();
    }
}
