/*
 * Tests for the expandable questions-and-answers list, opened from side-menu item 3 of either
 * massage screen. Each tap on a question row adds or removes its answer rows right below it and
 * swaps its arrow icon. Rows are read back as short labels (Q1, A1_1, …) by matching the displayed
 * text against the string resources.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class QuestionsAndAnswersTest {
    private final AppHost host = new AppHost();
    private RecyclerView list;
    private MainActivity main;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void tappingAQuestionShowsAndHidesItsAnswers() {
        open(R.id.btn_air_massage_choose);
        assertEquals(Arrays.asList("Q1", "Q2"), rows());
        // A closed question shows the right-pointing arrow of the screen's type, and an open one
        // shows the up arrow.
        assertEquals(R.drawable.icon_right_arrow_air, arrow(0));

        tap(0);
        assertEquals(Arrays.asList("Q1", "A1_1", "A1_2", "Q2"), rows());
        assertEquals(R.drawable.icon_up_arrow_air, arrow(0));

        tap(0);
        assertEquals(Arrays.asList("Q1", "Q2"), rows());
        assertEquals(R.drawable.icon_right_arrow_air, arrow(0));
    }

    @Test
    public void answersStayUnderTheirOwnQuestionWhileOthersOpenAndClose() {
        open(R.id.btn_frequency_massage_choose);
        assertEquals(R.drawable.icon_right_arrow_frequency, arrow(1));

        tap(0);
        // With Q1 open, its two answers push Q2 to adapter position 3.
        tap(3);
        assertEquals(Arrays.asList("Q1", "A1_1", "A1_2", "Q2", "A2_1"), rows());
        assertEquals(R.drawable.icon_up_arrow_frequency, arrow(3));

        // Closing and reopening Q1 leaves A2_1 directly under Q2, so each answer stays attached to
        // its own question.
        tap(0);
        assertEquals(Arrays.asList("Q1", "Q2", "A2_1"), rows());
        tap(0);
        assertEquals(Arrays.asList("Q1", "A1_1", "A1_2", "Q2", "A2_1"), rows());
        tap(3);
        assertEquals(Arrays.asList("Q1", "A1_1", "A1_2", "Q2"), rows());
        assertEquals(R.drawable.icon_right_arrow_frequency, arrow(3));
    }

    private void open(int type) {
        main = Flows.openMassageScreen(host, type);
        ListView menu = main.findViewById(R.id.slide_list);
        // Menu item 3 is clicked with its view, position 3 and id 3, then the host is settled so
        // the list exists before it is looked up.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        host.settle();
        list = main.findViewById(R.id.listview_questions_and_answers);
    }

    private void tap(int row) {
        item(row).findViewById(R.id.layout_question).performClick();
        // The tap is followed by 1000 ms of simulated time so any delayed list update has run
        // before the next read.
        host.advance(1000);
    }

    /**
     * The list is measured and laid out at 1080×1920 on every call so the `RecyclerView` binds
     * holders for the current adapter contents. `findViewHolderForAdapterPosition` gives no holder
     * for a row that has not been laid out.
     */
    private View item(int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private int arrow(int row) {
        return shadowOf(((ImageButton) item(row).findViewById(R.id.btn_question)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each row has either a question text or an answer text. Text that matches no known string is
     * kept unchanged, so an unexpected row shows up in the failure.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        String[][] texts = {{main.getString(R.string.question1), "Q1"}, {main.getString(R.string.answer1_1), "A1_1"},
                {main.getString(R.string.answer1_2), "A1_2"}, {main.getString(R.string.question2), "Q2"},
                {main.getString(R.string.answer2_1), "A2_1"}};
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            View view = item(row);
            TextView text = view.findViewById(R.id.text_question) != null ? view.findViewById(R.id.text_question) : view.findViewById(R.id.text_answer);
            String name = text.getText().toString();
            for (String[] known : texts) if (known[0].equals(name)) name = known[1];
            names.add(name);
        }
        return names;
    }
}
