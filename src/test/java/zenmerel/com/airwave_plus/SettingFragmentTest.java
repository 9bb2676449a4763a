/*
 * Drives the settings page opened from the slide menu and checks what saving does: which frames
 * reach a connected MassageDevice, what is written to the SETTING preferences, which toast appears
 * and what the page shows afterwards. Each test opens the air massage screen and may connect a
 * device, clearing its frames so only settings traffic is counted. It then opens settings and
 * changes controls before saving. The cases cover a connected device, no device, leaving before
 * the save finishes, and a device that answers NACK.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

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
public class SettingFragmentTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** Slide menu, item 1: device settings. */
    static MainActivity openSettings(AppHost host) {
        MainActivity main = host.top(MainActivity.class);
        host.click(R.id.btn_slide_in);
        ListView menu = main.findViewById(R.id.slide_list);
        // Builds a new row for position 1 and clicks it with id 1; the 100 ms advance lets the
        // item handler and page switch run before the activity is returned.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        host.advance(100);
        return main;
    }

    static void touch(MainActivity main, int id) {
        // Sends one ACTION_UP event at (0,0) with no ACTION_DOWN before it; the tests rely on this
        // flipping the switch, as the check after touching btn_sound shows.
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String brightness(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_brightness)).getText().toString();
    }

    private void save(String toast) {
        host.click(R.id.btn_save);
        // Waiting 1500 ms lets the save's delayed work finish, so the latest toast is the save
        // result.
        host.advance(1500);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private SharedPreferences prefs() {
        // Reads the SETTING file the app writes; the -1 defaults below tell a missing key apart
        // from a stored 0.
        return host.app.getSharedPreferences("SETTING", 0);
    }

    @Test
    public void savingWithADeviceSendsBrightnessSoundAndNameAndSavesThem() {
        MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, device);
        // Drops the frames written while connecting, so the list holds only what the save sends.
        device.frames.clear();
        MainActivity main = openSettings(host);

        // Each click moves the label one step: High, then Off, then Low, and two more clicks land
        // on Off again.
        assertEquals("High", brightness(main));
        host.click(R.id.btn_brightness);
        assertEquals("Off", brightness(main));
        host.click(R.id.btn_brightness);
        assertEquals("Low", brightness(main));
        host.click(R.id.btn_brightness);
        host.click(R.id.btn_brightness);
        assertEquals("Off", brightness(main));
        touch(main, R.id.btn_sound);
        assertFalse(((Switch) main.findViewById(R.id.btn_sound)).isChecked());
        ((EditText) main.findViewById(R.id.edit_device_name)).setText("Living Room 1");
        save(main.getString(R.string.setting_all_success));

        // The save writes three frames in this order, each once.
        assertEquals(Arrays.asList("F1 30 01 F2", "F1 31 01 F2",
                "F5 60 31 33 4C 69 76 69 6E 67 20 52 6F 6F 6D 20 31 F6"), device.framesAsHex());
        // Off is stored as 0, and so is an unchecked sound switch.
        assertEquals(0, prefs().getInt("BRIGHTNESS", -1));
        assertEquals(0, prefs().getInt("SOUND", -1));
        assertEquals("Living Room 1", prefs().getString("DEVICENAME", null));
        assertEquals("Living Room 1", MainActivity.connectedDeviceName1);

        // A second save that changes only auto connect still reports full success while the device
        // stays connected.
        touch(main, R.id.btn_bluetooth_auto_connect);
        save(main.getString(R.string.setting_all_success));
        assertEquals(0, prefs().getInt("BLUETOOTHAUTOCONNECT", -1));
    }

    @Test
    public void savingWithoutADeviceKeepsDeviceValuesAndSavesOnlyAutoConnect() {
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        MainActivity main = openSettings(host);

        host.click(R.id.btn_brightness);
        // With no device, the brightness change is dropped: the label falls back to High and no
        // BRIGHTNESS key is written.
        save(main.getString(R.string.setting_bluetooth_not_connected));
        assertEquals("High", brightness(main));
        assertFalse(prefs().contains("BRIGHTNESS"));

        host.click(R.id.btn_brightness);
        touch(main, R.id.btn_bluetooth_auto_connect);
        // The device value is dropped again, but the auto connect setting is saved and reported
        // with its own toast.
        save(main.getString(R.string.setting_bluetooth_not_connected_app_success));
        assertEquals("High", brightness(main));
        assertEquals(0, prefs().getInt("BLUETOOTHAUTOCONNECT", -1));
        assertFalse(((Switch) main.findViewById(R.id.btn_bluetooth_auto_connect)).isChecked());
    }

    @Test
    public void leavingRightAfterSaveDropsTheDeviceSave() {
        MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, device);
        device.frames.clear();
        openSettings(host);
        host.click(R.id.btn_brightness);
        // Home is clicked before the 1500 ms pass, so the pending save writes no frame and no
        // preference.
        host.click(R.id.btn_save);
        host.click(R.id.btn_home);
        host.advance(1500);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Collections.emptyList(), device.framesAsHex());
        assertFalse(prefs().contains("BRIGHTNESS"));
    }

    @Test
    public void aFailedSendReportsTheFailureAndShowsTheStoredValuesAgain() {
        MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, device);
        device.frames.clear();
        // From here on, every written frame is answered with NACK instead of ACK.
        device.answer = MassageDevice.NACK;
        MainActivity main = openSettings(host);

        host.click(R.id.btn_brightness);
        touch(main, R.id.btn_sound);
        host.click(R.id.btn_save);
        host.advance(1500);
        assertEquals(main.getString(R.string.setting_device_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof CommunicationDialog);
        // The first frame is written ten times and nothing follows it, so the sound change is
        // never sent.
        assertEquals(Collections.nCopies(10, "F1 30 01 F2"), device.framesAsHex());
        assertEquals("High", brightness(main));
        assertTrue(((Switch) main.findViewById(R.id.btn_sound)).isChecked());
        assertFalse(prefs().contains("BRIGHTNESS"));

        // Once the dialog is dismissed, a save still stores the app-only setting while the device
        // keeps refusing, and brightness stays at High.
        host.click(R.id.btn_communication_confirm);
        host.click(R.id.btn_brightness);
        touch(main, R.id.btn_bluetooth_auto_connect);
        save(main.getString(R.string.setting_only_app_success));
        assertEquals("High", brightness(main));
        assertEquals(0, prefs().getInt("BLUETOOTHAUTOCONNECT", -1));
    }
}
