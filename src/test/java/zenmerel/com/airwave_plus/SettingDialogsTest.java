/*
 * Tests for the mode, strength and time dialogs opened from both massage screens. They cover which
 * mode icon is marked, the picker ranges and their starting values, the result codes and extras
 * returned on setting, and the empty result on cancel or back. A second copy of a dialog must not
 * open while one is showing. Button ids are built from the type and control names, so one loop
 * serves both screens.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Each test runs over the air screen's dialogs, then the frequency screen's. */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogsTest {
    /**
     * Spliced into resource names such as `btn_air_massage_mode`.
     */
    private static final String[] TYPES = {"air", "frequency"};
    private static final String[] CONTROLS = {"mode", "strength", "time"};
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void modeDialogsMarkTheTappedModeAndSettingReturnsItWithCode1() {
        for (String type : TYPES) {
            open(type);
            host.click(id(type, "mode"));
            Activity dialog = host.top();
            // The air screen has 6 modes and the frequency screen has 5. Mode 1 is marked when the
            // dialog opens.
            int modes = type.equals("air") ? 6 : 5;
            assertMarked(dialog, type, modes, 1);
            // Taps go from the highest mode down to 2, and after each tap only that mode is
            // marked. The last tap leaves mode 2 chosen, which is the value then returned.
            for (int mode = modes; mode >= 2; mode--) {
                host.click(id(type, "mode" + mode));
                assertMarked(dialog, type, modes, mode);
            }
            host.click(id(type, "mode_setting"));
            assertResult(dialog, 1, type + "MassageModeSettingValue", 2);
            // The simulated time lets the screen handle the result before the next type's `open`
            // closes the host.
            host.advance(1000);
        }
    }

    @Test
    public void pickersOfferTheirRangeFromTheCurrentValueAndSettingReturnsCode2And3() {
        // Trace: the air dialog opens at 15 and is set to 30. The frequency dialog then opens at
        // 30 and is set to 1, even though `open` started over in between.
        int[] times = {15, 30, 1}; // both screens share the stored time
        for (int i = 0; i < TYPES.length; i++) {
            String type = TYPES[i];
            open(type);
            host.click(id(type, "strength"));
            Activity dialog = host.top();
            // Strength runs from 0 to 10 and starts at 0 on both screens, so unlike time it is not
            // carried over.
            assertPicker(dialog, 0, 10, 0);
            picker(dialog).setValue(10);
            host.click(id(type, "strength_setting"));
            assertResult(dialog, 2, type + "MassageStrengthSettingValue", 10);
            host.advance(1000);

            host.click(id(type, "time"));
            dialog = host.top();
            assertPicker(dialog, 1, 30, times[i]);
            picker(dialog).setValue(times[i + 1]);
            host.click(id(type, "time_setting"));
            assertResult(dialog, 3, "massageTimeSettingValue", times[i + 1]);
            host.advance(1000);
        }
    }

    @Test
    public void cancelAndBackReturnNothingAndTheScreenKeepsItsValues() {
        for (String type : TYPES) {
            MainActivity main = open(type);
            for (String control : CONTROLS) {
                // Each control's dialog is dismissed twice, once with its cancel button and once
                // with back.
                for (boolean back : new boolean[] {false, true}) {
                    host.click(id(type, control));
                    Activity dialog = host.top();
                    assertNotSame(main, dialog);
                    // A value is changed before dismissing, to show that a change is neither
                    // returned nor applied.
                    if (control.equals("mode")) host.click(id(type, "mode2"));
                    else picker(dialog).setValue(5);
                    if (back) host.back();
                    else host.click(id(type, control + "_cancel"));
                    assertSame(main, host.top());
                    assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
                    assertNull(shadowOf(dialog).getResultIntent());
                }
            }
            host.advance(1000);
            // After all six dismissals the screen still shows the defaults: mode 1's name,
            // strength 0 and time 15.
            String modeName = main.getString(main.getResources().getIdentifier(type + "_massage_mode1", "string", main.getPackageName()));
            assertEquals(modeName, text(main, type, "mode"));
            assertEquals("0", text(main, type, "strength"));
            assertEquals("15", text(main, type, "time"));
        }
    }

    @Test
    public void aSecondCopyCannotOpenWhileOneShows() {
        for (String type : TYPES) {
            MainActivity main = open(type);
            for (String control : CONTROLS) {
                host.click(id(type, control));
                Activity dialog = host.top();
                // The open button is clicked on the screen underneath while the dialog is on top,
                // and the same dialog must stay on top.
                main.findViewById(id(type, control)).performClick();
                host.settle();
                assertSame(dialog, host.top());
                host.back();
                assertSame(main, host.top());
            }
        }
    }

    private MainActivity open(String type) {
        // Closes whatever the previous loop pass left, so each type starts from a fresh host.
        host.close();
        return Flows.openMassageScreen(host, id(type, "choose"));
    }

    /**
     * `getIdentifier` returns 0 when no id with that name exists.
     */
    private int id(String type, String name) {
        return host.app.getResources().getIdentifier("btn_" + type + "_massage_" + name, "id", host.app.getPackageName());
    }

    private void assertMarked(Activity dialog, String type, int modes, int chosen) {
        for (int mode = 1; mode <= modes; mode++) {
            ImageButton button = dialog.findViewById(id(type, "mode" + mode));
            String icon = "icon_" + type + "_mode" + mode + (mode == chosen ? "_enable" : "_disable");
            // The marked icon is compared by its resource entry name, for example
            // `icon_air_mode2_enable`.
            assertEquals(icon, dialog.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId()));
        }
    }

    private static void assertResult(Activity dialog, int code, String key, int value) {
        // Setting must finish the dialog.
        assertTrue(dialog.isDestroyed());
        assertEquals(code, shadowOf(dialog).getResultCode());
        // A default of -1 makes a missing extra fail, since every expected value is 0 or more.
        assertEquals(value, shadowOf(dialog).getResultIntent().getIntExtra(key, -1));
    }

    private static void assertPicker(Activity dialog, int min, int max, int value) {
        NumberPicker picker = picker(dialog);
        assertEquals(min, picker.getMinValue());
        assertEquals(max, picker.getMaxValue());
        assertEquals(value, picker.getValue());
    }

    private static NumberPicker picker(Activity dialog) {
        return dialog.findViewById(R.id.numberPicker);
    }

    private static String text(MainActivity main, String type, String control) {
        int id = main.getResources().getIdentifier("text_" + type + "_massage_" + control, "id", main.getPackageName());
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
