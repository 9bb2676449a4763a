/*
 * With the default locale set to Korean, one pass walks the air screen, its three setting dialogs,
 * the device list, the battery and communication dialogs, and then the frequency screen and its
 * dialogs. At each step it checks that a Korean label appears in the screen text. The locale is
 * restored in `close`.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import apphost.AppHost;
import massagedevice.MassageDevice;

@RunWith(RobolectricTestRunner.class)
public class KoreanLayoutsTest {
    /**
     * Captured at construction, before the test switches to Korean.
     */
    private final Locale locale = Locale.getDefault();
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
        Locale.setDefault(locale);
    }

    @Test
    public void aKoreanPhoneGetsTheKoreanTwinOfEveryScreen() {
        Locale.setDefault(Locale.KOREA);
        // Two simulated devices exist so that both connection slots can be filled before the
        // device list opens.
        MassageDevice one = new MassageDevice(host.app, "00:11:22:33:44:01", "ONE");
        MassageDevice two = new MassageDevice(host.app, "00:11:22:33:44:02", "TWO");
        Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        assertShows("강도");
        // Each pair is a dialog's open button and its cancel button. Every dialog must show the
        // Korean word for cancel before it is dismissed.
        int[][] dialogs = {
                {R.id.btn_air_massage_mode, R.id.btn_air_massage_mode_cancel},
                {R.id.btn_air_massage_strength, R.id.btn_air_massage_strength_cancel},
                {R.id.btn_air_massage_time, R.id.btn_air_massage_time_cancel}};
        for (int[] dialog : dialogs) {
            host.click(dialog[0]);
            assertShows("취소");
            host.click(dialog[1]);
        }
        Flows.connect(host, one);
        Flows.connect(host, two);
        Flows.openDeviceList(host);
        assertShows("닫기");
        host.click(R.id.btn_bluetooth_close);

        // A battery report of 1 from the first device makes the battery warning dialog appear.
        one.sendBattery(1);
        host.settle();
        assertTrue(host.top() instanceof BatteryDialog);
        assertShows("확인");
        host.click(R.id.btn_battery_confirm);
        // With the device answering NACK, pressing start leads to the communication error dialog
        // after 1000 ms.
        one.answer = MassageDevice.NACK;
        host.click(R.id.btn_air_massage_start_pause);
        host.advance(1000);
        assertTrue(host.top() instanceof CommunicationDialog);
        assertShows("확인");
        host.click(R.id.btn_communication_confirm);

        // Menu item 0 moves to the frequency screen. Its first-run help appears after 1000 ms and
        // must be skipped before that screen's labels can be checked.
        Flows.tapMenuItem(host, 0);
        host.advance(1000);
        host.click(R.id.btn_first_help_skip);
        assertShows("강도");
        int[][] frequencyDialogs = {
                {R.id.btn_frequency_massage_mode, R.id.btn_frequency_massage_mode_cancel},
                {R.id.btn_frequency_massage_strength, R.id.btn_frequency_massage_strength_cancel},
                {R.id.btn_frequency_massage_time, R.id.btn_frequency_massage_time_cancel}};
        for (int[] dialog : frequencyDialogs) {
            host.click(dialog[0]);
            assertShows("취소");
            host.click(dialog[1]);
        }
    }

    /**
     * The whole screen text is used as the failure message, so a failed check shows what was
     * actually displayed.
     */
    private void assertShows(String label) {
        assertTrue(host.screenText(), host.screenText().contains(label));
    }
}
