/*
 * Tests for leaving the massage screen with back: the first press only shows a toast, and a second
 * press within two seconds finishes the screen, disconnects the device and stops `TimerService`.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndReleasesTheDeviceAndTimer() {
        MassageDevice device = new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.connect(host, device);
        assertTrue(device.isConnected());
        assertNotNull(host.service(TimerService.class));

        host.back();
        assertEquals(main.getString(R.string.back_press), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 1500 ms is inside the two-second window, so the next back exits.
        host.advance(1500);
        host.back();

        assertNull(host.top(MainActivity.class));
        assertNull(host.service(TimerService.class));
        // The disconnect completes only after another 500 ms of simulated time.
        host.advance(500);
        assertFalse(device.isConnected());
        assertEquals(MainActivity.STATE_BLUETOOTH_IDLE, MainActivity.bluetooth1State);
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyWarnsAgain() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_frequency_massage_choose);
        host.back();
        // 2100 ms is past the window, so the next back starts a new warning. The toast is reset so
        // the check sees that new toast.
        host.advance(2100);
        ShadowToast.reset();
        host.back();
        assertEquals(main.getString(R.string.back_press), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        host.back();
        assertTrue(main.isFinishing());
    }
}
