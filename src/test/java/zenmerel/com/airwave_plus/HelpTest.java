/*
 * Robolectric tests for the help pages opened from the massage screen's side menu. They check each
 * page's image, the row of page dots, the skip or close button label, and the first-run help
 * dialog that appears once for each massage type. The tests change the default locale, so `close`
 * shuts the host and restores the locale that was captured when the test instance was built.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Dot view ids in page order, so `DOTS[page]` is the dot that should be selected while that
     * page shows.
     */
    private static final int[] DOTS = {R.id.circle_help_page1, R.id.circle_help_page2, R.id.circle_help_page3,
            R.id.circle_help_page4, R.id.circle_help_page5, R.id.circle_help_page6, R.id.circle_help_page7};
    /**
     * Expected English air-massage images, indexed by the same 0-based page number the pager uses.
     */
    private static final int[] AIR_EN = {R.drawable.page_air_help1_en, R.drawable.page_air_help2_en, R.drawable.page_air_help3_en,
            R.drawable.page_air_help4_en, R.drawable.page_air_help5_en, R.drawable.page_air_help6_en, R.drawable.page_air_help7_en};
    private final AppHost host = new AppHost();
    /**
     * JUnit builds a new instance for each test, so this holds the locale from before that test
     * changed it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void close() {
        host.close();
        Locale.setDefault(locale);
    }

    @Test
    public void helpShowsSevenPagesWithDotsAndOnlyItsButtonCloses() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        HelpActivity help = openHelp(main);
        ViewPager pager = help.findViewById(R.id.viewpager_help);
        TextView button = help.findViewById(R.id.btn_skip_close);

        assertEquals(7, pager.getAdapter().getCount());
        for (int page = 0; page < 7; page++) {
            // The host is settled after each page change, so the dot images and the button text
            // have been updated before they are read.
            pager.setCurrentItem(page);
            host.settle();
            assertEquals(AIR_EN[page], pageImage(help, page));
            for (int dot = 0; dot < 7; dot++) {
                // On each page exactly one dot is selected, the one whose index equals the page.
                assertEquals(dot == page ? R.drawable.circle_help_page_select : R.drawable.circle_help_page, dotImage(help, dot));
            }
            // Only the last page (index 6) shows the close label, and the other six show skip.
            assertEquals(help.getString(page == 6 ? R.string.help_close : R.string.help_skip), button.getText().toString());
        }
        // Stepping back from page 6 to page 5 checks that the label returns to skip.
        pager.setCurrentItem(5);
        host.settle();
        assertEquals(help.getString(R.string.help_skip), button.getText().toString());

        // Back leaves the help screen on top. Only the skip or close button returns to the massage
        // screen.
        host.back();
        assertSame(help, host.top());
        host.click(R.id.btn_skip_close);
        assertSame(main, host.top());
    }

    @Test
    public void helpPagesFollowTheMassageTypeAndLanguage() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_frequency_massage_choose);
        HelpActivity help = openHelp(main);
        assertEquals(R.drawable.page_frequency_help1_en, pageImage(help, 0));
        assertEquals(R.drawable.page_frequency_help7_en, pageImage(help, 6));
        host.click(R.id.btn_skip_close);

        // Korean gets the `_ko` images. France gets the English ones, which shows the fallback
        // used for any non-Korean locale.
        Locale.setDefault(Locale.KOREA);
        help = openHelp(main);
        assertEquals(R.drawable.page_frequency_help1_ko, pageImage(help, 0));
        host.click(R.id.btn_skip_close);
        Locale.setDefault(Locale.FRANCE);
        help = openHelp(main);
        assertEquals(R.drawable.page_frequency_help1_en, pageImage(help, 0));
    }

    @Test
    public void firstHelpOpensOneSecondAfterEachScreenTypeIsFirstShown() {
        host.launch(MassageTypeChooseActivity.class);
        host.click(R.id.btn_air_massage_choose);
        MainActivity main = host.top(MainActivity.class);
        assertSame(main, host.top());
        // The first-run dialog is posted with a delay and appears only after 1000 ms of simulated
        // time.
        host.advance(1000);
        assertTrue(host.top() instanceof FirstHelpDialog);
        assertEquals(R.drawable.dialog_air_first_help_en,
                shadowOf(((ImageView) host.top().findViewById(R.id.dialog_first_help)).getDrawable()).getCreatedFromResId());
        host.back();
        assertTrue(host.top() instanceof FirstHelpDialog);
        host.click(R.id.btn_first_help_start);
        assertTrue(host.top() instanceof HelpActivity);
        host.click(R.id.btn_skip_close);
        assertSame(main, host.top());

        // Menu item 0 switches to the other massage type, which shows its own first-run dialog
        // once.
        Flows.tapMenuItem(host, 0);
        host.advance(1000);
        assertTrue(host.top() instanceof FirstHelpDialog);
        host.click(R.id.btn_first_help_skip);
        assertSame(main, host.top());

        // A third and fourth visit to each type shows no dialog, because each type's first help
        // counts as already seen.
        Flows.tapMenuItem(host, 0);
        host.advance(1000);
        Flows.tapMenuItem(host, 0);
        host.advance(1000);
        assertSame(main, host.top());

        // Two quick backs leave the massage screen. Relaunching and choosing air again still shows
        // no dialog, so the seen state outlasts the activity.
        host.back();
        host.back();
        assertNull(host.top(MainActivity.class));
        host.launch(MassageTypeChooseActivity.class);
        host.click(R.id.btn_air_massage_choose);
        host.advance(1000);
        assertTrue(host.top() instanceof MainActivity);
    }

    /**
     * Help opens from side-menu item 2 and is expected to be the new top activity.
     */
    private HelpActivity openHelp(MainActivity main) {
        Flows.tapMenuItem(host, 2);
        return (HelpActivity) host.top();
    }


    /**
     * The page view is built through the adapter into a throwaway `FrameLayout`, so any page index
     * can be inspected whether or not the pager has created it. The drawable's source resource id
     * comes from the Robolectric shadow.
     */
    private static int pageImage(HelpActivity help, int page) {
        ViewPager pager = help.findViewById(R.id.viewpager_help);
        ImageView image = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(help), page);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static int dotImage(HelpActivity help, int dot) {
        return shadowOf(((ImageView) help.findViewById(DOTS[dot])).getDrawable()).getCreatedFromResId();
    }
}
