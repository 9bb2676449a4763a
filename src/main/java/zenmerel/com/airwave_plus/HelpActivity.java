/*
 * Shows a swipeable series of help images, picked by the device language and by
 * MainActivity.massageType, with a row of seven dot indicators and a skip/close text button.
 * onCreate fills a HelpPageAdapter in page order through setPage, attaches it to the ViewPager,
 * and then registers two inner listeners. The page-change listener marks the dot for the selected
 * page and switches the button text to the close string on the last page, index 6. The click
 * listener finishes the activity with a fade-out transition, and the back press is overridden to
 * do nothing.
 */
package zenmerel.com.airwave_plus;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity {
    ViewPager viewPager;
    HelpPageAdapter helpPageAdapter;
    /**
     * One dot per help page, matching the adapter's seven-slot capacity; onPageSelected gives
     * exactly one of them the selected drawable.
     */
    ImageView circleHelpPage1;
    ImageView circleHelpPage2;
    ImageView circleHelpPage3;
    ImageView circleHelpPage4;
    ImageView circleHelpPage5;
    ImageView circleHelpPage6;
    ImageView circleHelpPage7;
    /**
     * Shows help_skip on pages 0 to 5 and help_close on page 6; until the first page change it
     * keeps the text set by the layout.
     */
    TextView btnSkipClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, or they would find no views and return
        // null.
        setContentView(R.layout.activity_help);

        circleHelpPage1 = findViewById(R.id.circle_help_page1);
        circleHelpPage2 = findViewById(R.id.circle_help_page2);
        circleHelpPage3 = findViewById(R.id.circle_help_page3);
        circleHelpPage4 = findViewById(R.id.circle_help_page4);
        circleHelpPage5 = findViewById(R.id.circle_help_page5);
        circleHelpPage6 = findViewById(R.id.circle_help_page6);
        circleHelpPage7 = findViewById(R.id.circle_help_page7);

        viewPager = findViewById(R.id.viewpager_help);
        helpPageAdapter = new HelpPageAdapter(this);
        // The two-letter language code of the default locale, such as "ko"; it carries no region,
        // so ko_KR still compares equal to "ko".
        String language = Locale.getDefault().getLanguage();

        // Only "ko" selects the _ko images; "en" and every other language load the same _en sets,
        // so the final else repeats the "en" branch.
        if(language.equals("ko")){
            // The page set depends on MainActivity.massageType. For any other massage type, no
            // page is added and the pager has a count of 0.
            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                // Each setPage appends to the adapter's next empty slot, so the order of these
                // calls is the swipe order; seven calls fill the adapter's fixed capacity.
                helpPageAdapter.setPage(R.drawable.page_air_help1_ko);
                helpPageAdapter.setPage(R.drawable.page_air_help2_ko);
                helpPageAdapter.setPage(R.drawable.page_air_help3_ko);
                helpPageAdapter.setPage(R.drawable.page_air_help4_ko);
                helpPageAdapter.setPage(R.drawable.page_air_help5_ko);
                helpPageAdapter.setPage(R.drawable.page_air_help6_ko);
                helpPageAdapter.setPage(R.drawable.page_air_help7_ko);
            } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                helpPageAdapter.setPage(R.drawable.page_frequency_help1_ko);
                helpPageAdapter.setPage(R.drawable.page_frequency_help2_ko);
                helpPageAdapter.setPage(R.drawable.page_frequency_help3_ko);
                helpPageAdapter.setPage(R.drawable.page_frequency_help4_ko);
                helpPageAdapter.setPage(R.drawable.page_frequency_help5_ko);
                helpPageAdapter.setPage(R.drawable.page_frequency_help6_ko);
                helpPageAdapter.setPage(R.drawable.page_frequency_help7_ko);
            }

        } else if (language.equals("en")){
            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                helpPageAdapter.setPage(R.drawable.page_air_help1_en);
                helpPageAdapter.setPage(R.drawable.page_air_help2_en);
                helpPageAdapter.setPage(R.drawable.page_air_help3_en);
                helpPageAdapter.setPage(R.drawable.page_air_help4_en);
                helpPageAdapter.setPage(R.drawable.page_air_help5_en);
                helpPageAdapter.setPage(R.drawable.page_air_help6_en);
                helpPageAdapter.setPage(R.drawable.page_air_help7_en);
            } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                helpPageAdapter.setPage(R.drawable.page_frequency_help1_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help2_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help3_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help4_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help5_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help6_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help7_en);
            }
        } else {
            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                helpPageAdapter.setPage(R.drawable.page_air_help1_en);
                helpPageAdapter.setPage(R.drawable.page_air_help2_en);
                helpPageAdapter.setPage(R.drawable.page_air_help3_en);
                helpPageAdapter.setPage(R.drawable.page_air_help4_en);
                helpPageAdapter.setPage(R.drawable.page_air_help5_en);
                helpPageAdapter.setPage(R.drawable.page_air_help6_en);
                helpPageAdapter.setPage(R.drawable.page_air_help7_en);
            } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                helpPageAdapter.setPage(R.drawable.page_frequency_help1_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help2_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help3_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help4_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help5_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help6_en);
                helpPageAdapter.setPage(R.drawable.page_frequency_help7_en);
            }
        }
        // Set after all setPage calls so the adapter's count already reflects the full page set
        // when the pager first asks for it.
        viewPager.setAdapter(helpPageAdapter);
        // Registered after the adapter is attached; only a later page change updates the dots and
        // button, not the initial page.
        onPageChangeListener pageChangeListener = new onPageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);

        btnSkipClose = findViewById(R.id.btn_skip_close);
        // The listener switches on the clicked view's id, so one instance could serve several
        // buttons; here only btn_skip_close is wired to it.
        onClickListener btnSkipClickListener = new onClickListener();
        btnSkipClose.setOnClickListener(btnSkipClickListener);
    }

    /**
     * Non-static inner class, so it reads and writes the activity's dot and button fields
     * directly.
     */
    class onPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            // Each case rewrites all seven dots, so the previous selection is cleared whichever
            // way the user swiped. For example, moving from position 2 to 3 sets dot 3 back to
            // plain and dot 4 to selected. Positions above 6 match no case and leave the UI
            // unchanged.
            switch (position){
                case 0:
                    btnSkipClose.setText(getResources().getString(R.string.help_skip));
                    circleHelpPage1.setImageResource(R.drawable.circle_help_page_select);
                    circleHelpPage2.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage3.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage4.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage5.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage6.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage7.setImageResource(R.drawable.circle_help_page);
                    break;
                case 1:
                    btnSkipClose.setText(getResources().getString(R.string.help_skip));
                    circleHelpPage1.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage2.setImageResource(R.drawable.circle_help_page_select);
                    circleHelpPage3.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage4.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage5.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage6.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage7.setImageResource(R.drawable.circle_help_page);
                    break;
                case 2:
                    btnSkipClose.setText(getResources().getString(R.string.help_skip));
                    circleHelpPage1.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage2.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage3.setImageResource(R.drawable.circle_help_page_select);
                    circleHelpPage4.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage5.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage6.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage7.setImageResource(R.drawable.circle_help_page);
                    break;
                case 3:
                    btnSkipClose.setText(getResources().getString(R.string.help_skip));
                    circleHelpPage1.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage2.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage3.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage4.setImageResource(R.drawable.circle_help_page_select);
                    circleHelpPage5.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage6.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage7.setImageResource(R.drawable.circle_help_page);
                    break;
                case 4:
                    btnSkipClose.setText(getResources().getString(R.string.help_skip));
                    circleHelpPage1.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage2.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage3.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage4.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage5.setImageResource(R.drawable.circle_help_page_select);
                    circleHelpPage6.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage7.setImageResource(R.drawable.circle_help_page);
                    break;
                case 5:
                    btnSkipClose.setText(getResources().getString(R.string.help_skip));
                    circleHelpPage1.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage2.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage3.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage4.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage5.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage6.setImageResource(R.drawable.circle_help_page_select);
                    circleHelpPage7.setImageResource(R.drawable.circle_help_page);
                    break;
                // The last page switches the button to the close text. If massageType matched
                // neither type, the adapter has no pages and this case is never reached.
                case 6:
                    btnSkipClose.setText(getResources().getString(R.string.help_close));
                    circleHelpPage1.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage2.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage3.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage4.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage5.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage6.setImageResource(R.drawable.circle_help_page);
                    circleHelpPage7.setImageResource(R.drawable.circle_help_page_select);
                    break;
            }
        }
    }

    class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.btn_skip_close:
                    // overridePendingTransition is called right after finish so it applies to this
                    // exit: hold for the activity being revealed and fade_out for this one.
                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.fade_out);
                    break;
            }
        }
    }

    /**
     * Does not call super, so the back key leaves the activity open and the skip/close button is
     * the way out shown here.
     */
    @Override
    public void onBackPressed() {
        // block
    }
}
