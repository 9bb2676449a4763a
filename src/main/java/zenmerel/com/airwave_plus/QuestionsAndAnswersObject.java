/*
 * One question or answer row: its text, its type, and, for a collapsed question, the answers
 * hidden beneath it.
 */
package zenmerel.com.airwave_plus;

import java.util.List;

public class QuestionsAndAnswersObject {

    public String text;
    public int type;
    public List<QuestionsAndAnswersObject> invisibleAnswers;

    public QuestionsAndAnswersObject(int type, String text) {
        this.type = type;
        this.text = text;
    }

}
