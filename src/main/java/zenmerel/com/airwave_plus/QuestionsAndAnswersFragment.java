/*
 * Shows a two-level questions-and-answers screen in a vertical RecyclerView. onCreateView picks
 * the header icon from MainActivity's static massage type and sets the layout manager. It then
 * calls questionsAndAnswersUpdate, which builds the question items from string resources and
 * installs a new adapter. Each question starts collapsed: its answers are kept in invisibleAnswers
 * instead of the displayed list, so only questions show until one is tapped.
 * questionsAndAnswersUpdate uses listViewQeustionsAndAnswers, so it must run after onCreateView
 * has looked that view up.
 */
package zenmerel.com.airwave_plus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class QuestionsAndAnswersFragment extends Fragment {

    private RecyclerView listViewQeustionsAndAnswers;
    private ImageView iconMainMassageTypeInQuestionsAndAnswers;
    private QuestionsAndAnswersListViewAdapter questionsAndAnswersListViewAdapter;
    /**
     * The flat list the adapter shows. At first it holds only questions; the adapter then inserts
     * and removes answers in this same list as questions expand and collapse.
     */
    private List<QuestionsAndAnswersObject> questionsAndAnswersList;

    public QuestionsAndAnswersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_questions_and_answers, container, false);

        iconMainMassageTypeInQuestionsAndAnswers = rootView.findViewById(R.id.icon_main_massage_type_in_questions_and_answers);
        // Only the two massage types set an icon. Any other value leaves the layout's own image.
        if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR)
            iconMainMassageTypeInQuestionsAndAnswers.setImageResource(R.drawable.icon_main_air);
        else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY)
            iconMainMassageTypeInQuestionsAndAnswers.setImageResource(R.drawable.icon_main_frequency);

        listViewQeustionsAndAnswers = rootView.findViewById(R.id.listview_questions_and_answers);
        listViewQeustionsAndAnswers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        questionsAndAnswersUpdate();

        return rootView;
    }

    public void questionsAndAnswersUpdate() {

        // Each call builds a new list and adapter, so any earlier expanded state is lost and every
        // question is collapsed again.
        questionsAndAnswersList = new ArrayList<>();
        QuestionsAndAnswersObject questionsAndAnswersObject1 = new QuestionsAndAnswersObject(QuestionsAndAnswersListViewAdapter.QUESTION, getResources().getString(R.string.question1));
        // A non-null invisibleAnswers tells the adapter the question is collapsed. The adapter
        // then shows a right arrow and inserts these answers when the question is tapped.
        questionsAndAnswersObject1.invisibleAnswers = new ArrayList<>();
        questionsAndAnswersObject1.invisibleAnswers.add(new QuestionsAndAnswersObject(QuestionsAndAnswersListViewAdapter.ANSWER, getResources().getString(R.string.answer1_1)));
        questionsAndAnswersObject1.invisibleAnswers.add(new QuestionsAndAnswersObject(QuestionsAndAnswersListViewAdapter.ANSWER, getResources().getString(R.string.answer1_2)));

        QuestionsAndAnswersObject questionsAndAnswersObject2 = new QuestionsAndAnswersObject(QuestionsAndAnswersListViewAdapter.QUESTION, getResources().getString(R.string.question2));
        questionsAndAnswersObject2.invisibleAnswers = new ArrayList<>();
        questionsAndAnswersObject2.invisibleAnswers.add(new QuestionsAndAnswersObject(QuestionsAndAnswersListViewAdapter.ANSWER, getResources().getString(R.string.answer2_1)));

        questionsAndAnswersList.add(questionsAndAnswersObject1);
        questionsAndAnswersList.add(questionsAndAnswersObject2);

        questionsAndAnswersListViewAdapter = new QuestionsAndAnswersListViewAdapter(questionsAndAnswersList);
        listViewQeustionsAndAnswers.setAdapter(questionsAndAnswersListViewAdapter);
    }
}
