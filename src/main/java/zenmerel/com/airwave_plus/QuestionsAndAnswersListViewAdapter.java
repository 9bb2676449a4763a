/*
 * Shows a flat list that mixes question and answer rows, and each item's type field selects its
 * layout and holder. Expanding and collapsing move answer items between this shared list and the
 * question's invisibleAnswers list. A null invisibleAnswers means the answers sit in the list
 * right after the question; a non-null one means they are held there, hidden. The click handler
 * edits the list the fragment passed in and then reports the exact range inserted or removed,
 * which keeps positions in step with the RecyclerView. The arrow icon follows the collapsed state
 * and MainActivity's massage type.
 */
package zenmerel.com.airwave_plus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionsAndAnswersListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item types that also serve as view types, so getItemViewType, onCreateViewHolder and
     * onBindViewHolder all switch on the same two numbers.
     */
    public static final int QUESTION = 0, ANSWER = 1;
    private List<QuestionsAndAnswersObject> questionsAndAnswers;

    public QuestionsAndAnswersListViewAdapter(List<QuestionsAndAnswersObject> questionsAndAnswers) {
        // The list is kept by reference, so expanding and collapsing change the caller's list.
        this.questionsAndAnswers = questionsAndAnswers;
    }

    private static class QuestionViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layoutQuestion;
        public TextView textQuestion;
        public ImageButton btnQuestion;
        /**
         * The question this holder is bound to now. The click handler finds that question's
         * current position with indexOf, because the bind position goes stale once rows above it
         * are inserted or removed.
         */
        public QuestionsAndAnswersObject refferalQuestion;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            layoutQuestion = itemView.findViewById(R.id.layout_question);
            textQuestion = itemView.findViewById(R.id.text_question);
            btnQuestion = itemView.findViewById(R.id.btn_question);
        }
    }

    private static class AnswerViewHolder extends RecyclerView.ViewHolder {

        public TextView textAnswer;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            textAnswer = itemView.findViewById(R.id.text_answer);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adapterView;

        switch (viewType) {
            case QUESTION:
                adapterView = layoutInflater.inflate(R.layout.question_listitem, parent, false);
                return new QuestionViewHolder(adapterView);
            case ANSWER:
                adapterView = layoutInflater.inflate(R.layout.answer_listitem, parent, false);
                return new AnswerViewHolder(adapterView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        QuestionsAndAnswersObject qAndAObject = questionsAndAnswers.get(position);

        switch (qAndAObject.type) {
            case QUESTION:

                final QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
                // A new listener replaces the old one on every bind, so a recycled holder acts on
                // the item it was last bound to.
                final QuestionsAndAnswersObject item = qAndAObject;

                questionHolder.textQuestion.setText(qAndAObject.text);
                questionHolder.refferalQuestion = qAndAObject;

                // A null invisibleAnswers means the answers are shown, so the arrow points up;
                // otherwise it points right.
                if(qAndAObject.invisibleAnswers == null) {
                    if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR)
                        questionHolder.btnQuestion.setImageResource(R.drawable.icon_up_arrow_air);
                    else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY)
                        questionHolder.btnQuestion.setImageResource(R.drawable.icon_up_arrow_frequency);
                } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR)
                    questionHolder.btnQuestion.setImageResource(R.drawable.icon_right_arrow_air);
                else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY)
                    questionHolder.btnQuestion.setImageResource(R.drawable.icon_right_arrow_frequency);

                questionHolder.layoutQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(item.invisibleAnswers == null){ // if set invisible

                            item.invisibleAnswers = new ArrayList<>();

                            // Collapse: answer items directly after the question move into
                            // invisibleAnswers until the next question or the end of the list.
                            // Each remove shifts later items down, so index stays fixed. For
                            // example, a question at 0 with answers at 1 and 2 has both taken from
                            // index 1, removeCount becomes 2, and two rows from position 1 are
                            // reported removed.
                            int startIndex = questionsAndAnswers.indexOf(questionHolder.refferalQuestion), index = startIndex + 1, removeCount = 0;

                            while(questionsAndAnswers.size() > index && questionsAndAnswers.get(index).type == ANSWER){
                                item.invisibleAnswers.add(questionsAndAnswers.remove(index));
                                removeCount++;
                            }

                            notifyItemRangeRemoved(index, removeCount);

                            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR)
                                questionHolder.btnQuestion.setImageResource(R.drawable.icon_right_arrow_air);
                            else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY)
                                questionHolder.btnQuestion.setImageResource(R.drawable.icon_right_arrow_frequency);

                        } else { // if set visible

                            // Expand: stored answers go back in order right after the question.
                            // For example, a question at 3 with two hidden answers fills positions
                            // 4 and 5, insertIndex ends at 6, and the count is 6 - 3 - 1 = 2.
                            int startIndex = questionsAndAnswers.indexOf(questionHolder.refferalQuestion), insertIndex = startIndex + 1;

                            for(QuestionsAndAnswersObject answer : item.invisibleAnswers)
                                questionsAndAnswers.add(insertIndex++, answer);

                            notifyItemRangeInserted(startIndex + 1, (insertIndex - startIndex - 1));

                            // Cleared only after the answers are reinserted, so the next tap
                            // collapses the question again.
                            item.invisibleAnswers = null;

                            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR)
                                questionHolder.btnQuestion.setImageResource(R.drawable.icon_up_arrow_air);
                            else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY)
                                questionHolder.btnQuestion.setImageResource(R.drawable.icon_up_arrow_frequency);
                        }

                    }
                });

                break;
            case ANSWER:

                AnswerViewHolder answerHolder = (AnswerViewHolder) holder;
                answerHolder.textAnswer.setText(qAndAObject.text);

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so the list's contents alone decide which holder
        // each position gets.
        return questionsAndAnswers.get(position).type;
    }

    @Override
    public int getItemCount() {
        return questionsAndAnswers.size();
    }
}
