/*
 * Tests for the screen that chooses the massage type: each button opens `MainActivity` for its
 * type and finishes the chooser, and two back presses within two seconds exit.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MassageTypeChooseActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void airOpensTheAirScreenAndTheChooserFinishes() {
        MassageTypeChooseActivity chooser = host.launch(MassageTypeChooseActivity.class);
        host.click(R.id.btn_air_massage_choose);

        assertTrue(chooser.isFinishing());
        MainActivity main = (MainActivity) host.top();
        // The `MassageType` extra is 1 for air and 2 for frequency. The default of 0 fails the
        // check if the extra is missing.
        assertEquals(1, main.getIntent().getIntExtra("MassageType", 0));
        assertEquals("Air massage", ((TextView) main.findViewById(R.id.text_massage_type_title)).getText().toString());
        // Only the chosen type's start/pause button is expected to be shown.
        assertTrue(main.findViewById(R.id.btn_air_massage_start_pause).isShown());
    }

    @Test
    public void frequencyOpensTheFrequencyScreen() {
        host.launch(MassageTypeChooseActivity.class);
        host.click(R.id.btn_frequency_massage_choose);

        MainActivity main = (MainActivity) host.top();
        assertEquals(2, main.getIntent().getIntExtra("MassageType", 0));
        assertTrue(main.findViewById(R.id.btn_frequency_massage_start_pause).isShown());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MassageTypeChooseActivity chooser = host.launch(MassageTypeChooseActivity.class);
        // `onBackPressed` is called on the activity directly rather than through the host.
        chooser.onBackPressed();
        assertEquals(chooser.getString(R.string.back_press), ShadowToast.getTextOfLatestToast());
        assertTrue(!chooser.isFinishing());
        // 1500 ms is within the two-second window, so the second press finishes the chooser.
        host.advance(1500);
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }
}
