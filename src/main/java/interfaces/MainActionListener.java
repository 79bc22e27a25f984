package interfaces;

/**
 * How a questionnaire list reports an answer to its screen: the answer value, the section and
 * question positions, the chosen option's index, the question id and any free text.
 */
public interface MainActionListener {

    void onAnswerSelected(Object selectedAnswer, int parentPos, int childPos, int optionIndex, int questionId, String freeText);
}
