/*
 * Exercises the slide menu on the main screen. It checks opening and closing the drawer, item 0
 * switching between air and frequency massage, and items 1 and 3 opening pages that Home or Back
 * leave. It also checks that item 4 composes an email. Each test starts from the air massage
 * screen, and 1000 ms waits let drawer animations and posted work finish before the checks. The
 * helpers read an item label from a freshly built adapter row and compare the resource ids behind
 * drawables to confirm the screen's colours.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void slideInOpensTheMenuAndSlideBackOrBackClosesIt() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        DrawerLayout drawer = main.findViewById(R.id.slide_menu);

        host.click(R.id.btn_slide_in);
        host.advance(1000);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        host.click(R.id.btn_slide_back);
        host.advance(1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        host.click(R.id.btn_slide_in);
        host.advance(1000);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open only closes it: the activity is not finishing and no toast is
        // shown.
        host.back();
        host.advance(1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemZeroSwitchesBetweenAirAndFrequency() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        // On the air screen, item 0 offers the other type, frequency massage.
        assertEquals(main.getString(R.string.frequency_massage), itemLabel(main, 0));

        DrawerLayout drawer = main.findViewById(R.id.slide_menu);
        host.click(R.id.btn_slide_in);
        host.advance(1000);
        Flows.tapMenuItem(host, 0);
        host.advance(1000);
        // The first switch to frequency shows a help screen, which is skipped here; the switch
        // back below shows none, since MainActivity stays on top.
        host.click(R.id.btn_first_help_skip);

        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(main.findViewById(R.id.btn_frequency_massage_start_pause).isShown());
        assertLook(main, R.drawable.color_frequency_background, R.drawable.icon_slide_frequency, R.string.frequency_massage, R.string.air_massage);

        Flows.tapMenuItem(host, 0);
        host.advance(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(main.findViewById(R.id.btn_air_massage_start_pause).isShown());
        assertLook(main, R.drawable.color_air_background, R.drawable.icon_slide_air, R.string.air_massage, R.string.frequency_massage);
    }

    @Test
    public void settingsAndQAndAReturnToTheMassageScreenByHomeOrBack() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);

        Flows.tapMenuItem(host, 1);
        assertTrue(main.findViewById(R.id.btn_brightness).isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_home).getVisibility());
        // On a settings page the menu button is gone and Home is shown instead; going home
        // restores the menu button.
        assertEquals(View.GONE, main.findViewById(R.id.btn_slide_in).getVisibility());
        host.click(R.id.btn_home);
        assertTrue(main.findViewById(R.id.btn_air_massage_start_pause).isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_slide_in).getVisibility());

        // Item 3 opens the questions and answers list, and Back returns to the massage screen
        // without finishing the activity.
        Flows.tapMenuItem(host, 3);
        assertTrue(main.findViewById(R.id.listview_questions_and_answers).isShown());
        host.back();
        assertTrue(main.findViewById(R.id.btn_air_massage_start_pause).isShown());
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // After switching to frequency, both pages return to the frequency screen rather than to
        // air, whether by Back or by Home.
        Flows.tapMenuItem(host, 0);
        host.advance(1000);
        host.click(R.id.btn_first_help_skip);
        Flows.tapMenuItem(host, 1);
        host.back();
        assertTrue(main.findViewById(R.id.btn_frequency_massage_start_pause).isShown());
        Flows.tapMenuItem(host, 3);
        host.click(R.id.btn_home);
        assertTrue(main.findViewById(R.id.btn_frequency_massage_start_pause).isShown());
    }

    @Test
    public void serviceCenterWritesAnEmailOnlyWhenTheMailAppIsThere() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        Flows.tapMenuItem(host, 4);
        // With no activity able to take the mail intent, the item makes no system request.
        assertTrue(host.systemRequests.isEmpty());

        // Registers a compose activity with a filter for ACTION_SEND, the default category and
        // text/html, so the app's lookup finds a handler.
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/html");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception; wrapping it in an AssertionError fails the
            // test without adding a throws clause.
            throw new AssertionError(e);
        }
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        Flows.tapMenuItem(host, 4);

        // Exactly one request now goes out, aimed at that package with the support address and the
        // app's subject.
        assertEquals(1, host.systemRequests.size());
        Intent email = host.systemRequests.get(0).intent;
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("com.google.android.gm", email.getPackage());
        assertArrayEquals(new String[] {"support@service.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }


    private static String itemLabel(MainActivity main, int item) {
        ListView list = main.findViewById(R.id.slide_list);
        // A null convertView makes the adapter build a new row, so the label reflects the
        // adapter's current state rather than a recycled view.
        View row = list.getAdapter().getView(item, null, list);
        return ((TextView) row.findViewById(R.id.slide_list_title)).getText().toString();
    }

    /**
     * Checks one look: the toolbar, main layout and slide layout all built from colour, the menu
     * icon, the title text, and item 0 offering the type named by itemZero.
     */
    private static void assertLook(MainActivity main, int colour, int icon, int title, int itemZero) {
        assertEquals(colour, shadowOf(main.findViewById(R.id.toolbar).getBackground()).getCreatedFromResId());
        assertEquals(colour, shadowOf(main.findViewById(R.id.layout_main).getBackground()).getCreatedFromResId());
        assertEquals(colour, shadowOf(main.findViewById(R.id.layout_slide).getBackground()).getCreatedFromResId());
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(R.id.icon_slide_massage_type)).getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.text_massage_type_title)).getText().toString());
        assertEquals(main.getString(itemZero), itemLabel(main, 0));
    }
}
