/*
 * Checks how MainActivity reacts to frames the connected device sends on its own: a stop,
 * brightness and sound values, battery levels with the low-battery dialog and notification, and
 * the name-changed flag. Each test connects the single SOFA-1 device through connected() and makes
 * the device send. It then calls host.settle() before asserting, so that posted UI work has run.
 * Notifications are counted only on the channel named "Battery Service Channel".
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceMessagesTest {
    private final AppHost host = new AppHost();
    /**
     * The device is created with the host, so it exists before any scan; every test connects it as
     * slot one.
     */
    private final MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");

    @After
    public void close() {
        host.close();
    }

    private MainActivity connected() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, device);
        return main;
    }

    private final NotificationManager notificationManager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Counts only the notifications on the battery channel, so other notifications from the app
     * don't change the result.
     */
    private long batteryNotifications() {
        return shadowOf(notificationManager).getAllNotifications().stream()
                .filter(n -> "Battery Service Channel".equals(n.getChannelId())).count();
    }

    @Test
    public void aStopFromTheDevicePausesAndTheScreenShowsStart() {
        MainActivity main = connected();
        host.click(R.id.btn_air_massage_start_pause);
        // After one second the started massage shows "Pause". The device then sends its stop as
        // two notifications, F1 and then 03 F2, which the app must join into one frame.
        host.advance(1000);
        assertEquals("Pause", ((Button) main.findViewById(R.id.btn_air_massage_start_pause)).getText().toString());

        device.send(0xF1);
        device.send(0x03, 0xF2);
        host.settle();

        assertEquals(MainActivity.STATE_AIRWAVE_PAUSE, MainActivity.device1State);
        assertEquals("Start", ((Button) main.findViewById(R.id.btn_air_massage_start_pause)).getText().toString());
    }

    @Test
    public void brightnessAndSoundAreSavedOrShownOnTheSettingsScreen() {
        MainActivity main = connected();
        SharedPreferences prefs = host.app.getSharedPreferences("SETTING", 0);
        device.sendBrightness(2);
        device.sendSound(1);
        host.settle();
        // The received values are stored one lower: brightness 2 is saved as 1, and sound 1 is
        // saved as 0.
        assertEquals(1, prefs.getInt("BRIGHTNESS", -1));
        assertEquals(0, prefs.getInt("SOUND", -1));

        // With the settings screen open, the values are shown there: brightness 11 reads "High",
        // and sound 2 turns the switch on.
        SettingFragmentTest.openSettings(host);
        assertEquals("Low", ((TextView) main.findViewById(R.id.text_brightness)).getText().toString());
        device.sendBrightness(11);
        host.settle();
        assertEquals("High", ((TextView) main.findViewById(R.id.text_brightness)).getText().toString());
        device.sendSound(2);
        host.settle();
        assertTrue(((Switch) main.findViewById(R.id.btn_sound)).isChecked());
    }

    @Test
    public void batteryDialogButtonClosesIt() {
        MainActivity main = connected();
        // Battery level 1 opens BatteryDialog, and its confirm button brings MainActivity back to
        // the top.
        device.sendBattery(1);
        host.settle();
        assertTrue(host.top() instanceof BatteryDialog);

        host.click(R.id.btn_battery_confirm);
        assertEquals(main, host.top());
    }

    @Test
    public void lowBatteryWarnsAtMostOnceAMinute() {
        connected();
        BluetoothListDialog list = Flows.openDeviceList(host);
        // Level 3 updates the stored level and the row icon, but opens no dialog and posts no
        // notification.
        device.sendBattery(3);
        host.settle();
        assertEquals(3, MainActivity.connectedDeviceBattery1);
        ListView inUse = list.findViewById(R.id.listview_in_use_device);
        ImageView icon = inUse.getAdapter().getView(0, null, inUse).findViewById(R.id.icon_battery);
        assertEquals(R.drawable.icon_battery_state3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(list, host.top());
        assertEquals(0L, batteryNotifications());

        // Level 1 is low, so the dialog opens and exactly one battery notification is posted.
        device.sendBattery(1);
        host.settle();
        assertEquals(1, MainActivity.connectedDeviceBattery1);
        assertTrue(host.top() instanceof BatteryDialog);
        assertEquals(1L, batteryNotifications());
        host.click(R.id.btn_battery_confirm);
        // Notifications are cleared here so that the later counts start from zero.
        notificationManager.cancelAll();

        // 50 s later, level 0 gives neither a dialog nor a notification because it falls within a
        // minute of the last warning. After 11 s more, 61 s in total, level 1 warns again.
        host.advance(50000);
        device.sendBattery(0);
        host.settle();
        assertEquals(list, host.top());
        assertEquals(0L, batteryNotifications());

        host.advance(11000);
        device.sendBattery(1);
        host.settle();
        assertTrue(host.top() instanceof BatteryDialog);
        assertEquals(1L, batteryNotifications());
    }

    @Test
    public void afterTheNameChangedFlagTheNextConnectionAsksNoName() {
        MainActivity main = connected();
        // The name-changed flag is set while connected. After reconnecting, the name dialog is
        // skipped: the list stays on top, and the button shows the enable1 icon.
        device.sendNameChanged(1);
        host.settle();
        // dropLink ends the connection from the device side; after 1500 ms the device reports that
        // it is no longer connected.
        device.dropLink();
        host.advance(1500);
        assertFalse(device.isConnected());

        Flows.openDeviceList(host);
        host.advance(200);
        Flows.requestConnect(host, "00:11:22:33:44:55");

        assertTrue(host.top() instanceof BluetoothListDialog);
        ImageButton bluetooth = main.findViewById(R.id.btn_bluetooth);
        assertEquals(R.drawable.icon_bluetooth_enable1, shadowOf(bluetooth.getDrawable()).getCreatedFromResId());
    }
}
