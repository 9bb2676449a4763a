/*
 * Checks the minute countdown that TimerService runs against the main screen and the connected
 * devices. After each run of ticks, seconds() settles the host so posted screen and Bluetooth work
 * completes before the assertions.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zenmerel.com.airwave_plus.BluetoothListDialogTest.*;

import android.app.Notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    private final AppHost host = new AppHost();
    private final MassageDevice one = new MassageDevice(host.app, A1, "ONE");
    private TimerService timer;
    private MainActivity main;

    @After
    public void close() {
        host.close();
    }

    // The service's Timer ticks in real time on its own thread: it is stopped and its seconds are ticked here.
    private void open(int choose) {
        main = Flows.openMassageScreen(host, choose);
        timer = host.service(TimerService.class);
        // The timer is stopped before connecting, so no real-time tick adds to the counted
        // seconds.
        timer.timerStop();
        Flows.connect(host, one);
    }

    private void seconds(int count) {
        // CountTimer is an inner class, so each tick is built on this service instance.
        for (int i = 0; i < count; i++) timer.new CountTimer().run();
        host.settle();
    }

    private void tap(int id, MassageDevice... devices) {
        host.click(id);
        host.advance(1000);
        // Clears the start or pause frames, so the assertions see only what the ticks send.
        for (MassageDevice device : devices) device.frames.clear();
    }

    @Test
    public void eachRunningMinuteCountsDownOnScreenAndEveryDevice() {
        MassageDevice two = new MassageDevice(host.app, A2, "TWO");
        open(R.id.btn_air_massage_choose);
        Notification running = shadowOf(timer).getLastForegroundNotification();
        assertEquals("Massage controller is running", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Flows.connect(host, two);
        tap(R.id.btn_air_massage_start_pause, one, two);
        // 59 ticks send nothing; the 60th completes a minute, the shown time drops from 15 to 14,
        // and the same frame reaches both devices.
        seconds(59);
        assertTrue(one.frames.isEmpty());
        seconds(1);
        assertEquals("14", text(main, R.id.text_air_massage_time));
        assertEquals(Collections.singletonList("F1 08 0E F2"), one.framesAsHex());
        assertEquals(Collections.singletonList("F1 08 0E F2"), two.framesAsHex());
    }

    @Test
    public void secondsCountOnlyWhileRunningAndPausingResetsThem() {
        open(R.id.btn_air_massage_choose);
        // The 60 ticks before start change nothing. The pause discards the 59 counted ticks and
        // the tick while paused is ignored, so only 60 ticks after the restart complete a minute.
        seconds(60);
        tap(R.id.btn_air_massage_start_pause, one);
        seconds(59);
        tap(R.id.btn_air_massage_start_pause, one);
        seconds(1);
        tap(R.id.btn_air_massage_start_pause, one);
        seconds(59);
        assertTrue(one.frames.isEmpty());
        assertEquals("15", text(main, R.id.text_air_massage_time));
        seconds(1);
        assertEquals(Collections.singletonList("F1 08 0E F2"), one.framesAsHex());
    }

    @Test
    public void atZeroTheDeviceStopsAndTheStoredTimeComesBack() {
        // A stored time of 2 minutes replaces the default, so the countdown reaches zero after two
        // minutes.
        host.app.getSharedPreferences("SETTING", 0).edit().putInt("MASSAGETIME", 2).commit();
        open(R.id.btn_frequency_massage_choose);
        tap(R.id.btn_frequency_massage_start_pause, one);
        seconds(60);
        assertEquals("1", text(main, R.id.text_frequency_massage_time));
        seconds(60);
        // Reaching zero sends three frames; afterwards the device state is paused, the button
        // reads Start, and the time shows the stored 2 again.
        assertEquals(Arrays.asList("F1 08 01 F2", "F1 03 F2", "F1 07 F2"), one.framesAsHex());
        assertEquals(MainActivity.STATE_AIRWAVE_PAUSE, MainActivity.device1State);
        assertEquals("Start", text(main, R.id.btn_frequency_massage_start_pause));
        assertEquals("2", text(main, R.id.text_frequency_massage_time));
    }
}
